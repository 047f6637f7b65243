/*
 * Static helpers that read and write string values in one app-private SharedPreferences file; the
 * static context must be set before either method runs, since both dereference it directly.
 */
package com.selrerel.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    
    public static Context context;
    
    
    public static String getString(String key,String defaultValue){
        SharedPreferences sp = context.getSharedPreferences("jj3kj123", Context.MODE_PRIVATE);
        
        return sp.getString(key, defaultValue);
    }
    
    public static void putString(String key,String value){
        
        SharedPreferences sp = context.getSharedPreferences("jj3kj123", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit() writes to disk on the calling thread before it returns.
        editor.commit();
    }
}
