/*
 * Stand-in for Flutter's MethodCall (the Flutter engine is not on Maven Central).
 */
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T arguments() {
        return (T) arguments;
    }

    /** The value under key when the arguments are a map; throws ClassCastException otherwise. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // No JSONObject arguments here, unlike Flutter.
        return arguments == null ? null : ((Map<String, T>) arguments).get(key);
    }
}
