/*
 * Holds the server's update-check reply, parsed by Gson: update type, latest and minimum version
 * codes, download URL, Persian message and a premium flag.
 */
package zare.dev.mozahemyab.network

import com.google.gson.annotations.SerializedName

/**
 * Absent keys read as null in the nullable fields, and a missing show_premium reads as false.
 */
data class VersionCheckData(
    @SerializedName("update_type")
    val updateType: String?,

    @SerializedName("latest_version_code")
    val latestVersionCode: Int?,

    @SerializedName("latest_version_name")
    val latestVersionName: String?,

    @SerializedName("minimum_version_code")
    val minimumVersionCode: Int?,

    @SerializedName("update_url")
    val updateUrl: String?,

    @SerializedName("message_fa")
    val messageFa: String?,

    @SerializedName("show_premium")
    val showPremium: Boolean = false
)
