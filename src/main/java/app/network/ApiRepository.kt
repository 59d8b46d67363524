/*
 * Sends encrypted, signed requests through ApiService and turns each raw response into an
 * ApiResult that holds decrypted JSON text. Each endpoint method starts from the base JSON that
 * RequestParamsBuilder provides. It adds mod, code and its own fields, then has buildRequestParams
 * encrypt and sign the result into the five-field map that execute posts. On an exception or an
 * empty body, execute moves through DomainManager's domain list and resets the manager when it
 * gives up. parseResponse decrypts the data field of a successful response. DomainManager's
 * current index is shared mutable state that this class both reads and advances.
 */
package app.network

import com.lorrolia.app.crypto.CryptoHelper
import com.lorrolia.app.network.model.ApiResult
import com.lorrolia.app.network.model.RawApiResponse
import com.google.gson.Gson
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import timber.log.Timber

/**
 * API仓库。
 *
 * 流程：
 * 1. 构建JSON业务参数（含oauth_id, oauth_type等）
 * 2. 加密JSON -> data字段
 * 3. 构建timestamp + sign
 * 4. 请求 ${baseUrl}api.php
 * 5. 解析响应：成功 -> 解密data字段 -> 返回JSON字符串
 * 6. 失败时按域名列表轮询重试
 */
