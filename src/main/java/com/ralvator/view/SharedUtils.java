/*
 * Stores one boolean under the key "welcome" in the "ralvator" preferences file and reads it back.
 */
package com.ralvator.view;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {

    private final static String FILE_NAME = "ralvator";
    private final static String MODE_NAME = "welcome";

    /**
     * Reads false until putWelcomeFlag has stored a value in the "ralvator" file.
     */
    public static boolean getWelcomeFlag(Context context) {
        SharedPreferences p = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return p.getBoolean(MODE_NAME, false);
    }

    public static void putWelcomeFlag(Context context, boolean isFirst) {
        SharedPreferences p = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor e = p.edit();
        e.putBoolean(MODE_NAME, isFirst);
        // commit writes synchronously and returns whether it succeeded; that result is dropped
        // here.
        e.commit();
    }

}
