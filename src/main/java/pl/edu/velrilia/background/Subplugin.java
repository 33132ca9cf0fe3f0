/*
 * Declares what a background sub-plugin must provide: an id and a handler for channel method
 * calls. Its lifecycle hooks for foreground and background initialization, start and stop default
 * to doing nothing.
 */
package pl.edu.velrilia.background;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

public interface Subplugin {
    String id();
    void onMethodCall(String method, MethodCall call, MethodChannel.Result result);

    default void onForegroundInitialized() {
    }

    default void onBackgroundInitialized() {
    }

    default void onStart() {
    }

    default void onStop() {
    }

    public final class DefaultImpls {
        /**
         * Only throws when method, call or result is null, through Kotlin's parameter checks;
         * otherwise it neither answers nor completes the result.
         */
        public static void onMethodCall(Subplugin subplugin, String method, MethodCall call, MethodChannel.Result result) {
            Intrinsics.checkNotNullParameter(method, "method");
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(result, "result");
        }
    }
}
