package retrieve;

import app.injection.HiltEntryActivity;

import android.widget.Toast;

/**
 * Hilt base of LoginActivity: injects it once when its context becomes available.
 **/
public abstract class RetrieveActivity extends HiltEntryActivity {

	@Override
	protected void inject() {
		((RetrieveEntryPoint) generatedComponent()).injectMainEntry();
	}

	public void showError(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showSuccess(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
