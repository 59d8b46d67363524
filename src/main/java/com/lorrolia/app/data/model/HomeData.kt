/*
 * Gson model of the home payload, holding server nodes, the APK version, user info, ad settings
 * and feature flags. @SerializedName maps keys such as apk_version onto camelCase fields, and a
 * missing key leaves null, 0 or false.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

data class HomeData(
    val servers: List<ServerNode>? = null,
    @SerializedName("apk_version") val apkVersion: ApkVersion? = null,
    val transfer: TransferInfo? = null,
    val home: UserInfo? = null,
    @SerializedName("home_url") val homeUrl: String? = null,
    val line: List<LineInfo>? = null,
    val lantern: List<Lantern>? = null,
    @SerializedName("cfLine") val cfLine: ServerNode? = null,
    @SerializedName("upgrade_fail") val upgradeFail: FailHint? = null,
    @SerializedName("msg_need_captcha") val msgNeedCaptcha: Int = 0,
    @SerializedName("getApp") val getApp: Boolean = false,
    @SerializedName("alert_ad") val alertAd: AlertAd? = null,
    @SerializedName("alert_ad_2") val alertAd2: AlertAd? = null,
    @SerializedName("startAds") val startAds: IndexAd? = null,
    @SerializedName("pop_ads_when_connect") val popAdsWhenConnect: Boolean = false,
    @SerializedName("open_vip") val openVip: Boolean = false
)
