package app.ui.listeners;

import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrolia.app.ui.main.AcceleratorFragment;
import com.lorrolia.app.ui.main.AcceleratorFragment.VpnPermissionCoroutine;

import databinding.FragmentHomeBinding;

import kotlin.jvm.internal.Intrinsics;

import results.ResultCallback;
import results.ResultData;

import util.CoroutineLauncher;
import util.TaskRunnable;

import live.qelky.chilvi.R;

public final class MainRefreshListener implements ResultCallback, SwipeRefreshLayout.OnRefreshListener {
    public final AcceleratorFragment fragment;

    public MainRefreshListener(AcceleratorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActivityResult(Object obj) {
        ResultData result = (ResultData) obj;
        int defaultValue = AcceleratorFragment.defaultValue;
        Intrinsics.checkNotNullParameter(this.fragment, "this$0");
        if (result.resultCode == -1) {
            AcceleratorFragment acceleratorFragment = this.fragment;
            CoroutineLauncher.launch(CoroutineLauncher.lifecycleScope(acceleratorFragment), null, null, new VpnPermissionCoroutine(acceleratorFragment, null), 3);
        } else {
            Toast.makeText(this.fragment.requireContext(), R.string.vpn_permission_denied, 0).show();
        }
    }

    @Override
    public final void onRefresh() {
        int defaultValue = AcceleratorFragment.defaultValue;
        Intrinsics.checkNotNullParameter(this.fragment, "this$0");
        AcceleratorFragment acceleratorFragment = this.fragment;
        acceleratorFragment.getViewModel().refreshFlow();
        acceleratorFragment.getViewModel().loadUserInfo();
        FragmentHomeBinding fragmentHomeBinding = acceleratorFragment.binding;
        Intrinsics.checkNotNull(fragmentHomeBinding);
        fragmentHomeBinding.refreshLayout.postDelayed(new TaskRunnable(9, acceleratorFragment), 2000L);
    }
}
