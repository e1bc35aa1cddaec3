/*
 * Shows search results handed over in the launching intent: it reads the query text and a
 * JSON-encoded SearchResult list from the extras, decodes the list with Gson, and passes both to
 * SearchResultsScreen inside the app theme, where back finishes the activity.
 */
package zare.dev.mozahemyab

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.google.gson.Gson
import zare.dev.mozahemyab.network.SearchResult
import zare.dev.mozahemyab.ui.screens.SearchResultsScreen
import zare.dev.mozahemyab.ui.theme.MozahemYabTheme

class SearchResultsActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing query extra is shown as an empty string.
        val searchQuery = intent.getStringExtra("SEARCH_QUERY") ?: ""
        val resultsJson = intent.getStringExtra("SEARCH_RESULTS")
        val results = if (resultsJson != null) {
            // The !! throws if Gson returns null for the given JSON.
            Gson().fromJson<List<SearchResult>>(resultsJson, SearchResultListType().type)!!
        } else {
            // With no results extra, the screen receives an empty list.
            emptyList()
        }

        setContent {
            MozahemYabTheme {
                SearchResultsScreen(
                    searchQuery = searchQuery,
                    results = results,
                    onBackClick = { finish() }
                )
            }
        }
    }
}
