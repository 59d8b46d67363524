/*
 * STAND-IN for the app's backend (POST {base}/api.php), which cannot be had.
 * An in-process HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) speaking the app's protocol:
 * form fields appId/appVersion/timestamp/data/sign (multipart with the `img_url` file for msg/ticket),
 * `data` decrypted and `sign` checked with the app's own CryptoHelper/SignHelper, answers in the
 * RawApiResponse envelope with encrypted data. Real state lives in memory (public, tests may read and
 * change it). Users are unpaid (expired_at in the past); a pay order never marks anyone paid.
 * Every URL it answers points at itself (127.0.0.1) or is empty.
 */
package stubs.api

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorrolia.app.crypto.CryptoHelper
import com.lorrolia.app.crypto.SignHelper
import com.lorrolia.app.data.model.*
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * Each POST to /api.php is split into fields (URL-encoded form, or multipart with files kept
 * apart); answer() then checks the sign before decrypting, records the request, creates a User for
 * any unseen oauth_id and refreshes its Session, then dispatches on "mod/code", and any exception
 * it throws becomes an ERR_INPUT envelope. User, ticket, order and session ids share one counter,
 * so the first one issued is 1001. The port is bound at construction, so baseUrl is valid before
 * start(); nothing is served until start(), and close() stops without delay.
 */
class ApiStandIn : AutoCloseable {
    companion object {
        const val ERR_INPUT = 1          // wrong SMS/gift/invite code, unknown ticket
        const val ERR_PASSWORD = 2       // user/login with a known mobile and another password
        const val ERR_SIGN = 401
        const val ERR_DATA = 402         // data not decryptable / not JSON
        const val ERR_UNKNOWN = 404      // unknown mod/code
        const val PAGE_SIZE = 10
        const val SIGN_TRANSFER = 100L shl 20  // signTransfer "100MB", granted on the first sign-in of a day
    }

    class User(
        val uid: String, val oauthId: String, var username: String, var mobile: String = "",
        var password: String = "", val aff: String, var invitedBy: String = "",
        var expiredAt: Long = now() - 86400, var signedDay: Long = -1,
        var transferEnable: Long = 10L shl 30, var u: Long = 0, var d: Long = 0,
        val redeemed: MutableList<String> = CopyOnWriteArrayList(), val createdAt: Long = now()
    ) {
        /** Binding a phone names the account by it. */
        fun bind(phone: String) { mobile = phone; username = phone }
    }
    class Ticket(
        val id: String, val uid: String, val title: String, val type: String, val content: String,
        val ext: JsonElement?, val imageName: String?, val imageBytes: ByteArray?, val createdAt: Long,
        var status: String = "0"
    )
    class Order(val id: String, val uid: String, val orderType: String, val amount: String)
    class Session(val id: String, val uid: String, val oauthId: String, var systemVer: String, var apkVer: String,
                  var ip: String, val createdAt: Long, var visitedAt: Long)
    data class Request(val mod: String, val code: String, val json: JsonObject)
    data class Click(val uid: String, val id: String, val type: String)

    // ---- state ----
    val users = ConcurrentHashMap<String, User>()          // by oauth_id
    val smsCodes = ConcurrentHashMap<String, String>()     // mobile -> code issued
    val giftCodes: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val tickets = CopyOnWriteArrayList<Ticket>()
    val signIns = CopyOnWriteArrayList<String>()           // uids
    val clicks = CopyOnWriteArrayList<Click>()
    val orders = CopyOnWriteArrayList<Order>()
    val sessions = CopyOnWriteArrayList<Session>()
    val requests = CopyOnWriteArrayList<Request>()

    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val port: Int get() = server.address.port
    val baseUrl: String get() = "http://127.0.0.1:$port/"
    fun page(name: String) = "${baseUrl}page/$name"

