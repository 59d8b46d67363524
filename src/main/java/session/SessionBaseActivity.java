package session;

import app.injection.HiltEntryActivity;

import com.lorrolia.app.ui.session.SessionActivity;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of SessionActivity: injects it once when its context becomes available.
 **/
public abstract class SessionBaseActivity extends HiltEntryActivity {

	@Override
	protected void inject() {
		((SessionInjector) generatedComponent()).injectSessionActivity((SessionActivity) UnsafeCasts.unsafeCast(this));
	}
}
