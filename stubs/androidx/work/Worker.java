/*
 * Stand-in for androidx.work's Worker (androidx is not on Maven Central): doWork runs on the
 * main looper, see WorkManager.
 */
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {
    public Worker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public abstract Result doWork();
}
