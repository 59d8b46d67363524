package sharecode;

import app.injection.HiltEntryActivity;

import invite.ShareCodeInjector;

import com.lorrolia.app.ui.invite.ShareCodeActivity;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of ShareCodeActivity: injects it once when its context becomes available.
 **/
public abstract class ShareCodeBaseActivity extends HiltEntryActivity {

	@Override
	protected void inject() {
		((ShareCodeInjector) generatedComponent()).injectShareCodeActivity((ShareCodeActivity) UnsafeCasts.unsafeCast(this));
	}
}
