/*
 * Logs warnings under one tag after filling positional placeholders; a null argument prints as
 * "null" and a placeholder with no matching argument stays as written.
 */
package com.zero.tools;

import android.util.Log;

public class ZLogger
{
    private static final String TAG = "ZLogger";

    // Fills {0}, {1}, ... with the arguments in order.
    public static void Warning(String format, Object... args)
    {
        for (int i = 0; i < args.length; i++)
        {
            format = format.replace("{" + i + "}", String.valueOf(args[i]));
        }
        Log.w(TAG, format);
    }
}
