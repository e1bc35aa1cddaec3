package zare.dev.mozahemyab.network

import com.google.gson.annotations.SerializedName

data class SpinnerData(
    @SerializedName("prizes")
    val prizes: List<SpinnerItem>,

    @SerializedName("can_spin")
    val canSpin: Boolean,

    // Seconds until the next free spin; 0 when canSpin is true.
    @SerializedName("seconds_left")
    val secondsLeft: Long,

    @SerializedName("cost_to_skip")
    val costToSkip: Int
)
