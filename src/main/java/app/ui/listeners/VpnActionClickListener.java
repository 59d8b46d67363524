package app.ui.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.lorrolia.app.data.model.RecommendData;
import com.lorrolia.app.ui.main.AcceleratorFragment;
import com.lorrolia.app.ui.main.MainViewModel;
import com.lorrolia.app.ui.node.ProxyListActivity;
import com.lorrolia.app.ui.recharge.BuyFlowActivity;
import com.lorrolia.app.vpn.VpnManager;

import util.CoroutineLauncher;

import live.qelky.chilvi.R;

/**
 * Click handler for the home fragment's VPN controls. Id 0 toggles the connection according to the
 * current VPN state, id 1 reloads traffic data, id 2 opens a web page in a browser, and any other
 * id opens BuyFlowActivity.
 */
public final class VpnActionClickListener implements View.OnClickListener {
    public final int id;
    public final AcceleratorFragment fragment;

    public VpnActionClickListener(AcceleratorFragment acceleratorFragment, int id) {
        this.id = id;
        this.fragment = acceleratorFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int id = this.id;
        AcceleratorFragment acceleratorFragment = this.fragment;
        switch (id) {
            case 0: {
                VpnManager vpnManager = acceleratorFragment.getViewModel().getVpnManager();
                VpnManager.VpnState vpnState = vpnManager.getVpnState().getValue();
                // A switch on an enum throws NullPointerException if the state flow holds null.
                switch (vpnState) {
                    case DISCONNECTED:
                        // With no server chosen, the user is prompted and sent to the server list
                        // instead of connecting. The picker's result comes back to the fragment's
                        // launcher.
                        if (vpnManager.getSelectedServer().getValue() == null) {
                            Toast.makeText(acceleratorFragment.requireContext(), R.string.v2_home_choose, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(acceleratorFragment.requireContext(), ProxyListActivity.class);
                            acceleratorFragment.serverSelectLauncher.launch(intent);
                            return;
                        }
                        acceleratorFragment.connectVpn();
                        MainViewModel viewModel = acceleratorFragment.getViewModel();
                        // After connecting, a recommendation dialog is shown only when popAds is
                        // on, the flow is not unlimited, and the fragment is still attached to an
                        // activity.
                        if (viewModel.getPopAds()) {
                            if (!viewModel.getFlowState().getValue().isUnlimited() && acceleratorFragment.isAdded() && acceleratorFragment.getActivity() != null) {
                                RecommendDialogHandler callback = new RecommendDialogHandler(acceleratorFragment);
                                RecommendData recommendData = viewModel.getRecommendData();
                                // Cached recommendation data is shown at once. Otherwise a
                                // coroutine in the view model's scope loads it and then calls the
                                // same handler.
                                if (recommendData != null) {
                                    callback.invoke(recommendData);
                                    return;
                                } else {
                                    CoroutineLauncher.launch(CoroutineLauncher.viewModelScope(viewModel), null, null, new LoadRecommendAppsContinuation(viewModel, callback), 3);
                                    return;
                                }
                            }
                            return;
                        }
                        return;
                    // Only the CONNECTED state disconnects. Every other state besides DISCONNECTED
                    // ignores the click.
                    case CONNECTED:
                        vpnManager.disconnect();
                        return;
                    default:
                        return;
                }
            }
            case 1: {
                acceleratorFragment.getViewModel().refreshFlow();
                return;
            }
            case 2: {
                try {
                    acceleratorFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.google.com.hk")));
                    return;
                } catch (Exception e) {
                    Toast.makeText(acceleratorFragment.requireContext(), "无法打开浏览器", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            default: {
                acceleratorFragment.startActivity(new Intent(acceleratorFragment.requireContext(), BuyFlowActivity.class));
                return;
            }
        }
    }
}
