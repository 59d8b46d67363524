package nodelist;

import app.injection.HiltEntryActivity;

/**
 * Hilt base of ProxyListActivity: injects it once when its context becomes available.
 **/
public abstract class ProxyListBaseActivity extends HiltEntryActivity {

	@Override
	protected void inject() {
		((NodeListEntryPoint) generatedComponent()).injectViewEntry();
	}
}
