package message;

import app.injection.HiltEntryActivity;

import com.lorrolia.app.ui.message.MessageDetailActivity;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of MessageDetailActivity: injects it once when its context becomes available.
 **/
public abstract class MessageDetailBaseActivity extends HiltEntryActivity {

	@Override
	protected void inject() {
		((MessageDetailInjector) generatedComponent()).injectMessageDetailActivity((MessageDetailActivity) UnsafeCasts.unsafeCast(this));
	}
}
