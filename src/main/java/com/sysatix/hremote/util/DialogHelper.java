/*
 * Static helpers for dialogs and for fetching remote-control codes by brand. loadCodes first asks
 * loadCachedCodes for a stored count or code record and hands it straight to the callback. On a
 * cache miss it shows a loading dialog, runs InfraredUtil.requestCodes on a new thread, and
 * dismisses the dialog when that request posts to the main-looper handler.
 * showButtonConfirmDialog, feedbackListener and showFeedbackDialog share the static context and
 * the feedbackPending flag, so setFeedbackPending(true) has to be called before the user answers
 * for the thank-you dialog to appear.
 */
package com.sysatix.hremote.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrerel.utils.Logger;
import com.sysatix.R;
import com.sysatix.hremote.data.sql.model.AirCodes;
import com.sysatix.hremote.data.sql.model.BrandCodesCount;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogHelper {
	/**
	 * Last context passed to showButtonConfirmDialog; showFeedbackDialog builds its dialog on it.
	 */
	private static Context context;
	private static Boolean feedbackShown = false;
	private static Boolean feedbackPending = false;
	public static Handler callbackHandler;

	private static DialogInterface.OnClickListener noOpListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// do nothing.
		}
	};
	/**
	 * Runs for the negative answer. Clearing feedbackPending first means one
	 * setFeedbackPending(true) yields at most one feedback dialog.
	 */
	private static DialogInterface.OnClickListener feedbackListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (feedbackPending) {
				feedbackPending = false;
				showFeedbackDialog();
			}
		}
	};

	/**
	 * Builds the dialog but does not show it; the caller shows and dismisses it. The spinner
	 * animation starts at build time, and the content view is the inner dialog_view layout
	 * stretched to fill the window.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		img.startAnimation(animation);
		tipTextView.setText(msg);
		// 创建自定义样式的dialog
		Dialog loadingDialog = new Dialog(context, R.style.dialog_loading);
		loadingDialog.setCancelable(false);// 不可以用“返回键”取消
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}

	public static void showButtonConfirmDialog(Context context) {
		DialogHelper.context = context;
		String className = getActivityName(context);
		// Only the pairing screen asks the user whether the button responded correctly; any other
		// activity name shows nothing.
		if (className.equals("RemotePannelPairActivity")) {
			new AlertDialog.Builder(context).setMessage("按钮正确响应了吗？").setPositiveButton("是", noOpListener).setNegativeButton("否", feedbackListener).setCancelable(false).show();
		} else if (className.equals("RemotePannelMainActivity")) {

		}
	}

	/**
	 * Delegates to the launcher, which starts from the context it was built with.
	 */
	public static void launchActivity(Context context, ActivityLauncher launcher) {
		launcher.startWithTransition();
	}

	/**
	 * 加载列表
	 * 
	 * @param brand
	 *            品牌
	 * @param nextId
	 *            掉用第几个键
	 * @param callback
	 */
	public static void loadCodes(final Context context, final String brand, final int nextId, final Handler.Callback callback) {

		// A cache hit calls the callback synchronously on the calling thread and shows no dialog.
		if (loadCachedCodes(brand, nextId, callback)) {
			// 加载 缓存中的命令
			return;
		}

		final Dialog dialog = createLoadingDialog(context, "正在检查码库..");
		dialog.show();

		// Any message posted to this main-looper handler dismisses the dialog, and requestCodes
		// posts one on both success and failure.
		callbackHandler = new Handler(context.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {

				dialog.dismiss();
			}
		};
		// The thread takes this call's handler, not the field a later call may have replaced.
		final Handler handler = callbackHandler;

		// The request runs off the calling thread with type "7" and nextId as the number string,
		// so an id of -1 becomes "-1", the count request.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// 请求 数据
				InfraredUtil.requestCodes(context, brand, "7", nextId + "", handler, callback);

			}
		}).start();
	}

	public static void setFeedbackPending(Boolean isFeedbackPending) {
		feedbackPending = isFeedbackPending;
	}

	/**
	 * 加载本地数据
	 * 
	 * @param brand
	 * @param nextId
	 * @param callback
	 * @return
	 */
	private static boolean loadCachedCodes(String brand, int nextId, Handler.Callback callback) {
		// An id of -1 asks for the brand's code count instead of a code record.
		if (nextId == -1) {
			BrandCodesCount brandCodesCount = BrandCodesCount.getBrandCodesCount(brand);
			if (brandCodesCount != null) {
				// Stores the cached count in InfraredUtil.brandCount and clears lastResult before
				// the callback runs with a null obj.
				InfraredUtil.saveResult(null, brandCodesCount.count);

				if (callback != null) {
					Message msg = new Message();
					msg.obj = null;
					callback.handleMessage(msg);
				}

				return true;
			}
			Logger.logInfoIfEnabled("kongtiao", "brand codes count is null!!!");
		} else {
			// Looks up the stored record for this brand and order id; saveResult then puts its
			// nextId into InfraredUtil.brandCount.
			AirCodes airCodes = AirCodes.getAirCodes(brand, nextId);
			if (airCodes != null) {
				try {
					JSONObject result = new JSONObject(airCodes.jsonCode);
					InfraredUtil.saveResult(result, airCodes.nextId);

					Message msg = new Message();
					msg.obj = result;

					// Unlike the count branch, the callback is not null-checked here, so callers
					// passing an id other than -1 must supply one.
					callback.handleMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					Logger.logIfLoggable("kongtiao", Log.getStackTraceString(e));
				}
				// A record whose JSON fails to parse still counts as a hit, so no request is made
				// and the callback is not called.
				return true;
			}
			Logger.logInfoIfEnabled("kongtiao", "air code is null!!!");
		}
		return false;
	}

	/**
	 * 获取当前activity 的名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getActivityName(Context context) {
		// Relies on the default Object.toString form, package.ClassName@hash: for example
		// "com.sysatix.hremote.RemotePannelPairActivity@1f2e" gives "RemotePannelPairActivity". A
		// string with no '@' makes indexOf return -1 and substring throw.
		String name = context.toString();
		int lastDotPos = name.lastIndexOf(".");
		int atPos = name.indexOf("@");
		name = name.substring(lastDotPos + 1, atPos);
		return name;
	}

	private static void showFeedbackDialog() {
		new AlertDialog.Builder(context).setMessage("感谢您的反馈，我们将尽快收集该机型，争取在下个版本支持您的设备").setPositiveButton("确定", null).show();
		feedbackShown = false;
	}

}
