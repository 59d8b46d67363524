package com.lorrolia.app.ui.splash

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.listeners.DownloadDialog
import com.lorrolia.app.ui.auth.StaticVal
import com.lorrolia.app.ui.main.MainActivity
import kotlinx.coroutines.launch

/**
 * Joins the splash view model to its screen. The first call follows the view model's state and
 * clipboard events for the activity's lifetime; a call from the retry button (shown with an
 * error) loads the home page again.
 */
fun startSplash(activity: SplashActivity) {
    val viewModel = activity.viewModel
    val binding = activity.binding
    if (binding.btnRetry.visibility == View.VISIBLE) {
        binding.btnRetry.visibility = View.GONE
        viewModel.checkDomains()
        return
    }
    activity.lifecycleScope.launch {
        viewModel.state.collect { state ->
            when (state) {
                is SplashViewModel.UiState.StatusUpdate -> binding.tvStatus.text = state.message
                is SplashViewModel.UiState.Error -> {
                    binding.tvStatus.text = state.message
                    binding.btnRetry.visibility = View.VISIBLE
                }
                is SplashViewModel.UiState.ShowUpdate -> showUpdate(activity, state)
                is SplashViewModel.UiState.NavigateToMain, SplashViewModel.UiState.Done -> {
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                    activity.finish()
                }
                else -> {}
            }
        }
    }
    activity.lifecycleScope.launch {
        viewModel.clipboardEventsFlow.collect { event ->
            if (event == "check_clipboard_aff") keepClipboardInviteCode(activity)
        }
    }
}

/** Starts loading the home page (index/homePage, else the kept copy). */
fun loadSplashData(viewModel: SplashViewModel) = viewModel.checkDomains()

/** The update dialog; closing it (when the update is not forced) goes on to the main screen. */
private fun showUpdate(activity: SplashActivity, state: SplashViewModel.UiState.ShowUpdate) {
    val data = state.homeData.data ?: return
    val dialog = DownloadDialog(activity, data.apkVersion, data.upgradeFail)
    dialog.callback = object : DownloadDialog.DownloadCallback {
        override fun onDismiss() {
            dialog.dismiss()
            if (!state.isMustUpdate) {
                activity.viewModel.viewModelScope.launch { activity.viewModel.navigateToNext(state.homeData) }
            }
        }

        override fun onMessage(message: String) {
            activity.binding.tvStatus.text = message
        }
    }
    dialog.show()
}

/** An invite code copied before install is kept where registration reads it. */
private fun keepClipboardInviteCode(activity: SplashActivity) {
    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val text = clipboard.primaryClip?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.coerceToText(activity)?.toString()?.trim()
    if (text.isNullOrEmpty() || !text.matches(Regex("[A-Za-z0-9]{4,16}"))) return
    activity.getSharedPreferences("ant_vpn_prefs", Context.MODE_PRIVATE).edit().putString(StaticVal.RCODE_IN, text).apply()
}
