package zare.dev.mozahemyab.network

import com.google.gson.annotations.SerializedName

/**
 * اطلاعات هر پلن اشتراک.
 */
data class VipPlan(
    @SerializedName("plan_key")
    val planKey: String,

    @SerializedName("name_fa")
    val nameFa: String,

    @SerializedName("duration_days")
    val durationDays: Int,

    @SerializedName("price_toman")
    val priceToman: Int,

    @SerializedName("amount_rial")
    val amountRial: Int
)
