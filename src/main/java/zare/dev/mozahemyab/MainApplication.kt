package zare.dev.mozahemyab

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager

import zare.dev.mozahemyab.network.ApiClient

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Initialize the ApiClient once, here, as the app starts.
        ApiClient.initialize(this)
        // Create the notification channel right when the app starts.
        createNotificationChannels()
    }

    /**
     * Re-creating a channel with an existing ID only updates its name and description, so changing
     * the importance here has no effect on devices where the channel already exists.
     */
    private fun createNotificationChannels() {
        val serviceChannel = NotificationChannel(
            CHANNEL_ID,
            "Caller ID Service Channel",
            // Low importance: the persistent service notification makes no sound.
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Channel for the persistent Caller ID service notification."
        }

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(serviceChannel)
    }

    /**
     * Notifications posted with any other ID will not use this channel.
     */
    companion object {
        // Define a constant for the channel ID to be used across your app.
        const val CHANNEL_ID = "CallerIdChannel"
    }
}
