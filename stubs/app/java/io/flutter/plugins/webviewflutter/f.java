// Stand-in for the Flutter WebView plug-in's activity-result hook; the name is the one the app
// calls. No plug-in file chooser runs here, so it consumes no result.
package io.flutter.plugins.webviewflutter;

import android.app.Activity;
import android.content.Intent;

public class f {
    public static boolean a(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
