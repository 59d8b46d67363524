/*
 * Gson model of a generic server reply, where the JSON key success_token maps to successToken.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

data class CommonResult(
    val msg: String? = null,
    val code: Int = 0,
    val status: Int = 0,
    @SerializedName("success_token") val successToken: String? = null
) {
    /**
     * Only code 1 counts as success, and status is not checked.
     */
    fun isSuccess(): Boolean = code == 1
}
