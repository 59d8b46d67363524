/*
 * Describes an app version record parsed from JSON, with a derived flag that tells whether the
 * update is mandatory.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

data class ApkVersion(
    val id: String? = null,
    val version: String? = null,
    val type: String? = null,
    @SerializedName("download_url") val downloadUrl: String? = null,
    val tips: String? = null,
    @SerializedName("must_update") val mustUpdate: String? = null,  // "1"=强制
    @SerializedName("created_at") val createdAt: String? = null,
    val status: String? = null,
    val message: String? = null,
    val mstatus: String? = null,
    val sha256: String? = null,
    val isUpdate: Int = 0
) {
    /**
     * Null, "0" or any other text besides "1" gives false, so a missing must_update never forces
     * an update.
     */
    val isMustUpdate: Boolean get() = mustUpdate == "1"
}
