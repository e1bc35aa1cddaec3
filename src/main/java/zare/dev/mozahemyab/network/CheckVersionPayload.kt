package zare.dev.mozahemyab.network

import com.google.gson.annotations.SerializedName

data class CheckVersionPayload(
    @SerializedName("version_code")
    val versionCode: Int,

    @SerializedName("platform")
    val platform: String
)
