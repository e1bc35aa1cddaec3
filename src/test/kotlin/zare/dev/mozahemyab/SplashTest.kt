/*
 * Launches the app's launcher activity against version codes set in BackendStub, with the app's
 * own versionCode being 1, and checks what the splash does next. BackendStub compares the sent
 * code first with the minimum ("mandatory" if below) and then with the latest ("normal" if below),
 * and otherwise reports no update. The splash field keeps the launched activity so tests can check
 * isFinishing.
 */
package zare.dev.mozahemyab

import android.app.Activity
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class SplashTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private lateinit var splash: Activity

    /** Starts the splash as the launcher does; the app's versionCode is 1. */
    private fun launch(latest: Int, minimum: Int) {
        backend.stub.data.latestVersionCode = latest
        backend.stub.data.minimumVersionCode = minimum
        // The launcher intent starts whichever activity the manifest marks as the launcher. launch
        // records the scenario, so it is closed after the test.
        launch<Activity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!).onActivity { splash = it }
    }

    @Test
    fun upToDateGoesOnToMainAndStoresShowPremium() {
        backend.stub.data.showPremium = true
        // 1 is neither below the minimum 1 nor below the latest 1, so no update is reported.
        launch(latest = 1, minimum = 1)
        assertEquals(MainActivity::class.java.name, compose.nextStartedActivity().component?.className)
        assertTrue(app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("show_premium", false))
    }

    @Test
    fun normalUpdateShowsTheServersMessageAndLaterGoesOn() {
        // 1 is not below the minimum 1 but is below the latest 2, which gives "normal".
        launch(latest = 2, minimum = 1)
        compose.waitForText(backend.stub.data.messageFa)
        compose.onNodeWithText("بعداً").performClick()
        assertEquals(MainActivity::class.java.name, compose.nextStartedActivity().component?.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun mandatoryUpdateOffersOnlyExit() {
        // 1 is below the minimum 2, which gives "mandatory".
        launch(latest = 3, minimum = 2)
        compose.waitForText(backend.stub.data.messageFa)
        assertTrue(compose.onAllNodesWithText("بعداً").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("خروج").performClick()
        compose.waitForIdle()
        assertTrue(splash.isFinishing)
        // Exiting must start no activity.
        assertFalse(shadowOf(app).peekNextStartedActivity() != null)
    }

    @Test
    fun unreachableServerGoesOnToMain() {
        // The server is stopped before launch, so the version check fails. The splash must still
        // go on to MainActivity.
        backend.stub.stop()
        launch(latest = 1, minimum = 1)
        assertEquals(MainActivity::class.java.name, compose.nextStartedActivity().component?.className)
    }
}
