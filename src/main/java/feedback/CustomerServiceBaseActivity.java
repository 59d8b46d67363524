package feedback;

import app.injection.HiltEntryActivity;

import com.lorrolia.app.ui.feedback.CustomerServiceActivity;

import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of CustomerServiceActivity: injects it once when its context becomes available.
 **/
public abstract class CustomerServiceBaseActivity extends HiltEntryActivity {

	@Override
	protected void inject() {
		((FeedbackInjector) generatedComponent()).injectCustomerServiceActivity((CustomerServiceActivity) UnsafeCasts.unsafeCast(this));
	}
}
