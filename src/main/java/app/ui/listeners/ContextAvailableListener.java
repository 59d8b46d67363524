package app.ui.listeners;

import com.lorrolia.app.ui.main.MainActivity;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Registered by BaseHiltActivity's constructor; on the first context-available callback it injects
 * the activity through ActivityInjector.
 */
public final class ContextAvailableListener implements OnContextAvailableListener {
    public final BaseHiltActivity activity;

    public ContextAvailableListener(BaseHiltActivity baseHiltActivity) {
        this.activity = baseHiltActivity;
    }

    @Override // OnContextAvailableListener
    public final void onContextAvailable(android.content.Context context) {
        // The flag is set before injecting, so a repeated callback never injects twice.
        if (!this.activity.injected) {
            this.activity.injected = true;
            ((ActivityInjector) this.activity.generatedComponent()).inject((MainActivity) UnsafeCasts.unsafeCast(this.activity));
        }
    }
}
