/*
 * Stand-in for androidx.work's ListenableWorker (androidx is not on Maven Central).
 */
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
    }

    /**
     * Only success here; the real Result also has failure and retry.
     */
    public static class Result {
        private static final Result SUCCESS = new Result();

        public static Result success() {
            return SUCCESS;
        }
    }
}
