/*
 * Gson-parsed advertisement entry mapping snake_case JSON keys onto nullable Kotlin fields.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

data class IndexAd(
    @SerializedName("img_url") val imgUrl: String? = null,
    @SerializedName("http_url") val httpUrl: String? = null,
    val id: String? = null
)
