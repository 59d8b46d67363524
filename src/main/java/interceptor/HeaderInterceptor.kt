package interceptor

import okhttp3.Interceptor
import okhttp3.Response

/** Interceptor on the image client; no file names a header, so requests pass through unchanged. */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
