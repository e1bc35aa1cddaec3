/*
 * Shows a logo splash while checking the installed app version through SplashViewModel, then
 * either opens MainActivity or shows an update dialog. A first effect reads the version code from
 * the package manager and passes it to checkVersion. A second effect reacts to the LiveData
 * result: it stores the premium flag, then either navigates on or sets showUpdateDialog. That
 * state drives the AlertDialog, whose buttons navigate, finish the activity or open an update
 * link, depending on whether the update is mandatory.
 */
package zare.dev.mozahemyab.ui.screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Update
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import zare.dev.mozahemyab.MainActivity
import zare.dev.mozahemyab.R
import zare.dev.mozahemyab.SplashViewModel
import zare.dev.mozahemyab.network.VersionCheckData

/**
 * The default model comes from viewModel(), so it is tied to the current ViewModelStoreOwner and
 * survives recomposition and configuration changes of that owner.
 */
@Composable
fun SplashScreen(
    model: SplashViewModel = viewModel()
) {
    val context = LocalContext.current
    // as? yields null when the context is not an Activity; in that case every startActivity and
    // finish call below does nothing.
    val activity = context as? Activity
    // Null until the view model posts a result, so the second effect waits for it.
    val versionCheckResult by model.versionCheckResult.observeAsState()

    // وضعیت کنترل نمایش دیالوگ
    var showUpdateDialog by remember { mutableStateOf<VersionCheckData?>(null) }

    // Keyed on Unit, so this runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        try {
            @Suppress("DEPRECATION")
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // From API 28 (P), versionCode is deprecated and longVersionCode holds the value; it
            // is narrowed to Int here because checkVersion takes the same type as the older field.
            val versionCode = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                packageInfo.versionCode
            }
            model.checkVersion(versionCode)
        } catch (e: Exception) {
            // If the package info cannot be read, the version check is skipped and the app
            // continues straight to MainActivity.
            activity?.startActivity(Intent(context, MainActivity::class.java))
            activity?.finish()
        }
    }

    // Restarts each time the observed result changes; the let ignores the initial null.
    LaunchedEffect(versionCheckResult) {
        versionCheckResult?.let { result ->
            val data = result.data
            // Only a 200 status with a non-null body is acted on; any other status or a missing
            // body falls through to the else branch and opens MainActivity.
            if (result.statusCode == 200 && data != null) {
                // The premium flag is saved before the update decision, so it is stored even when
                // the dialog is shown; apply writes to disk asynchronously.
                context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                    .edit().putBoolean("show_premium", data.showPremium).apply()

                // Only the exact strings "mandatory" and "normal" show the dialog; any other
                // value, including null, continues to MainActivity.
                when (data.updateType) {
                    "mandatory", "normal" -> {
                        showUpdateDialog = data
                    }
                    else -> {
                        activity?.startActivity(Intent(context, MainActivity::class.java))
                        activity?.finish()
                    }
                }
            } else {
                activity?.startActivity(Intent(context, MainActivity::class.java))
                activity?.finish()
            }
        }
    }

    val colorScheme = MaterialTheme.colorScheme

    // UI اصلی (لوگوی وسط صفحه)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colorScheme.primary)
        ,
        contentAlignment = Alignment.Center
    ) {
        // The shield drawable is tinted black at 60% alpha over the primary-colored background.
        Image(
            painter = painterResource(id = R.drawable.ic_shield_outline),
            contentDescription = "App Logo",
            modifier = Modifier.size(140.dp),
            colorFilter = ColorFilter.tint(Color.Black.copy(alpha = 0.6f))
        )
    }

    // پیاده‌سازی دیالوگ به شکل استاندارد
    showUpdateDialog?.let { data ->
        val isMandatory = data.updateType == "mandatory"

        // Composed on top of the logo for as long as showUpdateDialog is non-null.
        AlertDialog(
            onDismissRequest = {
                if (!isMandatory) {
                    // Clearing the state removes the dialog before navigating. For a mandatory
                    // update this lambda has no effect, and the DialogProperties below also stop
                    // back-press and outside-click dismissal.
                    showUpdateDialog = null
                    activity?.startActivity(Intent(context, MainActivity::class.java))
                    activity?.finish()
                }
            },
            icon = {
                Icon(
                    imageVector = Icons.Rounded.Update,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = colorScheme.primary
                )
            },
            title = {

                    Text(
                        "نسخه جدید موجود است",
                        style = MaterialTheme.typography.headlineSmall,
                        color = colorScheme.onSurface
                    )

            },
            text = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // A null or blank server message falls back to the built-in text.
                    val messageText = if (!data.messageFa.isNullOrBlank())
                        data.messageFa
                    else
                        "نسخه جدیدتری از برنامه در دسترس است. برای عملکرد بهتر لطفاً به‌روزرسانی کنید."

                    Text(
                        text = messageText,
                        color = colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // Read again during composition; any failure shows "-" instead of the version
                    // name.
                    val currentVersionName = try {
                        context.packageManager.getPackageInfo(context.packageName, 0).versionName
                    } catch (_: Exception) { "-" }

                    // The server's latestVersionName also falls back to "-" when it is null.
                    Text(
                        "نسخه فعلی: $currentVersionName -> نسخه جدید: ${data.latestVersionName ?: "-"}",
                        color = colorScheme.outline,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        val finalUrl = if (!data.updateUrl.isNullOrBlank()) data.updateUrl else "https://play.google.com/store/apps/details?id=${context.packageName}"
                        try {
                            // The link is the server's updateUrl, or the Play Store details page
                            // for this package when that is blank. Exceptions, such as no app able
                            // to open the link, are swallowed. The dialog stays open either way,
                            // so the user can try again.
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl)))
                        } catch (_: Exception) { }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    shape = MaterialTheme.shapes.large,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = colorScheme.primary
                    )


                ) {
                    Text("به‌روزرسانی و نصب", color = colorScheme.onPrimary, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                if (!isMandatory) {
                    // For optional updates, this button behaves the same as dismissing: clear the
                    // dialog and continue to MainActivity.
                    OutlinedButton(
                        onClick = {
                            showUpdateDialog = null
                            activity?.startActivity(Intent(context, MainActivity::class.java))
                            activity?.finish()
                        },
                        modifier = Modifier.fillMaxWidth(),
                        shape = MaterialTheme.shapes.large,
                        border = BorderStroke(1.dp, colorScheme.outline)
                    ) {
                        Text("بعداً", color = colorScheme.onSurfaceVariant)
                    }
                } else {
                    // For mandatory updates, the only way out is to close the activity without
                    // opening MainActivity.
                    OutlinedButton(
                        onClick = { activity?.finish() },
                        modifier = Modifier.fillMaxWidth(),
                        shape = MaterialTheme.shapes.large,
                        border = BorderStroke(1.dp, colorScheme.error)
                    ) {
                        Text("خروج", color = colorScheme.error)
                    }
                }
            },
            shape = MaterialTheme.shapes.extraLarge,
            containerColor = colorScheme.surface,
            tonalElevation = 6.dp,
            properties = DialogProperties(
                dismissOnBackPress = !isMandatory,
                dismissOnClickOutside = !isMandatory
            )
        )
    }
}
