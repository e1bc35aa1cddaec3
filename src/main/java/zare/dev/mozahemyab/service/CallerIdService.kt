package zare.dev.mozahemyab.service

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.IBinder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import zare.dev.mozahemyab.MainApplication
import zare.dev.mozahemyab.R
import zare.dev.mozahemyab.network.ApiClient
import zare.dev.mozahemyab.network.SearchByMobilePayload

/**
 * Caller ID: while started with ACTION_START_FOREGROUND it listens to the call state, looks a
 * ringing number up on the server and shows the names found over other apps.
 */
class CallerIdService : Service() {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var overlay: View? = null
    private var listening = false

    @Suppress("DEPRECATION")
    private val callStateListener = object : PhoneStateListener() {
        @Deprecated("Deprecated in Java")
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            when (state) {
                TelephonyManager.CALL_STATE_RINGING -> if (!phoneNumber.isNullOrEmpty()) lookUp(phoneNumber)
                TelephonyManager.CALL_STATE_IDLE -> removeOverlay()
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START_FOREGROUND -> {
                val notification = NotificationCompat.Builder(this, MainApplication.CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_shield_outline)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("سرویس شناسایی تماس فعال است")
                    .setOngoing(true)
                    .build()
                ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                listen(true)
            }
            ACTION_STOP_FOREGROUND -> {
                listen(false)
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    @Suppress("DEPRECATION")
    private fun listen(on: Boolean) {
        if (on == listening) return
        listening = on
        getSystemService(TelephonyManager::class.java).listen(
            callStateListener,
            if (on) PhoneStateListener.LISTEN_CALL_STATE else PhoneStateListener.LISTEN_NONE
        )
    }

    private fun lookUp(number: String) {
        scope.launch {
            // A number with no entry is answered with an error status and shows nothing.
            val names = try {
                ApiClient.apiService.searchByMobile(SearchByMobilePayload(number)).data?.results.orEmpty().map { it.name }
            } catch (e: Exception) {
                emptyList()
            }
            if (names.isNotEmpty()) showOverlay(names)
        }
    }

    private fun showOverlay(names: List<String>) {
        removeOverlay()
        val view = LayoutInflater.from(this).inflate(R.layout.caller_id_overlay, null)
        val container = view.findViewById<LinearLayout>(R.id.caller_names_container)
        names.forEach { name -> container.addView(TextView(this).apply { text = name; setTextColor(Color.WHITE) }) }
        view.findViewById<View>(R.id.close_button).setOnClickListener { removeOverlay() }
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply { gravity = Gravity.TOP }
        getSystemService(WindowManager::class.java).addView(view, params)
        overlay = view
    }

    private fun removeOverlay() {
        overlay?.let { getSystemService(WindowManager::class.java).removeView(it) }
        overlay = null
    }

    override fun onDestroy() {
        listen(false)
        removeOverlay()
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        const val ACTION_START_FOREGROUND = "ACTION_START_FOREGROUND"
        const val ACTION_STOP_FOREGROUND = "ACTION_STOP_FOREGROUND"
        private const val NOTIFICATION_ID = 1
    }
}
