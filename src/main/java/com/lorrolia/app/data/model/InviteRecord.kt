/*
 * One invited user as parsed by Gson; every field, including regDate and roleType, stays a raw
 * nullable String with no parsing or validation.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

data class InviteRecord(
    val uid: String? = null,
    val username: String? = null,
    @SerializedName("oauth_id") val oauthId: String? = null,
    @SerializedName("oauth_type") val oauthType: String? = null,
    @SerializedName("aff_code") val affCode: String? = null,
    @SerializedName("regdate") val regDate: String? = null,
    @SerializedName("role_type") val roleType: String? = null
)
