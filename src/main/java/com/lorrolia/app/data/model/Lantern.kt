/*
 * Plain record of id, content and url, all nullable strings.
 */
package com.lorrolia.app.data.model

data class Lantern(
    val id: String? = null,
    val content: String? = null,
    val url: String? = null
)
