// Stand-in for Baidu Mobile Statistics (statistics service, which cannot be reached here): page visits are not reported.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
