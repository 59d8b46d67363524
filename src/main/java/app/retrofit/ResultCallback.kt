package app.retrofit

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Resumes with the response body, which may be null.
 */
class ResultCallback(
    private val continuation: CancellableContinuation<Any?>,
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        if (response.raw().isSuccessful) {
            // A 2xx response without a body resumes with null instead of failing.
            continuation.resume(response.body())
        } else {
            // Non-2xx codes raise the exception built by HttpException; no body is returned.
            continuation.resumeWithException(HttpException(response))
        }
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        continuation.resumeWithException(t)
    }
}
