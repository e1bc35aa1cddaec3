/*
 * Sets up process-wide state at app start: onCreate first hands the application context to
 * ApiClient, then registers one notification channel under CHANNEL_ID at default importance.
 */
package zare.dev.mozahemyab

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager

import zare.dev.mozahemyab.network.ApiClient

class MyApplication : Application() {

    companion object {
        const val CHANNEL_ID = "CallerIdServiceChannel"
    }
    var currentActivity: Activity? = null
    override fun onCreate() {
        super.onCreate()
        // Initialize the ApiClient with the application context
        ApiClient.initialize(this)

        // Create the required notification channel for Android 8.0+
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        val serviceChannel = NotificationChannel(
            CHANNEL_ID,
            "Caller ID Service Channel",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        val manager = getSystemService(NotificationManager::class.java)
        // Running this on every start is allowed; if the channel ID already exists, the system
        // keeps the importance it already has, so editing IMPORTANCE_DEFAULT does not change
        // channels on existing installs.
        manager.createNotificationChannel(serviceChannel)
    }
}
