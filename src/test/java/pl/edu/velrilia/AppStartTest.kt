/*
 * Checks that the app starts as the manifest declares it, with BackgroundPlugin holding the
 * application context and the refresh receiver registered, and that the launcher engine answers
 * Dart's first calls.
 */
package pl.edu.velrilia

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import pl.edu.velrilia.background.BackgroundPlugin
import pl.edu.velrilia.start.DartMain

class AppStartTest : AppTest() {
    @Test
    fun startsFromTheManifestWithThePluginsOnTheLauncherEngine() {
        assertTrue(app is MainApplication)
        assertSame(app, BackgroundPlugin.context())
        // Exactly one receiver must be registered for the refresh broadcast and it must be
        // BackgroundListener; single() fails on none or several.
        val refresh = shadowOf(app as Application).registeredReceivers.filter { it.intentFilter.hasAction("pl.edu.velrilia.REFRESH") }
        assertTrue(refresh.single().broadcastReceiver is BackgroundListener)

        val dart = DartMain()
        launch()
        // initialize must answer true, and openAppSettings must be handled rather than reported as
        // not implemented.
        assertEquals(true, dart.call("main_channel", "initialize", mapOf("handle" to 1, "setup" to 2)).value)
        val settings = dart.call("native", "openAppSettings", mapOf("package" to app.packageName))
        assertTrue(settings.answered)
        assertFalse(settings.notImplemented)
    }
}
