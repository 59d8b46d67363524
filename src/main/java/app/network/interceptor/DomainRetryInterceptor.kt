/*
 * Logs each request and passes it down the OkHttp chain unchanged. On an IOException it asks
 * DomainManager to move to the next domain, but only while one remains after currentIndex. It
 * never retries here; the exception is rethrown, so only later requests use the new domain.
 */
package app.network.interceptor

import app.network.DomainManager
import java.io.IOException
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

/**
 * OkHttp拦截器
 * 功能：
 * - 请求失败时记录日志并自动切换到下一个域名
 */
class DomainRetryInterceptor @Inject constructor(
    private val domainManager: DomainManager
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        Timber.d("Request: ${originalRequest.url}")

        // 发起实际请求并处理响应
        return try {
            // A non-2xx response is only logged and still returned; only IOException triggers a
            // domain switch.
            val response = chain.proceed(originalRequest)
            if (!response.isSuccessful) {
                Timber.w("Request failed with code: ${response.code}")
            }
            response
        } catch (e: IOException) {
            // 请求异常时记录日志并切换域名
            Timber.e(e, "Request failed: ${originalRequest.url}")
            // 仅在有可用域名时尝试切换
            if (domainManager.currentIndex + 1 < domainManager.domains.size) {
                val nextDomain = domainManager.switchToNextDomain()
                if (nextDomain != null) {
                    Timber.d("Retrying with next domain: $nextDomain")
                }
            }
            // Rethrowing keeps the failure visible to the caller even after a domain switch.
            throw e
        }
    }
}
