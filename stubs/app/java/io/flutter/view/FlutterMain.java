// Stand-in for the Flutter engine and embedding, a host the machines lack.
package io.flutter.view;

public class FlutterMain {
    /**
     * Where the app's compiled Dart would be bundled.
     */
    public static String findAppBundlePath() {
        return "flutter_assets";
    }
}
