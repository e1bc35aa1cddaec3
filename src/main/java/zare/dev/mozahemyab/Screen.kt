/*
 * Defines the fixed set of app destinations, each pairing a navigation route string with a Persian
 * display title and a Material icon; because the class is sealed, these five objects are the only
 * Screen values.
 */
package zare.dev.mozahemyab

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Redeem
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.vector.ImageVector

sealed class Screen(val route: String, val title: String, val icon: ImageVector) {
    data object Spinner : Screen("spinner", "گردونه", Icons.Default.Redeem)
    data object Reports : Screen("reports", "نام یاب", Icons.Default.Person)
    data object Search : Screen("search", "شماره یاب", Icons.Default.Call)
    data object Premium : Screen("premium", "ویژه", Icons.Default.Star)
    data object Settings : Screen("settings", "تنظیمات", Icons.Default.Settings)
}
