package zare.dev.mozahemyab.network

import com.google.gson.annotations.SerializedName

/**
 * The prize that the server picked for a spin: winnerId is a SpinnerItem id, value its text.
 */
data class SpinResult(
    @SerializedName("winner_id")
    val winnerId: Int,

    @SerializedName("value")
    val value: String
)
