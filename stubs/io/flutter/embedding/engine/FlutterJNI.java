// Stand-in for the engine's JNI bridge: the message goes to the Android log.
package io.flutter.embedding.engine;

import android.util.Log;

public final class FlutterJNI {

    public static void a(String message) {
        Log.i("FlutterJNI", message);
    }
}
