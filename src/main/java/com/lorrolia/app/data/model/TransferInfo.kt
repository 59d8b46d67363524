package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

// ==================== 用户信息 ====================
data class TransferInfo(
    val id: String? = null,
    @SerializedName("transfer_enable")
    val transferEnable: Long = 0,       // 总共可用流量
    @SerializedName("expired_at")
    val expiredAt: String? = null,       // 过期日期
    val u: Long = 0,                     // 已用上行
    val d: Long = 0,                     // 已用下行
    @SerializedName("role_id")
    val roleId: String? = null,          // 用户角色
    val method: String? = null,          // 加密方式
    val type: String? = null,            // 套餐类型
    @SerializedName("transfer_original")
    val transferOriginal: String? = null, // 原始流量文字描述
    @SerializedName("is_unlimited_traffic")
    val isUnlimitedTraffic: Boolean = false,
    @SerializedName("transfer_description")
    val transferDescription: String? = null // 流量描述
)
