/*
 * Injects a LanguageActivity through Hilt, once, when the owning base activity's context becomes
 * available.
 */
package app.injection;

import com.lorrolia.app.ui.settings.LanguageActivity;

import dagger.hilt.internal.UnsafeCasts;

public final class LanguageContextListener implements androidx.activity.contextaware.OnContextAvailableListener {
	public final LanguageBaseActivity activity;

	public LanguageContextListener(LanguageBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onContextAvailable(android.content.Context context) {
		// The flag is set before injecting, so only the first callback injects.
		if (!activity.injected) {
			activity.injected = true;
			((LanguageEntryPoint) activity.generatedComponent()).inject((LanguageActivity) UnsafeCasts.unsafeCast(activity));
		}
	}
}
