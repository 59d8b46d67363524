/*
 * One purchasable item as Gson reads it: every value, including price, amount, discount and
 * unit_price, arrives as a nullable String, so any arithmetic must parse it first; valid_date,
 * unit_price and img_url map to camelCase.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

data class ProductItem(
    val id: String? = null,
    val name: String? = null,
    val amount: String? = null,
    val price: String? = null,
    val type: String? = null,
    @SerializedName("valid_date") val validDate: String? = null,
    val rebate: String? = null,
    val desc: String? = null,
    val discount: String? = null,
    @SerializedName("unit_price") val unitPrice: String? = null,
    @SerializedName("img_url") val imgUrl: String? = null
)
