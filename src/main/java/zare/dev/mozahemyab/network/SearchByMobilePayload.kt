package zare.dev.mozahemyab.network

import com.google.gson.annotations.SerializedName

data class SearchByMobilePayload(
    @SerializedName("mobile")
    val mobile: String
)
