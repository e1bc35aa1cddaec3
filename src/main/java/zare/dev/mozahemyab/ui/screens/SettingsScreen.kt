/*
 * Builds the settings screen, with a profile card, an info card, a caller-ID switch and a contact
 * sync button, all drawn right to left and faded in on first show. The switch's state lives in the
 * Compose variable isCallerIdEnabled and is mirrored to the "enable_caller_id" shared preference.
 * Turning the switch on goes through a VIP check, then a permission check, then either starts
 * CallerIdService directly or takes the user through a dialog and a permission launcher that
 * starts it. Contact sync checks READ_CONTACTS first and, if it is missing, shows a disclosure
 * dialog and then asks for the permission.
 */
package zare.dev.mozahemyab.ui.screens

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ContactPage
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import zare.dev.mozahemyab.MainViewModel
import zare.dev.mozahemyab.service.CallerIdService

@Composable
fun SettingsScreen(model: MainViewModel = viewModel()) {
    val userData by model.userData.observeAsState()
    val syncStatus by model.syncStatus.observeAsState()
    val context = LocalContext.current
    val prefs = remember { context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE) }
    // The preference is read only when this state is first created; after that every change writes
    // to both the state and the preference so that they agree.
    var isCallerIdEnabled by remember { mutableStateOf(prefs.getBoolean("enable_caller_id", false)) }
    val colors = MaterialTheme.colorScheme

    // state برای کنترل دیالوگ افشای شفاف
    var showContactDisclosureDialog by remember { mutableStateOf(false) }
    var showPermissionDialog by remember { mutableStateOf(false) }
    var isVisible by remember { mutableStateOf(false) }
    // isVisible turns true only after the first composition, so the alpha below animates from 0 to
    // 1 over 500 ms instead of starting fully visible.
    LaunchedEffect(Unit) { isVisible = true }
    val alpha by animateFloatAsState(if (isVisible) 1f else 0f, tween(500), label = "alpha")
    // The effect is keyed on syncStatus, so it runs once each time the observed value changes. A
    // non-null message is shown as a long toast and is then handed back to the model through
    // clearSyncStatus.
    LaunchedEffect(syncStatus) { syncStatus?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show(); model.clearSyncStatus() } }

    // The list is built once per composition lifetime. For example, an API 33 device gets
    // READ_PHONE_STATE, READ_CALL_LOG and POST_NOTIFICATIONS (three entries), an API 34 device
    // gets all four, and older devices get only the first two.
    val requiredPermissions = remember {
        val list = mutableListOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG)
        // FOREGROUND_SERVICE_DATA_SYNC exists from Android 14 (UPSIDE_DOWN_CAKE) on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) list.add(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) list.add(Manifest.permission.POST_NOTIFICATIONS)
        list
    }

    // لانچر دریافت مجوزها
    val requestPermissionsLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        val allGranted = permissions.values.all { it }
        // Every entry in the result map must be true. On success this repeats the start path used
        // by the switch: set the state, save the preference, then start the service with the START
        // action.
        if (allGranted) {
            isCallerIdEnabled = true
            prefs.edit().putBoolean("enable_caller_id", true).apply()
            val serviceIntent = Intent(context, CallerIdService::class.java).apply { action = CallerIdService.ACTION_START_FOREGROUND }
            // On Android 8 and later, a service started through startForegroundService must
            // promote itself to the foreground soon after it starts.
            ContextCompat.startForegroundService(context, serviceIntent)
            Toast.makeText(context, "سرویس شناسایی تماس فعال شد", Toast.LENGTH_SHORT).show()
        } else {
            // On denial only the in-memory state is cleared and the saved preference is left
            // unchanged, so the switch shows as off.
            isCallerIdEnabled = false
            Toast.makeText(context, "برای فعال‌سازی، تمام دسترسی‌ها الزامی است", Toast.LENGTH_LONG).show()
        }
    }
    // Used only after the disclosure dialog has been confirmed. A grant calls syncContacts with
    // just the context, while the button below passes an extra false.
    val requestContactPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) model.syncContacts(context)
        else Toast.makeText(context, "دسترسی به مخاطبین رد شد", Toast.LENGTH_SHORT).show()
    }

    // دیالوگ افشای شفاف
    if (showContactDisclosureDialog) {
        // Shown before the system contacts prompt. Only the confirm button goes on to launch the
        // permission request; dismissing the dialog or pressing cancel just hides it.
        AlertDialog(
            onDismissRequest = { showContactDisclosureDialog = false },
            icon = { Icon(Icons.Default.Info, contentDescription = null) },
            title = { Text("نحوه استفاده از مخاطبین") },
            text = { Text("این برنامه برای شناسایی هوشمند و نمایش بهتر تماس‌های شما، شماره تلفن‌های موجود در لیست مخاطبین را صرفاً به‌صورت امن روی سرور ما آپلود می‌کند.\n\nتأکید می‌کنیم که نام‌ها یا هیچ اطلاعات دیگری از مخاطبین شما برای ما ارسال نمی‌شود. این داده‌ها صرفاً برای عملکرد هسته‌ای برنامه استفاده می‌شوند.") },
            confirmButton = { TextButton(onClick = {
                showContactDisclosureDialog = false
                requestContactPermissionLauncher.launch(Manifest.permission.READ_CONTACTS)
            }) { Text("ادامه و آپلود") } },
            dismissButton = { TextButton(onClick = { showContactDisclosureDialog = false }) { Text("انصراف") } }
        )
    }

    // Opened from the switch when a runtime permission or overlay access is missing.
    if (showPermissionDialog) {
        AlertDialog(
            onDismissRequest = { showPermissionDialog = false },
            title = { Text("دسترسی‌های الزامی ✨") },
            text = { Text("برای کارکرد صحیح سرویس شناسایی تماس، لطفاً دسترسی‌های زیر را در پنجره‌های بعدی تایید کنید:\n• دسترسی به تلفن و تماس‌ها\n• نمایش در روی سایر برنامه‌ها\n• اعلان‌های اولویت‌دار") },
            confirmButton = {
                Button(onClick = {
                    showPermissionDialog = false
                    if (!Settings.canDrawOverlays(context)) {
                        // The overlay settings page is opened for this package through the
                        // "package:" URI. The runtime permission request below is launched right
                        // away in the same click.
                        context.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}")))
                    }
                    requestPermissionsLauncher.launch(requiredPermissions.toTypedArray())
                }) { Text("متوجه شدم") }
            },
            dismissButton = { TextButton(onClick = { showPermissionDialog = false }) { Text("بعداً") } }
        )
    }

    // The padding comes after verticalScroll, so it sits inside the scrolling area and moves with
    // the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.background)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // This spacer is outside the RTL provider and the fading column, so it keeps its place
        // while the cards fade in.
        Spacer(Modifier.height(64.dp))

        // Forces right-to-left layout for all the cards whatever the device locale is, so "end"
        // padding and the Switch's position follow RTL rules.
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            // The fade-in alpha is applied once here, so all four cards fade together.
            Column(Modifier.alpha(alpha)) {
                // USER INFO CARD
                Card(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
                    Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.AccountCircle, null, Modifier.size(56.dp), colors.primary)
                        Spacer(Modifier.width(16.dp))
                        // Shows the loading text while userData, or its data, is still null.
                        Text(userData?.data?.deviceId ?: "در حال بارگذاری...", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    }
                }

                // INFO CARD
                Card(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
                    Column(Modifier.padding(20.dp)) {
                        Text("بازیاب و شناسایی تماس", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))
                        Text("تبلیغات جستجو گر شما، با ایندکس کردن مخاطبین شما در بستر خود، تضمین میکند، که در هنگام تماس با شماره های ذخیره شده، در لحظه متوجه شوید که این تماس از طرف شخص مدنظر هست یا خیر!", style = MaterialTheme.typography.bodyMedium, lineHeight = 22.sp)
                    }
                }

                // PROFESSIONAL SERVICE CALLER ID CARD
                Card(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
                    Row(Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) gives the text column all the width the Switch doesn't use,
                        // so the Switch stays at the row's end edge.
                        Column(Modifier.weight(1f).padding(end = 12.dp)) {
                            Text("سرویس شناسایی تماس", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(4.dp))
                            Text(if (isCallerIdEnabled) "سرویس فعال است (Foreground Mode)" else "سرویس غیرفعال است", style = MaterialTheme.typography.bodySmall, color = if (isCallerIdEnabled) colors.primary else colors.onSurfaceVariant)
                        }
                        Switch(
                            checked = isCallerIdEnabled,
                            onCheckedChange = { isChecked ->
                                if (isChecked) {
                                    // Only an explicit true passes this check. A null userData or
                                    // null data counts as not VIP, which also covers the time
                                    // while the data is still loading.
                                    if (userData?.data?.isVip == true) {
                                        // Every runtime permission in requiredPermissions and
                                        // overlay access must both be in place. If any one is
                                        // missing, the flow goes to the dialog, the overlay
                                        // settings page and the launcher.
                                        val allPermissionsGranted = requiredPermissions.all { p -> ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED } && Settings.canDrawOverlays(context)
                                        // The switch moves to checked only inside these branches.
                                        // While the dialog is open it stays unchecked until the
                                        // launcher callback reports a grant.
                                        if (allPermissionsGranted) {
                                            isCallerIdEnabled = true
                                            prefs.edit().putBoolean("enable_caller_id", true).apply()
                                            val serviceIntent = Intent(context, CallerIdService::class.java).apply { action = CallerIdService.ACTION_START_FOREGROUND }
                                            ContextCompat.startForegroundService(context, serviceIntent)
                                            Toast.makeText(context, "سرویس شناسایی تماس فعال شد", Toast.LENGTH_SHORT).show()
                                        } else { showPermissionDialog = true }
                                    } else {
                                        Toast.makeText(context, "این قابلیت فقط برای کاربران ویژه فعال است", Toast.LENGTH_SHORT).show()
                                        // Because the Switch is controlled by isCallerIdEnabled,
                                        // keeping it false here stops the toggle from showing as
                                        // on for non-VIP users.
                                        isCallerIdEnabled = false
                                    }
                                } else {
                                    // Switching off never asks for anything: it clears the state
                                    // and the preference, then sends the STOP action to the same
                                    // service class.
                                    isCallerIdEnabled = false
                                    prefs.edit().putBoolean("enable_caller_id", false).apply()
                                    // Only the action string tells start and stop apart.
                                    val serviceIntent = Intent(context, CallerIdService::class.java).apply { action = CallerIdService.ACTION_STOP_FOREGROUND }
                                    // This uses plain startService, not startForegroundService, to
                                    // deliver the stop intent.
                                    context.startService(serviceIntent)
                                }
                            }
                        )
                    }
                }

                // کارت مدیریت مخاطبین
                Card(Modifier.fillMaxWidth().padding(bottom = 24.dp)) {
                    Column(Modifier.padding(20.dp)) {
                        Text("مدیریت مخاطبین", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 8.dp))
                        Text("بروزرسانی فهرست مخاطبین برای شناسایی دقیق‌‌تر تماس‌ها.", style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(bottom = 16.dp))
                        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                            // If READ_CONTACTS is already granted, the sync runs at once.
                            // Otherwise the disclosure dialog opens and leads on to
                            // requestContactPermissionLauncher.
                            Button(
                                onClick = {
                                    val hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                                    if (hasPermission) {
                                        // This path passes false as the second argument, while the
                                        // permission callback calls syncContacts with only the
                                        // context.
                                        model.syncContacts(context, false)
                                    } else {
                                        showContactDisclosureDialog = true
                                    }
                                },
                                modifier = Modifier.weight(1f).height(50.dp)
                            ) {
                                // The icon's content description repeats the button's purpose for
                                // accessibility services.
                                Icon(Icons.Filled.ContactPage, "همگام‌سازی مخاطبین", Modifier.size(ButtonDefaults.IconSize))
                                Spacer(Modifier.width(ButtonDefaults.IconSpacing))
                                Text("همگام‌سازی")
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a bold titleSmall heading in the given colour, with 8 dp of start padding and 12 dp of
 * bottom padding. Start follows the surrounding layout direction.
 */
@Composable
private fun SectionTitle(title: String, color: Color) {
    Text(
        title,
        modifier = Modifier.padding(start = 8.dp, bottom = 12.dp),
        color = color,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleSmall
    )
}
