/*
 * Binds the accelerator screen's views to the view model's state flows while the fragment's view
 * is at least STARTED. Each flow gets its own child coroutine, which writes to the view binding on
 * every emission. The flows cover VPN status, selected server, remaining flow, traffic totals,
 * sign-in state, announcement text and alert ads. A shared set of shown ad ids keeps one alert ad
 * from opening twice.
 */
package com.lorrolia.app.ui.main

import android.view.View
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.whenStarted
import com.lorrolia.app.vpn.VpnManager
import app.listeners.AlertAdFragment
import app.ui.listeners.AlertAdClickHandler
import app.ui.listeners.ShareActionClickListener
import kotlinx.coroutines.launch
import live.qelky.chilvi.R
import timber.log.Timber
import util.formatBytes

internal suspend fun AcceleratorFragment.observeStateCoroutine() {
    // whenStarted pauses the block while the view lifecycle is below STARTED, and the child
    // launches run inside it.
    viewLifecycleOwner.whenStarted {
        Timber.d("AcceleratorFragment: observers started (STARTED)")

        // collect suspends until its flow ends, so each flow is collected in a separate launch;
        // otherwise one collector would block the rest.
        launch { viewModel.vpnManager.vpnState.collect { state -> Timber.d("AcceleratorFragment: vpnState → $state"); updateStatus(state) } }

        launch {
            viewModel.vpnManager.selectedServer.collect { server ->
                Timber.d("AcceleratorFragment: selectedServer → ${server?.description ?: "null"}")
                updateSelectedServer(server)
            }
        }

        launch {
            viewModel.flowStateFlow.collect { flowInfo ->
                // While connected the flow text is left untouched
                if (viewModel.vpnManager.vpnState.value != VpnManager.VpnState.CONNECTED) {
                    binding!!.tvTraffic.text =
                        if (flowInfo.isUnlimited) getString(R.string.un_limit_flow) else flowInfo.remainingFlow
                }
            }
        }

        launch {
            viewModel.vpnManager.trafficStats.collect { stats ->
                binding!!.tvUpload.text = (stats.uplinkTotal.formatBytes())
                binding!!.tvDownload.text = (stats.downlinkTotal.formatBytes())
            }
        }

        launch {
            viewModel.isSignedIn.collect { value ->
                if (!value) {
                    binding!!.btnSignIn.visibility = View.VISIBLE
                    binding!!.btnSignIn.text = getString(R.string.sign_in_btn)
                    // Each false emission sets a new listener instance.
                    binding!!.btnSignIn.setOnClickListener(ShareActionClickListener(this@observeStateCoroutine, 3))
                } else {
                    binding!!.btnSignIn.visibility = View.GONE
                }
            }
        }

        launch {
            viewModel.announcementStateFlow.collect { text ->
                if (text.isNotEmpty()) {
                    binding!!.tvMarquee.text = text
                    binding!!.tvMarquee.visibility = View.VISIBLE
                    // A TextView marquee scrolls only while the view is selected.
                    binding!!.tvMarquee.isSelected = true
                } else {
                    binding!!.tvMarquee.visibility = View.GONE
                }
            }
        }

        launch {
            viewModel.alertAdStateFlow.collect { alertAd ->
                if (alertAd !== null && alertAd.show && alertAd.id != null && !alertAd.img.isNullOrEmpty()) {
                    // The id is re-read into a local because the earlier null check does not
                    // smart-cast alertAd.id.
                    val id = alertAd.id ?: return@collect
                    // The id is recorded before the dialog is shown, so a re-emitted or
                    // re-collected ad with the same id is skipped.
                    if (id !in shownAlertAdIds && isAdded && context !== null) {
                        shownAlertAdIds.add(id)
                        AlertAdFragment().apply {
                            this.alertAd = alertAd
                            onAdSelected = AlertAdClickHandler(this@observeStateCoroutine, id)
                        }.show(childFragmentManager, "AlertAdDialog")
                    }
                }
            }
        }
    }
}
