/*
 * Bridges a Retrofit Callback to a suspended coroutine, resuming it either with a non-null body or
 * with an exception. onResponse chooses among three outcomes, and onFailure passes transport
 * errors straight through.
 */
package app.retrofit

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Invocation
import retrofit2.Response

/**
 * Used for suspend functions that return a non-null body type.
 */
class NullableBodyCallback(
    private val continuation: CancellableContinuation<Any>,
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        // Success means the raw OkHttp status is 200–299; any other code resumes with the
        // exception built by HttpException.
        if (response.raw().isSuccessful) {
            val body = response.body()
            if (body == null) {
                // The Invocation tag supplies the service method so the message can name its
                // declaring class and method; the !! throws if the request carries no such tag.
                val invocation = call.request().tag(Invocation::class.java)!!
                val method = invocation.method()
                continuation.resumeWithException(
                    KotlinNullPointerException(
                        "Response from ${method.declaringClass.name}.${method.name}" +
                            " was null but response body type was declared as non-null"
                    ),
                )
            } else {
                continuation.resume(body)
            }
        } else {
            continuation.resumeWithException(HttpException(response))
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        // Network and conversion errors reach the coroutine unchanged.
        continuation.resumeWithException(t)
    }
}
