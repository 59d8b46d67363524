/*
 * Pairs a list of ProductItem with a desc string; both nullable.
 */
package com.lorrolia.app.data.model

data class PriceListData(
    val product: List<ProductItem>? = null,
    val desc: String? = null
)
