/*
 * Keeps the ordered domain list and the domain that requests currently target. The starting domain
 * is a base URL saved in shared preferences, or the first domain if none is saved. currentBaseUrl
 * and currentIndex are volatile and change only inside the synchronized switchToNextDomain and
 * reset, so other threads see rotations.
 */
package app.network

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * 域名管理器：维护主域名和备用域名列表，请求失败时按顺序切换。
 */
@Singleton
class DomainManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    // 主域名 + 备用域名列表
    val domains = listOf(
        "https://gateway.example",
        "https://gateway1.example",
        "https://gateway2.example",
        "https://gateway3.example"
    )

    @Volatile
    var currentBaseUrl: String = run {
        // SP中保存的域名，未保存时使用主域名
        val sp = context.getSharedPreferences("ant_vpn_sp", Context.MODE_PRIVATE)
        // A missing key and an empty saved value both fall back to domains[0].
        val saved = sp.getString("sp_base_url", "")
        if (saved.isNullOrEmpty()) domains[0] else saved
    }
        private set

    // 起始域名；SP中保存的域名不是主域名时索引为-1，切换时先试主域名
    private val startUrl = currentBaseUrl
    /**
     * Index -1 makes the first switch land on domains[0]. With a saved URL equal to domains[2],
     * rotation therefore visits 0, 1, 2 and 3, which tries that domain a second time.
     */
    private val startIndex = if (startUrl == domains[0]) 0 else -1

    @Volatile
    var currentIndex = startIndex
        private set

    /**
     * 构建完整的API请求URL。
     */
    fun buildApiUrl(): String {
        // Adds a slash only when one is missing, so both stored forms give exactly one separator
        // before api.php.
        val base = if (currentBaseUrl.endsWith("/")) currentBaseUrl else "$currentBaseUrl/"
        return base + "api.php"
    }

    /**
     * 切换到下一个域名。
     *
     * @return 下一个域名，如果所有域名都尝试过则返回null
     */
    @Synchronized
    fun switchToNextDomain(): String? {
        val nextIndex = currentIndex + 1
        // On the last index nothing changes and null is returned; ApiRepository checks the bounds
        // itself before calling.
        if (nextIndex >= domains.size) {
            Timber.w("All domains exhausted")
            return null
        }
        currentIndex = nextIndex
        currentBaseUrl = domains[currentIndex]
        Timber.d("Switched to domain [$currentIndex]: $currentBaseUrl")
        return currentBaseUrl
    }

    /**
     * 所有域名都失败后回到起始域名，下次请求重新轮询。
     */
    @Synchronized
    fun reset() {
        // Returns to the values captured at construction, not to domains[0], so a saved
        // non-primary URL is tried first again.
        currentIndex = startIndex
        currentBaseUrl = startUrl
    }
}
