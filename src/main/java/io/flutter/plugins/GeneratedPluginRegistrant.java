package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

import pl.edu.velrilia.vulcan_native.VulcanNativePlugin;

/**
 * Registers the app's Flutter plugins on an engine.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        // Only VulcanNativePlugin is registered, and each engine gets its own new instance.
        flutterEngine.getPlugins().add(new VulcanNativePlugin());
    }
}
