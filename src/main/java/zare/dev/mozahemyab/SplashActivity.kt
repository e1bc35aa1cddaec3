/*
 * Sets up the shared ApiClient once, with the application context, before showing the Compose
 * splash screen. The guard skips setup when the activity is recreated.
 */
package zare.dev.mozahemyab

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

import zare.dev.mozahemyab.network.ApiClient
import zare.dev.mozahemyab.ui.screens.SplashScreen

class SplashActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!ApiClient.isInitialized()) ApiClient.initialize(applicationContext)
        setContent { SplashScreen() }
    }
}
