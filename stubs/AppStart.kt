/*
 * The app's start command here (not a test: nothing is asserted): runs the backend stand-in at
 * api_base_url, has Robolectric, the app's host here, launch SplashActivity under MainApplication as
 * the manifest declares them, follows on to the activity it starts (MainActivity), prints the text
 * on the screen and saves a screenshot to target/screenshots/app.png.
 * Run: mvn test -Dtest=AppStart
 */
package stubs

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import zare.dev.mozahemyab.MainApplication
import zare.dev.mozahemyab.SplashActivity

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val backend = BackendStub().start()
        try {
            val app = shadowOf(ApplicationProvider.getApplicationContext<MainApplication>())
            ActivityScenario.launch(SplashActivity::class.java).use {
                compose.waitUntil(10_000) { app.peekNextStartedActivity() != null }
            }
            ActivityScenario.launch<android.app.Activity>(app.nextStartedActivity).use {
                compose.waitForIdle()
                println(compose.onRoot().printToString(maxDepth = Int.MAX_VALUE))
                val file = File(System.getProperty("screenshotDir") ?: "target/screenshots", "app.png")
                file.parentFile.mkdirs()
                file.outputStream().use { compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("screenshot: ${file.absolutePath}")
            }
        } finally {
            backend.stop()
        }
    }
}
