package pl.edu.velrilia

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.google.firebase.iid.FirebaseInstanceId
import io.flutter.embedding.engine.dart.DartExecutor
import io.reactivex.disposables.CompositeDisposable
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pl.edu.velrilia.background.BackgroundPlugin
import pl.edu.velrilia.background.MessagingSubplugin
import pl.edu.velrilia.background.WidgetSubplugin

/** The app as Robolectric starts it from the manifest, with the Dart side played by each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Context get() = RuntimeEnvironment.getApplication()

    /** Opens the launcher activity as the launcher does, with [extras] on its intent. */
    fun launch(extras: Intent.() -> Unit = {}) {
        // The manifest must declare a launcher activity, or this throws.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras)
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done], while other threads (Rx timeouts) post to it; 3 s at most. */
    fun idleUntil(done: () -> Boolean) {
        // This uses the wall clock, not Robolectric's, because the awaited work runs on real
        // threads.
        val end = System.currentTimeMillis() + 3000
        while (true) {
            idle()
            if (done() || System.currentTimeMillis() > end) return
            // This gives the other threads time to post before the looper is idled again.
            Thread.sleep(5)
        }
    }

    /** Robolectric keeps static fields from test to test: the process-wide state starts afresh. */
    @After
    fun resetProcess() {
        // The fields are private statics, so a renamed or retyped field makes every test fail at
        // teardown.
        fun field(name: String) = BackgroundPlugin::class.java.getDeclaredField(name).apply { isAccessible = true }
        (field("disposables").get(null) as CompositeDisposable).clear()
        (field("contexts").get(null) as MutableList<*>).clear()
        (field("backgroundEngines").get(null) as MutableList<*>).clear()
        // With the channels nulled, the next test's launch has to set them up again instead of
        // reusing a dead engine's.
        field("channel").set(null, null)
        field("backgroundChannel").set(null, null)
        field("backgroundStarting").set(null, false)
        // Entrypoints left from a previous test would otherwise run on this test's engines.
        DartExecutor.DART_FUNCTIONS.clear()
        WidgetSubplugin.accountSelectionListener = null
        MessagingSubplugin.pendingMessage = null
        FirebaseInstanceId.getInstance().serviceError = null
    }

    companion object {
        const val ACCOUNT = """{"id": "7", "name": "Anna Nowak", "color": "1e88e5", "unit": "SP 1", "parent": false}"""
    }
}
