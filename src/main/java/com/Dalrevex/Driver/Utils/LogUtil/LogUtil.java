/*
 * Writes an error log, splitting messages longer than 1000 characters into 1000-character chunks
 * tagged with the tag plus the chunk's start offset. For example, 2500 characters are logged under
 * Tag0, Tag1000 and Tag2000.
 */
package com.Dalrevex.Driver.Utils.LogUtil;

import android.util.Log;

public class LogUtil {
    public static void e(String Tag, String Msg) {
        if (Msg.length() > 1000) {
            int Length = 1000;
            for (int i = 0; i < Msg.length(); i += Length) {
                if (i + Length < Msg.length()) {
                    Log.e(Tag + i, Msg.substring(i, i + Length));
                } else {
                    Log.e(Tag + i, Msg.substring(i, Msg.length()));
                }
            }
        } else {
            Log.e(Tag, Msg);
        }
    }
}
