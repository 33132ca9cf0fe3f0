/*
 * Stand-in for Flutter's FlutterCallbackInformation (the Flutter engine is not on Maven Central):
 * the Dart side takes a handle for a Dart function with getCallbackHandle, as
 * PluginUtilities.getCallbackHandle does; lookupCallbackInformation gives it back by handle.
 */
package io.flutter.view;

import java.util.ArrayList;
import java.util.List;

public final class FlutterCallbackInformation {
    private static final List<String> CALLBACKS = new ArrayList<>();

    /**
     * Flutter also gives callbackClassName and callbackLibraryPath.
     */
    public final String callbackName;

    private FlutterCallbackInformation(String callbackName) {
        this.callbackName = callbackName;
    }

    public static synchronized long getCallbackHandle(String callbackName) {
        if (!CALLBACKS.contains(callbackName)) CALLBACKS.add(callbackName);
        return CALLBACKS.indexOf(callbackName) + 1;
    }

    /** Null for a handle that no Dart function was given. */
    public static synchronized FlutterCallbackInformation lookupCallbackInformation(long handle) {
        return handle > 0 && handle <= CALLBACKS.size() ? new FlutterCallbackInformation(CALLBACKS.get((int) handle - 1)) : null;
    }
}
