/*
 * Loads a prize wheel from SpinnerViewModel, draws it, and spins it to the winner that the view
 * model reports. When no spin is available, it shows a countdown and a button that starts a
 * payment through MainViewModel, then opens the returned URL. Loading starts with getSpinnerItems.
 * spinWheel fills spinResult, and an effect turns that into a target angle. After the wheel's
 * animation has had time to finish, the effect shows the prize dialog and reloads the items.
 * rotationTarget is kept across spins, so each new target is measured from where the last spin
 * stopped.
 */
package zare.dev.mozahemyab.ui.screens

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.widget.Toast
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Celebration
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import kotlin.math.cos
import kotlin.math.sin
import zare.dev.mozahemyab.MainViewModel
import zare.dev.mozahemyab.network.InitiatePaymentPayload
import zare.dev.mozahemyab.network.SpinnerData
import zare.dev.mozahemyab.network.SpinnerItem
import zare.dev.mozahemyab.viewmodels.SpinnerViewModel

/**
 * Three effects drive this screen: loading the wheel, handling payment results and handling spin
 * results. The layout stacks the header, the wheel with its fixed pointer, and the controls.
 */
@Composable
fun SpinnerScreen(
    mainViewModel: MainViewModel = viewModel(),
    spinnerViewModel: SpinnerViewModel = viewModel()
) {
    // Read here because the pointer's draw lambda runs outside composition and cannot read
    // MaterialTheme itself.
    val colorScheme = MaterialTheme.colorScheme
    val context = LocalContext.current
    val spinnerState by spinnerViewModel.spinnerData.observeAsState()
    val spinResultState by spinnerViewModel.spinResult.observeAsState()
    val paymentInitiation by mainViewModel.paymentInitiation.observeAsState()
    // Holds the won prize's value while the prize dialog is shown; null means no dialog.
    var showWinDialog by remember { mutableStateOf<String?>(null) }
    // Only grows and is never reset. animatedRotation follows it over 7000 ms with EaseOutCubic,
    // so a large jump shows as several fast turns that slow to a stop.
    var rotationTarget by remember { mutableFloatStateOf(0f) }
    val animatedRotation by animateFloatAsState(
        targetValue = rotationTarget,
        animationSpec = tween(7000, easing = EaseOutCubic),
        label = "wheelRotation"
    )

    // The Unit key runs this once each time the screen enters composition.
    LaunchedEffect(Unit) {
        spinnerViewModel.getSpinnerItems()
    }

    // Runs again on each new payment result and ends with clearPaymentStatus, whether the result
    // succeeded or failed.
    LaunchedEffect(paymentInitiation) {
        paymentInitiation?.let { result ->
            if (result.statusCode == 200 && result.data != null) {
                try {
                    val intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse(result.data.paymentUrl))
                    context.startActivity(intent)
                } catch (e: Exception) {
                    // Any failure to start the activity, such as no app able to open the URL, ends
                    // in this message rather than a crash.
                    Toast.makeText(context, "خطا در باز کردن درگاه پرداخت", Toast.LENGTH_SHORT)
                        .show()
                }
            } else if (result.statusCode != 200) {
                // Shows the server's own message for any non-200 status.
                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
            }
            mainViewModel.clearPaymentStatus()
        }
    }

    // Runs again on each new spin result; a null result or null data does nothing.
    LaunchedEffect(spinResultState) {
        spinResultState?.data?.let { result ->
            val prizes = spinnerState?.data?.prizes ?: return@let

            val index = prizes.indexOfFirst { it.id == result.winnerId }
            // A winnerId that is not in the prize list leaves the wheel still and shows no dialog.
            if (index != -1) {
                val segmentAngle = 360f / prizes.size
                val baseSpins = 6 * 360
                val targetSegmentCenterAngle = index * segmentAngle + segmentAngle / 2f
                // The wheel draws index 0 from 12 o'clock clockwise, so a wheel angle of minus a
                // segment's centre angle (mod 360) brings that segment under the pointer. The turn
                // first takes back the angle at which the last spin stopped, then adds six full
                // turns. For example, with 8 prizes each segment is 45°, and index 2 has its
                // centre at 112.5°; from a rotation of 0 the target is 2160 − 112.5 = 2047.5, and
                // a second spin to index 2 from there turns 2160 − 112.5 − 247.5 = 1800 more.
                val finalRotation = baseSpins - targetSegmentCenterAngle - rotationTarget % 360f

                rotationTarget += finalRotation
                // Waits 500 ms longer than the 7000 ms tween, so the dialog appears only after the
                // wheel has stopped.
                delay(7500)
                showWinDialog = result.value
                // Reloads the items so canSpin and secondsLeft show the state after this spin.
                spinnerViewModel.getSpinnerItems()
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        // Header
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(Modifier.height(32.dp))
            Text("گردونه شانس", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
            Text(
                "شانست رو امتحان کن و جایزه ببر!",
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        // Wheel Area
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            contentAlignment = Alignment.TopCenter
        ) {
            // Shows a spinner until prizes arrive; the pointer below is drawn in either case.
            if (spinnerState?.data?.prizes == null) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            } else {
                SpinnerWheel(
                    items = spinnerState!!.data!!.prizes,
                    rotation = animatedRotation
                )
            }

            // Pointer
            Canvas(modifier = Modifier.size(32.dp, 40.dp)) {
                // The triangle's tip is at the bottom centre. Because the Box aligns it to
                // TopCenter, the tip points down at the wheel's 12 o'clock.
                val path = Path().apply {
                    moveTo(center.x, size.height)
                    lineTo(0f, 0f)
                    lineTo(size.width, 0f)
                    close()
                }
                // Fill first, then a 2 dp outline on top, so the fill does not cover the edge.
                drawPath(path = path, color = colorScheme.primary)
                drawPath(
                    path = path,
                    color = colorScheme.onBackground,
                    style = Stroke(2.dp.toPx())
                )
            }
        }

        // Controls & Status
        SpinnerControls(
            spinnerData = spinnerState?.data,
            onSpinClick = { spinnerViewModel.spinWheel() },
            onBuyClick = {
                mainViewModel.initiatePayment(InitiatePaymentPayload("plan_spin_reset"))
            },
            onCooldownEnd = { spinnerViewModel.getSpinnerItems() }
        )
    }

    // Both the dismiss action and the button set the state back to null, which removes the dialog.
    showWinDialog?.let { prizeName ->
        AlertDialog(
            onDismissRequest = { showWinDialog = null },
            icon = {
                Icon(
                    imageVector = Icons.Default.Celebration,
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            },
            title = { Text("تبریک!!", fontWeight = FontWeight.Bold) },
            text = {
                Text(
                    text = prizeName,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                    style = MaterialTheme.typography.bodyLarge
                )
            },
            confirmButton = {
                Button(
                    {
                        showWinDialog = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                ) {
                    Text("دریافت جایزه")
                }
            }
        )
    }
}

/**
 * Draws every segment at a fixed angle and turns the whole canvas with Modifier.rotate. A rotation
 * of r degrees clockwise moves each segment r degrees away from the pointer.
 */
@Composable
fun SpinnerWheel(items: List<SpinnerItem>, rotation: Float) {
    val surfaceColor = MaterialTheme.colorScheme.surface
    val outlineColor = MaterialTheme.colorScheme.outline

    Canvas(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp)
            .rotate(rotation)
    ) {
        // Returning here keeps 360f / 0 from producing an infinite segment angle.
        if (items.isEmpty()) return@Canvas
        val segmentAngle = 360f / items.size
        val radius = size.width / 2f

        items.forEachIndexed { index, item ->
            val startAngle = index * segmentAngle - 90
            // parseColor throws on a string it cannot read, so such a prize is drawn gray.
            val color = try {
                Color(android.graphics.Color.parseColor(item.color))
            } catch (_: Exception) {
                Color.Gray
            }

            // The draw angle 0 is at 3 o'clock and runs clockwise, so the −90 offset starts index
            // 0 at 12 o'clock. With useCenter set, each arc fills as a pie slice of the canvas.
            drawArc(
                color = color,
                startAngle = startAngle,
                sweepAngle = segmentAngle,
                useCenter = true
            )
        }

        // خطوط جدا کننده
        items.forEachIndexed { index, _ ->
            val angle = Math.toRadians((index * segmentAngle - 90f).toDouble())
            // One line per segment, at that segment's start edge, from the hub to the rim.
            val x = center.x + cos(angle).toFloat() * radius
            val y = center.y + sin(angle).toFloat() * radius
            drawLine(
                color = Color.Black.copy(alpha = 0.3f),
                start = center,
                end = Offset(x, y),
                strokeWidth = 2.dp.toPx()
            )
        }

        // Built on each draw pass and used for every label; the text is centred on the point it is
        // drawn at.
        val paint = Paint().apply {
            color = android.graphics.Color.WHITE
            textSize = 14.sp.toPx()
            textAlign = Paint.Align.CENTER
            isFakeBoldText = true
            setShadowLayer(5f, 1f, 1f, Color.Black.copy(alpha = 0.5f).hashCode())
        }

        items.forEachIndexed { index, item ->
            val angle = Math.toRadians(index * segmentAngle.toDouble() + segmentAngle.toDouble() / 2 - 90)
            // Labels sit at 75% of the radius along each segment's centre line.
            val textRadius = radius * 0.75f
            val x = center.x + (textRadius * cos(angle)).toFloat()
            val y = center.y + (textRadius * sin(angle)).toFloat()

            // Text is drawn on the native canvas, so it uses the android.graphics Paint above.
            val nativeCanvas = drawContext.canvas.nativeCanvas
            nativeCanvas.save()
            // Turning by the centre angle plus 90° lays the baseline along the radius, pointing
            // toward the hub. For example, with 4 items, index 0 has its centre at 45°, so the
            // canvas turns 135° around the label point. save and restore keep each turn from
            // adding to the next label.
            nativeCanvas.rotate(index * segmentAngle + segmentAngle / 2f + 90f, x, y)
            nativeCanvas.drawText(item.name, x, y, paint)
            nativeCanvas.restore()
        }

        // The hub is drawn last so it covers the point where all slices and lines meet.
        drawCircle(color = surfaceColor, radius = radius * 0.2f)
        drawCircle(color = outlineColor, radius = radius * 0.2f, style = Stroke(1.dp.toPx()))
    }
}

/**
 * Fixed at 120 dp tall, so switching between the spin button and the countdown does not move the
 * wheel.
 */
@Composable
fun SpinnerControls(spinnerData: SpinnerData?, onSpinClick: () -> Unit, onBuyClick: () -> Unit, onCooldownEnd: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // Null data means the items are still loading.
        if (spinnerData == null) {
            CircularProgressIndicator()
        } else {
            if (spinnerData.canSpin) {
                Button(
                    onClick = onSpinClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(56.dp),
                    shape = MaterialTheme.shapes.large,
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                ) {
                    Text("شانستو بزن!", style = MaterialTheme.typography.titleMedium)
                }
            } else {
                // Starts from secondsLeft when this branch first composes, then counts down on its
                // own.
                var timeLeft by remember { mutableLongStateOf(spinnerData.secondsLeft) }

                // Keyed on timeLeft, so each decrement restarts the effect. At 0 it calls
                // onCooldownEnd, which reloads the data to pick up canSpin.
                LaunchedEffect(key1 = timeLeft) {
                    while (timeLeft > 0) {
                        delay(1000L)
                        timeLeft--
                    }
                    // Only an exact zero reloads. A secondsLeft that starts below zero skips the
                    // loop and never calls onCooldownEnd.
                    if (timeLeft == 0L) onCooldownEnd()
                }

                // For example, 3725 seconds gives 1 h, 2 min, 5 s, shown as 01:02:05. Past 99
                // hours the hours field simply grows wider.
                val hours = timeLeft / 3600
                val minutes = (timeLeft % 3600) / 60
                val seconds = timeLeft % 60
                val timeString = String.format("%02d:%02d:%02d", hours, minutes, seconds)
                Text(
                    "شانس بعدی تا",
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Text(
                    timeString,
                    style = MaterialTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface
                )
                Spacer(Modifier.height(16.dp))
                Button(
                    onClick = onBuyClick,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    shape = MaterialTheme.shapes.large,
                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary)
                ) {
                    // The price is inserted as it arrives from costToSkip, with no formatting.
                    Text("خرید شانس مجدد (${spinnerData.costToSkip} تومان)")
                }
            }
        }
    }
}
