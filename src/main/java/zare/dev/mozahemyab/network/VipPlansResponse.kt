package zare.dev.mozahemyab.network

/**
 * ساختار پاسخ شامل لیست پلن‌های اشتراک.
 */
data class VipPlansResponse(
    val plans: List<VipPlan>
)
