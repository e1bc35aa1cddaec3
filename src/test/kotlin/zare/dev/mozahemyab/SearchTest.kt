package zare.dev.mozahemyab

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(AndroidJUnit4::class)
class SearchTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /** Searches on a finder tab: an empty field prompts, a miss shows the server's message, a hit opens the results. */
    private fun finder(field: String, button: String, prompt: String, path: String, miss: String, hit: String): Intent {
        compose.onNodeWithText(button).performClick()
        compose.waitForToast(prompt)
        assertFalse(path in backend.stub.requests)

        compose.onNodeWithText(field).performTextReplacement(miss)
        compose.onNodeWithText(button).performClick()
        compose.waitForToast("نتیجه‌ای یافت نشد")

        compose.onNodeWithText(field).performTextReplacement(hit)
        compose.onNodeWithText(button).performClick()
        val results = compose.nextStartedActivity()
        assertEquals(SearchResultsActivity::class.java.name, results.component?.className)
        assertEquals(hit, results.getStringExtra("SEARCH_QUERY"))
        return results
    }

    @Test
    fun numberFinderListsEveryNameOfANumber() {
        launchMain()
        val results = finder("شماره موبایل", "جستجو در شماره‌ها", "لطفا شماره موبایل را وارد کنید", "/search/mobile", "09000000000", "09121234567")
        launch<SearchResultsActivity>(results)
        compose.onNodeWithText("Ali Rezaei").assertIsDisplayed()
        compose.onNodeWithText("Ali Rezaei (work)").assertIsDisplayed()
    }

    @Test
    fun nameFinderListsEveryMatch() {
        launchMain()
        compose.onNodeWithText("نام یاب").performClick()
        val results = finder("نام", "جستجو در نام‌ها", "لطفا نام را وارد کنید", "/search/name", "Nobody", "karimi")
        launch<SearchResultsActivity>(results)
        listOf("Sara Karimi", "Reza Karimi", "Maryam Karimi").forEach { compose.onNodeWithText(it).assertIsDisplayed() }
    }

    @Test
    fun resultsScreenListsWhatItWasHandedAndBackFinishes() {
        val intent = Intent(app, SearchResultsActivity::class.java)
            .putExtra("SEARCH_QUERY", "Moradi")
            .putExtra("SEARCH_RESULTS", """[{"name":"Hamed Moradi","mobile":"09367654321"}]""")
        launch<SearchResultsActivity>(intent).onActivity { activity ->
            compose.onNodeWithText("Moradi").assertIsDisplayed()
            compose.onNodeWithText("Hamed Moradi").assertIsDisplayed()
            compose.onNodeWithText("09367654321").assertIsDisplayed()
            compose.onNodeWithContentDescription("بازگشت").performClick()
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun errorAnswersCarryTheServersStatusAndMessage() {
        val model = SearchViewModel(app)
        model.searchByMobile("09000000000")
        awaitMain { model.searchResults.value != null }
        val miss = model.searchResults.value!!
        assertEquals(404, miss.statusCode)
        assertEquals("نتیجه‌ای یافت نشد", miss.message)
        assertNull(miss.data)
        assertFalse(model.isLoading.value!!)

        backend.stub.stop()
        model.onSearchComplete()
        model.searchByMobile("09121234567")
        awaitMain { model.searchResults.value != null }
        assertEquals(-1, model.searchResults.value!!.statusCode)
    }
}
