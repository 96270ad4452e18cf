// Stand-in for Baidu's stats SDK, a stats service the machines lack; the name is the one the app
// calls. It logs the session start instead of sending it.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class r {
    public static void a(Context context) {
        Log.d("mobstat", "session start: " + context.getPackageName());
    }
}
