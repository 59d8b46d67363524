/*
 * Server list reply: ServerNode entries plus servers_tip and servers_order_by strings, mapped to
 * camelCase, and an integer status defaulting to 0.
 */
package com.lorrolia.app.data.model

import com.google.gson.annotations.SerializedName

data class ServerListResponse(
    val data: List<ServerNode>? = null,
    @SerializedName("servers_tip") val serversTip: String? = null,
    @SerializedName("servers_order_by") val serversOrderBy: String? = null,
    val status: Int = 0
)
