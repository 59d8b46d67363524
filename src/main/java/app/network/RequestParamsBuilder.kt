/*
 * Builds the encrypted, signed parameter map that every API call sends. buildBaseParams supplies a
 * device identifier as oauth_id, generating it on first use and saving it to shared preferences.
 * Callers add mod, code and their own fields to that JSONObject. buildRequestParams then appends
 * version, app type, language and bundleId, encrypts the JSON string with CryptoHelper, and signs
 * the ciphertext together with a seconds timestamp.
 */
package app.network

import android.content.Context
import android.provider.Settings
import com.lorrolia.app.crypto.CryptoHelper
import com.lorrolia.app.crypto.SignHelper
import dagger.hilt.android.qualifiers.ApplicationContext
import org.json.JSONObject
import java.security.MessageDigest
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * 请求参数构建器：构建业务参数JSON，加密并签名后生成请求参数。
 */
@Singleton
class RequestParamsBuilder @Inject constructor(
    @ApplicationContext val context: Context
) {
    /**
     * 构建基础参数
     * 包含 oauth_id 和 oauth_type
     */
    fun buildBaseParams(): JSONObject {
        val params = JSONObject()
        
        // 获取 UUID
        val sp = context.getSharedPreferences("ant_vpn_sp", Context.MODE_PRIVATE)
        // A stored value, whether generated earlier or written by ApiRepository.saveUuid, is
        // reused as is. Only a missing or empty value triggers generation.
        var uuid = sp.getString("sp_uuid", "") ?: ""
        
        if (uuid.isEmpty()) {
            val androidId = try {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) { null }
            
            // A null ANDROID_ID, an empty one, or one equal to the fixed value below is replaced
            // by a random dashless UUID before hashing.
            val deviceId = if (androidId.isNullOrEmpty() || androidId == "9774d56d682e549c") {
                java.util.UUID.randomUUID().toString().replace("-", "")
            } else {
                androidId
            }
            
            // 计算 MD5 并转成 32 位十六进制字符串
            uuid = try {
                val md = MessageDigest.getInstance("MD5")
                // Mixing in the current time gives a different id each time generation runs, even
                // on the same device. Saving the id below is what keeps it stable across restarts.
                val input = context.packageName + deviceId + System.currentTimeMillis()
                val digest = md.digest(input.toByteArray(Charsets.UTF_8))
                // 16 MD5 bytes at two hex digits each give 32 characters, the same length as the
                // dashless UUID fallback.
                digest.joinToString("", transform = HexByteFormatter.HEX_FORMATTER)
            } catch (e: Exception) {
                UUID.randomUUID().toString().replace("-", "")
            }
            
            // 保存uuid，保证重启后设备唯一性
            sp.edit().putString("sp_uuid", uuid).apply()
            Timber.d("Generated new device UUID: $uuid")
        }

        params.put("oauth_id", uuid)
        params.put("oauth_type", "android")

        return params
    }

    /**
     * 构建工单请求参数
     */
    fun submitTicket(
        title: String,
        type: String?,
        submitTime: String,
        deviceBrand: String?,
        systemModel: String?,
        systemVersion: String
    ): Map<String, String> {
        val params = buildBaseParams()
        params.put("mod", "msg")
        params.put("code", "ticket")
        params.put("title", title)
        // type may be null, and JSONObject.put with a null value removes the key, so a null type,
        // brand or model is left out of the JSON.
        params.put("type", type)

        val ext = JSONObject().apply {
            put("deviceBrand", deviceBrand)
            put("systemModel", systemModel)
            put("systemVersion", systemVersion)
        }
        // ext is nested as a JSON object, not as a string, and is encrypted together with the rest
        // of the payload.
        params.put("ext", ext)
        params.put("success_token", submitTime)
        params.put("id", "")

        return buildRequestParams(params)
    }

    /**
     * Mutates the JSONObject it is given, so an object reused across calls keeps the fields added
     * here.
     */
    fun buildRequestParams(params: JSONObject): Map<String, String> {
        // 附加必要信息
        params.put("version", 280)
        params.put("app_type", "ss_proxy")
        
        // 语言设置，auto 时使用 zh
        val sp = context.getSharedPreferences("ant_vpn_sp", Context.MODE_PRIVATE)
        val language = sp.getString("app_language", "auto") ?: "auto"
        // A stored "auto", or a missing setting, is sent as zh; any other value is sent unchanged.
        params.put("language", if (language == "auto") "zh" else language)
        
        params.put("bundleId", context.packageName)

        // Serialized only after every field has been added, so all of them are encrypted. If
        // encryption returns null, an IllegalStateException is thrown to the endpoint method's
        // caller, because this runs before execute's try block.
        val dataStr = params.toString()
        Timber.d("Request params (pre-encrypt): $dataStr")

        // 加密业务参数
        val encryptedData = CryptoHelper.encrypt(dataStr)
            ?: throw IllegalStateException("Encryption failed")
        // The signature covers the ciphertext and a timestamp in whole seconds; for example,
        // 12345678 ms becomes "12345".
        Timber.d("Request params (encrypted): $encryptedData")

        // 签名时间戳（秒）
        val timestamp = (System.currentTimeMillis() / 1000).toString()

        // 签名
        val sign = SignHelper.sign(encryptedData, timestamp)

        // 请求参数
        return mapOf(
            "appId" to "android",
            "appVersion" to "2.8.0",
            "timestamp" to timestamp,
            "data" to encryptedData,
            "sign" to sign
        )
    }
}
