package pl.edu.velrilia.background

import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.TimeUnit

/**
 * Schedules JobWorker, which hands the periodic "job#invoke" to the Dart side, once the
 * foreground side has initialized; work already scheduled is kept.
 */
class JobSubplugin : Subplugin {
    override fun id() = "job"

    override fun onMethodCall(method: String, call: MethodCall, result: MethodChannel.Result) {
        // No Dart method is handled here, so every "job#..." call gets notImplemented.
        result.notImplemented()
    }

    override fun onForegroundInitialized() {
        val context = BackgroundPlugin.context() ?: return
        // 15 minutes is the shortest period WorkManager allows for periodic work.
        val request = PeriodicWorkRequest.Builder(JobWorker::class.java, 15, TimeUnit.MINUTES).build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("job", ExistingPeriodicWorkPolicy.KEEP, request)
    }
}
