package zare.dev.mozahemyab

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    @Test
    fun launcherLeadsToTabsThatEachShowTheirScreen() {
        backend.stub.data.showPremium = false
        launch<SplashActivity>(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val main = compose.nextStartedActivity()
        assertEquals(MainActivity::class.java.name, main.component?.className)
        launch<MainActivity>(main)

        compose.onNodeWithText("شناسایی هوشمند شماره‌های ناشناس").assertIsDisplayed()
        assertTrue(compose.onAllNodesWithText("ویژه").fetchSemanticsNodes().isEmpty())
        mapOf(
            "گردونه" to "گردونه شانس",
            "نام یاب" to "جستجوی شماره بر اساس نام",
            "تنظیمات" to "سرویس شناسایی تماس",
            "شماره یاب" to "جستجو در شماره‌ها",
        ).forEach { (tab, text) ->
            compose.onAllNodesWithText(tab)[0].performClick()
            compose.onNodeWithText(text).assertIsDisplayed()
        }
    }
}
