/*
 * Carries a device's account state parsed by Gson from the JSON keys the annotations name: VIP
 * status and expiry, search credits, a message and display flags.
 */
package zare.dev.mozahemyab.network

import com.google.gson.annotations.SerializedName

/**
 * When a key is absent from the JSON, Gson leaves that field null, false or zero, even where its
 * declared type is non-null.
 */
data class UserData(
    @SerializedName("device_id")
    val deviceId: String,

    @SerializedName("is_vip")
    val isVip: Boolean,

    // تاریخ انقضای VIP (timestamp)
    @SerializedName("vip_expire_date_timestamp")
    val vipExpireDate: Long,

    // تعداد روزهای باقی‌مانده تا پایان VIP
    @SerializedName("vip_days_left")
    val vipDaysLeft: Int,

    @SerializedName("search_credits")
    val searchCredits: Int,

    @SerializedName("message")
    val userMessage: String,

    @SerializedName("show_premium")
    val showPremium: Boolean,

    @SerializedName("spinner_status")
    val spinnerStatus: SpinnerStatus?,
)
