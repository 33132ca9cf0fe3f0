/*
 * Flutter screen for configuring a widget. onCreate stores the widget id from the launching intent
 * in a static field, finishes early when no id was given, and registers an
 * AccountSelectionListener with the shared WidgetSubplugin. Subclasses supply the route through
 * getInitialRoute, and the engine gets the generated plugins followed by BackgroundPlugin.
 */
package pl.edu.velrilia.widgets;

import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import pl.edu.velrilia.background.BackgroundPlugin;
import pl.edu.velrilia.background.WidgetSubplugin;

public abstract class SelectorActivity extends FlutterActivity {
    public static final Companion Companion = new Companion(null);
    /**
     * Static, so all instances share it and the listener reads it through Companion. A selector
     * that opens later overwrites it.
     */
    private static int widgetId;

    private final void readWidgetId() {
        Intent intent = getIntent();
        int id = 0;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Returns 0 when the launching intent has no "appWidgetId" extra.
                id = extras.getInt("appWidgetId", 0);
            }
        }
        widgetId = id;
        // Without a widget id there is nothing to configure
        if (widgetId == 0) {
            finish();
        }
    }

    private final void prepareAccountSelectionListener() {
        WidgetSubplugin widgetSubplugin = WidgetSubplugin.INSTANCE;
        // Replaces any listener the shared subplugin already held. The new listener keeps a
        // reference to this activity until it fires.
        widgetSubplugin.setAccountSelectionListener(new AccountSelectionListener(widgetSubplugin, this));
    }

    public abstract String getInitialRoute();

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        Intrinsics.checkParameterIsNotNull(flutterEngine, "flutterEngine");
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        BackgroundPlugin.registerWith(flutterEngine, getApplicationContext());
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // finish() inside readWidgetId does not end onCreate early, so the listener is still
        // registered even when the widget id is 0.
        readWidgetId();
        prepareAccountSelectionListener();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final int getWidgetId() {
            return SelectorActivity.widgetId;
        }
    }
}
