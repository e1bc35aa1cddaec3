/*
 * Shared helpers for the app's tests. BackendRule sets the Secure ANDROID_ID to DEVICE_ID and
 * starts BackendStub before each test. After the test it closes every activity opened through
 * launch, then stops the server. The await helpers poll for up to 10 s while idling the main
 * looper, since the server's answers reach the app through it; awaitMain does the same for code
 * outside Compose.
 */
package zare.dev.mozahemyab

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.BackendStub

const val DEVICE_ID = "test-device-1"

val app: MainApplication get() = ApplicationProvider.getApplicationContext()

/** Runs the backend stand-in of stubs/ at api_base_url around each test, for the device DEVICE_ID. */
class BackendRule : ExternalResource() {
    lateinit var stub: BackendStub
    // The device is created on first access, so tests may change its state before any request
    // arrives.
    val device get() = stub.device(DEVICE_ID)

    override fun before() {
        // ANDROID_ID is written before the server starts and before any activity launches.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        stub = BackendStub().start()
    }

    override fun after() {
        // Open activities are closed before the server stops.
        scenarios.forEach { it.close() }
        scenarios.clear()
        stub.stop()
    }
}

/**
 * This file-level list is shared by every test in the JVM. It is emptied in after().
 */
private val scenarios = mutableListOf<ActivityScenario<*>>()

/** Launches an activity that is closed after the test, so none lingers into the next test. */
fun <A : Activity> launch(intent: Intent): ActivityScenario<A> = ActivityScenario.launch<A>(intent).also { scenarios += it }

fun launchMain(showPremium: Boolean = false): ActivityScenario<MainActivity> {
    // commit writes synchronously, so the value is stored before the activity starts reading it.
    app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean("show_premium", showPremium).commit()
    return launch(Intent(app, MainActivity::class.java))
}

/** Waits for the condition, running the main looper too: the server's answers arrive through it. */
fun ComposeTestRule.await(condition: () -> Boolean) =
    waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

/**
 * The match uses substring, so a prefix such as "01:02:0" is enough.
 */
fun ComposeTestRule.waitForText(text: String) = await { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

fun ComposeTestRule.waitForToast(text: String) = await { ShadowToast.getTextOfLatestToast() == text }

/** The next activity that the app started, once there is one. */
fun ComposeTestRule.nextStartedActivity() = shadowOf(app).let { shadow ->
    await { shadow.peekNextStartedActivity() != null }
    // This removes the intent from the shadow's queue, so the next call waits for the following
    // activity.
    shadow.nextStartedActivity
}

/** Runs the main looper until the condition holds, for code outside Compose. */
fun awaitMain(condition: () -> Boolean) {
    // The deadline is 10 s. check throws IllegalStateException with "timed out" once it passes.
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // Sleeps 10 ms between polls so work on other threads can progress.
        Thread.sleep(10)
    }
}
