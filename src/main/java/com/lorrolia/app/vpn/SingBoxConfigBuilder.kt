/*
 * Builds the JSON configuration text for the sing-box engine from one server node, the app package
 * lists, an optional default interface and a global-proxy flag. buildConfig is the only public
 * entry; it assembles log, dns, inbounds, outbounds, route and experimental sections from private
 * helpers and returns them pretty-printed. The helpers share only string tags: "proxy", "direct"
 * and "dns-out" are defined in buildOutbounds and named again by the DNS servers and route rules,
 * so renaming a tag in one place breaks the references in the others. With globalProxy false, both
 * DNS and routing send ".cn" and ".com.cn" domains to the local side.
 */
package com.lorrolia.app.vpn

import com.lorrolia.app.data.model.ServerNode
import org.json.JSONArray
import org.json.JSONObject

object SingBoxConfigBuilder {

    private const val SELF_PACKAGE = "live.qelky.chilvi"

    /**
     * The remote server resolves through the "proxy" outbound and the local server through
     * "direct".
     */
    private fun buildDns(globalProxy: Boolean): JSONObject {
        val dns = JSONObject()

        val servers = JSONArray()

        val remote = JSONObject()
        remote.put("tag", "remote")
        remote.put("address", "tcp://8.8.8.8")
        remote.put("detour", "proxy")
        servers.put(remote)

        val local = JSONObject()
        local.put("tag", "local")
        local.put("address", "223.5.5.5")
        local.put("detour", "direct")
        servers.put(local)

        dns.put("servers", servers)

        val dnsRules = JSONArray()

        // The rule matching outbound "any" sends those lookups to the local server.
        val defaultRule = JSONObject()
        defaultRule.put("outbound", "any")
        defaultRule.put("server", "local")
        dnsRules.put(defaultRule)

        // This rule is added only in split mode, so in global mode these domains follow the
        // remaining DNS settings like every other name.
        if (!globalProxy) {
            val cnRule = JSONObject()
            val cnDomains = JSONArray()
            cnDomains.put(".cn")
            cnDomains.put(".com.cn")
            cnRule.put("domain_suffix", cnDomains)
            cnRule.put("server", "local")
            dnsRules.put(cnRule)
        }

        dns.put("rules", dnsRules)

        // Resolution is limited to IPv4 answers.
        dns.put("strategy", "ipv4_only")
        return dns
    }

    private fun buildExperimental(): JSONObject {
        val experimental = JSONObject()
        val clashApi = JSONObject()
        // Exposes the Clash-compatible API on loopback only, port 19090.
        clashApi.put("external_controller", "127.0.0.1:19090")
        experimental.put("clash_api", clashApi)
        return experimental
    }

    private fun buildInbounds(includePackages: List<String>, excludePackages: List<String>): JSONArray {
        val inbounds = JSONArray()

        val tun = JSONObject()
        tun.put("type", "tun")
        tun.put("tag", "tun-in")

        val address = JSONArray()
        // The tunnel gets a /30 address, which holds four addresses in all.
        address.put("172.19.0.1/30")
        tun.put("address", address)

        tun.put("auto_route", true)
        tun.put("strict_route", true)
        tun.put("stack", "mixed")
        tun.put("sniff", true)
        tun.put("sniff_override_destination", false)

        // Each package key is written only when its list is non-empty; through buildConfig the
        // exclude list always has at least one entry, so exclude_package is always present.
        if (includePackages.isNotEmpty()) {
            tun.put("include_package", JSONArray(includePackages))
        }
        if (excludePackages.isNotEmpty()) {
            tun.put("exclude_package", JSONArray(excludePackages))
        }

        inbounds.put(tun)
        return inbounds
    }

    private fun buildLog(): JSONObject {
        val log = JSONObject()
        log.put("level", "info")
        log.put("timestamp", true)
        return log
    }

    private fun buildOutbounds(server: ServerNode): JSONArray {
        val outbounds = JSONArray()

        // ws/wss/tls nodes go through a local SOCKS proxy on port 10808
        val usesLocalProxy = server.protocol?.lowercase() in listOf("ws", "wss", "tls")

        if (usesLocalProxy) {
            val proxy = JSONObject()
            proxy.put("type", "socks")
            proxy.put("tag", "proxy")
            proxy.put("server", "127.0.0.1")
            proxy.put("server_port", 10808)
            outbounds.put(proxy)
        } else {
            val proxy = JSONObject()
            proxy.put("type", "shadowsocks")
            proxy.put("tag", "proxy")
            // A missing ip becomes an empty string, a missing or non-numeric port such as "abc"
            // becomes 443, a missing method defaults to chacha20-ietf-poly1305, and a missing
            // password becomes empty.
            proxy.put("server", server.ip ?: "")
            proxy.put("server_port", server.port?.toIntOrNull() ?: 443)
            proxy.put("method", server.method ?: "chacha20-ietf-poly1305")
            proxy.put("password", server.password ?: "")
            outbounds.put(proxy)
        }

        val direct = JSONObject()
        direct.put("type", "direct")
        direct.put("tag", "direct")
        outbounds.put(direct)

        // The "block" tag is defined here even though no rule in buildRoute names it.
        val block = JSONObject()
        block.put("type", "block")
        block.put("tag", "block")
        outbounds.put(block)

        val dnsOut = JSONObject()
        dnsOut.put("type", "dns")
        dnsOut.put("tag", "dns-out")
        outbounds.put(dnsOut)

        return outbounds
    }

    private fun buildRoute(defaultInterface: String? = null, globalProxy: Boolean = true): JSONObject {
        val route = JSONObject()

        val rules = JSONArray()

        // Rules are checked in order: DNS traffic first, then private addresses, then China
        // domains in split mode; anything unmatched goes to "final", which is "proxy".
        val dnsProtocol = JSONObject()
        dnsProtocol.put("protocol", "dns")
        dnsProtocol.put("outbound", "dns-out")
        rules.put(dnsProtocol)

        val privateIp = JSONObject()
        privateIp.put("ip_is_private", true)
        privateIp.put("outbound", "direct")
        rules.put(privateIp)

        if (!globalProxy) {
            val cnDirect = JSONObject()
            val cnDomains = JSONArray()
            cnDomains.put(".cn")
            cnDomains.put(".com.cn")
            cnDirect.put("domain_suffix", cnDomains)
            cnDirect.put("outbound", "direct")
            rules.put(cnDirect)
        }

        route.put("rules", rules)
        route.put("final", "proxy")
        route.put("auto_detect_interface", true)

        // An empty or null interface leaves default_interface out, relying on
        // auto_detect_interface.
        if (!defaultInterface.isNullOrEmpty()) {
            route.put("default_interface", defaultInterface)
        }

        return route
    }

    fun buildConfig(
        server: ServerNode,
        includePackages: List<String> = emptyList(),
        excludePackages: List<String> = emptyList(),
        defaultInterface: String? = null,
        globalProxy: Boolean = true
    ): String {
        val config = JSONObject()

        config.put("log", buildLog())
        config.put("dns", buildDns(globalProxy))
        // Keep the app's own traffic out of the tunnel
        val mergedExclude = excludePackages.toMutableList()
        if (!mergedExclude.contains(SELF_PACKAGE)) {
            mergedExclude.add(SELF_PACKAGE)
        }
        config.put("inbounds", buildInbounds(includePackages, mergedExclude))
        config.put("outbounds", buildOutbounds(server))
        config.put("route", buildRoute(defaultInterface, globalProxy))
        config.put("experimental", buildExperimental())

        // An indent of 2 gives human-readable output.
        return config.toString(2)
    }
}
