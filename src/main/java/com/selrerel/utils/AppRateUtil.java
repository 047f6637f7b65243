/*
 * Sends the user to this app's listing through a market: URI built from the package name.
 */
package com.selrerel.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppRateUtil {

    /**
     * Opens this app's page in the market app. Without a market app nothing opens.
     */
    public static void openOwnMarketPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // Starting an activity from a context that is not an activity needs a new task, or the
        // platform throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The failure is only logged; the caller is not told.
            Logger.logExcep("AppRateUtil", "no market app", e);
        }
    }
}
