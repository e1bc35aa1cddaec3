/*
 * Builds the settings section with a caller-ID switch row and a contact-sync card, and turns user
 * taps into state changes, preference writes and service commands. The class holds the screen's
 * state objects, preferences and view model, and draws them through Content. A switch toggle goes
 * to handleSwitchChange. That function writes the "enable_caller_id" preference and starts or
 * stops CallerIdService, or else sets showPermissionDialog. The sync button either calls
 * mainViewModel.syncContacts or sets showContactDisclosureDialog. All state here belongs to the
 * caller, so setting a MutableState is how this code asks the screen to show a dialog.
 */
package zare.dev.mozahemyab.ui.screens

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.provider.Settings
import android.widget.Toast

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContactPage
import androidx.compose.material.icons.outlined.PhoneInTalk
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat

import zare.dev.mozahemyab.MainViewModel
import zare.dev.mozahemyab.network.ApiResponse
import zare.dev.mozahemyab.network.UserData
import zare.dev.mozahemyab.service.CallerIdService

/**
 * Holds no state of its own. The MutableState fields are shared with the caller, so writes made
 * here recompose whatever else reads them, and values set elsewhere show up in the switch at once.
 */
class SettingsColumnContent(
    private val colorScheme: ColorScheme,
    private val prefs: SharedPreferences,
    private val context: Context,
    private val userDataResponse: State<ApiResponse<UserData>>,
    private val requiredPermissions: List<String>,
    private val isCallerIdEnabled: MutableState<Boolean>,
    private val showPermissionDialog: MutableState<Boolean>,
    private val mainViewModel: MainViewModel,
    private val showContactDisclosureDialog: MutableState<Boolean>
) {

    /**
     * Declared as a ColumnScope extension, so it can only be called where a ColumnScope receiver
     * is in scope, for example inside a parent Column's content lambda.
     */
    @Composable
    fun ColumnScope.Content() {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Outlined.PhoneInTalk,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = colorScheme.primary
                    )
                    Spacer(modifier = Modifier.width(16.dp))
                    Text(
                        text = "شناسایی تماس ورودی",
                        color = colorScheme.onSurface,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.titleMedium
                    )
                }
                // The switch shows isCallerIdEnabled rather than the tapped value, so it moves
                // only when handleSwitchChange writes that state. On the missing-permission path
                // nothing is written, and the switch stays where it was while the dialog flag goes
                // up.
                Switch(
                    checked = isCallerIdEnabled.value,
                    onCheckedChange = { isChecked ->
                        handleSwitchChange(
                            context,
                            isCallerIdEnabled,
                            prefs,
                            userDataResponse,
                            requiredPermissions,
                            showPermissionDialog,
                            isChecked
                        )
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = colorScheme.onPrimary,
                        checkedTrackColor = colorScheme.primary
                    )
                )
            }

            // The divider uses the outline colour at 20% alpha and the same 20dp side inset as the
            // rows, so it lines up with their content.
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 20.dp),
                color = colorScheme.outline.copy(alpha = 0.2f)
            )

            Column(modifier = Modifier.padding(20.dp)) {
                Text(
                    text = "همگام‌سازی مخاطبین",
                    color = colorScheme.onSurface,
                    fontWeight = FontWeight.Medium,
                    style = MaterialTheme.typography.titleMedium
                )
                Text(
                    text = "برای شناسایی بهتر و دقیق‌تر، مخاطبین خود را همگام‌سازی کنید.",
                    modifier = Modifier.padding(top = 4.dp, bottom = 12.dp),
                    color = colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
                Button(
                    onClick = {
                        val hasContactsPermission = ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.READ_CONTACTS
                        ) == PackageManager.PERMISSION_GRANTED

                        if (hasContactsPermission) {
                            mainViewModel.syncContacts(context)
                        } else {
                            // No sync happens on this path. Only the flag is raised, and the
                            // caller must react to it.
                            showContactDisclosureDialog.value = true
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    shape = MaterialTheme.shapes.medium,
                    colors = ButtonDefaults.buttonColors(containerColor = colorScheme.primary),
                    content = { SettingsButtonContent(colorScheme) }
                )
            }
        }
    }
}

/**
 * The caller-ID switch's rule, as on SettingsScreen: VIP users only; with every permission and
 * overlay access the service starts, else the permission dialog is raised; off stops the service.
 */
private fun handleSwitchChange(
    context: Context,
    isCallerIdEnabled: MutableState<Boolean>,
    prefs: SharedPreferences,
    userDataResponse: State<ApiResponse<UserData>>,
    requiredPermissions: List<String>,
    showPermissionDialog: MutableState<Boolean>,
    isChecked: Boolean
) {
    // Turning off always works, with no VIP or permission check. It clears state and the
    // preference, then sends the stop action through a plain startService call, which delivers the
    // intent to the service.
    if (!isChecked) {
        isCallerIdEnabled.value = false
        prefs.edit().putBoolean("enable_caller_id", false).apply()
        context.startService(Intent(context, CallerIdService::class.java).apply { action = CallerIdService.ACTION_STOP_FOREGROUND })
    } else if (userDataResponse.value.data?.isVip != true) {
        Toast.makeText(context, "این قابلیت فقط برای کاربران ویژه فعال است", Toast.LENGTH_SHORT).show()
        isCallerIdEnabled.value = false
    } else if (requiredPermissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED } && Settings.canDrawOverlays(context)) {
        isCallerIdEnabled.value = true
        prefs.edit().putBoolean("enable_caller_id", true).apply()
        // startForegroundService is used because the service is started from the app to run in the
        // foreground. Android then expects the service to call startForeground soon after it
        // starts.
        ContextCompat.startForegroundService(context, Intent(context, CallerIdService::class.java).apply { action = CallerIdService.ACTION_START_FOREGROUND })
        Toast.makeText(context, "سرویس شناسایی تماس فعال شد", Toast.LENGTH_SHORT).show()
    } else {
        // Neither the state nor the preference changes here. The caller is expected to ask for
        // permissions on seeing this flag.
        showPermissionDialog.value = true
    }
}

/**
 * The sync button's icon and label.
 */
@Composable
private fun SettingsButtonContent(colorScheme: ColorScheme) {
    // This is drawn inside Button's RowScope content, so the icon, spacer and text sit in one row.
    // ButtonDefaults.IconSize and IconSpacing keep the standard Material icon size and gap.
    Icon(Icons.Filled.ContactPage, contentDescription = null, Modifier.size(ButtonDefaults.IconSize), tint = colorScheme.onPrimary)
    Spacer(Modifier.width(ButtonDefaults.IconSpacing))
    Text("همگام‌سازی", color = colorScheme.onPrimary)
}