    // ---- configuration (mutable) ----
    var servers = listOf(
        ServerNode(ip = "127.0.0.1", port = "8388", method = "aes-256-gcm", password = "local", country = "Local",
            description = "Local free", status = 1, payType = "free", countryCode = "us"),
        ServerNode(ip = "127.0.0.1", port = "8389", method = "aes-256-gcm", password = "local", country = "Local",
            description = "Local paid", status = 1, payType = "charge", countryCode = "us"))
    var apkVersion = ApkVersion(version = "280", isUpdate = 0, mstatus = "0", mustUpdate = "0", downloadUrl = "")
    var lines = listOf(LineInfo(id = "1", area = "local", url = ""))
    var lanterns = listOf(Lantern(id = "1", content = "Welcome", url = ""))
    var alertAd = AlertAd(show = false)
    var getApp = false
    var popAdsWhenConnect = false
    var products = listOf(
        ProductItem(id = "1", name = "Month", amount = "30", price = "9.99", type = "1", validDate = "30", imgUrl = ""),
        ProductItem(id = "2", name = "Year", amount = "365", price = "59.99", type = "2", validDate = "365", imgUrl = ""))
    var adApps = listOf(AdApp(id = "1", name = "Local ad", httpUrl = "", logoUrl = "", type = "app"))
    var ownApps = listOf(AppDetail(id = "11", name = "Local app", description = "On this machine", httpUrl = "",
        logoUrl = "", status = 1, type = "app", androidPackage = listOf("com.example.local")))

    var publicApps = emptyList<AppDetail>()
    var groupUrl = page("group")
    var upgradeFail: FailHint? = null
    /** Served at GET /download/app.apk (the update's download_url). */
    var apk = ByteArray(64 * 1024) { it.toByte() }
    private val gson = Gson()
    private val ids = AtomicInteger(1000)
    private val random = Random()

    init {
        server.createContext("/") { ex -> try { handle(ex) } finally { ex.close() } }
    }

    fun start(): ApiStandIn = apply { server.start() }
    override fun close() = server.stop(0)

    fun userFor(oauthId: String): User = users.getOrPut(oauthId) { newUser(oauthId) }
    fun userByMobile(mobile: String): User? = users.values.firstOrNull { it.mobile == mobile && mobile.isNotEmpty() }

    private fun newUser(oauthId: String): User {
        val uid = ids.incrementAndGet().toString()
        return User(uid, oauthId, "", aff = "AFF$uid")  // a device account has no name until a phone is bound
    }

    private fun newOauthId() = (1..32).map { "0123456789abcdef"[random.nextInt(16)] }.joinToString("")

