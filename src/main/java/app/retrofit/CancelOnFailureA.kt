package app.retrofit

import retrofit2.Call

/**
 * Cancels [call] when invoked; the throwable argument is ignored.
 */
class CancelOnFailureA(
    private val call: Call<*>
) : Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        // Cancels for every cause passed in, a null cause included.
        call.cancel()
    }
}
