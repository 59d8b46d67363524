package invite;

import app.injection.HiltEntryActivity;

import com.lorrolia.app.ui.invite.InviteRecordActivity;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of InviteRecordActivity: injects it once when its context becomes available.
 **/
public abstract class InviteRecordBaseActivity extends HiltEntryActivity {

	@Override
	protected void inject() {
		((InviteRecordInjector) generatedComponent()).injectInviteRecordActivity((InviteRecordActivity) UnsafeCasts.unsafeCast(this));
	}
}
