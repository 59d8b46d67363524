/*
 * Message detail whose replies come from the JSON reply_list key; replyList is null when absent.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

data class MsgDetail(
    val id: String? = null,
    val title: String? = null,
    val content: String? = null,
    val type: String? = null,
    @SerializedName("reply_list") val replyList: List<MsgReply>? = null
)
