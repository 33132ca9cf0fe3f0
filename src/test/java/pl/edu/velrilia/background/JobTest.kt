/*
 * Checks the periodic job that JobSubplugin schedules at initialize, timed on the main looper's
 * clock, and that JobWorker itself finishes with success.
 */
package pl.edu.velrilia.background

import android.os.Looper
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pl.edu.velrilia.AppTest
import pl.edu.velrilia.start.DartMain

class JobTest : AppTest() {
    @Test
    fun theJobIsScheduledOnceAtInitializeAndEachPeriodInvokesDart() {
        val dart = DartMain()
        launch()
        // Initializing twice still yields one job, because the unique work already scheduled is
        // kept rather than replaced.
        repeat(2) { dart.call("main_channel", "initialize", mapOf("handle" to 1, "setup" to 2)) }

        // With a 15-minute period there is no job#invoke at 14 minutes, one at 15 and a second at
        // 30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14))
        assertEquals(0, dart.callsOf("job#invoke").size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        assertEquals(1, dart.callsOf("job#invoke").size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        assertEquals(2, dart.callsOf("job#invoke").size)
    }

    @Test
    fun theWorkerReportsSuccess() {
        DartMain()
        launch()

        assertEquals(ListenableWorker.Result.success(), JobWorker(app, WorkerParameters()).doWork())
    }
}
