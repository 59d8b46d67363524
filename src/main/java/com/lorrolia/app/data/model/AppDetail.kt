/*
 * Gson model of one app's detail record; numeric fields default to zero and all others default to
 * null.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * SerializedName renames the snake_case keys, and the JSON key downCnt becomes downloadCount;
 * androidPackage holds a list of package names.
 */
data class AppDetail(
    val id: String? = null,
    val name: String? = null,
    val description: String? = null,
    @SerializedName("http_url") val httpUrl: String? = null,
    @SerializedName("http_url_new") val httpUrlNew: String? = null,
    @SerializedName("logo_url") val logoUrl: String? = null,
    val status: Int = 0,
    val type: String? = null,
    @SerializedName("android_package") val androidPackage: List<String>? = null,
    val score: Float = 0f,
    @SerializedName("downCnt") val downloadCount: String? = null,
    @SerializedName("base_num") val baseNum: Int = 0,
    val sort: Int = 0
)
