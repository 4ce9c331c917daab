/*
 * Reports whether the running SDK level is above 14 (gtICS) or above 11 (gtHC).
 */
package com.jalbenia.commons.util;

import android.os.Build;

public class VersionUtil
{
    public static boolean gtICS()
    {
        return Build.VERSION.SDK_INT > 14;
    }

    public static boolean gtHC()
    {
        return Build.VERSION.SDK_INT > 11;
    }
}
