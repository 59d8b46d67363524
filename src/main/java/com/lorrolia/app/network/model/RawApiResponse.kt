/*
 * Gson-mapped reply envelope whose payload arrives as a string next to a timestamp and sign; only
 * errcode 0 counts as success.
 */
package com.lorrolia.app.network.model

import com.google.gson.annotations.SerializedName

data class RawApiResponse(
    @SerializedName("errcode")
    val errcode: Int = -1,
    @SerializedName("timestamp")
    val timestamp: Long = 0L,
    @SerializedName("data")
    val data: String? = null,
    @SerializedName("sign")
    val sign: String? = null
) {
    val isSuccess: Boolean get() = errcode == 0
}
