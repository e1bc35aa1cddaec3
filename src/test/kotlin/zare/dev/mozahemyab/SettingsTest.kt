/*
 * Drives the settings screen of MainActivity and the CallerIdService through Robolectric and
 * Compose, against the BackendStub server that BackendRule starts before each test. Most tests
 * open the screen with launchMain and wait until DEVICE_ID shows, which means the server's user
 * data has arrived. They then click the one toggleable switch or the sync button, and check
 * toasts, started service intents and what the server recorded for the device. syncContactsWith
 * and switchCallerIdOnAsVip are shared by the full screen and by the SettingsColumnContent test,
 * so both are held to the same behaviour.
 */
package zare.dev.mozahemyab

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.telephony.TelephonyManager
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers
import zare.dev.mozahemyab.network.ApiResponse
import zare.dev.mozahemyab.network.UserData
import zare.dev.mozahemyab.service.CallerIdService
import zare.dev.mozahemyab.ui.screens.SettingsColumnContent

/** The device's contacts: three names with their numbers. */
class ContactsProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Every query returns one row per entry of CONTACTS, whatever the uri, selection or arguments.
     * Only the Phone.NUMBER column carries data; every other requested column holds "?".
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(projection ?: arrayOf(Phone.NUMBER)).apply {
            // For example, a projection of [display_name, NUMBER] gives the rows ["?",
            // "09120000001"], ["?", "09120000002"] and ["?", "02188888888"].
            CONTACTS.values.forEach { number -> addRow(projection.orEmpty().map { if (it == Phone.NUMBER) number else "?" }) }
        }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * There are three numbers, so syncContactsWith expects the status to report 3 and the
         * server's set for the device to equal these values exactly.
         */
        val CONTACTS = mapOf("Mom" to "09120000001", "Nima" to "09120000002", "Office" to "02188888888")
    }
}

