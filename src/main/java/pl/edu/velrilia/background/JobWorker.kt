/*
 * Runs as a WorkManager job: each run forwards an "invoke" call for "job" with empty arguments to
 * BackgroundPlugin, then always reports success.
 */
package pl.edu.velrilia.background

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters

class JobWorker(private val context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        Log.d("JobPlugin", "doWork invoked.")
        BackgroundPlugin.invoke(context, "job", "invoke", mutableMapOf())
        return Result.success()
    }
}
