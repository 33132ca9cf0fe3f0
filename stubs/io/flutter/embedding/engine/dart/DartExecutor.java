/*
 * Stand-in for Flutter's DartExecutor (the Flutter engine is not on Maven Central). There is no
 * Dart VM here: the Dart side is the host, a test or the start, which plays the app's Dart code.
 * It puts Dart functions by name into DART_FUNCTIONS; an entrypoint or callback that an engine is
 * asked to run is looked up there and runs later on the main looper, on this executor (the
 * isolate). The Dart side listens on a channel with setDartHandler and calls native handlers with
 * invokeNative. A call to a channel with no handler on the other side answers notImplemented.
 */
package io.flutter.embedding.engine.dart;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterCallbackInformation;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    /** The app's Dart code, by entrypoint or callback name, as the host plays it. */
    public static final Map<String, DartFunction> DART_FUNCTIONS = new HashMap<>();

    public interface DartFunction {
        void run(DartExecutor isolate);
    }

    private final Map<String, MethodChannel.MethodCallHandler> nativeHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();
    private boolean executingDart;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        execute(entrypoint.dartEntrypointFunctionName);
    }

    public void executeDartCallback(DartCallback callback) {
        execute(callback.callbackInformation.callbackName);
    }

    private void execute(String name) {
        // A second entrypoint on the same executor runs too; Flutter's DartExecutor ignores it.
        executingDart = true;
        DartFunction function = DART_FUNCTIONS.get(name);
        if (function != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (executingDart) function.run(this);
            });
        }
    }

    public boolean isExecutingDart() {
        return executingDart;
    }

    /** The engine is gone: its Dart code stops and its channels answer nothing more. */
    public void onDetachedFromJNI() {
        executingDart = false;
        nativeHandlers.clear();
        dartHandlers.clear();
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result reply) {
        // Answers before send returns; with Flutter the reply always comes later, on the main
        // thread.
        deliver(dartHandlers.get(channel), call, reply);
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) nativeHandlers.remove(channel);
        else nativeHandlers.put(channel, handler);
    }

    /** Dart side: listens on a channel. */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartHandlers.put(channel, handler);
    }

    /** Dart side: calls the native handler of a channel. */
    public void invokeNative(String channel, String method, Object arguments, MethodChannel.Result reply) {
        deliver(nativeHandlers.get(channel), new MethodCall(method, arguments), reply);
    }

    private static void deliver(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.Result result = reply != null ? reply : NO_REPLY;
        if (handler == null) result.notImplemented();
        else handler.onMethodCall(call, result);
    }

    private static final MethodChannel.Result NO_REPLY = new MethodChannel.Result() {
        @Override
        public void success(Object result) {
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
        }

        @Override
        public void notImplemented() {
        }
    };

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String dartEntrypointFunctionName) {
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }

    /** The Dart function of callbackInformation; there is no bundle to load it from. */
    public static class DartCallback {
        public final FlutterCallbackInformation callbackInformation;

        public DartCallback(AssetManager androidAssetManager, String pathToBundle, FlutterCallbackInformation callbackInformation) {
            this.callbackInformation = callbackInformation;
        }
    }
}
