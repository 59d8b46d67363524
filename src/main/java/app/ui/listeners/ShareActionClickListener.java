package app.ui.listeners;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lorrolia.app.ui.invite.ShareCodeActivity;
import com.lorrolia.app.ui.main.AcceleratorFragment;
import com.lorrolia.app.ui.main.MainActivity;
import com.lorrolia.app.ui.main.MainViewModel;
import com.lorrolia.app.ui.node.ProxyListActivity;
import com.lorrolia.app.ui.web.WebActivity;

import androidx.fragment.app.FragmentActivity;

import util.CoroutineLauncher;

import live.qelky.chilvi.R;

/**
 * Click handler for actions on the home fragment. Id 0 opens the server list for a result, id 1
 * opens the share-code screen, id 2 opens a web URL from the view model, and any other id performs
 * sign-in.
 */
public final class ShareActionClickListener implements View.OnClickListener {
    public final int id;
    public final AcceleratorFragment fragment;

    public ShareActionClickListener(AcceleratorFragment acceleratorFragment, int id) {
        this.id = id;
        this.fragment = acceleratorFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = null;
        switch (this.id) {
            case 0: {
                Intent intent = new Intent(this.fragment.requireContext(), ProxyListActivity.class);
                // Launching through serverSelectLauncher returns the chosen server to the
                // fragment's registered result callback.
                this.fragment.serverSelectLauncher.launch(intent);
                return;
            }
            case 1: {
                FragmentActivity f = this.fragment.getActivity();
                // The share screen opens only when the host activity is a MainActivity. Otherwise
                // the click is ignored.
                if (f instanceof MainActivity) {
                    mainActivity = (MainActivity) f;
                }
                if (mainActivity != null) {
                    mainActivity.startActivity(new Intent(mainActivity, ShareCodeActivity.class));
                    return;
                }
                return;
            }
            case 2: {
                String value = this.fragment.getViewModel().getLanternUrlStateFlow().getValue();
                // Nothing opens when the URL flow holds null or an empty string.
                if (value != null && value.length() > 0) {
                    WebActivity.Navigator.open(this.fragment.requireContext(), value, "");
                    return;
                }
                return;
            }
            default: {
                // An already signed-in user only sees a toast.
                if (this.fragment.getViewModel().isSignedIn().getValue()) {
                    Toast.makeText(this.fragment.requireContext(), R.string.sign_in_done, Toast.LENGTH_SHORT).show();
                    return;
                }
                MainViewModel viewModel = this.fragment.getViewModel();
                // Sign-in runs in the view model's scope, so it continues even if the fragment's
                // view is destroyed before it finishes.
                CoroutineLauncher.launch(CoroutineLauncher.viewModelScope(viewModel), null, null, new SignInContinuation(viewModel), 3);
                return;
            }
        }
    }
}
