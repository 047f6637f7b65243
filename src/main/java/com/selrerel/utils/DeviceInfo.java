/*
 * Gathers device and app identifiers as strings through one process-wide instance. Most getters
 * wrap their platform call in a Value and pass it to read, which turns a null result or any thrown
 * exception, such as a refused permission or an unknown package, into "". The Build-based getters
 * and getPackageName return platform values directly.
 */
package com.selrerel.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

/**
 * Device and app values sent along with requests. Each getter reads the platform and answers ""
 * when the platform refuses or has no value.
 */
public class DeviceInfo {

    private static DeviceInfo instance;
    private final Context context;

    private DeviceInfo(Context context) {
        // Prefers the application context so the singleton does not hold an activity, and falls
        // back to the given one when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The first caller's context is kept; later contexts are ignored.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * Lets each getter hand read a lookup that may throw checked exceptions.
     */
    private interface Value {
        Object get() throws Exception;
    }

    private static String read(Value value) {
        try {
            Object v = value.get();
            // Non-string values, such as the int versionCode, become their decimal text.
            return v == null ? "" : v.toString();
        } catch (Exception e) {
            // Any exception ends here, including SecurityException from a missing permission and
            // NameNotFoundException.
            return "";
        }
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The UMENG_CHANNEL meta-data of the manifest. */
    public String getChannelId() {
        return read(new Value() {
            public Object get() throws Exception {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // Missing meta-data, or a missing key, gives null, which read turns into "".
                return info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            }
        });
    }

    /** fromInstaller false: the manifest channel; true: the package that installed this app. */
    public String getChannel(boolean fromInstaller) {
        if (!fromInstaller) {
            return getChannelId();
        }
        return read(new Value() {
            public Object get() {
                // The platform gives null when the installer is unknown, and read then answers "".
                return context.getPackageManager().getInstallerPackageName(context.getPackageName());
            }
        });
    }

    public String getImei() {
        return read(new Value() {
            public Object get() {
                // The platform refuses this without the phone-state permission; read then answers
                // "".
                return telephony().getDeviceId();
            }
        });
    }

    public String getImsi() {
        return read(new Value() {
            public Object get() {
                return telephony().getSubscriberId();
            }
        });
    }

    /** MCC and MNC of the SIM's operator. */
    public String getCarrierId() {
        return read(new Value() {
            public Object get() {
                return telephony().getSimOperator();
            }
        });
    }

    public String getVersionCode() {
        return read(new Value() {
            public Object get() throws Exception {
                // The int is boxed here and read gives its decimal text, so 12 becomes "12".
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            }
        });
    }

    public String getPackageName() {
        // Returned directly, never through read.
        return context.getPackageName();
    }

    /** Type name of the active network, such as "WIFI" or "MOBILE". */
    public String getNetwork() {
        return read(new Value() {
            public Object get() {
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // No active network gives null and so "".
                return info == null ? null : info.getTypeName();
            }
        });
    }

    public String getMacAddress() {
        return read(new Value() {
            public Object get() {
                return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            }
        });
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getAsdk() {
        // The API level as text, such as "23".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public String getDevice() {
        return Build.DEVICE;
    }

    /** Settings.Secure.ANDROID_ID. */
    public String getGuId() {
        return read(new Value() {
            public Object get() {
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        });
    }

    /** Lower-case hex MD5 of the first signing certificate. */
    public String getSignMd5Str() {
        return read(new Value() {
            public Object get() throws Exception {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                // A package info without signatures gives "".
                if (info.signatures == null || info.signatures.length == 0) {
                    return null;
                }
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray())) {
                    // Masking with 0xff stops negative bytes from sign extending, and %02x pads to
                    // two digits, so the 16-byte digest always gives 32 characters; byte -1 gives
                    // "ff" and 10 gives "0a".
                    hex.append(String.format("%02x", b & 0xff));
                }
                return hex.toString();
            }
        });
    }
}
