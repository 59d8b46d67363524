/*
 * A Hilt view model that keeps the main screen's state flows filled: user profile, traffic, server
 * list, lantern announcement, alert ad, update message and the getApp flag. On creation it
 * restores the cached getApp flag and selected server. loadUserInfo then shows cached user and
 * traffic values and replaces them with a "user"/"home" module response. After that it asks
 * fetchHomePage for the getApp flag, using that reply for lantern and alerts only where they are
 * still unset. refreshFlow requests "user"/"transfer" and passes it to applyTransferInfo, which
 * caches the totals in PreferenceStore and rebuilds the displayed strings. Failures are logged
 * with Timber and not shown to the user.
 */
package com.lorrolia.app.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.listeners.ClickAdReportContinuation
import app.ui.listeners.NetworkChangeObserverContinuation
import util.CoroutineLauncher
import com.lorrolia.app.data.model.AlertAd
import com.lorrolia.app.data.model.HomePageData
import com.lorrolia.app.data.model.RecommendData
import com.lorrolia.app.data.model.ServerNode
import com.lorrolia.app.data.model.TransferInfo
import com.lorrolia.app.data.model.TransferResponse
import com.lorrolia.app.vpn.NetworkMonitor
import com.lorrolia.app.vpn.VpnManager
import dagger.hilt.android.lifecycle.HiltViewModel
import preferences.PreferenceStore
import app.network.ApiRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Each state pair below is one MutableStateFlow, written only by this class, and the same object
 * exposed as a read-only StateFlow for observers.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    val apiRepository: ApiRepository,
    val userPreferences: PreferenceStore,
    val networkMonitor: NetworkMonitor,
    val vpnManager: VpnManager,
) : ViewModel() {

    /**
     * Server fields that are null become empty strings when loadUserInfo builds this, so the UI
     * never receives null here.
     */
    data class UserDisplayInfo(
        val username: String = "",
        val isMobile: String = "",
        val expireDesc: String = "",
        val vipDay: String = "",
        val invitedBy: String = "",
        val subAff: String = "",
    )

    /**
     * The "--" placeholders remain until a positive total is cached or received; when isUnlimited
     * is true the three strings also stay "--".
     */
    data class FlowDisplayInfo(
        val usedFlow: String = "--",
        val remainingFlow: String = "--",
        val totalFlow: String = "--",
        val isUnlimited: Boolean = false,
    )

    val userDisplayState = MutableStateFlow(UserDisplayInfo())
    val userDisplayStateFlow: StateFlow<UserDisplayInfo> = userDisplayState

    val flowState = MutableStateFlow(FlowDisplayInfo())
    val flowStateFlow: StateFlow<FlowDisplayInfo> = flowState

    val serversState = MutableStateFlow<List<ServerNode>>(emptyList())
    val serversStateFlow: StateFlow<List<ServerNode>> = serversState

    /**
     * Eagerly starts collecting when the view model is built, and the value is false until the
     * first element arrives.
     */
    val isSignedIn: StateFlow<Boolean> = MappedFlow(userPreferences.isSignFlow)
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * Written only by applyHomeAlerts and read through popAds; as a plain var it does not notify
     * observers when it changes.
     */
    private var popAdsFromServer = false
    var recommendData: RecommendData? = null
    /**
     * Holds the joined lantern texts; phase 3 of loadUserInfo treats an empty string as "not yet
     * set".
     */
    val announcementState = MutableStateFlow("")
    val announcementStateFlow: StateFlow<String> = announcementState
    val lanternUrlState = MutableStateFlow<String?>(null)
    val lanternUrlStateFlow: StateFlow<String?> = lanternUrlState

    /**
     * Phase 3 of loadUserInfo treats null as "not yet set" and fills it then.
     */
    val alertAdState = MutableStateFlow<AlertAd?>(null)
    val alertAdStateFlow: StateFlow<AlertAd?> = alertAdState

    val getAppState = MutableStateFlow(false)
    val getAppStateFlow: StateFlow<Boolean> = getAppState

    val apkMessageState = MutableStateFlow<String?>(null)
    val apkMessageStateFlow: StateFlow<String?> = apkMessageState

    /**
     * Returns at once when the response has no data, leaving every alert state untouched. An ad
     * whose show flag is false does not clear an ad set earlier.
     */
    private fun applyHomeAlerts(homePage: HomePageData) {
        val data = homePage.data ?: return

        // Pop-up ads when connecting
        popAdsFromServer = data.popAdsWhenConnect

        // Announcement ads
        data.alertAd?.let { alertAd ->
            if (alertAd.show) {
                alertAdState.value = alertAd
            }
        }

        // Second alert ad is read but not handled
        data.alertAd2

        // App update message
        data.apkVersion?.let { apk ->
            if (apk.mstatus != null && apk.mstatus != "0") {
                // The message is used only when mstatus is present and not "0", and only if it is
                // non-empty; each '#' becomes a line break, so "a#b" shows as two lines.
                apk.message?.takeIf { it.isNotEmpty() }?.let { msg ->
                    apkMessageState.value = msg.replace("#", "\n")
                }
            }
        }
    }

    /**
     * Null or empty lantern lists clear both the text and the URL. With contents "A", null, "" and
     * "B", the text becomes "A    B", joined by four spaces.
     */
    private fun applyLanternData(homePage: HomePageData) {
        val lanterns = homePage.data?.lantern
        if (!lanterns.isNullOrEmpty()) {
            val allContent = lanterns.mapNotNull { it.content }.filter { it.isNotEmpty() }
            announcementState.value = allContent.joinToString("    ")
            // The URL always comes from the first entry, even when that entry's content was
            // dropped by the filter.
            lanternUrlState.value = lanterns.firstOrNull()?.url
        } else {
            announcementState.value = ""
            lanternUrlState.value = null
        }
    }

    /**
     * Reads the values that applyTransferInfo cached, so traffic appears before any network call
     * returns.
     */
    private suspend fun pollTrafficFlow() {
        val isUnlimited = userPreferences.get(PreferenceStore.isUnlimitedTrafficKey, false)
        if (isUnlimited) {
            flowState.value = FlowDisplayInfo(isUnlimited = true)
            return
        }
        val total = userPreferences.get(PreferenceStore.transferEnableKey, 0L)
        val used = userPreferences.get(PreferenceStore.usedFlowKey, 0L)
        // A total of 0 means nothing was cached yet, and flowState is left as it is, showing
        // placeholders on first launch.
        if (total > 0) {
            // With a total of 100 and 120 used, the remaining amount shows as 0 rather than a
            // negative size.
            val remaining = (total - used).coerceAtLeast(0L)
            flowState.value = FlowDisplayInfo(
                usedFlow = CoroutineLauncher.formatBytes(used),
                remainingFlow = CoroutineLauncher.formatBytes(remaining),
                totalFlow = CoroutineLauncher.formatBytes(total),
                isUnlimited = false
            )
        }
    }

    /**
     * used is the sum of u and d. The values are cached first, so the next pollTrafficFlow shows
     * the same numbers. Unlike pollTrafficFlow, this also updates the display when the total is 0.
     * For example, a total of 100 with u 30 and d 20 gives 50 used and 50 remaining.
     */
    private suspend fun applyTransferInfo(transfer: TransferInfo) {
        val total = transfer.transferEnable
        val used = transfer.u + transfer.d
        userPreferences.put(PreferenceStore.transferEnableKey, total)
        userPreferences.put(PreferenceStore.usedFlowKey, used)
        userPreferences.put(PreferenceStore.isUnlimitedTrafficKey, transfer.isUnlimitedTraffic)
        if (transfer.isUnlimitedTraffic) {
            flowState.value = FlowDisplayInfo(isUnlimited = true)
        } else {
            val remaining = (total - used).coerceAtLeast(0L)
            flowState.value = FlowDisplayInfo(
                usedFlow = CoroutineLauncher.formatBytes(used),
                remainingFlow = CoroutineLauncher.formatBytes(remaining),
                totalFlow = CoroutineLauncher.formatBytes(total),
                isUnlimited = false
            )
        }
    }

    /**
     * The phases run in order inside one coroutine. An exception in phase 1 or 2 reaches the outer
     * catch and skips phase 3.
     */
    fun loadUserInfo() {
        viewModelScope.launch {
            try {
                // Phase 1: show cached data first
                val username = userPreferences.get(PreferenceStore.usernameKey, "")
                val mobile = userPreferences.get(PreferenceStore.isMobileKey, "")
                val expireDesc = userPreferences.get(PreferenceStore.expireDescKey, "")
                val vipDay = userPreferences.get(PreferenceStore.vipDayKey, "")
                val invitedBy = userPreferences.get(PreferenceStore.invitedByKey, "")
                val subAff = userPreferences.get(PreferenceStore.subAffKey, "")

                userDisplayState.value = UserDisplayInfo(
                    username = username,
                    isMobile = mobile,
                    expireDesc = expireDesc,
                    vipDay = vipDay,
                    invitedBy = invitedBy,
                    subAff = subAff,
                )

                // Traffic always shows local cache immediately
                pollTrafficFlow()

                // Phase 2: fetch the full home data (user, servers, traffic, lantern, alerts)
                val params = apiRepository.buildModuleParams("user", "home")
                val response = apiRepository.execute(params)
                // The non-null assertion below relies on this emptiness check.
                if (response.success && response.data.isNullOrEmpty().not()) {
                    val homePage = apiRepository.fromJson(HomePageData::class.java, response.data!!)
                    if (homePage != null) {
                        // The whole response is saved before it is applied, even when some of its
                        // sections are null.
                        userPreferences.saveHomePageData(homePage)
                        // Apply user data
                        homePage.data?.home?.data?.let { user ->
                            userDisplayState.value = UserDisplayInfo(
                                username = user.username ?: "",
                                isMobile = user.isMobile ?: "",
                                expireDesc = user.expireDesc ?: "",
                                vipDay = user.vipDay ?: "",
                                invitedBy = user.invitedBy ?: "",
                                subAff = user.subAff ?: "",
                            )
                        }
                        // Apply server nodes
                        homePage.data?.servers?.let { servers ->
                            serversState.value = servers
                        }
                        // Apply traffic data
                        homePage.data?.transfer?.let { transfer ->
                            applyTransferInfo(transfer)
                        }
                        // Apply lantern/alerts
                        applyLanternData(homePage)
                        applyHomeAlerts(homePage)
                    }
                }

                // Phase 3: fetch the home page for the getApp flag
                try {
                    // The separate try keeps a failure of this request out of the outer debug log
                    // and logs it at error level instead.
                    val config = apiRepository.fetchHomePage()
                    if (config.success && !config.data.isNullOrEmpty()) {
                        val fullData = apiRepository.fromJson(HomePageData::class.java, config.data!!)
                        if (fullData != null) {
                            fullData.data?.let { data ->
                                if (data.getApp != getAppState.value) {
                                    getAppState.value = data.getApp
                                }
                                // Persisting the flag lets init restore it on the next launch
                                // before any network call.
                                userPreferences.put(PreferenceStore.getAppKey, data.getApp)
                                // Update lantern if not yet set
                                if (announcementState.value.isEmpty()) {
                                    applyLanternData(fullData)
                                }
                                // Update alerts if not yet set
                                if (alertAdState.value == null) {
                                    applyHomeAlerts(fullData)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e, "Failed to fetch getHomePage for getApp flag")
                }
            } catch (e: Exception) {
                Timber.d(e, "Failed to load user info")
            }
        }
    }

    /**
     * This is false until a home response has been applied.
     */
    val popAds: Boolean get() = popAdsFromServer

    val isLoading = MutableStateFlow(false)
    /**
     * Only external callers change this flag; nothing in this class sets it.
     */
    fun setLoading(loading: Boolean) { isLoading.value = loading }

    fun reportClick(id: String, type: String) {
        // The report runs in viewModelScope, so it is cancelled if the view model is cleared
        // first.
        viewModelScope.launch { ClickAdReportContinuation(this@MainViewModel, id, type).invokeSuspend() }
    }
    /**
     * Both this and loadUserInfo call applyTransferInfo from separate coroutines, so whichever
     * response arrives last decides the displayed traffic.
     */
    fun refreshFlow() {
        viewModelScope.launch {
            try {
                val params = apiRepository.buildModuleParams("user", "transfer")
                val response = apiRepository.execute(params)
                // A failed or empty response leaves the current traffic display unchanged.
                if (response.success && response.data.isNullOrEmpty().not()) {
                    val transferResp = apiRepository.fromJson(TransferResponse::class.java, response.data!!)
                    transferResp?.data?.let { transfer ->
                        applyTransferInfo(transfer)
                    }
                }
            } catch (e: Exception) {
                Timber.d(e, "Failed to refresh flow")
            }
        }
    }

    /**
     * These coroutines are launched independently, so the cached getApp flag restored here may be
     * overwritten by phase 3 of loadUserInfo.
     */
    init {
        // Restore the cached getApp flag and the selected server
        viewModelScope.launch {
            getAppState.value = userPreferences.get(PreferenceStore.getAppKey, false)
            vpnManager.loadSelectedServer()
        }
        loadUserInfo()
        refreshFlow()
        // The network observer runs in viewModelScope and lives only as long as this view model.
        viewModelScope.launch { NetworkChangeObserverContinuation(this@MainViewModel).invokeSuspend() }
    }
}
