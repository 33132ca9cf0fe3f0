/*
 * Bridges a Flutter method channel named "native" to Android. The "update_widget" call
 * rebroadcasts a widget refresh request as an implicit intent, and "openAppSettings" opens the
 * system app-details screen for a given package. onAttachedToEngine must run first, because it
 * creates the channel and stores the application context that both handlers use.
 * onDetachedFromEngine only unhooks the handler.
 */
package pl.edu.velrilia.vulcan_native

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class VulcanNativePlugin : FlutterPlugin, MethodCallHandler {
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "native")
        channel.setMethodCallHandler(this)

        context = flutterPluginBinding.applicationContext
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when(call.method) {
            "update_widget" -> {
                // Arguments must be a map whose "id" is an Int and whose "type" is a String; any
                // other shape fails the casts and throws instead of replying.
                val data = call.arguments as Map<String, Any>

                val widgetEvent = Intent()
                widgetEvent.action = "pl.edu.velrilia.REFRESH"

                widgetEvent.putExtra("id", data["id"] as Int)
                widgetEvent.putExtra("type", data["type"] as String)

                context.sendBroadcast(widgetEvent)

                result.success("true")
            }

            "openAppSettings" -> {
                val params = call.arguments as Map<String, Any>
                val packageName: String = params["package"] as String

                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                // The stored context is the application context, not an Activity, so the new-task
                // flag is required to start the settings screen from it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)

                result.success(null)
            }
            else -> result.notImplemented()
        }
    }

    private lateinit var context: Context

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
