/*
 * Forwards deep-link URIs to Flutter as method calls and recognizes intents that carry such a
 * link.
 */
package com.dorlatro.plan.util;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dorlatro.plan.flutter.Flutter;

public class DeepLinkHandler {

    /**
     * The text before the first '?' becomes the method name, scheme and host included, and the
     * text after it becomes the argument string. The split cuts at every '?', so a second '?'
     * drops whatever follows it. A URI without '?' sends an empty argument.
     */
    public static void openDeepLink(Uri deepLinkUri, Flutter flutter) {
        String [] params = deepLinkUri.toString().split("[?]");
        if (params != null && params.length >= 1) {
            String pageName = params[0];
            String arguments = "";
            if (params.length > 1) {
                arguments = params[1];
            }
            Log.e("DeepLink openDeepLink ","pageName: "+pageName+", arguments: "+arguments);
            flutter.onlyOneChannel.invokeMethod(pageName,arguments);
        }

    }

    /**
     * True only when the intent has a data URI whose scheme and host both equal the expected
     * constants.
     */
    public static boolean hasDeepLink(Intent intent) {
        Log.e("DeepLink hasDeepLink",intent.toString());
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null && "".equals(data.getScheme()) && "app.example".equals(data.getHost())) {
                return true;
            }
        }
        return false;
    }
}
