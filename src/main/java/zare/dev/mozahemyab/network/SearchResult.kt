package zare.dev.mozahemyab.network

import com.google.gson.annotations.SerializedName

data class SearchResult(
    @SerializedName("name")
    val name: String,

    @SerializedName("mobile")
    val mobile: String
)
