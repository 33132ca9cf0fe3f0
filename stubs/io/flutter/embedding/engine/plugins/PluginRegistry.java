/*
 * Stand-in for Flutter's plugin registry of an engine (the Flutter engine is not on Maven
 * Central): attaches each added plugin to the engine's messenger.
 */
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

public class PluginRegistry {
    private final List<FlutterPlugin> plugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding binding;

    public PluginRegistry(Context applicationContext, BinaryMessenger binaryMessenger) {
        binding = new FlutterPlugin.FlutterPluginBinding(applicationContext, binaryMessenger);
    }

    public void add(FlutterPlugin plugin) {
        // Duplicates attach again; Flutter skips a repeated plugin class.
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    public void removeAll() {
        for (FlutterPlugin plugin : plugins) plugin.onDetachedFromEngine(binding);
        plugins.clear();
    }
}
