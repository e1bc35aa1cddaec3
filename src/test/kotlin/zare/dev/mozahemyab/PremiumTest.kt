package zare.dev.mozahemyab

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import zare.dev.mozahemyab.network.ApiClient

@RunWith(AndroidJUnit4::class)
class PremiumTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun choosingAPlanOpensItsPaymentAndTheUserStaysUnpaid() {
        launchMain(showPremium = true)
        compose.onNodeWithText("ویژه").performClick()
        compose.waitForText("اشتراک یک ماهه")
        compose.onNodeWithText("اشتراک یک ساله").assertIsDisplayed()
        compose.onNodeWithText("90 روز").assertIsDisplayed()
        compose.onNodeWithText("129000 تومان").performClick()

        val payment = compose.nextStartedActivity()
        assertEquals(Intent.ACTION_VIEW, payment.action)
        assertEquals("/pay/vip_90", payment.data?.path)
        // The browser opens the page; the billing stand-in takes no payment.
        assertEquals(402, (URL(payment.dataString).openConnection() as HttpURLConnection).responseCode)
        assertFalse(runBlocking { ApiClient.apiService.getUserData() }.data!!.isVip)

        // Back on the tab later, the plans load again and no payment page opens by itself.
        compose.onNodeWithText("شماره یاب").performClick()
        compose.onNodeWithText("ویژه").performClick()
        compose.waitForText("اشتراک یک ماهه")
        assertNull(shadowOf(app).peekNextStartedActivity())
    }

    @Test
    fun plansThatFailToLoadShowTheFailure() {
        backend.stub.stop()
        launchMain(showPremium = true)
        compose.onNodeWithText("ویژه").performClick()
        compose.await { ShadowToast.getTextOfLatestToast()?.contains("127.0.0.1:8080") == true }
    }
}
