package zare.dev.mozahemyab.network

import com.google.gson.annotations.SerializedName

data class InitiatePaymentPayload(
    @SerializedName("plan_key")
    val planKey: String
)
