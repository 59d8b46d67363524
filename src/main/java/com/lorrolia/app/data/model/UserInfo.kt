/*
 * Holds a user-info response that Gson builds from JSON. @SerializedName maps each JSON key,
 * mostly snake_case, to its Kotlin property, while data, status and email are matched by their own
 * names. The nested UserData object and every string field are nullable, and the three Int fields
 * default to 0.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor. Gson can call it,
 * which leaves any key absent from the JSON at its default of null or 0 instead of failing.
 */
data class UserInfo(
    val data: UserData? = null,
    val status: Int = 0,
    @SerializedName("aff_url") val affUrl: String? = null,
    @SerializedName("aff_page") val affPage: String? = null,
    @SerializedName("invited_page") val invitedPage: String? = null,
    @SerializedName("onlineContact") val onlineContact: String? = null,
    @SerializedName("exchangeAffTip") val exchangeAffTip: String? = null,
    @SerializedName("site_url") val siteUrl: String? = null,
    @SerializedName("web_url") val webUrl: String? = null,
    val email: String? = null,
    @SerializedName("is_sign") val isSign: Int = 0,
    @SerializedName("question_url") val questionUrl: String? = null,
    @SerializedName("sign_transfer") val signTransfer: String? = null,
    @SerializedName("sign_desc") val signDesc: String? = null,
    @SerializedName("ticket_hint") val ticketHint: String? = null,
    @SerializedName("quit_msg") val quitMsg: String? = null,
    @SerializedName("sign_transfer_desc") val signTransferDesc: String? = null,
    @SerializedName("sign_after_desc") val signAfterDesc: String? = null,
    @SerializedName("aff_transfer_desc") val affTransferDesc: String? = null,
    @SerializedName("aff_transfer") val affTransfer: String? = null,
    @SerializedName("aff_transfer_img") val affTransferImg: String? = null,
    @SerializedName("bind_mobile_desc") val bindMobileDesc: String? = null,
    @SerializedName("privacy_url") val privacyUrl: String? = null,
    @SerializedName("notice_bind_phone") val noticeBindPhone: Int = 0,
    @SerializedName("upload_img_ticket") val uploadImgTicket: String? = null
)
