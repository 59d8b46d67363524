package app.ui.listeners

import com.lorrolia.app.ui.main.MainViewModel

/**
 * Sign-in performed continuation.
 * On success the signed-in flag is stored and the flow display is refreshed.
 */
class SignInContinuation(private val viewModel: MainViewModel) {

    suspend fun invokeSuspend() {
        try {
            val repo = viewModel.apiRepository
            val params = repo.requestBuilder.buildBaseParams().apply {
                put("mod", "user")
                put("code", "up_sign")
            }
            val result = repo.execute(repo.requestBuilder.buildRequestParams(params))
            if (result.success) {
                viewModel.userPreferences.put(app.preferences.PreferenceStore.SIGNED_IN, 1)
                f7.a_2.a.b("Sign-in successful")
                viewModel.refreshFlow()
            } else {
                f7.a_2.a.g("Sign-in failed: ${result.errorMsg}")
            }
        } catch (e: Exception) {
            f7.a_2.a.d(e, "Sign-in error")
        }
    }
}
