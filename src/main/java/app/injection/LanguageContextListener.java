package app.injection;

import com.lorrolia.app.ui.settings.LanguageActivity;

import dagger.hilt.internal.UnsafeCasts;

public final class LanguageContextListener implements c.b_2 {
	public final LanguageBaseActivity activity;

	public LanguageContextListener(LanguageBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a() {
		if (!activity.injected) {
			activity.injected = true;
			((LanguageEntryPoint) activity.generatedComponent()).inject((LanguageActivity) UnsafeCasts.unsafeCast(activity));
		}
	}
}
