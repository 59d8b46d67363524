/*
 * Resumes a suspended coroutine with the full Retrofit Response whatever its HTTP status, so
 * callers must check the code themselves; only failures from onFailure resume with an exception.
 */
package app.retrofit

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Resumes with the whole response.
 */
class RawResponseCallback(
    private val continuation: CancellableContinuation<Response<Any>>,
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {
        continuation.resume(response)
    }

    override fun onFailure(call: Call<Any>, t: Throwable) {
        continuation.resumeWithException(t)
    }
}
