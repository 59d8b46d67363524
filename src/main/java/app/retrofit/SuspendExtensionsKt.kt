/*
 * Throws an exception from a coroutine only after suspending. It posts the resume to
 * Dispatchers.Default and returns COROUTINE_SUSPENDED, so the exception surfaces when the
 * intercepted continuation resumes on the caller's dispatcher.
 */
package app.retrofit

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers

/**
 * Rethrows this exception in the calling coroutine after a dispatch through [Dispatchers.Default].
 */
internal suspend fun Exception.suspendAndThrow() {
    suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
        Dispatchers.Default.dispatch(continuation.context) {
            continuation.intercepted().resumeWithException(this@suspendAndThrow)
        }
        COROUTINE_SUSPENDED
    }
}
