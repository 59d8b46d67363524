package com.lorrolia.app.ui.main

import android.view.View
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.whenStarted
import androidx.navigation.fragment.findNavController
import com.lorrolia.app.vpn.VpnManager
import app.listeners.AlertAdFragment
import kotlinx.coroutines.launch
import listeners.AlertAdDismissListener
import live.qelky.chilvi.R
import logging.AppLogger
import util.formatBytes

internal suspend fun AcceleratorFragment.observeStateCoroutine() {
    viewLifecycleOwner.whenStarted {
        AppLogger.log("AcceleratorFragment: observers started (STARTED)")

        launch { viewModel.vpnManager.vpnState.collect { state -> AppLogger.log("AcceleratorFragment: vpnState → $state"); updateStatus(state) } }

        launch {
            viewModel.vpnManager.selectedServer.collect { server ->
                AppLogger.log("AcceleratorFragment: selectedServer → ${server?.description ?: "null"}")
                updateSelectedServer(server)
            }
        }

        launch {
            viewModel.flowStateFlow.collect { flowInfo ->
                // While connected the flow text is left untouched
                if (viewModel.vpnManager.vpnState.value != VpnManager.VpnState.CONNECTED) {
                    binding.tvFlow.text =
                        if (flowInfo.isUnlimited) getString(R.string.un_limit_flow) else flowInfo.remainingFlow
                }
            }
        }

        launch {
            viewModel.vpnManager.trafficStats.collect { stats ->
                binding.tvUpload.text = (stats.uplinkTotal.formatBytes())
                binding.tvDownload.text = (stats.downlinkTotal.formatBytes())
            }
        }

        launch {
            viewModel.isLayoutProcessing.collect { value ->
                if (!value) {
                    binding.btnSignIn.visibility = View.VISIBLE
                    binding.btnSignIn.text = getString(R.string.sign_in_btn)
                    binding.btnSignIn.setOnClickListener {
                        findNavController().navigate(R.id.action_mainFragment_to_loginFragment)
                    }
                } else {
                    binding.btnSignIn.visibility = View.GONE
                }
            }
        }

        launch {
            viewModel.announcementStateFlow.collect { text ->
                if (text.isNotEmpty()) {
                    binding.tvAnnouncement.text = text
                    binding.tvAnnouncement.visibility = View.VISIBLE
                    binding.tvAnnouncement.isSelected = true
                } else {
                    binding.tvAnnouncement.visibility = View.GONE
                }
            }
        }

        launch {
            viewModel.alertAdStateFlow.collect { alertAd ->
                if (alertAd !== null && alertAd.show && alertAd.id != null && !alertAd.img.isNullOrEmpty()) {
                    val id = alertAd.id ?: return@collect
                    if (id !in pendingKeys && isAdded && context !== null) {
                        pendingKeys.add(id)
                        AlertAdFragment().apply {
                            this.alertAd = alertAd
                            dismissListener = AlertAdDismissListener {
                                viewModel.viewModelScope.launch {
                                    dataStoreFlow.alertAdDataStore.update { dislikeAds.plus(id) }
                                }
                            }
                        }.show(childFragmentManager, "AlertAdDialog")
                    }
                }
            }
        }
    }
}
