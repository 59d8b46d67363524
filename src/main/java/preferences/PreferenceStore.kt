/*
 * Persists session, profile, traffic, check-in and app-setting values in one Preferences DataStore
 * and reads them back. The companion's keys are the shared vocabulary: callers pass them to the
 * generic get and put, and saveHomePageData unpacks a HomePageData response into many single-key
 * writes. Reads take one snapshot of the store's data flow, while isSignFlow keeps emitting as the
 * is_sign value changes. The store instance comes from a Context extension that caches one
 * DataStore per application context.
 */
package preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.lorrolia.app.data.model.HomePageData
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

@Singleton
class PreferenceStore @Inject constructor(
    @ApplicationContext context: Context,
    private val gson: Gson
) {

    /**
     * Resolved through the extension at the bottom, so every PreferenceStore built from any
     * Context of the same app shares one DataStore.
     */
    private val preferences: DataStore<Preferences> = context.dataStore

    // is_sign 的数据流，未保存时为 0
    val isSignFlow: Flow<Int> = preferences.data.map { it[isSignKey] ?: 0 }

    /**
     * The string names are the stored identifiers, so renaming one leaves the value saved under
     * the old name unreadable through the new key.
     */
    companion object {
        // 用户认证相关
        val userIdKey = stringPreferencesKey("user_id")
        val successTokenKey = stringPreferencesKey("success_token")
        val userAffKey = stringPreferencesKey("user_aff")
        val affCodeKey = stringPreferencesKey("aff_code")
        val subAffKey = stringPreferencesKey("sub_aff")

        // 用户信息相关
        val roleIdKey = stringPreferencesKey("role_id")
        val usernameKey = stringPreferencesKey("username")
        val isMobileKey = stringPreferencesKey("is_mobile")
        val invitedByKey = stringPreferencesKey("invited_by")
        /**
         * Holds Unix seconds; isUserPaid compares it with currentTimeMillis divided by 1000, so a
         * stored 1000 against a current 999 seconds counts as paid.
         */
        val expiredAtKey = longPreferencesKey("expired_at")

        // 流量相关
        val transferEnableKey = longPreferencesKey("transfer_enable")
        val usedFlowKey = longPreferencesKey("used_flow")
        val isUnlimitedTrafficKey = booleanPreferencesKey("is_unlimited_traffic")

        // VIP/会员相关
        val vipDayKey = stringPreferencesKey("vip_day")
        val expireDescKey = stringPreferencesKey("expire_desc")

        // 页面数据
        val affPageKey = stringPreferencesKey("aff_page")
        val invitePageKey = stringPreferencesKey("invite_page")
        val questionUrlKey = stringPreferencesKey("question_url")
        val groupUrlKey = stringPreferencesKey("group_url")
        val websiteUrlKey = stringPreferencesKey("website_url")
        val privacyUrlKey = stringPreferencesKey("privacy_url")

        // 签到相关
        val isSignKey = intPreferencesKey("is_sign")
        val signTransferKey = stringPreferencesKey("sign_transfer")
        val signTransferDescKey = stringPreferencesKey("sign_transfer_desc")
        val signAfterDescKey = stringPreferencesKey("sign_after_desc")
        val affTransferDescKey = stringPreferencesKey("aff_transfer_desc")
        val ticketHintKey = stringPreferencesKey("ticket_hint")

        // 应用设置
        val languageKey = stringPreferencesKey("language")
        val isFirstLaunchKey = booleanPreferencesKey("is_first_launch")
        val uploadAffKey = booleanPreferencesKey("upload_aff")
        val msgNeedCaptchaKey = intPreferencesKey("msg_need_captcha")

        // 服务器配置
        val baseUrlKey = stringPreferencesKey("base_url")
        val lineInfoKey = stringPreferencesKey("line_info")

        // Profile 数据（JSON 格式存储完整数据）
        val profileJsonKey = stringPreferencesKey("profile_json")

        // 用户设置
        val selectedServerKey = stringPreferencesKey("selected_server")
        val globalProxyKey = booleanPreferencesKey("global_proxy")
        /**
         * Only the exact value "auto" makes isAutoNodeMode true; a missing key falls back to
         * "manual".
         */
        val nodeModeKey = stringPreferencesKey("node_mode")
        val getAppKey = booleanPreferencesKey("get_app")
        // 应用管理中勾选的应用（VPN 只代理这些应用，空集为全部）
        val appPackagesKey = stringSetPreferencesKey("app_packages")
    }

    // 基本数据类型操作
    suspend fun <T : Any> get(key: Preferences.Key<T>, defaultValue: T): T {
        // first() suspends until the store emits its current contents, so each call sees a fresh
        // snapshot, and two gets in a row can observe different states.
        val prefs = preferences.data.first()
        return prefs[key] ?: defaultValue
    }

    /**
     * Each put is its own edit transaction, so saveHomePageData is not atomic. Readers such as
     * isSignFlow can see a partly updated set, and a failure midway leaves old and new values mixed.
     */
    suspend fun <T> put(key: Preferences.Key<T>, value: T) {
        preferences.edit {
            it[key] = value
        }
    }

    /**
     * Any other stored string, such as "Auto", also yields false.
     */
    suspend fun isAutoNodeMode(): Boolean = get(nodeModeKey, "manual") == "auto"

    /** 是否已付费（expired_at > 当前Unix时间戳） */
    suspend fun isUserPaid(): Boolean = get(expiredAtKey, 0L) > System.currentTimeMillis() / 1000

    /**
     * 将 HomePageData 持久化到 PreferenceStore。
     */
    suspend fun saveHomePageData(homePageData: HomePageData) {
        // Written before the null check, so the full JSON is refreshed even when data is null and
        // nothing else changes.
        put(profileJsonKey, gson.toJson(homePageData))

        // With no data, every other key keeps its previous value.
        val d = homePageData.data ?: return

        // apkVersion 不在此保存
        d.apkVersion?.let { }

        // 流量信息
        d.transfer?.let { t ->
            put(transferEnableKey, t.transferEnable)
            // Used traffic is the sum of the two counters, for example d = 300 and u = 200 stores
            // 500.
            put(usedFlowKey, t.d + t.u)
            put(isUnlimitedTrafficKey, t.isUnlimitedTraffic)
            t.expiredAt?.let { put(expiredAtKey, it.toLongOrNull() ?: 0L) }
        }

        // 用户身份信息
        d.home?.let { home ->
            home.data?.let { ud ->
                put(userIdKey, ud.uid ?: "")
                // Null fields are stored as empty strings, overwriting earlier values rather than
                // keeping them.
                put(userAffKey, ud.aff ?: "")
                put(affCodeKey, ud.affCode ?: "")
                put(roleIdKey, ud.roleId ?: "")
                put(usernameKey, ud.username ?: "")
                put(isMobileKey, ud.isMobile ?: "")
                put(invitedByKey, ud.invitedBy ?: "")
                put(subAffKey, ud.subAff ?: "")
                put(vipDayKey, ud.vipDay ?: "")
                put(expireDescKey, ud.expireDesc ?: "")
                put(expiredAtKey, ud.expiredAt)
                // Unlike the fields above, a null groupUrl leaves the previously saved URL in
                // place.
                ud.groupUrl?.let { put(groupUrlKey, it) }
            }
            // Written whenever home is present, and this feeds isSignFlow.
            put(isSignKey, home.isSign)
            // Each of these optional strings is written only when present, so an absent one keeps
            // whatever an earlier response saved.
            home.affPage?.let { put(affPageKey, it) }
            home.invitedPage?.let { put(invitePageKey, it) }
            home.questionUrl?.let { put(questionUrlKey, it) }
            home.privacyUrl?.let { put(privacyUrlKey, it) }
            home.signTransfer?.let { put(signTransferKey, it) }
            home.signTransferDesc?.let { put(signTransferDescKey, it) }
            home.signAfterDesc?.let { put(signAfterDescKey, it) }
            home.affTransferDesc?.let { put(affTransferDescKey, it) }
            home.ticketHint?.let { put(ticketHintKey, it) }
            home.webUrl?.let { put(websiteUrlKey, it) }
        }

        // 顶层字段
        put(msgNeedCaptchaKey, d.msgNeedCaptcha)
        // Top-level fields are written whenever data is non-null, independent of whether transfer
        // or home were present.
        put(getAppKey, d.getApp)

        // 服务器线路
        d.line?.let { put(lineInfoKey, gson.toJson(it)) }
    }
}

// One DataStore per application context (file datastore/user_preferences.preferences_pb, as preferencesDataStore names it).
private val dataStores = java.util.WeakHashMap<Context, DataStore<Preferences>>()
/**
 * The lock makes the first concurrent accesses share a single instance, since DataStore allows
 * only one active instance per file; keying by applicationContext maps activity and service
 * contexts to the same entry.
 */
private val Context.dataStore: DataStore<Preferences> get() = synchronized(dataStores) { dataStores.getOrPut(applicationContext) {
    // The inner lambda returns the File passed in by let, which the factory uses as the store's
    // backing file under filesDir.
    java.io.File(filesDir, "datastore/user_preferences.preferences_pb").let { androidx.datastore.preferences.core.PreferenceDataStoreFactory.create { it } } } }
