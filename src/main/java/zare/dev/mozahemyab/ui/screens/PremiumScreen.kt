package zare.dev.mozahemyab.ui.screens

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import zare.dev.mozahemyab.PremiumViewModel

/**
 * The VIP plans; choosing one opens the server's payment page for it.
 */
@Composable
fun PremiumScreen(model: PremiumViewModel = viewModel()) {
    val context = LocalContext.current
    val vipPlans by model.vipPlans.observeAsState()
    val paymentInitiation by model.paymentInitiation.observeAsState()

    LaunchedEffect(Unit) { model.getVipPlans() }

    LaunchedEffect(vipPlans) {
        vipPlans?.let { if (it.statusCode != 200) Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show() }
    }

    LaunchedEffect(paymentInitiation) {
        paymentInitiation?.let { result ->
            val data = result.data
            if (result.statusCode == 200 && data != null) {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(data.paymentUrl)))
            } else {
                Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(32.dp))
        Text("اشتراک ویژه", style = MaterialTheme.typography.headlineLarge, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(24.dp))
        val plans = vipPlans?.data?.plans
        if (vipPlans == null) {
            CircularProgressIndicator()
        } else if (plans != null) {
            LazyColumn {
                items(plans) { plan ->
                    Card(Modifier.fillMaxWidth().padding(bottom = 12.dp).clickable { model.initiatePayment(plan.planKey) }) {
                        Column(Modifier.padding(20.dp)) {
                            Text(plan.nameFa, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                            Text("${plan.durationDays} روز", style = MaterialTheme.typography.bodyMedium)
                            Text("${plan.priceToman} تومان", style = MaterialTheme.typography.bodyLarge, color = MaterialTheme.colorScheme.primary)
                        }
                    }
                }
            }
        }
    }
}
