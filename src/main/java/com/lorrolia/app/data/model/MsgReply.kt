/*
 * Holds one reply parsed by Gson; created_at and is_admin keys map to camelCase, and isAdmin stays
 * an integer, 0 when absent.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

data class MsgReply(
    val id: String? = null,
    val content: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("is_admin") val isAdmin: Int = 0
)
