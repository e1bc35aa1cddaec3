package zare.dev.mozahemyab.network

import com.google.gson.annotations.SerializedName

/**
 * Only the phone numbers of the contacts are sent, never their names.
 */
data class UploadContactsPayload(
    @SerializedName("numbers")
    val numbers: List<String>
)
