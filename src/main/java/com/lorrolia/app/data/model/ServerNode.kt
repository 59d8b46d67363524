package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

// ==================== 节点 ====================
data class ServerNode(
    val ip: String? = null,
    val port: String? = null,
    val method: String? = null,
    @SerializedName("passwd")
    val password: String? = null,
    val country: String? = null,
    val city: String? = null,
    @SerializedName("descp")
    val description: String? = null,
    val status: Int = 0,
    @SerializedName("transfer_enable")
    val transferEnable: Long = 0,
    @SerializedName("expired_at")
    val expiredAt: Long = 0,
    // 流量统计
    val t: Long = 0,
    val u: Long = 0,
    val d: Long = 0,
    val delay: Int = 0,
    val connections: Int = 0,
    val protocol: String? = null,       // 节点协议类型
    @SerializedName("payType")
    val payType: String? = null,        // 付费类型
    @SerializedName("country_code")
    val countryCode: String? = null,  // 国家代码
    @SerializedName("lineType")
    val lineType: String? = null,       // 线路类型
    val cf: Int = 0
)
