package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

// ==================== Session ====================
data class SessionInfo(
    val id: String? = null,
    @SerializedName("systemVer")
    val systemVersion: String? = null,
    @SerializedName("visited_at")
    val visitedAt: String? = null,
    @SerializedName("created_at")
    val createdAt: String? = null,
    @SerializedName("apkVer")
    val apkVersion: String? = null,
    val ip: String? = null
)
