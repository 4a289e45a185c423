// Small replacement of the NoHttp library, written for this project: the library's log.
package com.yolanda.nohttp;

import android.util.Log;

public class Logger {

    public static void w(String msg) {
        Log.w("NoHttp", msg);
    }
}
