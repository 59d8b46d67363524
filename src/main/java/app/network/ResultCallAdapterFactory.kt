/*
 * Retrofit converter factory that wraps the next matching response body converter. A body
 * reporting content length 0 converts to null, and any other body goes to that converter.
 */
package app.network

import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * 响应体转换器工厂：空响应体转换为 null，其余交给下一个转换器处理
 */
class ResultCallAdapterFactory : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        val delegate = retrofit.nextResponseBodyConverter<Any>(this, type, annotations)
        // A content length of -1, meaning unknown, is not treated as empty and still reaches the
        // delegate.
        return Converter<ResponseBody, Any?> { body ->
            if (body.contentLength() == 0L) null else delegate.convert(body)
        }
    }
}
