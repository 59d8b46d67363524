/*
 * Gson-parsed payment result; id, msg and payUrl stay null when missing.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

data class PayResult(
    val id: String? = null,
    val msg: String? = null,
    @SerializedName("payUrl") val payUrl: String? = null
)
