package invite;

import app.injection.HiltEntryActivity;

import com.lorrolia.app.ui.invite.GiftCodeActivity;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of GiftCodeActivity: injects it once when its context becomes available.
 **/
public abstract class GiftCodeBaseActivity extends HiltEntryActivity {

	@Override
	protected void inject() {
		((GiftCodeInjector) generatedComponent()).injectGiftCodeActivity((GiftCodeActivity) UnsafeCasts.unsafeCast(this));
	}
}
