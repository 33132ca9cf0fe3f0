/*
 * Stand-in for androidx.work's WorkerParameters (androidx is not on Maven Central).
 */
package androidx.work;

/**
 * Holds nothing; the real one carries the work id and input data.
 */
public final class WorkerParameters {
}
