package zare.dev.mozahemyab.network

import com.google.gson.annotations.SerializedName

data class SearchResultResponse(
    @SerializedName("results")
    val results: List<SearchResult>
)
