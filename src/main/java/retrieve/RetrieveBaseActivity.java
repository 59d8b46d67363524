package retrieve;

import app.injection.HiltEntryActivity;

import com.lorrolia.app.ui.auth.RetrieveActivity;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of RetrieveActivity: injects it once when its context becomes available.
 **/
public abstract class RetrieveBaseActivity extends HiltEntryActivity {

	@Override
	protected void inject() {
		((RetrieveInjector) generatedComponent()).injectRetrieveActivity((RetrieveActivity) UnsafeCasts.unsafeCast(this));
	}
}