@RunWith(AndroidJUnit4::class)
class SettingsTest {
    /**
     * Order 0 makes BackendRule the outer rule. Its before() sets ANDROID_ID and starts the server
     * ahead of the compose rule and any activity, and its after() runs last.
     */
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    /**
     * These are the permissions the caller-id switch asks for. The switch tests grant all of them,
     * except the pre-Android-14 test, which drops FOREGROUND_SERVICE_DATA_SYNC.
     */
    private val callerIdPermissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
        Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC, Manifest.permission.POST_NOTIFICATIONS,
    )

    /**
     * Launches MainActivity with show_premium false and clicks the settings tab label. The
     * scenario is returned so a test can close it before launching again.
     */
    private fun openSettings(): ActivityScenario<MainActivity> = launchMain().also {
        compose.onNodeWithText("تنظیمات").performClick()
    }

    /** Without READ_CONTACTS the disclosure comes first; with it the numbers alone reach the server. */
    private fun syncContactsWith(sync: () -> Unit, disclosureShown: () -> Unit, statusShown: (String) -> Boolean) {
        // Registers ContactsProvider under ContactsContract.AUTHORITY, so contact queries made
        // through the content resolver reach it.
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        // The first sync runs without READ_CONTACTS, so the caller's disclosureShown check must
        // find the disclosure and must not find an upload.
        sync()
        disclosureShown()
        // The permission is granted only after the disclosure has been checked. Only the second
        // sync can therefore read the provider.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        sync()
        compose.await { statusShown("3 شماره همگام‌سازی شد") }
        // The comparison is with exact equality, so the device's set must hold the three numbers
        // and nothing else: no names and no "?" placeholders.
        assertEquals(ContactsProvider.CONTACTS.values.toSet(), backend.device.contacts)
    }

    /** A VIP user with these permissions and overlay access turns the switch on, and it stays on. */
    private fun switchCallerIdOnAsVip(vararg granted: String) {
        // The device is made VIP before the screen opens, so the /user/me answer that the screen
        // loads already reports is_vip true.
        backend.stub.makeVip(DEVICE_ID)
        shadowOf(app).grantPermissions(*granted)
        ShadowSettings.setCanDrawOverlays(true)
        openSettings()
        // Waiting for the user card first means the click is judged against loaded user data, not
        // against the empty initial response.
        compose.waitForText(DEVICE_ID)
        // onNode requires exactly one matching node, so the screen must show a single toggleable
        // control.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNode(isToggleable()).assertIsOn()
    }

    /**
     * Pops the next started-service intent from the shadow application, so successive calls check
     * the started services in order. It asserts that the intent targets CallerIdService with the
     * given action.
     */
    private fun nextService(action: String): Intent = shadowOf(app).nextStartedService.also {
        assertEquals(CallerIdService::class.java.name, it.component?.className)
        assertEquals(action, it.action)
    }

    @Test
    fun userCardShowsTheServersUser() {
        // BackendStub's /user/me echoes back the device id from the request header. The card
        // showing DEVICE_ID therefore shows that the app sent it.
        openSettings()
        compose.waitForText(DEVICE_ID)
    }

    @Test
    fun contactSyncUploadsTheNumbersAloneAfterTheDisclosure() {
        openSettings()
        syncContactsWith(
            sync = { compose.onNodeWithText("همگام‌سازی").performScrollTo().performClick() },
            disclosureShown = {
                compose.onNodeWithText("نحوه استفاده از مخاطبین").assertIsDisplayed()
                compose.onNodeWithText("انصراف").performClick()
            },
            statusShown = { ShadowToast.getTextOfLatestToast() == it },
        )
    }

    @Test
    fun callerIdSwitchIsForVipOnlyAndRunsTheServiceInTheForeground() {
        // A fresh BackendStub device is not VIP, so the first click must be refused.
        val nonVip = openSettings()
        compose.waitForText(DEVICE_ID)
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.waitForToast("این قابلیت فقط برای کاربران ویژه فعال است")
        compose.onNode(isToggleable()).assertIsOff()
        // Being refused must also mean no service was started.
        assertEquals(null, shadowOf(app).peekNextStartedService())
        // The non-VIP screen is closed before the VIP screen is launched, so later onNode calls
        // find only the new screen's switch.
        nonVip.close()

        switchCallerIdOnAsVip(*callerIdPermissions)
        // Builds CallerIdService from the intent the switch sent and runs onStartCommand with
        // start id 1. A recorded foreground notification shows the service went foreground.
        val service = Robolectric.buildService(CallerIdService::class.java, nextService("ACTION_START_FOREGROUND")).create().startCommand(0, 1)
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)

        compose.onNode(isToggleable()).performClick()
        // Switching off must send the stop action. It is delivered to the same service instance
        // with start id 2, which must stop itself and leave the foreground.
        service.withIntent(nextService("ACTION_STOP_FOREGROUND")).startCommand(0, 2)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertTrue(shadowOf(service.get()).isForegroundStopped)
    }

    @Test
    fun callerIdSwitchTurnsOnBeforeAndroid14WhereTheDataSyncPermissionDoesNotExist() {
        // Saves the real SDK level so the finally block can restore it.
        val sdk = Build.VERSION.SDK_INT
        // TIRAMISU is API 33, one below Android 14. At that level FOREGROUND_SERVICE_DATA_SYNC
        // does not exist, so the switch must turn on without it.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.TIRAMISU)
        try {
            switchCallerIdOnAsVip(*callerIdPermissions.filter { it != Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC }.toTypedArray())
            nextService("ACTION_START_FOREGROUND")
        } finally {
            // Restoring inside finally keeps later tests in the same JVM on the original level,
            // even when an assertion above fails.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun ringingNumberInTheDirectoryShowsItsNamesOverOtherApps() {
        // Starts the service directly, without the settings screen. This test exercises only the
        // ringing path.
        shadowOf(app).grantPermissions(*callerIdPermissions)
        val service = Robolectric.buildService(CallerIdService::class.java, Intent("ACTION_START_FOREGROUND")).create().startCommand(0, 1).get()
        val telephony = shadowOf(service.getSystemService(TelephonyManager::class.java))
        val windows = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java))
        // An overlay is any added window that contains caller_names_container. The lambda
        // recomputes the list on each call, so later checks see removals.
        val overlays = { windows.views.filter { it.findViewById<android.view.View>(R.id.caller_names_container) != null } }

        // The test expects two directory entries for this number, in this order. The search answer
        // arrives through the main looper, which await idles.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "09121234567")
        compose.await { overlays().isNotEmpty() }
        val overlay = overlays().single()
        // TYPE_APPLICATION_OVERLAY is the window type that draws over other apps.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, (overlay.layoutParams as WindowManager.LayoutParams).type)
        val names = overlay.findViewById<LinearLayout>(R.id.caller_names_container)
        // The container must hold one TextView per search result, in the order the server returned
        // them.
        assertEquals(listOf("Ali Rezaei", "Ali Rezaei (work)"), (0 until names.childCount).map { (names.getChildAt(it) as TextView).text.toString() })
        overlay.findViewById<android.view.View>(R.id.close_button).performClick()
        // The close button must remove the window immediately, with no looper run.
        assertTrue(overlays().isEmpty())

        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "09121234567")
        compose.await { overlays().isNotEmpty() }
        // The call going idle must also remove a shown overlay.
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE, null)
        assertTrue(overlays().isEmpty())

        // No directory entry matches this number, so BackendStub answers 404. The test waits for
        // the third /search/mobile request (the first two rings made two), lets the answer settle,
        // and then expects no overlay.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "09000000000")
        compose.await { backend.stub.requests.count { it == "/search/mobile" } == 3 }
        compose.waitForIdle()
        assertTrue(overlays().isEmpty())
    }

    @Test
    fun settingsColumnContentActsLikeTheSettingsScreen() {
        // Hosts SettingsColumnContent directly with its own MainViewModel. The enabled and
        // disclosure states are handed in, so the test can read the disclosure state instead of
        // looking for a dialog.
        shadowOf(app).grantPermissions(*callerIdPermissions)
        ShadowSettings.setCanDrawOverlays(true)
        val model = MainViewModel(app)
        val enabled = mutableStateOf(false)
        val disclosure = mutableStateOf(false)
        compose.setContent {
            // This is the same "app_prefs" file that launchMain writes show_premium to.
            val prefs = app.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            // The initial value is a placeholder response with status 0 and null data, used until
            // the model publishes the server's answer.
            val userData = model.userData.observeAsState(ApiResponse<UserData>(0, "", null))
            val content = SettingsColumnContent(
                MaterialTheme.colorScheme, prefs, app, userData, callerIdPermissions.toList(),
                enabled, mutableStateOf(false), model, disclosure,
            )
            Column { with(content) { Content() } }
        }
        // Waits for the first user data, so the switch is judged as for a non-VIP user rather than
        // against the placeholder.
        compose.await { model.userData.value != null }
        compose.onNode(isToggleable()).performClick()
        compose.waitForToast("این قابلیت فقط برای کاربران ویژه فعال است")
        compose.onNode(isToggleable()).assertIsOff()

        // The model does not see the VIP change until it fetches again. getUserData is called, and
        // the test waits until isVip is true before clicking.
        backend.stub.makeVip(DEVICE_ID)
        model.getUserData()
        compose.await { model.userData.value?.data?.isVip == true }
        compose.onNode(isToggleable()).performClick()
        compose.onNode(isToggleable()).assertIsOn()
        // Turning the switch on from this content must start the foreground service, just as the
        // full screen does.
        nextService("ACTION_START_FOREGROUND")

        // This is the same contact flow as the screen test. Here the disclosure is read from the
        // passed state and the status from model.syncStatus, not from a toast.
        syncContactsWith(
            sync = { compose.onNodeWithText("همگام‌سازی").performClick() },
            disclosureShown = { assertTrue(disclosure.value) },
            statusShown = { model.syncStatus.value == it },
        )
    }
}
