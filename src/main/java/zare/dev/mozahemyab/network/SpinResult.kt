package zare.dev.mozahemyab.network

import com.google.gson.annotations.SerializedName

/**
 * The prize that the server picked for a spin: winnerId is a SpinnerItem id, value its text.
 * Not a data class: each spin's answer is a new key for SpinnerScreen's effect, even when the
 * server picks the same prize again.
 */
class SpinResult(
    @SerializedName("winner_id")
    val winnerId: Int,

    @SerializedName("value")
    val value: String
)
