/*
 * Stand-in for androidx.work's ExistingPeriodicWorkPolicy (androidx is not on Maven Central).
 */
package androidx.work;

/**
 * Only KEEP, unlike WorkManager's, which also has REPLACE.
 */
public enum ExistingPeriodicWorkPolicy {
    /** Unique work that is already enqueued stays, and the new request is dropped. */
    KEEP
}
