package zare.dev.mozahemyab.network

import com.google.gson.annotations.SerializedName

data class PaymentInitiationResponse(
    @SerializedName("payment_url")
    val paymentUrl: String
)
