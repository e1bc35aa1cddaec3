package zare.dev.mozahemyab.network

import com.google.gson.annotations.SerializedName

/**
 * The shape of every answer from the server, success or error body. data is null on errors.
 */
data class ApiResponse<T>(
    @SerializedName("status_code")
    val statusCode: Int,

    @SerializedName("message")
    val message: String,

    @SerializedName("data")
    val data: T?
)
