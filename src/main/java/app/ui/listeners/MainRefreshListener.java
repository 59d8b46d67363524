package app.ui.listeners;

import android.app.Activity;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrolia.app.ui.main.AcceleratorFragment;
import com.lorrolia.app.ui.main.VpnPermissionCoroutine;

import databinding.FragmentHomeBinding;

import kotlin.jvm.internal.Intrinsics;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import util.CoroutineLauncher;

import live.qelky.chilvi.R;

/**
 * Serves AcceleratorFragment in two roles: it receives the result of the VPN permission request
 * and handles pull-to-refresh on the home screen.
 */
public final class MainRefreshListener implements ActivityResultCallback<ActivityResult>, SwipeRefreshLayout.OnRefreshListener {
    public final AcceleratorFragment fragment;

    public MainRefreshListener(AcceleratorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        // If the user grants permission, a coroutine in the fragment's lifecycle scope continues
        // the connection. Any other result code, including cancel, shows the permission-denied
        // toast.
        if (result.getResultCode() == Activity.RESULT_OK) {
            AcceleratorFragment acceleratorFragment = this.fragment;
            CoroutineLauncher.launch(CoroutineLauncher.lifecycleScope(acceleratorFragment), null, null, new VpnPermissionCoroutine(acceleratorFragment), 3);
        } else {
            Toast.makeText(this.fragment.requireContext(), R.string.vpn_permission_denied, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onRefresh() {
        AcceleratorFragment acceleratorFragment = this.fragment;
        // The traffic data and the user info are both reloaded. Neither call is awaited here.
        acceleratorFragment.getViewModel().refreshFlow();
        acceleratorFragment.getViewModel().loadUserInfo();
        FragmentHomeBinding fragmentHomeBinding = acceleratorFragment.binding;
        // Throws if the refresh fires after the binding has been cleared.
        Intrinsics.checkNotNull(fragmentHomeBinding);
        // The spinner is stopped after a fixed 2000 ms rather than when loading finishes. The
        // lambda checks the binding again, because the view may be destroyed within those two
        // seconds.
        fragmentHomeBinding.swipeRefresh.postDelayed(() -> { if (acceleratorFragment.binding != null) acceleratorFragment.binding.swipeRefresh.setRefreshing(false); }, 2000L);
    }
}
