package jalbenia.commons.util;

import android.os.Build;

public class VersionUtil {

    // Running version is greater than ICS(API 14 : 4.0) ;
    public static boolean gtICS(){
        // Strictly greater, so API 14 itself counts as not newer; the check passes only from API
        // 15.
        return Build.VERSION.SDK_INT > 14;
    }

    // Running version is greater than HC(API 11 : 3.0) ;
    public static boolean gtHC(){
        return Build.VERSION.SDK_INT > 11;
    }

}
