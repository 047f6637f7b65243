package com.sysatix.hremote.util;

import android.app.Service;
import android.os.Vibrator;

import com.sysatix.hremote.data.ContextWrap;

/**
 * Vibrator utils
 * */
public class VibrateUtil {

    /**Vibrate 100 millis seconds*/
    public static void vibrateShort() { VibrateUtil.vibrate(100L); }

    /**Vibrate the given milliseconds, if vibration is enabled in settings*/
    public static void vibrate(long milliseconds) {
        if(ContextWrap.getSettings().vibrator_on){
            // The service is fetched from the application context on each call, so callers need no
            // Activity.
            Vibrator vib = (Vibrator) ContextWrap.getApplicationContext().getSystemService(Service.VIBRATOR_SERVICE);
            vib.vibrate(milliseconds);
        }
    }

}
