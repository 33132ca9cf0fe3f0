/*
 * Stand-in for RxAndroid's AndroidSchedulers (RxAndroid is served only as an .aar): a scheduler
 * that runs its work on the main looper.
 */
package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class AndroidSchedulers {
    public static Scheduler mainThread() {
        // A new scheduler per call here; RxAndroid returns one shared HandlerScheduler instance.
        return Schedulers.from(new Handler(Looper.getMainLooper())::post);
    }
}
