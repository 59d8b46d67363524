package com.lorrolia.app.ui.splash

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import base.SplashBaseActivity
import com.lorrolia.app.util.LocaleHelper
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivitySplashBinding
import kotlinx.coroutines.launch
import live.qelky.chilvi.R

/**
 * Splash screen showing the app version, with a retry button, while the
 * splash view model loads.
 */
@AndroidEntryPoint
class SplashActivity : SplashBaseActivity() {

    companion object {
        const val NO_FLAGS = 0
    }

    val viewModel: SplashViewModel by viewModels()

    lateinit var binding: ActivitySplashBinding

    override fun attachBaseContext(newBase: Context) {
        // Attach the wrapped base context
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Enable edge-to-edge drawing
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        // false keeps the status bar icons light, meant for a dark background behind the
        // transparent bar.
        WindowCompat.getInsetsController(
            window,
            window.decorView
        ).isAppearanceLightStatusBars = false

        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.tvVersion.text = "v2.8.0"

        // Retry runs startSplash again, which hides the button until the next error.
        binding.btnRetry.setOnClickListener {
            startSplash(this@SplashActivity)
        }

        // This run is cancelled when the activity is destroyed.
        lifecycleScope.launch {
            startSplash(this@SplashActivity)
        }

        // This scope outlives the activity, so loading continues across rotation until the view
        // model is cleared.
        viewModel.viewModelScope.launch {
            loadSplashData(viewModel)
        }
    }
}
