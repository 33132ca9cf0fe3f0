/*
 * Stand-in for Flutter's BinaryMessenger (the Flutter engine is not on Maven Central): channels
 * carry MethodCalls between the native side and the Dart side, with no byte codec between them.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Native to Dart: the Dart handler of the channel answers on reply. */
    void send(String channel, MethodCall call, MethodChannel.Result reply);

    /** Dart to native: calls on the channel go to handler; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
