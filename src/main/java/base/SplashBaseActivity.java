package base;

import app.injection.HiltEntryActivity;

import async.SplashInjector;

/**
 * Hilt base of SplashActivity: injects it once when its context becomes available.
 **/
public abstract class SplashBaseActivity extends HiltEntryActivity {

	@Override
	protected void inject() {
		((SplashInjector) generatedComponent()).injectServiceEntry();
	}
}