@Singleton
class ApiRepository @Inject constructor(
    private val apiService: ApiService,
    val requestBuilder: RequestParamsBuilder,
    private val domainManager: DomainManager,
    private val gson: Gson
) {
    /**
     * 执行API请求，支持域名轮询重试。
     *
     * @param params 请求参数（appId, appVersion, timestamp, data, sign）
     * @return 成功返回解密后的业务数据JSON字符串，失败返回错误
     */
    suspend fun execute(params: Map<String, String>): ApiResult<String> {
        // Holds the most recent failure so the final network error can carry its message. It stays
        // null if the loop body never runs, for example when the attempt budget is zero.
        var lastException: Exception? = null
        // The attempt budget counts the domains left from the current position. With four domains
        // and index 0 it allows 4 attempts. With index -1, meaning a saved non-primary URL, it
        // allows 5: the saved URL plus all four domains. With index 3 it allows only 1.
        val maxRetries = domainManager.domains.size - domainManager.currentIndex

        for (attempt in 0 until maxRetries) {
            // Captured before the call so the catch block can tell whether currentIndex was
            // already advanced by something else while the request was in flight.
            val index = domainManager.currentIndex
            try {
                val url = domainManager.buildApiUrl()
                Timber.d("API request to: $url (attempt ${attempt + 1})")

                // Missing map entries fall back to the same appId and appVersion that
                // buildRequestParams writes, and to empty strings for timestamp, data and sign.
                val response = apiService.postSigned(
                    url = url,
                    appId = params["appId"] ?: "android",
                    appVersion = params["appVersion"] ?: "2.8.0",
                    timestamp = params["timestamp"] ?: "",
                    data = params["data"] ?: "",
                    sign = params["sign"] ?: ""
                )

                // Retrofit's body() is null for non-2xx responses, and the converter from
                // ResultCallAdapterFactory also yields null for a zero-length body. Both cases
                // reach the else branch.
                val baseResponse = response.body()
                if (baseResponse != null) {
                    // Any parsed body ends the loop, even one that carries an API error code. Only
                    // exceptions and empty bodies move on to another domain.
                    return parseResponse(baseResponse)
                } else {
                    Timber.w("Empty response body from $url (HTTP ${response.raw().code})")
                    // 空响应体，切换到下一个域名重试
                    if (domainManager.currentIndex + 1 < domainManager.domains.size) {
                        domainManager.switchToNextDomain()
                        continue
                    }
                    domainManager.reset()
                    return ApiResult.error(-1, "Empty response")
                }
            } catch (e: Exception) {
                // Coroutine cancellation is rethrown so it is never turned into a domain switch or
                // a network error result.
                if (e is CancellationException) throw e
                lastException = e
                // The logged URL is read after the failure, so it may already name the next domain
                // if currentIndex moved during the request.
                Timber.e(e, "Request failed on domain: ${domainManager.currentBaseUrl}")

                // 请求异常时切换到下一个域名，全部尝试过则结束
                if (index + 1 >= domainManager.domains.size) break
                // DomainRetryInterceptor has already moved on after an I/O failure
                if (domainManager.currentIndex == index) domainManager.switchToNextDomain()
            }
        }

        // Reached when the attempt budget runs out or the last domain throws. reset puts
        // DomainManager back at its start URL so the next call rotates from the beginning again.
        domainManager.reset()
        return ApiResult.networkError(lastException?.message)
    }

    /**
     * 文件上传请求。
     */
    suspend fun executeWithFile(params: Map<String, String>, file: File): ApiResult<String> {
        // Makes a single attempt on the current domain with no rotation and no reset. The five
        // signed fields travel as text/plain multipart parts, and the reply goes through the same
        // parseResponse as execute.
        return try {
            val url = domainManager.buildApiUrl()
            val mediaType = "text/plain".toMediaTypeOrNull()

            val imgPart = MultipartBody.Part.createFormData(
                "img_url",
                file.name,
                file.asRequestBody("image/*".toMediaTypeOrNull())
            )

            val response = apiService.uploadFile(
                url = url,
                appId = (params["appId"] ?: "android").toRequestBody(mediaType),
                appVersion = (params["appVersion"] ?: "2.8.0").toRequestBody(mediaType),
                timestamp = (params["timestamp"] ?: "").toRequestBody(mediaType),
                data = (params["data"] ?: "").toRequestBody(mediaType),
                sign = (params["sign"] ?: "").toRequestBody(mediaType),
                file = imgPart
            )

            val baseResponse = response.body()
            if (baseResponse != null) {
                parseResponse(baseResponse)
            } else {
                Timber.w("Empty response body from file upload")
                ApiResult.error(-1, "Empty response")
            }
        } catch (e: Exception) {
            // Cancellation is rethrown for the same reason as in execute; every other exception
            // becomes a networkError carrying its message.
            if (e is CancellationException) throw e
            Timber.e(e, "File upload request failed")
            ApiResult.networkError(e.message)
        }
    }

    // ==================== API方法 ====================

    fun buildModuleParams(mod: String, code: String): Map<String, String> =
        requestBuilder.buildRequestParams(requestBuilder.buildBaseParams().put("mod", mod).put("code", code))

    /**
     * Like the other endpoint methods, this adds mod, code and its fields to the base JSON
     * (oauth_id, oauth_type), then signs and executes. Because type is an Int, it is stored as a
     * JSON number.
     */
    suspend fun requestSmsCode(countryCode: String, phone: String, type: Int): ApiResult<String> {
        val params = requestBuilder.buildBaseParams()
        params.put("mod", "msg")
        params.put("code", "getCode")
        params.put("mobile", phone)
        params.put("country_code", countryCode)
        params.put("type", type)
        val requestMap = requestBuilder.buildRequestParams(params)
        return execute(requestMap)
    }

    /**
     * Uses the same msg module as requestSmsCode; systemInfo is sent under the key msg_systemVer.
     */
    suspend fun validateSmsCode(
        countryCode: String, phone: String, type: Int,
        vCode: String, systemInfo: String
    ): ApiResult<String> {
        val params = requestBuilder.buildBaseParams()
        params.put("mod", "msg")
        params.put("code", "validateCode")
        params.put("country_code", countryCode)
        params.put("mobile", phone)
        params.put("v_code", vCode)
        params.put("msg_systemVer", systemInfo)
        params.put("type", type)
        val requestMap = requestBuilder.buildRequestParams(params)
        return execute(requestMap)
    }

    /**
     * Needs only the base identity fields plus mod and code.
     */
    suspend fun fetchHomePage(): ApiResult<String> {
        val params = requestBuilder.buildBaseParams()
        params.put("mod", "index")
        params.put("code", "homePage")
        val requestMap = requestBuilder.buildRequestParams(params)
        return execute(requestMap)
    }

    suspend fun exchangeViaCode(code: String): ApiResult<String> {
        val params = requestBuilder.buildBaseParams()
        params.put("mod", "user")
        params.put("code", "exchange_vip")
        params.put("vip_code", code)
        val requestMap = requestBuilder.buildRequestParams(params)
        return execute(requestMap)
    }

    suspend fun exchangeAffiliate(aff: String): ApiResult<String> {
        val params = requestBuilder.buildBaseParams()
        params.put("mod", "user")
        params.put("code", "exchangeAFF")
        params.put("aff", aff)
        val requestMap = requestBuilder.buildRequestParams(params)
        return execute(requestMap)
    }

    /**
     * page is added as an Int, so it appears as a JSON number in the encrypted payload.
     */
    suspend fun fetchInviteList(page: Int): ApiResult<String> {
        val params = requestBuilder.buildBaseParams()
        params.put("mod", "user")
        params.put("code", "invite_list")
        params.put("page", page)
        val requestMap = requestBuilder.buildRequestParams(params)
        return execute(requestMap)
    }

    suspend fun fetchTicketLog(page: Int): ApiResult<String> {
        val params = requestBuilder.buildBaseParams()
        params.put("mod", "msg")
        params.put("code", "ticket_log")
        params.put("page", page)
        val requestMap = requestBuilder.buildRequestParams(params)
        return execute(requestMap)
    }

    /**
     * id and type are both sent as JSON strings here, unlike the numeric type in the SMS methods.
     */
    suspend fun updateTicket(id: String, type: String): ApiResult<String> {
        val params = requestBuilder.buildBaseParams()
        params.put("mod", "msg")
        params.put("code", "ticket_up")
        params.put("id", id)
        params.put("type", type)
        val requestMap = requestBuilder.buildRequestParams(params)
        return execute(requestMap)
    }

    /**
     * Unlike the other endpoint methods, no code field is set; the request is identified by mod
     * together with order_type and amount.
     */
    suspend fun createPayOrder(amount: String, payType: String): ApiResult<String> {
        val params = requestBuilder.buildBaseParams()
        params.put("mod", "pay")
        params.put("order_type", payType)
        params.put("amount", amount)
        val requestMap = requestBuilder.buildRequestParams(params)
        return execute(requestMap)
    }

    suspend fun sendAdsLog(id: String, type: String): ApiResult<String> {
        val params = requestBuilder.buildBaseParams()
        params.put("mod", "ads")
        params.put("code", "ads_log")
        params.put("id", id)
        params.put("type", type)
        val requestMap = requestBuilder.buildRequestParams(params)
        return execute(requestMap)
    }

    // ==================== 内部方法 ====================

    private fun parseResponse(response: RawApiResponse): ApiResult<String> {
        // Success with null or empty data still counts as success, and callers receive an empty
        // result string rather than an error.
        if (response.isSuccess) {
            val data = response.data
            if (data.isNullOrEmpty()) {
                Timber.w("Response data is empty")
                return ApiResult.success("")
            }

            // 解密data字段
            val decrypted = CryptoHelper.decrypt(data)
            // A null from CryptoHelper.decrypt becomes an error that keeps the server's errcode
            // but replaces the message with a fixed one.
            return if (decrypted != null) {
                Timber.d("Decrypted response: $decrypted")
                ApiResult.success(decrypted)
            } else {
                Timber.e("Failed to decrypt response data")
                ApiResult.error(response.errcode, "Decryption failed")
            }
        } else {
            // Non-success responses are not decrypted; only errcode is passed on.
            Timber.w("API error code: ${response.errcode}")
            return ApiResult.error(response.errcode)
        }
    }

    /**
     * 使用Gson将JSON字符串解析为指定类型
     */
    fun <T> fromJson(classOfT: Class<T>?, json: String): T? {
        // Any Gson exception is logged and turned into null, so callers cannot tell a parse
        // failure from a JSON value that deserializes to null.
        return try {
            gson.fromJson(json, classOfT)
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse JSON: $json")
            null
        }
    }

    /**
     * Writes the same preferences key that buildBaseParams reads, so a stored value becomes the
     * oauth_id of later requests. Passing null removes the entry, which makes the next
     * buildBaseParams call generate a new id.
     */
    fun saveUuid(uuid: String?) {
        val sp = requestBuilder.context.getSharedPreferences("ant_vpn_sp", android.content.Context.MODE_PRIVATE)
        sp.edit().putString("sp_uuid", uuid).apply()
    }
}
