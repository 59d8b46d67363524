/*
 * Gson model of two nullable app lists; the JSON key "public" fills publicApps.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

data class AppSection(
    val own: List<AppDetail>? = null,
    @SerializedName("public") val publicApps: List<AppDetail>? = null
)
