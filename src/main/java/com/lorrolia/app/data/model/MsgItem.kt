/*
 * Single message summary; isRead is an Int from is_read, staying 0 when the key is missing.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

data class MsgItem(
    val id: String? = null,
    val title: String? = null,
    val content: String? = null,
    val url: String? = null,
    val type: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("is_read") val isRead: Int = 0
)
