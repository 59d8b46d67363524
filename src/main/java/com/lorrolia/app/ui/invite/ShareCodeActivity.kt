/*
 * Shows an invite share code and its QR image on an edge-to-edge screen, and passes copy, save and
 * invite-record taps to the injected ShareCodeManager. onCreate sets the window flags, inflates
 * the binding and wires the listeners. It then collects the manager's shareCode and qrCodeBitmap
 * flows in lifecycleScope, keeping the last non-null code in a field for the copy button.
 */
package com.lorrolia.app.ui.invite

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.lorrolia.app.util.LocaleHelper
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import data.ShareCodeManager
import databinding.ActivityShareCodeBinding
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import sharecode.ShareCodeBaseActivity

@AndroidEntryPoint
class ShareCodeActivity : ShareCodeBaseActivity() {

    lateinit var binding: ActivityShareCodeBinding
    /**
     * Starts empty, so tapping copy before the flow emits a code passes an empty string.
     */
    var shareCode = ""

    @Inject lateinit var shareCodeManager: ShareCodeManager

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge layout with a transparent status bar and light status bar icons
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false
        super.onCreate(savedInstanceState)
        binding = ActivityShareCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        // The content draws under the status bar, so the toolbar container takes the top inset as
        // its top padding and keeps its other padding.
        binding.toolbarContainer.setOnApplyWindowInsetsListener { view, insets ->
            view.setPadding(view.paddingLeft, insets.systemWindowInsetTop, view.paddingRight, view.paddingBottom)
            insets
        }
        binding.btnCopy.setOnClickListener { shareCodeManager.copyToClipboard(shareCode) }
        binding.btnSave.setOnClickListener { shareCodeManager.saveQrCode() }
        binding.tvInviteRecord.setOnClickListener { shareCodeManager.showInviteRecord() }
        lifecycleScope.launch {
            // Each flow runs in its own child coroutine because collectLatest never returns while
            // its flow is active, so a second collect in one coroutine would never start.
            launch {
                shareCodeManager.shareCode.collectLatest { code ->
                    code?.let {
                        shareCode = it
                        binding.tvAffCode.text = it
                    }
                }
            }
            launch {
                // Each emitted bitmap replaces the image currently shown.
                shareCodeManager.qrCodeBitmap.collectLatest { bitmap ->
                    binding.ivQrCode.setImageBitmap(bitmap)
                }
            }
        }
    }
}
