/*
 * Alert ad payload; show defaults to false and every other field defaults to null.
 */
package com.lorrolia.app.data.model

data class AlertAd(
    val show: Boolean = false,
    val img: String? = null,
    val url: String? = null,
    val id: String? = null
)
