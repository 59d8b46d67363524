/*
 * Invite list response; invitedNum is a separate count field, defaulting to 0.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

data class InviteListResponse(
    @SerializedName("invited_list") val invitedList: List<InviteRecord>? = null,
    @SerializedName("invited_num") val invitedNum: Int = 0
)
