/*
 * Gson fills ads from the JSON key "ad"; both sections are nullable.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

data class RecommendData(
    @SerializedName("ad") val ads: List<AdApp>? = null,
    val app: AppSection? = null
)
