/*
 * Stand-in for Flutter's FlutterMain (the Flutter engine is not on Maven Central): there is no
 * native library or asset bundle to load, the Dart code is the host's (see DartExecutor).
 */
package io.flutter.view;

import android.content.Context;

public final class FlutterMain {
    /**
     * Empty here, unlike Flutter, which loads the engine's native library and extracts assets.
     */
    public static void startInitialization(Context applicationContext) {
    }

    public static void ensureInitializationComplete(Context applicationContext, String[] args) {
    }

    public static String findAppBundlePath() {
        return "flutter_assets";
    }
}