    // ---- HTTP ----
    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (ex.requestMethod == "GET" && (path.startsWith("/page/") || path.startsWith("/pay/"))) {
            val text = if (path.startsWith("/pay/")) "Order ${path.substringAfter("/pay/")}: payment is not available here."
                       else path.substringAfter("/page/")
            return send(ex, 200, "<html><body><p>$text</p></body></html>", "text/html")
        }
        if (ex.requestMethod == "GET" && path == "/download/app.apk") {
            ex.sendResponseHeaders(200, apk.size.toLong()); ex.responseBody.write(apk); return
        }
        if (ex.requestMethod != "POST" || path != "/api.php") return send(ex, 404, "", "text/plain")
        val body = ex.requestBody.readBytes()
        val contentType = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val files = HashMap<String, Pair<String, ByteArray>>()
        val fields = if (contentType.startsWith("multipart/")) multipart(body, contentType.substringAfter("boundary="), files)
                     else form(String(body, Charsets.UTF_8))
        val envelope = try { answer(fields, files, ex.remoteAddress.address.hostAddress ?: "") } catch (e: Exception) {
            envelope(ERR_INPUT, null)
        }
        send(ex, 200, envelope, "application/json")
    }

    private fun send(ex: HttpExchange, status: Int, text: String, type: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun form(body: String): Map<String, String> = body.split('&').filter { it.contains('=') }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun multipart(body: ByteArray, boundary: String, files: MutableMap<String, Pair<String, ByteArray>>): Map<String, String> {
        val fields = HashMap<String, String>()
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary").drop(1)) {
            if (part.startsWith("--")) break
            val head = part.substringBefore("\r\n\r\n")
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName != null) files[name] = fileName to content.toByteArray(Charsets.ISO_8859_1)
            else fields[name] = String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
        }
        return fields
    }

    private fun envelope(errcode: Int, payload: Any?): String {
        val ts = now().toString()
        val data = payload?.let { CryptoHelper.encrypt(if (it is String) it else gson.toJson(it)) } ?: ""
        return gson.toJson(mapOf("errcode" to errcode, "timestamp" to ts.toLong(), "data" to data,
            "sign" to if (data.isEmpty()) "" else SignHelper.sign(data, ts)))
    }

    // ---- protocol ----
    private fun answer(f: Map<String, String>, files: Map<String, Pair<String, ByteArray>>, ip: String): String {
        val data = f["data"] ?: ""
        if (SignHelper.sign(data, f["timestamp"] ?: "") != f["sign"]) return envelope(ERR_SIGN, null)
        val json = CryptoHelper.decrypt(data)?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
            ?: return envelope(ERR_DATA, null)
        val mod = json.s("mod")
        val code = json.s("code")
        requests.add(Request(mod, code, json))
        val oauthId = json.s("oauth_id")
        val user = userFor(oauthId)
        touchSession(user, oauthId, f["appVersion"] ?: "", json.s("msg_systemVer"), ip)
        val ok = CommonDataResult(CommonResult(msg = "ok", code = 1, status = 1, successToken = now().toString()))
        return when ("$mod/$code") {
            "msg/getCode" -> {
                smsCodes[json.s("mobile")] = (100000 + random.nextInt(900000)).toString()
                envelope(0, mapOf("status" to 1))
            }
            "msg/validateCode" -> {
                val mobile = json.s("mobile")
                if (mobile.isEmpty() || smsCodes[mobile] != json.s("v_code")) return envelope(ERR_INPUT, null)
                smsCodes.remove(mobile)
                val account = if (json.s("type") == "10") {
                    userByMobile(mobile) ?: newUser(newOauthId()).also { it.bind(mobile); users[it.oauthId] = it }
                } else user.also { it.bind(mobile) }
                if (account !== user) touchSession(account, oauthId, f["appVersion"] ?: "", json.s("msg_systemVer"), ip)
                envelope(0, userData(account))
            }
            "user/login" -> {
                val mobile = json.s("mobile"); val password = json.s("password")
                val account = if (json.s("type") == "10") {
                    val known = userByMobile(mobile)
                    if (known != null && known.password != password) return envelope(ERR_PASSWORD, null)
                    known ?: newUser(newOauthId()).also {
                        it.bind(mobile); it.password = password; users[it.oauthId] = it
                        it.invitedBy = users.values.firstOrNull { u -> u.aff == json.s("aff") && u !== it }?.uid ?: ""
                    }
                } else user.also { it.bind(mobile); it.password = password }
                if (account !== user) touchSession(account, oauthId, f["appVersion"] ?: "", "", ip)
                envelope(0, userData(account))
            }
            "user/session_list" -> envelope(0, sessionsOf(user))
            "user/session_del" -> {
                sessions.removeIf { it.uid == user.uid && it.id == json.s("id") }
                envelope(0, sessionsOf(user))
            }
            "index/homePage", "user/home" -> envelope(0, homePage(user))
            "user/transfer" -> envelope(0, TransferResponse(transfer(user), 1))
            "user/up_sign" -> {
                if (user.signedDay != today()) { user.signedDay = today(); user.transferEnable += SIGN_TRANSFER; signIns.add(user.uid) }
                envelope(0, mapOf("status" to 1))
            }
            "user/exchange_vip" -> {
                val vip = json.s("vip_code")
                if (!giftCodes.remove(vip)) return envelope(ERR_INPUT, null)
                user.redeemed.add(vip)
                envelope(0, ok)
            }
            "user/exchangeAFF" -> {
                val inviter = users.values.firstOrNull { it.aff == json.s("aff") && it !== user }
                    ?: return envelope(ERR_INPUT, null)
                user.invitedBy = inviter.uid
                envelope(0, ok)
            }
            "user/invite_list" -> {
                val invited = users.values.filter { it.invitedBy == user.uid }.sortedBy { it.uid.toInt() }
                envelope(0, InviteListResponse(paged(invited, json).map {
                    InviteRecord(it.uid, it.username, it.oauthId, "android", it.aff, it.createdAt.toString(), "0")
                }, invited.size))
            }
            "msg/ticket" -> {
                val file = files["img_url"]
                tickets.add(Ticket(ids.incrementAndGet().toString(), user.uid, json.s("title"), json.s("type"),
                    json.s("content"), json.get("ext"), file?.first, file?.second, now()))
                envelope(0, ok)
            }
            "msg/ticket_log" -> envelope(0, paged(tickets.filter { it.uid == user.uid }.reversed(), json).map {
                MsgItem(it.id, it.title, it.content, "", it.type, it.createdAt.toString(), if (it.status == "1") 1 else 0)
            })
            "msg/ticket_up" -> {
                val t = tickets.firstOrNull { it.id == json.s("id") && it.uid == user.uid } ?: return envelope(ERR_INPUT, null)
                t.status = json.s("type")
                envelope(0, MsgDetail(t.id, t.title, t.content, t.type, emptyList()))
            }
            "pay/" -> {
                val order = Order(ids.incrementAndGet().toString(), user.uid, json.s("order_type"), json.s("amount"))
                orders.add(order)
                envelope(0, PayResult(order.id, "Order created", "${baseUrl}pay/${order.id}"))
            }
            "/getPriceList" -> envelope(0, PriceListResponse(listOf(PriceListData(products, "Plans")), "", 1))
            "index/getAdApp" -> envelope(0, RecommendResponse(RecommendData(adApps, AppSection(ownApps, publicApps)), 1))
            "ads/ads_log" -> { clicks.add(Click(user.uid, json.s("id"), json.s("type"))); envelope(0, mapOf("status" to 1)) }
            "/" -> envelope(0, ServerListResponse(servers, "", "", 1))
            else -> envelope(ERR_UNKNOWN, null)
        }
    }

    private fun touchSession(user: User, oauthId: String, apkVer: String, systemVer: String, ip: String) {
        val s = sessions.firstOrNull { it.uid == user.uid && it.oauthId == oauthId }
        if (s == null) sessions.add(Session(ids.incrementAndGet().toString(), user.uid, oauthId, systemVer, apkVer, ip, now(), now()))
        else { s.visitedAt = now(); s.apkVer = apkVer; s.ip = ip; if (systemVer.isNotEmpty()) s.systemVer = systemVer }
    }

    private fun sessionsOf(user: User) = sessions.filter { it.uid == user.uid }.map {
        SessionInfo(it.id, it.systemVer, it.visitedAt.toString(), it.createdAt.toString(), it.apkVer, it.ip)
    }

    private fun <T> paged(list: List<T>, json: JsonObject): List<T> {
        val page = json.s("page").toIntOrNull()?.coerceAtLeast(1) ?: 1
        return list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
    }

    fun userData(u: User) = UserData(uid = u.uid, oauthType = "android", oauthId = u.oauthId, uuid = u.oauthId,
        username = u.username, roleId = "0", aff = u.aff, affCode = u.aff, invitedBy = u.invitedBy,
        invitedNum = users.values.count { it.invitedBy == u.uid }.toString(), isMobile = u.mobile,
        expiredAt = u.expiredAt, vipDay = ((u.expiredAt - now()).coerceAtLeast(0) / 86400).toString(),
        expireDesc = if (u.expiredAt > now()) "VIP" else "Free", groupUrl = groupUrl)

    private fun transfer(u: User) = TransferInfo(id = u.uid, transferEnable = u.transferEnable, expiredAt = u.expiredAt.toString(),
        u = u.u, d = u.d, roleId = "0", isUnlimitedTraffic = false)

    fun homePage(u: User) = HomePageData(HomeData(
        servers = servers, apkVersion = apkVersion, transfer = transfer(u),
        home = UserInfo(data = userData(u), status = 1, affUrl = page("aff"), affPage = page("aff"),
            invitedPage = page("invited"), siteUrl = page("site"), webUrl = page("web"), isSign = if (u.signedDay == today()) 1 else 0,
            questionUrl = page("question"), signTransfer = "100MB", privacyUrl = page("privacy"), ticketHint = ""),
        homeUrl = page("home"), line = lines, lantern = lanterns, getApp = getApp, alertAd = alertAd,
        popAdsWhenConnect = popAdsWhenConnect, upgradeFail = upgradeFail), 1)

    private fun JsonObject.s(name: String): String =
        get(name)?.takeUnless { it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() } ?: ""
}

private fun now() = System.currentTimeMillis() / 1000
private fun today() = now() / 86400
