/*
 * Network and transmit helpers for infrared codes. requestCodes posts the device parameters from
 * getRequestParams plus brand, type and number. It caches each answer as a BrandCodesCount or
 * AirCodes row and reports through the supplied handler and callback. saveResult lets the cache
 * path in DialogHelper fill the same static lastResult and brandCount that a network answer sets.
 * sendInfraredCode turns a comma-separated command, whose second value is the carrier frequency,
 * into either an audio tone through InfraredManager or a ConsumerIrManager transmission.
 */
package com.sysatix.hremote.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.widget.Toast;

import com.selrerel.ApiConfig;
import com.selrerel.net.NetRequestUtil;
import com.selrerel.net.ResultCallback;
import com.selrerel.utils.DeviceInfo;
import com.selrerel.utils.Logger;
import com.selrerel.utils.UrlBuilder;
import com.sysatix.hremote.data.ContextWrap;
import com.sysatix.hremote.data.sql.model.AirCodes;
import com.sysatix.hremote.data.sql.model.BrandCodesCount;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InfraredUtil {

    private static final String TAG = "h";

    /**
     * Holds either a brand's code count or the next code id, depending on which request or cache
     * lookup last ran.
     */
    public static int brandCount;
    /**
     * 获取请求设备标识 参数
     *
     * @param context
     * @return
     */
    public static Map<String, String> getDeviceParams(Context context) {

        // A fresh map is built on each call. uuid and openid are always sent empty, and unlike
        // getRequestParams this map has no guId, device or signature entry.
        Map<String, String> params = new HashMap<String, String>();

        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        params.put("imei", deviceInfo.getImei());
        params.put("versionCode", deviceInfo.getVersionCode());
        params.put("channelId", deviceInfo.getChannel(false));
        params.put("fromId", deviceInfo.getChannel(true));
        params.put("packageName", deviceInfo.getPackageName());
        params.put("network", deviceInfo.getNetwork());
        params.put("imsi", deviceInfo.getImsi());
        params.put("carrierId", deviceInfo.getCarrierId());
        params.put("macAddress", deviceInfo.getMacAddress());
        params.put("brand", deviceInfo.getBrand());
        params.put("model", deviceInfo.getModel());
        params.put("asdk", deviceInfo.getAsdk());

        params.put("uuid", "");
        params.put("openid", "");

        return params;
    }

    /**
     * name, type and number are sent as "name", "type" and "number".
     */
    public static Map<String, String> getRequestParams(Context context, String name, String type, String number) {

        Map<String, String> params = new HashMap<String, String>();

        DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        params.put("versionCode", deviceInfo.getVersionCode());
        params.put("channelId", deviceInfo.getChannel(false));
        Logger.logErrorIfEnabled("channelId", deviceInfo.getChannel(false));
        params.put("fromId", deviceInfo.getChannel(true));
        params.put("packageName", deviceInfo.getPackageName());
        params.put("network", deviceInfo.getNetwork());

        params.put("imei", deviceInfo.getImei());
        params.put("guId", deviceInfo.getGuId());
        params.put("imsi", deviceInfo.getImsi());
        params.put("carrierId", deviceInfo.getCarrierId());
        params.put("macAddress", deviceInfo.getMacAddress());
        params.put("device", deviceInfo.getDevice());
        params.put("brand", deviceInfo.getBrand());
        params.put("model", deviceInfo.getModel());
        params.put("asdk", deviceInfo.getAsdk());

        params.put("name", name);
        params.put("type", type);
        params.put("number", number);

        try {
            // If reading the signature throws, the key is simply absent from the map and the
            // request still goes out.
            params.put("signatureMd5", DeviceInfo.getInstance(context).getSignMd5Str());
        } catch (Exception e) {
            Logger.logErrorIfEnabled(TAG, e.getMessage());
        }
        return params;
    }
    /**
     * 请求码 网络数据
     * @param context 上下文
     * @param brand 品牌
     * @param type 型号
     * @param number 操作id
     * @param handler 加载绘制
     * @param resultCallBack 返回的数据
     */
    public static void requestCodes(final Context context, final String brand, final String type, final String number, final Handler handler,
                                    final Handler.Callback resultCallBack) {

        // Always uses the first configured base URL.
        String urlStr = UrlBuilder.buildUrl(ApiConfig.BASE_URLS[0], "infraredCode", "get");
        Logger.logErrorIfEnabled(TAG, "done :" + urlStr);

        Map<String, String> params = getRequestParams(context, brand, type, number);
        // Logs every parameter, including device identifiers, before sending.
        for (String key : params.keySet()) {
            Logger.logInfoIfEnabled(TAG, key + " " + params.get(key));
        }

        NetRequestUtil.getInstance(context).postRequest(urlStr, params, new ResultCallback() {

            @Override
            public void onSuccess(String data) {

                Logger.logIfLoggable(TAG, "请求成功" + data);

                JSONObject jsonObject = null;
                Message msg = null;
                try {
                    jsonObject = new JSONObject(data);
                    // ret and msg must be present, or a JSONException skips the caching below and
                    // the finally block hands the callback a null Message.
                    int code = jsonObject.getInt("ret");
                    String info = jsonObject.getString("msg");
                    // number "-1" is a count request. The response "count" is cached per brand, and
                    // the message carries the previous lastResult, not new codes.
                    if(number.equals("-1")){
                    	brandCount = jsonObject.getInt("count");
                    	Logger.logIfLoggable(TAG, brandCount+"");
                    	 msg = new Message();
                         msg.obj = lastResult;
                         BrandCodesCount brandCodesCount = new BrandCodesCount();
                         brandCodesCount.brand = brand;
                         brandCodesCount.count = brandCount;
                         BrandCodesCount.insertBrandCodesCount(brandCodesCount);
                    }else{
                        // The "result" object is cached under the brand and order id
                        // Integer.valueOf(number), so number must be numeric here. Its "id" is the next
                        // id to request.
                        JSONObject object = jsonObject.getJSONObject("result");

                        if(object!=null){
                        lastResult = object;
                        Logger.logIfLoggable(TAG, object.toString());
                        // msg is built before the insert, so if Integer.valueOf below throws, the
                        // generic catch still lets the callback see the result, though nothing is
                        // cached.
                        msg = new Message();
                        msg.obj = object;
                        AirCodes airCodes = new AirCodes();
                        airCodes.rid = object.optString("rid");
                        airCodes.jsonCode = object.toString();
                        airCodes.brandName = brand;
                        airCodes.orderId = Integer.valueOf(number);
                        // optInt returns 0 when "id" is missing, so the stored next id falls back
                        // to 0.
                        airCodes.nextId = object.optInt("id");
                        AirCodes.insertAirCodes(airCodes);
                        }else{
                            Logger.logIfLoggable(TAG, "result is null");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.logExcep(TAG, e.getMessage(), e);
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // The finally block runs for every success response, parsed or not: the
                    // loading handler is always signalled, and the callback may receive a null
                    // Message.
                    handler.sendEmptyMessage(0);
                    if (resultCallBack != null) {
                        resultCallBack.handleMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(String info) {
                Logger.logErrorIfEnabled(TAG, "请求失败" + info);
                // Failure passes a null Message rather than one with a null obj, so callbacks must
                // check both.
                handler.sendEmptyMessage(0);
                if (resultCallBack != null) {
                    resultCallBack.handleMessage(null);
                }
            }
        });
    }
    /**
     * Last result object from a code request or from saveResult; count requests return it
     * unchanged as their message object.
     */
    public static JSONObject lastResult;
    /**
     * countOrNextId is stored in brandCount. DialogHelper passes either a cached count or a cached next id.
     */
    public static void saveResult(JSONObject object,int countOrNextId){
        lastResult = object;
        brandCount = countOrNextId;
    }

    public static boolean sendInfraredCode(Context context, String command) {
        // When IrChannel.useAudio(context) is true the command goes to InfraredManager. Otherwise
        // it goes to ConsumerIrManager.
        if(IrChannel.useAudio(context)){
            return sendViaAudio(context, command);
        }
        return sendViaConsumerIr(context, command);
    }
    /**
     * Splits on commas and trims each piece, so " 1, 38000 ,100" gives [1, 38000, 100]. split
     * drops trailing empty pieces, but an inner empty piece as in "1,,2", or any non-integer,
     * makes parseInt throw NumberFormatException.
     */
    public static int[] parseCodes(String codeStr) {
        String codeArray[] = codeStr.split(",");
        int[] codes = new int[codeArray.length];
        for (int index = 0; index < codeArray.length; index++) {
            if(codeArray[index] !=null){
                codes[index] = Integer.parseInt(codeArray[index].trim());
            }
        }
        return codes;
    }

    private static boolean sendViaAudio(Context context, String command) {
        // Uses the singleton, which keeps the context from its first creation.
        // InfraredManager.sendCode starts a background thread and returns true, so this path
        // reports success before the tone plays.
        return InfraredManager.getInstance(context).sendCode(command);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean sendViaConsumerIr(Context context, String command) {
        // ConsumerIrManager exists only from API 19, so older systems get a toast saying the
        // Android version is too low and a false result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Toast.makeText(context.getApplicationContext(), "此手机的Android系统版本太低，不支持红外线发射功能", Toast.LENGTH_LONG).show();
            return false;
        }
        // 第二个数字为频率，从第三个数字开始为码值
        int[] codes = parseCodes(command);
        // A leading value, the frequency and at least one duration are needed; with fewer,
        // durations.length - 2 below would be negative.
        if(codes.length < 3){
            return false;
        }
        // durations has one more slot than the copied values. The copy leaves the last slot 0, and
        // the next line fills it with a repeat of the final duration: for codes [0, 38000, 100,
        // 50], durations becomes [100, 50, 50].
        int[] durations = new int[codes.length - 1];
        System.arraycopy(codes, 2, durations, 0, codes.length - 2);
        int frequency = codes[1];
        durations[durations.length -1] =   durations[durations.length -2];
        Logger.logIfLoggable(TAG,durations.length+"www");
        Logger.logIfLoggable(TAG,durations.length+"sss");
        // 将周期数换算为微秒
        for(int i=0;i<durations.length;i++){
            // Each count of carrier cycles becomes microseconds as 1000000 / frequency * cycles,
            // truncated: at 38000 Hz one cycle is about 26.3 us, so 100 becomes 2631 and 50
            // becomes 1315.
            durations[i] = (int)( ((double)1000000/frequency) * durations[i]);
            Logger.logIfLoggable(TAG, "raw["+i+"]:"+durations[i]);
        }
        try {
            // Any failure getting the service or transmitting, including a null service, is caught
            // by the Throwable handler and reported as false.
            ConsumerIrManager cirs = (ConsumerIrManager) ContextWrap.getApplicationContext().getSystemService(Context.CONSUMER_IR_SERVICE);
            cirs.transmit(frequency, durations);
            // A 50 ms vibration follows only a transmit that did not throw.
            Vibrator vibr = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vibr.vibrate(50);
            return true;
        } catch (Throwable e) {
            Logger.logIfLoggable(TAG, "1:" + e);
            return false;
        }
    }

}
