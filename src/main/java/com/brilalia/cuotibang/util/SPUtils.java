/*
 * put and get choose the SharedPreferences method by runtime type: put by the type of the value
 * and get by the type of the default. Both open the named file in private mode, so writes and
 * reads must use the same file name and key to match.
 */
package com.brilalia.cuotibang.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access by value type.
 */
public class SPUtils {

    public static void put(Context context, String fileName, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE).edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else {
            // Any other type, including Double or null, is stored as text through String.valueOf,
            // so a null value becomes the string "null".
            editor.putString(key, String.valueOf(object));
        }
        // commit() writes to disk synchronously before returning, so the value can be read back at
        // once.
        editor.commit();
    }

    /**
     * The type of defaultObject picks the getter.
     */
    public static Object get(Context context, String fileName, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        }
        // A default other than Boolean, Integer, Long or Float must be a String or null, or this
        // cast throws ClassCastException; reading a key that was stored under another type also
        // throws.
        return sp.getString(key, (String) defaultObject);
    }
}
