package zare.dev.mozahemyab

import android.content.Context
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController

import zare.dev.mozahemyab.ui.screens.PremiumScreen
import zare.dev.mozahemyab.ui.screens.ReportsScreen
import zare.dev.mozahemyab.ui.screens.SearchScreen
import zare.dev.mozahemyab.ui.screens.SettingsScreen
import zare.dev.mozahemyab.ui.screens.SpinnerScreen
import zare.dev.mozahemyab.ui.theme.MozahemYabTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The splash stores the server's show_premium flag; the Premium tab shows only while it is on.
        val showPremium = getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getBoolean("show_premium", false)
        val screens = listOf(Screen.Spinner, Screen.Reports, Screen.Search, Screen.Premium, Screen.Settings)
            .filter { it != Screen.Premium || showPremium }

        setContent {
            MozahemYabTheme {
                val navController = rememberNavController()
                val currentEntry by navController.currentBackStackEntryAsState()
                Scaffold(
                    bottomBar = {
                        NavigationBar {
                            screens.forEach { screen ->
                                NavigationBarItem(
                                    selected = currentEntry?.destination?.route == screen.route,
                                    onClick = {
                                        // Tabs left are popped, not saved: their view models go with them, so an
                                        // answer already handled (a payment page opened) is not handled again.
                                        navController.navigate(screen.route) {
                                            popUpTo(navController.graph.findStartDestination().id)
                                            launchSingleTop = true
                                        }
                                    },
                                    icon = { Icon(screen.icon, contentDescription = null) },
                                    label = { Text(screen.title) }
                                )
                            }
                        }
                    }
                ) { padding ->
                    NavHost(navController, startDestination = Screen.Search.route, modifier = Modifier.padding(padding)) {
                        composable(Screen.Spinner.route) { SpinnerScreen() }
                        composable(Screen.Reports.route) { ReportsScreen() }
                        composable(Screen.Search.route) { SearchScreen() }
                        composable(Screen.Premium.route) { PremiumScreen() }
                        composable(Screen.Settings.route) { SettingsScreen() }
                    }
                }
            }
        }
    }
}
