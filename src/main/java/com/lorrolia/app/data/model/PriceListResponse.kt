/*
 * Top-level price list reply: PriceListData entries, a tip and an integer status.
 */
package com.lorrolia.app.data.model

data class PriceListResponse(
    val data: List<PriceListData>? = null,
    val tip: String? = null,
    val status: Int = 0
)
