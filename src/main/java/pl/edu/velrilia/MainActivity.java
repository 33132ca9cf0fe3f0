package pl.edu.velrilia;

import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

import pl.edu.velrilia.background.BackgroundPlugin;
import pl.edu.velrilia.background.MessagingSubplugin;
import pl.edu.velrilia.background.WidgetSubplugin;
import pl.edu.velrilia.model.WidgetAction;

/**
 * The launcher activity. A widget or a notification opens it with an "action" (WidgetAction) or
 * a "message" (JSON) extra, kept for the Dart side to read once.
 */
public final class MainActivity extends FlutterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // A launch without this extra yields null and is skipped. An extra of another type fails
        // the cast.
        WidgetAction action = (WidgetAction) intent.getSerializableExtra("action");
        if (action != null) {
            WidgetSubplugin.INSTANCE.setPendingWidgetAction(this, action);
        }
        String message = intent.getStringExtra("message");
        if (message != null) {
            MessagingSubplugin.Companion.setPendingMessage(message);
        }
        // Both pending values are stored before super.onCreate sets up the Flutter engine.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        // The application context, not the activity, is registered with BackgroundPlugin.
        BackgroundPlugin.registerWith(flutterEngine, getApplicationContext());
    }
}
