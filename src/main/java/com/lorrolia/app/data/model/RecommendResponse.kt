/*
 * Wraps RecommendData with an integer status that stays 0 when absent.
 */
package com.lorrolia.app.data.model

data class RecommendResponse(
    val data: RecommendData? = null,
    val status: Int = 0
)
