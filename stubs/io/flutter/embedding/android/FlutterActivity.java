/*
 * Stand-in for Flutter's FlutterActivity (the Flutter embedding is not on Maven Central): makes an
 * engine, lets the subclass configure it, then runs the Dart entrypoint "main" (see DartExecutor).
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterEngine flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        flutterEngine.getDartExecutor().executeDartEntrypoint(new DartExecutor.DartEntrypoint("main"));
    }

    public String getInitialRoute() {
        // Fixed here; Flutter first reads it from the intent.
        return "/";
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
