package message;

import app.injection.HiltEntryActivity;

import com.lorrolia.app.ui.message.MessageActivity;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of MessageActivity: injects it once when its context becomes available.
 **/
public abstract class MessageBaseActivity extends HiltEntryActivity {

	@Override
	protected void inject() {
		((MessageInjector) generatedComponent()).injectMessageActivity((MessageActivity) UnsafeCasts.unsafeCast(this));
	}
}
