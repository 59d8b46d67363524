/*
 * Shows the VPN home screen: connection status, the selected server, remaining traffic, and the
 * controls that start a connection or pick a server. The shared view model's VpnManager state
 * drives updateStatus, which sets the status text, the start button's selected state and the
 * loading spinner. The first DISCONNECTED state it sees starts one automatic connection once
 * servers exist, unless appInfoDialog is set. connectVpn builds the failover queue, then either
 * asks for VPN permission or launches VpnConnectCoroutine. binding is non-null only from
 * onCreateView to onDestroyView, so every binding!! call must fall inside that window.
 */
package com.lorrolia.app.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.lorrolia.app.data.model.ServerNode
import com.lorrolia.app.vpn.VpnManager
import com.lorrolia.app.vpn.VpnManager.VpnState

import app.listeners.ContentFragment
import app.ui.listeners.AcceleratorInitCoroutine
import app.ui.listeners.CheckedChangeListener
import app.ui.listeners.MainRefreshListener
import app.ui.listeners.ShareActionClickListener
import app.ui.listeners.VpnActionClickListener

import dagger.hilt.android.AndroidEntryPoint

import databinding.FragmentHomeBinding

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

import live.qelky.chilvi.R

import timber.log.Timber

@AndroidEntryPoint
class AcceleratorFragment : Fragment() {

    /**
     * Scoped to the host activity, so other fragments of the same activity share this instance and
     * its VpnManager.
     */
    val viewModel: MainViewModel by activityViewModels()

    /**
     * Set in onCreateView and cleared in onDestroyView; the listeners and coroutines that get this
     * fragment can reach it as a plain field.
     */
    @JvmField var binding: FragmentHomeBinding? = null
    /**
     * Replaced on each start and nulled on stop, so at most one spinner animation is held.
     */
    private var loadingAnimation: RotateAnimation? = null
    val shownAlertAdIds = LinkedHashSet<String>()
    @JvmField var isUpdatingModeSwitch = false
    /**
     * Lives on the fragment rather than the view, so a recreated view does not auto-connect a
     * second time.
     */
    private var hasAutoStarted = false
    /**
     * If non-null at the first DISCONNECTED state, auto-connect is skipped and this is cleared
     * instead.
     */
    var appInfoDialog: ContentFragment? = null

    override fun onPause() {
        super.onPause()
        // The spinner is cleared on pause but stays visible; onResume restarts it for in-progress
        // states.
        binding!!.ivLoading.clearAnimation()
    }

