package app.ui.listeners;

import com.lorrolia.app.ui.main.MainActivity;

import callbacks.ContextReadyListener;

import dagger.hilt.internal.UnsafeCasts;

public final class ContextAvailableListener implements ContextReadyListener {
    public final BaseHiltActivity activity;

    public ContextAvailableListener(BaseHiltActivity baseHiltActivity) {
        this.activity = baseHiltActivity;
    }

    @Override // callbacks.ContextReadyListener
    public final void onContextAvailable() {
        if (!this.activity.injected) {
            this.activity.injected = true;
            ((ActivityInjector) this.activity.generatedComponent()).inject((MainActivity) UnsafeCasts.unsafeCast(this.activity));
        }
    }
}
