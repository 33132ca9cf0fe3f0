/*
 * Stand-in for androidx.work's WorkManager (androidx is not on Maven Central): one per
 * application; it runs each enqueued periodic worker on the main looper every period, for as long
 * as the process lives (nothing is persisted).
 */
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class WorkManager {
    private static WorkManager instance;

    private final Context context;
    private final Map<String, PeriodicWorkRequest> uniqueWork = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private WorkManager(Context context) {
        this.context = context;
    }

    public static synchronized WorkManager getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new WorkManager(applicationContext);
        }
        return instance;
    }

    public void enqueueUniquePeriodicWork(String uniqueWorkName, ExistingPeriodicWorkPolicy policy, PeriodicWorkRequest request) {
        if (uniqueWork.containsKey(uniqueWorkName)) return; // KEEP
        uniqueWork.put(uniqueWorkName, request);
        schedule(request);
    }

    private void schedule(PeriodicWorkRequest request) {
        // The first run waits one full period, unlike WorkManager, which runs new periodic work at
        // once.
        handler.postAtTime(() -> {
            try {
                request.workerClass.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters())
                        .doWork();
            } catch (ReflectiveOperationException e) {
                Log.e("WorkManager", "Could not run " + request.workerClass, e);
            }
            schedule(request);
        }, SystemClock.uptimeMillis() + request.intervalMillis);
    }
}