    override fun onResume() {
        super.onResume()
        val state = viewModel.vpnManager.vpnState.value
        if (state == VpnState.CONNECTING || state == VpnState.DISCONNECTING) {
            startLoadingAnimation()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.d("AcceleratorFragment: onViewCreated")
        val currentState = viewModel.vpnManager.vpnState.value
        Timber.d("AcceleratorFragment: initial vpnState = $currentState")
        // Fills the views from current values at once; the collectors below only run after the
        // view reaches STARTED.
        updateStatus(currentState)
        updateSelectedServer(viewModel.vpnManager.selectedServer.value)

        lifecycleScope.launch {
            // Collection is cancelled when the view stops and restarted on start, and the
            // StateFlow then replays its current value.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.flowStateFlow.collectLatest { info ->
                        binding?.tvTraffic?.text = if (info.isUnlimited)
                            getString(R.string.un_limit_flow) else info.remainingFlow
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch { AcceleratorInitCoroutine(this@AcceleratorFragment).run() }
        binding!!.switchGlobalMode.setOnCheckedChangeListener(CheckedChangeListener(0, this))

        binding!!.ivStart.setOnClickListener(VpnActionClickListener(this, 0))

        binding!!.llLocation.setOnClickListener(ShareActionClickListener(this, 0))
        binding!!.ivRefresh.setOnClickListener(VpnActionClickListener(this, 1))
        binding!!.swipeRefresh.setOnRefreshListener(MainRefreshListener(this))
        binding!!.tvGoogle.setOnClickListener(VpnActionClickListener(this, 2))
        binding!!.llShare.setOnClickListener { shareApp() }
        binding!!.tvInvite.setOnClickListener(ShareActionClickListener(this, 1))
        binding!!.ivBuy.setOnClickListener(VpnActionClickListener(this, 3))
        binding!!.tvMarquee.setOnClickListener(ShareActionClickListener(this, 2))
        viewLifecycleOwner.lifecycleScope.launch { observeStateCoroutine() }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.vpnManager.vpnState.collectLatest { state ->
                        updateStatus(state)
                        // Only the first DISCONNECTED sets the flag and connects, so a later
                        // disconnect by the user does not reconnect.
                        if (state == VpnState.DISCONNECTED && !hasAutoStarted) {
                            hasAutoStarted = true
                            appInfoDialog?.let {
                                appInfoDialog = null
                            } ?: run {
                                // Waits for a non-empty server list so the failover queue has
                                // candidates. If another state arrives first, collectLatest
                                // cancels this wait, and because the flag is already set, no
                                // auto-connect follows.
                                viewModel.serversStateFlow.first { it.isNotEmpty() }
                                connectVpn()
                            }
                        }
                    }
                }
            }
        }
    }

    private fun shareApp() {
        val shareText = getString(R.string.share_app_text, requireContext().packageName)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, shareText)
        }
        startActivity(Intent.createChooser(intent, getString(R.string.frag_home_share)))
    }

    fun connectVpn() {
        val vpnManager = viewModel.vpnManager
        // Built before prepare so the queue is ready on both the permission path and the direct
        // path.
        updateFailoverQueue(vpnManager)
        val intent = vpnManager.prepare(requireActivity())
        if (intent != null) {
            // A non-null intent means permission is still needed; its result goes to
            // MainRefreshListener.
            vpnPermissionLauncher.launch(intent)
        } else {
            // Uses the fragment's scope, not the view's, so the connect work is not cancelled when
            // only the view is destroyed.
            lifecycleScope.launch(block = VpnConnectCoroutine(vpnManager))
        }
    }

    // Paid servers become the failover candidates, ordered with their measured delays
    fun updateFailoverQueue(manager: VpnManager) {
        val servers = viewModel.serversStateFlow.value
        val selectedServer = manager.selectedServer.value
        // A null ip becomes an empty key, and with duplicate ips the later server's delay wins,
        // e.g. two servers at one ip with delays 80 and 120 keep 120.
        val pingDelays = servers.associate { it.ip.orEmpty() to it.delay.toLong() }
        manager.buildFailoverQueue(servers.filter { it.payType == "charge" }, selectedServer, pingDelays)
    }

    /**
     * Registered as a property initializer during construction, as the Activity Result API
     * requires registration before the fragment is created.
     */
    private val vpnPermissionLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), MainRefreshListener(this)
    )

    @JvmField val serverSelectLauncher = registerForActivityResult(
        androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // A result without the extra ends the callback without doing anything.
            val serverJson = result.data?.getStringExtra("selected_server") ?: return@registerForActivityResult
            viewLifecycleOwner.lifecycleScope.launch(block = ServerSelectCoroutine(serverJson, this@AcceleratorFragment))
        }
    }

    fun startLoadingAnimation() {
        binding!!.ivLoading.visibility = View.VISIBLE
        // Pivots on the view's centre (0.5 of its own width and height) and turns a full 360°
        // every 1500 ms, forever, at constant speed.
        loadingAnimation = RotateAnimation(
            0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 1500
            repeatCount = RotateAnimation.INFINITE
            interpolator = LinearInterpolator()
        }
        binding!!.ivLoading.startAnimation(loadingAnimation)
    }

    fun stopLoadingAnimation() {
        binding!!.ivLoading.clearAnimation()
        binding!!.ivLoading.visibility = View.GONE
        loadingAnimation = null
    }

    fun updateSelectedServer(server: ServerNode?) {
        if (server != null) {
            // Falls back in order, e.g. a null description and city "Tokyo" gives "Tokyo"; all
            // null gives an empty label.
            val name = server.description ?: server.city ?: server.country ?: ""
            binding!!.tvLocation.text = name
            // The flag drawable is found by the lowercased country name, e.g. "JP" becomes "jp".
            // getIdentifier returns 0 when there is no match, and then the previous flag stays in
            // place.
            val flagResId = server.country?.let { country ->
                requireContext().resources.getIdentifier(
                    country.lowercase(), "drawable", requireContext().packageName
                )
            } ?: 0
            if (flagResId != 0) {
                binding!!.ivCountry.setImageResource(flagResId)
            }
        } else {
            binding!!.tvLocation.text = getString(R.string.frag_home_choose_line)
            binding!!.ivCountry.setImageDrawable(null)
        }
    }

    /**
     * CONNECTING and DISCONNECTING leave the start button's selected state and the traffic row
     * unchanged; any other state changes nothing.
     */
    fun updateStatus(state: VpnState) {
        when (state) {
            VpnState.DISCONNECTED -> {
                binding!!.tvStatus.text = getString(R.string.vpn_disconnected_status)
                binding!!.ivStart.isSelected = false
                binding!!.llTraffic.visibility = View.VISIBLE
                stopLoadingAnimation()
                // Reads the current traffic value directly, because the traffic collector only
                // fires when that value changes.
                val flowInfo = viewModel.flowStateFlow.value
                binding!!.tvTraffic.text = if (flowInfo.isUnlimited)
                    getString(R.string.un_limit_flow) else flowInfo.remainingFlow
            }
            VpnState.CONNECTING -> {
                binding!!.tvStatus.text = getString(R.string.vpn_connecting_status)
                startLoadingAnimation()
            }
            VpnState.CONNECTED -> {
                binding!!.tvStatus.text = getString(R.string.vpn_connected_status)
                binding!!.ivStart.isSelected = true
                binding!!.llTraffic.visibility = View.VISIBLE
                stopLoadingAnimation()
            }
            VpnState.DISCONNECTING -> {
                binding!!.tvStatus.text = getString(R.string.vpn_disconnecting_status)
                startLoadingAnimation()
            }
            else -> {}
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Timber.d("AcceleratorFragment: onCreateView")
        binding = FragmentHomeBinding.bind(
            inflater.inflate(R.layout.fragment_accelerator, container, false)
        )
        return binding!!.root
    }

    override fun onDestroyView() {
        Timber.d("AcceleratorFragment: onDestroyView")
        super.onDestroyView()
        // Must run before binding is nulled, since stopLoadingAnimation dereferences binding.
        stopLoadingAnimation()
        binding = null
    }
}
