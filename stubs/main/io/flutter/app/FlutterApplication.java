// Stand-in for the Flutter embedding (not served on Maven Central): the Application base class.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
