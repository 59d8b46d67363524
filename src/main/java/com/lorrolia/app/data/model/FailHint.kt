/*
 * Gson model of a title, label and url, each nullable.
 */
package com.lorrolia.app.data.model

data class FailHint(
    val title: String? = null,
    val label: String? = null,
    val url: String? = null
)
