/*
 * Shows a phone-number search form and passes the typed number to SearchViewModel, then reacts to
 * the result that view model publishes. The typed text and an entrance-animation flag are local
 * remembered state, while loading and results come from LiveData observed as Compose state. The
 * button calls performSearch, which forwards only non-empty input. When searchResults changes,
 * status 200 opens SearchResultsActivity with the results as JSON plus the query and then calls
 * onSearchComplete. Any other status shows the result's message in a toast.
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
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.gson.Gson
import zare.dev.mozahemyab.MainViewModel
import zare.dev.mozahemyab.R
import zare.dev.mozahemyab.SearchResultsActivity
import zare.dev.mozahemyab.SearchViewModel

/**
 * Both view models default to viewModel(), so they are scoped to the nearest ViewModelStoreOwner
 * and outlive recomposition.
 */
@Composable
fun SearchScreen(
    searchViewModel: SearchViewModel = viewModel(),
    mainViewModel: MainViewModel = viewModel()
) {
    // remember keeps the typed number across recompositions, but not across a configuration
    // change, because it is not rememberSaveable.
    var phoneNumber by remember { mutableStateOf("") }
    // Starts false so the first frame draws the content hidden and offset; the effect below flips
    // it to trigger the entrance animation.
    var isVisible by remember { mutableStateOf(false) }

    // The initial false keeps the button enabled until the view model emits its first loading
    // value.
    val isLoading by searchViewModel.isLoading.observeAsState(false)
    // This is null until the first search result arrives, and the effect below skips null.
    val searchResults by searchViewModel.searchResults.observeAsState()
    val userData by mainViewModel.userData.observeAsState()

    val context = LocalContext.current
    val colors = MaterialTheme.colorScheme

    // Entrance animations
    LaunchedEffect(Unit) { isVisible = true }
    // Fades from 0 to 1 over 500 ms after a 100 ms delay. The slide below has no delay, so the
    // content starts moving 20 dp up before it becomes visible.
    val alpha by animateFloatAsState(if (isVisible) 1f else 0f, tween(500, delayMillis = 100), label = "alpha")
    val yPos by animateDpAsState(if (isVisible) 0.dp else 20.dp, tween(500), label = "yPos")

    // Handle Search Results with Auto-Transition
    LaunchedEffect(searchResults) {
        // The effect restarts whenever searchResults changes, and it acts only on a non-null
        // value.
        searchResults?.let { result ->
            if (result.statusCode == 200) {
                // Transition to the results activity
                val intent = Intent(context, SearchResultsActivity::class.java)

                // Intent extras cannot carry the result list directly, so it is serialized to a
                // JSON string. If data is null, Gson writes the JSON literal null.
                intent.putExtra("SEARCH_RESULTS", Gson().toJson(result.data?.results))
                // The query is the field's text at the moment the result arrives, which is not
                // necessarily the text that was submitted if the user edited it during loading.
                intent.putExtra("SEARCH_QUERY", phoneNumber)

                context.startActivity(intent)
                // This runs only after a 200 response, once the new activity has been requested.
                searchViewModel.onSearchComplete()
            } else {
                // Every status other than 200 ends here, and the server-supplied message is shown
                // as it is.
                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    // The root column centers its children horizontally; a weighted spacer near the bottom pushes
    // the footer text to the screen's lower edge.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(64.dp))

        // Header Section
        Column(
            modifier = Modifier.offset(y = yPos).alpha(alpha),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The header column, the text field and the button all use the same yPos and alpha, so
            // they animate in together.
            Icon(
                painter = painterResource(id = R.drawable.ic_shield_outline),
                contentDescription = null,
                modifier = Modifier.size(64.dp),
                tint = colors.primary
            )

            Spacer(modifier = Modifier.height(16.dp))

            Text(
                text = "مزاحم یاب",
                style = MaterialTheme.typography.headlineLarge,
                color = colors.onBackground,
                fontWeight = FontWeight.Bold
            )

            Text(
                text = "شناسایی هوشمند شماره‌های ناشناس",
                style = MaterialTheme.typography.bodyLarge,
                color = colors.onSurfaceVariant
            )
        }

        Spacer(modifier = Modifier.height(48.dp))

        // Phone Input Section
        OutlinedTextField(
            value = phoneNumber,
            onValueChange = { phoneNumber = it },
            modifier = Modifier.fillMaxWidth().offset(y = yPos).alpha(alpha),
            label = { Text("شماره موبایل") },
            placeholder = { Text("09xxxxxxxxx") },
            leadingIcon = { Icon(Icons.Default.Phone, contentDescription = null) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            singleLine = true,
            shape = MaterialTheme.shapes.large,
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = colors.primary,
                unfocusedBorderColor = colors.outline,
                focusedLabelColor = colors.primary
            )
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Search Button
        Button(
            onClick = { performSearch(searchViewModel, context, phoneNumber) },
            modifier = Modifier.fillMaxWidth().height(56.dp).offset(y = yPos).alpha(alpha),
            enabled = !isLoading,
            shape = MaterialTheme.shapes.large,
            colors = ButtonDefaults.buttonColors(containerColor = colors.primary)
        ) {
            // While loading, the spinner replaces the icon and label. The button is also disabled
            // during this time, which blocks a second submission until the first one finishes.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    color = colors.onPrimary
                )
            } else {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Search, contentDescription = null, tint = colors.onPrimary)
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "جستجو در شماره‌ها",
                        color = colors.onPrimary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
        }

        // Push footer to the bottom
        Spacer(modifier = Modifier.weight(1f))

        // Footer / Privacy Disclaimer
        Text(
            text = "اطلاعات شما کاملاً محفوظ است",
            modifier = Modifier.padding(bottom = 16.dp),
            color = colors.onSurfaceVariant.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodySmall
        )
    }
}

/**
 * The only check here is for an empty string, so input such as "   " or "abc" is still sent to
 * searchByMobile without any format validation.
 */
private fun performSearch(model: SearchViewModel, context: Context, phoneNumber: String) {
    if (phoneNumber.isNotEmpty()) {
        model.searchByMobile(phoneNumber)
    } else {
        // Empty input never reaches the view model, so isLoading and searchResults stay unchanged
        // and only this toast appears.
        Toast.makeText(context, "لطفا شماره موبایل را وارد کنید", Toast.LENGTH_SHORT).show()
    }
}
