package zare.dev.mozahemyab.network

import com.google.gson.annotations.SerializedName

/**
 * One prize on the wheel; color is a colour string such as "#FF9800".
 */
data class SpinnerItem(
    @SerializedName("id")
    val id: Int,

    @SerializedName("name")
    val name: String,

    @SerializedName("color")
    val color: String
)
