/*
 * Top-level Gson envelope that holds HomeData under data, plus an Int status that defaults to 0.
 */
package com.lorrolia.app.data.model

data class HomePageData(
    val data: HomeData? = null,
    val status: Int = 0
)
