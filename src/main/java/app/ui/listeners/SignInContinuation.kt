/*
 * Calls the sign-in endpoint with mod "user" and code "up_sign", then records success in user
 * preferences. It can be used directly as a suspend (CoroutineScope) -> Unit block; the scope
 * argument is ignored.
 */
package app.ui.listeners

import com.lorrolia.app.ui.main.MainViewModel
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/**
 * Sign-in performed continuation.
 * On success the signed-in flag is stored and the flow display is refreshed.
 */
class SignInContinuation(private val viewModel: MainViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = invokeSuspend()

    suspend fun invokeSuspend() {
        try {
            val repo = viewModel.apiRepository
            val params = repo.requestBuilder.buildBaseParams().apply {
                put("mod", "user")
                put("code", "up_sign")
            }
            val result = repo.execute(repo.requestBuilder.buildRequestParams(params))
            if (result.success) {
                // Only result.success is checked, not the data. The flag is stored before
                // refreshFlow is called, and a failure or exception leaves it untouched and is
                // only logged.
                viewModel.userPreferences.put(preferences.PreferenceStore.isSignKey, 1)
                Timber.d("Sign-in successful")
                viewModel.refreshFlow()
            } else {
                Timber.w("Sign-in failed: ${result.errorMsg}")
            }
        } catch (e: Exception) {
            Timber.e(e, "Sign-in error")
        }
    }
}
