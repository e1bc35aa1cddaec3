package zare.dev.mozahemyab.network

import com.google.gson.annotations.SerializedName

data class SearchByNamePayload(
    @SerializedName("name")
    val name: String,

    @SerializedName("offset")
    val offset: Int,

    @SerializedName("limit")
    val limit: Int
)
