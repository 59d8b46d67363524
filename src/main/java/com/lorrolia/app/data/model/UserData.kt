/*
 * Models a user account record that Gson decodes from JSON: @SerializedName maps snake_case keys
 * onto camelCase properties, and unannotated properties use their own names as keys. Because every
 * constructor parameter has a default, Kotlin generates a no-arg constructor, so keys missing from
 * the JSON leave null, 0 or 0L rather than failing the parse.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

/**
 * The numeric fields expiredAt, privilegeNum, leftNum and haveNum default to zero rather than
 * null, so an absent key cannot be told apart from a real zero.
 */
data class UserData(
    val uid              : String? = null,
    @SerializedName("oauth_type")       val oauthType    : String? = null,
    @SerializedName("oauth_id")         val oauthId      : String? = null,
    val uuid             : String? = null,
    val username         : String? = null,
    val password         : String? = null,
    @SerializedName("role_id")          val roleId       : String? = null,
    @SerializedName("role_type")        val roleType     : String? = null,
    val aff              : String? = null,
    @SerializedName("invited_by")       val invitedBy    : String? = null,
    @SerializedName("invited_num")      val invitedNum   : String? = null,
    @SerializedName("is_mobile")        val isMobile     : String? = null,
    @SerializedName("is_email")         val isEmail      : String? = null,
    @SerializedName("aff_code")         val affCode      : String? = null,
    @SerializedName("expired_at")       val expiredAt    : Long   = 0L,
    @SerializedName("sub_aff")          val subAff       : String? = null,
    @SerializedName("vip_day")          val vipDay       : String? = null,
    @SerializedName("expire_desc")      val expireDesc   : String? = null,
    @SerializedName("expire_description") val expireDescription : String? = null,
    @SerializedName("group_url")        val groupUrl     : String? = null,
    @SerializedName("privilege_num")    val privilegeNum : Int    = 0,
    @SerializedName("left_num")         val leftNum      : Int    = 0,
    @SerializedName("have_num")         val haveNum      : Int    = 0
)
