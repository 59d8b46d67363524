/*
 * Holds id, area and url; only url can be reassigned later.
 */
package com.lorrolia.app.data.model

data class LineInfo(
    val id: String? = null,
    val area: String? = null,
    var url: String? = null
)
