/*
 * Exercises the wheel tab of MainActivity against BackendStub: spinning, the prize dialog, the
 * countdown built from seconds_left, and the buy button's payment intent. Tests change the
 * server's data (cooldown, prizes, last spin time) before opening the tab or between loading the
 * wheel and clicking spin, then wait on screen text. spinTwice sets the cooldown to zero so two
 * spins fit on one screen. spinShowsNoPrizeWhen changes the server after the wheel is shown, so
 * the spin request meets the new state.
 */
package zare.dev.mozahemyab

import android.content.Intent
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import zare.dev.mozahemyab.ui.theme.PrimaryOrange

@RunWith(AndroidJUnit4::class)
class SpinnerTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    /**
     * The empty rule launches nothing itself; activities come from launchMain.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private fun openSpinner() {
        launchMain()
        compose.onNodeWithText("گردونه").performClick()
    }

    @Test
    fun spinShowsTheServersPrizeThenCountsDownAndBuyOpensThePayment() {
        openSpinner()
        compose.waitForText("شانستو بزن!")
        compose.onNodeWithText("شانستو بزن!").performClick()
        compose.waitForText("تبریک!!")
        // BackendStub picks the prize at random, so the expected name is read from what it
        // recorded for the device.
        compose.onNodeWithText(backend.device.lastPrize!!).assertIsDisplayed()
        compose.onNodeWithText("دریافت جایزه").performClick()

        compose.waitForText("شانس بعدی تا")
        compose.onNodeWithText("خرید شانس مجدد (20000 تومان)").performClick()
        // The payment must be an ACTION_VIEW intent on the payment_url, whose path is /pay/
        // followed by the plan key.
        val payment = compose.nextStartedActivity()
        assertEquals(Intent.ACTION_VIEW, payment.action)
        assertEquals("/pay/plan_spin_reset", payment.data?.path)
        // The countdown is still shown afterwards, because nothing in BackendStub clears the
        // device's last spin.
        compose.onNodeWithText("شانس بعدی تا").assertIsDisplayed()
    }

    @Test
    fun countdownStartsFromTheServersSecondsLeft() {
        // The last spin was 86400 - 3725 seconds ago: 3725 s (01:02:05) are left.
        backend.device.lastSpinAt = System.currentTimeMillis() - (86400 - 3725) * 1000L
        openSpinner()
        // Only the prefix 01:02:0 is matched, because a second or more may pass before the screen
        // shows the time. For example, 01:02:04 still matches.
        compose.waitForText("01:02:0")
        // With seconds left, can_spin is false, so the spin button must be absent.
        assertTrue(compose.onAllNodesWithText("شانستو بزن!").fetchSemanticsNodes().isEmpty())
    }

    /** Spins and takes the prize twice on the same screen, with no cooldown between. */
    private fun spinTwice(afterEachPrize: () -> Unit = {}) {
        // A zero cooldown makes secondsLeft return 0 right after a spin, so the wheel offers a
        // second spin at once.
        backend.stub.data.spinCooldownSeconds = 0
        openSpinner()
        repeat(2) {
            compose.waitForText("شانستو بزن!")
            compose.onNodeWithText("شانستو بزن!").performClick()
            compose.waitForText("تبریک!!")
            compose.onNodeWithText("دریافت جایزه").performClick()
            afterEachPrize()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun everySpinOnTheSameScreenStopsThePrizeUnderThePointer() = spinTwice {
        // Finds the won prize in the server's data to get its color string.
        val prize = backend.stub.data.prizes.first { it["name"].asString == backend.device.lastPrize }
        val color = android.graphics.Color.parseColor(prize["color"].asString)
        // Just below the pointer's tip, on both sides of the label: one segment, the prize's.
        val image = compose.onRoot().captureToImage().asAndroidBitmap()
        val x = image.width / 2
        // Scanning down the centre column, the first pixel in PrimaryOrange is taken as the
        // pointer's tip.
        val pointer = (0 until image.height).first { y -> image.getPixel(x, y) == PrimaryOrange.toArgb() }
        // The first non-orange pixel below the pointer, plus 10 px, lands just under it on the
        // wheel.
        val below = (pointer until image.height).first { y -> image.getPixel(x, y) != PrimaryOrange.toArgb() } + 10
        // Sampling 30 px to each side avoids the label at the centre. Both samples must equal the
        // prize's color.
        assertEquals(listOf(color, color), listOf(image.getPixel(x - 30, below), image.getPixel(x + 30, below)))
    }

    @Test
    fun theSamePrizeTwiceInARowStillShowsIt() {
        // With a single prize, both spins return the same winner, and the dialog must still appear
        // the second time.
        backend.stub.data.prizes = backend.stub.data.prizes.take(1)
        spinTwice()
    }

    private fun spinShowsNoPrizeWhen(serverChanges: () -> Unit) {
        openSpinner()
        compose.waitForText("شانستو بزن!")
        serverChanges()
        compose.onNodeWithText("شانستو بزن!").performClick()
        // Waits until the spin request has reached the server before letting time pass.
        compose.await { "/spinner/spin" in backend.stub.requests }
        // Lets the answer reach the screen, then the wheel's turn and the wait before the dialog pass.
        repeat(5) { Thread.sleep(100); compose.await { true } }
        // Advancing the Compose clock by 8 s runs the animation and its delays without real
        // waiting.
        compose.mainClock.advanceTimeBy(8_000)
        compose.waitForIdle()
        // No congratulations dialog may appear.
        assertTrue(compose.onAllNodesWithText("تبریک!!").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun refusedSpinShowsNoPrize() = spinShowsNoPrizeWhen {
        // Another spin of this device reached the server first.
        backend.device.lastSpinAt = System.currentTimeMillis()
    }

    @Test
    fun winnerThatIsNotOnTheWheelShowsNoPrize() = spinShowsNoPrizeWhen {
        // The wheel on screen still holds the old prizes. The spin then answers winner_id 99,
        // which is not on that wheel.
        backend.stub.data.prizes = listOf(JsonObject().apply { addProperty("id", 99); addProperty("name", "new"); addProperty("color", "#000000") })
    }
}
