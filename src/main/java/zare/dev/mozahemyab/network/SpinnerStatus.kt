package zare.dev.mozahemyab.network

import com.google.gson.annotations.SerializedName

data class SpinnerStatus(
    @SerializedName("can_spin")
    val canSpin: Boolean,

    @SerializedName("seconds_left")
    val secondsLeft: Long
)
