/*
 * Shows a name search screen whose header, text field and button fade and slide in together when
 * it first appears. Pressing the button passes the typed name to ReportsViewModel.searchByName.
 * Results come back through the view model's LiveData. A LaunchedEffect keyed on them opens
 * SearchResultsActivity when the status code is 200, and shows the response message as a toast for
 * any other status. While isLoading is true, the button is disabled and shows a spinner.
 */
package zare.dev.mozahemyab.ui.screens

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.gson.Gson
import zare.dev.mozahemyab.MainViewModel
import zare.dev.mozahemyab.R
import zare.dev.mozahemyab.ReportsViewModel
import zare.dev.mozahemyab.SearchResultsActivity

@Composable
fun ReportsScreen(
    reportsViewModel: ReportsViewModel = viewModel(),
    mainViewModel: MainViewModel = viewModel()
) {
    // Kept with remember rather than rememberSaveable, so the typed text survives recomposition
    // but is lost if the activity is recreated.
    var searchQuery by remember { mutableStateOf("") }
    val isLoading by reportsViewModel.isLoading.observeAsState(false)
    // Stays null until the view model posts a response, and a null value makes the results effect
    // do nothing.
    val searchResults by reportsViewModel.searchResults.observeAsState()

    // Observe the user data from the MainViewModel.
    val userData by mainViewModel.userData.observeAsState()

    val context = LocalContext.current
    val colorScheme = MaterialTheme.colorScheme
    // Starts false and is set true by the effect below after the first composition, so the
    // animations run from hidden to shown once.
    var isVisible by remember { mutableStateOf(false) }

    LaunchedEffect(Unit) { isVisible = true }
    // With tween(500, 100), the alpha waits 100 ms and then goes from 0 to 1 over 500 ms. The
    // offset below has no delay, so the content starts sliding before it becomes visible.
    val contentAlpha by animateFloatAsState(targetValue = if (isVisible) 1f else 0f, animationSpec = tween(500, 100), label = "alpha")
    // Content starts 20 dp below its resting place and moves up to 0 dp.
    val yPos by animateDpAsState(targetValue = if (isVisible) 0.dp else 20.dp, animationSpec = tween(500), label = "yPos")

    // This effect watches for search results from the server.
    LaunchedEffect(searchResults) {
        // The effect restarts each time searchResults changes by equality. A null value skips the
        // whole body.
        searchResults?.let { response ->
            if (response.statusCode == 200) {
                // The query added here is whatever the field holds when the result arrives. That
                // can differ from the text searched if the user edited the field in the meantime.
                val intent = Intent(context, SearchResultsActivity::class.java).apply {
                    // The results list is sent as a JSON string in an extra. If data or results is
                    // null, Gson writes the text "null".
                    putExtra("SEARCH_RESULTS", Gson().toJson(response.data?.results))
                    putExtra("SEARCH_QUERY", searchQuery)
                }
                context.startActivity(intent)
                // Only the success path calls onSearchComplete. A failed response shows the toast
                // and leaves the view model as it is.
                reportsViewModel.onSearchComplete()
            } else {
                Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(colorScheme.background).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(64.dp))
        // Header, text field and button all read the same yPos and contentAlpha, so they animate
        // as one block.
        Column(modifier = Modifier.offset(y = yPos).alpha(contentAlpha), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(painter = painterResource(id = R.drawable.user), contentDescription = null, modifier = Modifier.size(64.dp), tint = colorScheme.primary)
            Spacer(modifier = Modifier.height(16.dp))
            Text("نام یاب", style = MaterialTheme.typography.headlineLarge, color = colorScheme.onBackground, fontWeight = FontWeight.Bold)
            Text("جستجوی شماره بر اساس نام", style = MaterialTheme.typography.bodyLarge, color = colorScheme.onSurfaceVariant)
        }
        Spacer(modifier = Modifier.height(48.dp))

        OutlinedTextField(
            value = searchQuery,
            onValueChange = { searchQuery = it },
            modifier = Modifier.fillMaxWidth().offset(y = yPos).alpha(contentAlpha),
            label = { Text("نام") },
            placeholder = { Text("نام را وارد کنید") },
            leadingIcon = { Icon(Icons.Default.Person, null) },
            singleLine = true,
            shape = MaterialTheme.shapes.large,
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = colorScheme.primary,
                unfocusedBorderColor = colorScheme.outline,
                focusedLabelColor = colorScheme.primary
            )
        )
        Spacer(modifier = Modifier.height(16.dp))

        // Clicks pass the current field text to performSearch, which decides whether a request is
        // made at all.
        Button(
            onClick = { performSearch(reportsViewModel, context, searchQuery) },
            modifier = Modifier.fillMaxWidth().height(56.dp).offset(y = yPos).alpha(contentAlpha),
            // Disabled while a search is running
            enabled = !isLoading,
            shape = MaterialTheme.shapes.large,
            colors = ButtonDefaults.buttonColors(containerColor = colorScheme.primary)
        ) {
            // The button's content switches between spinner and label on isLoading alone. The
            // enabled flag uses the same value, so the spinner only appears on a disabled button.
            if (isLoading) {
                // If isLoading is true, show the indicator
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    color = colorScheme.onPrimary
                )
            } else {
                // Otherwise, show the icon and text
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Search, null, tint = colorScheme.onPrimary)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text("جستجو در نام‌ها", style = MaterialTheme.typography.titleMedium, color = colorScheme.onPrimary, fontWeight = FontWeight.Bold)
                }
            }
        }
        // Takes up the remaining height of the outer column, keeping the content near the top
        // instead of spreading it out.
        Spacer(modifier = Modifier.weight(1f))
    }
}

/**
 * Guards the view model call: only a non-empty query reaches searchByName, and an empty one shows
 * a toast instead.
 */
private fun performSearch(
    reportsViewModel: ReportsViewModel,
    context: Context,
    searchQuery: String
) {
    // Only an empty string is rejected. For example, a query of two spaces is not empty and is
    // still sent to searchByName unchanged.
    if (searchQuery.isNotEmpty()) {
        reportsViewModel.searchByName(searchQuery)
    } else {
        Toast.makeText(context, "لطفا نام را وارد کنید", Toast.LENGTH_SHORT).show()
    }
}
