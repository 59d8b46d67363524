/*
 * Gson data model for one ad app; the JSON keys http_url and logo_url map onto camelCase fields.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

data class AdApp(
    val id: String? = null,
    val name: String? = null,
    @SerializedName("http_url") val httpUrl: String? = null,
    @SerializedName("logo_url") val logoUrl: String? = null,
    val type: String? = null
)
