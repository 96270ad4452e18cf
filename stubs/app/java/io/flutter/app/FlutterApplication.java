// Stand-in for the Flutter engine and embedding, a host the machines lack.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
