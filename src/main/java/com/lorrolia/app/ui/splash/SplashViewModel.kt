/*
 * Drives the splash screen by fetching the home page configuration, falling back to the last
 * stored copy when the fetch or parsing fails, and publishing each outcome through a state flow. A
 * successful fetch stores both the raw JSON and the parsed data, may ask the screen once to check
 * the clipboard, then runs the update check. That check either stops at an update prompt or moves
 * on to navigation, which rewrites and caches the line list that loadLineUrls later reads back.
 * Everything starts from checkDomains.
 */
package com.lorrolia.app.ui.splash

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorrolia.app.data.model.HomePageData
import com.lorrolia.app.data.model.LineInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import app.network.ApiRepository
import app.network.DomainManager
import okhttp3.OkHttpClient
import preferences.PreferenceStore
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * 启动页 ViewModel
 *
 * 负责：
 * 1. 首页配置加载
 * 2. 版本检查
 * 3. 剪贴板邀请码提取
 * 4. 导航决策
 */
@HiltViewModel
class SplashViewModel @Inject constructor(
    val apiRepository: ApiRepository,
    val domainManager: DomainManager,
    val userPreferences: PreferenceStore,
    val gson: Gson
) : ViewModel() {

    /**
     * ShowUpdate pauses the chain until the screen acts, while NavigateToMain, Done and Error each
     * end it.
     */
    sealed class UiState {
        object Initial : UiState()
        data class StatusUpdate(val message: String) : UiState()
        data class ShowUpdate(val homeData: HomePageData, val isMustUpdate: Boolean) : UiState()
        data class NavigateToMain(val homeData: HomePageData) : UiState()
        data class Error(val message: String) : UiState()
        object Done : UiState()
    }

    // 界面状态
    private val _state = MutableStateFlow<UiState>(UiState.Initial)
    val state: StateFlow<UiState> = _state

    // 最近一次解析的首页数据
    var homePage: HomePageData? = null

    // 剪贴板事件通道（用于通知界面处理剪贴板）
    private val _clipboardEvents = MutableSharedFlow<String>()
    val clipboardEventsFlow: SharedFlow<String> = _clipboardEvents

    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(8, TimeUnit.SECONDS)
        .build()

    /**
     * Cached lines come first in their stored order, then each DomainManager domain not already
     * present by exact string match is appended. If the cache fails to parse, any URLs added
     * before the failure are kept and the fallback domains are still appended.
     */
    suspend fun loadLineUrls(): ArrayList<String> {
        val urls = ArrayList<String>()
        try {
            // 从缓存获取line URL列表
            val cachedJson = userPreferences.get(PreferenceStore.lineInfoKey, "")
            if (cachedJson.isNotEmpty()) {
                val lineListType = object : TypeToken<List<LineInfo>>() {}.type
                val lineList: List<LineInfo> = gson.fromJson(cachedJson, lineListType)
                for (item in lineList) {
                    val url = item.url
                    if (url != null && url.isNotEmpty()) {
                        val fullUrl = if (url.startsWith("http")) url else "https://$url"
                        urls.add(fullUrl)
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse cached lines")
        }
        // Fallback domains from DomainManager
        for (domain in domainManager.domains) {
            if (domain !in urls) urls.add(domain)
        }
        return urls
    }

    // ─── Initialization ──────────────────────────────────────────────

    fun checkDomains() {
        viewModelScope.launch {
            loadHomePage()
        }
    }

    private suspend fun loadHomePage() {
        _state.value = UiState.StatusUpdate("加载配置...")
        // 返回 ApiResult 中的原始 JSON，然后用 gson 解析
        val apiResult = apiRepository.fetchHomePage()
        if (apiResult.success && apiResult.data != null) {
            // This try also covers handleAffUpload and checkUpdate, so an exception thrown in
            // either of them also sends the flow to the cached data.
            try {
                val homeData = gson.fromJson(apiResult.data, HomePageData::class.java)
                homePage = homeData
                // Storing the raw JSON here is what lets loadCachedData restore this configuration
                // on a later launch when the fetch fails.
                userPreferences.put(PreferenceStore.profileJsonKey, apiResult.data)
                userPreferences.saveHomePageData(homeData)
                handleAffUpload()
                checkUpdate(homeData)
            } catch (e: Exception) {
                Timber.e(e, "Failed to parse home page data")
                loadCachedData()
            }
        } else {
            Timber.w("Home page fetch failed, trying cached data")
            loadCachedData()
        }
    }

    // ─── AffTask: 剪贴板邀请码处理 ──────────────────────────────────

    suspend fun handleAffUpload() {
        // The flag is set right after emitting, so the clipboard check is requested at most once.
        // With no replay or buffer, emit returns without delivering the event when nothing is
        // collecting yet.
        if (!userPreferences.get(PreferenceStore.uploadAffKey, false)) {
            // Let the UI check the clipboard for an invite code
            _clipboardEvents.emit("check_clipboard_aff")
            userPreferences.put(PreferenceStore.uploadAffKey, true)
        }
    }

    // ─── 更新检查 ───────────────────────────────────────────────────

    private suspend fun checkUpdate(data: HomePageData) {
        val apk = data.data?.apkVersion
        if (apk != null) {
            val remoteVerCode = apk.version?.toIntOrNull()
            val localVerCode = 280
            // Either the server flag or a numeric version above the local constant triggers the
            // prompt. For version "281", 281 > 280 passes. A non-numeric version gives null, so
            // only isUpdate counts.
            if (apk.isUpdate > 0 || (remoteVerCode != null && remoteVerCode > localVerCode)) {
                _state.value = UiState.ShowUpdate(data, apk.isMustUpdate)
                return // 不自动跳转，等待用户操作
            }
        }
        navigateToNext(data)
    }

    suspend fun navigateToNext(data: HomePageData) {
        // 缓存line URL列表
        val lineList = data.data?.line
        if (lineList != null) {
            for (item in lineList) {
                item.url?.let { url ->
                    if (!url.startsWith("http")) item.url = "https://$url"
                }
            }
            userPreferences.put(PreferenceStore.lineInfoKey, gson.toJson(lineList))
        }

        // The flag defaults to true when unset. The first launch clears it and ends in Done, and
        // only later launches emit NavigateToMain.
        val isFirstLaunch = userPreferences.get(PreferenceStore.isFirstLaunchKey, true)
        if (!isFirstLaunch) {
            _state.value = UiState.NavigateToMain(data)
        } else {
            userPreferences.put(PreferenceStore.isFirstLaunchKey, false)
            _state.value = UiState.Done
        }
    }

    // ─── 缓存数据恢复 ───────────────────────────────────────────────

    suspend fun loadCachedData() {
        // A missing cache and an unreadable one both end in the same Error, which shows the
        // current base URL under the message.
        val cachedJson = userPreferences.get(PreferenceStore.profileJsonKey, "")
        if (cachedJson.isNotEmpty()) {
            try {
                val homeData = gson.fromJson(cachedJson, HomePageData::class.java)
                homePage = homeData
                // Cached data goes through the same update check and navigation as fresh data, so
                // it can still raise an update prompt.
                checkUpdate(homeData)
            } catch (e: Exception) {
                Timber.e(e, "Failed to parse cached data")
                _state.value = UiState.Error("网络请求失败，请稍后重试\n${domainManager.currentBaseUrl}")
            }
        } else {
            _state.value = UiState.Error("网络请求失败，请稍后重试\n${domainManager.currentBaseUrl}")
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Shutting down the dispatcher's executor stops it from taking new work, so its threads
        // can end once running calls finish.
        httpClient.dispatcher.executorService.shutdown()
    }
}
