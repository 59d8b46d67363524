/*
 * Builds the activity's Hilt component lazily and shares it among injection, the saved-state
 * holder and the view-model factory. The listener set in the constructor calls the subclass's
 * inject once. onCreate then takes the holder when the application is a generated component
 * manager, and onDestroy clears it.
 */
package app.injection;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * Hilt wiring of an entry-point activity (component manager, saved-state holder, Hilt's view-model
 * factory): each base only names its injector method, which runs once when the context becomes available.
 **/
public abstract class HiltEntryActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {

	public volatile ActivityComponentManager componentManagerInstance;
	public final Object componentManagerLock = new Object();
	public boolean injected = false;
	public SavedStateHandleHolder savedStateHandleHolder;

	public HiltEntryActivity() {
		addOnContextAvailableListener(context -> {
			// The flag keeps inject from running again if the context becomes available a second
			// time.
			if (!injected) {
				injected = true;
				inject();
			}
		});
	}

	@Override
	public final ActivityComponentManager componentManager() {
		// The volatile read skips the lock once the manager is built; the second check under the
		// lock stops two threads from each creating one.
		if (componentManagerInstance == null) {
			synchronized (componentManagerLock) {
				if (componentManagerInstance == null) {
					componentManagerInstance = new ActivityComponentManager(this);
				}
			}
		}
		return componentManagerInstance;
	}

	@Override
	public final Object generatedComponent() {
		return componentManager().generatedComponent();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a Hilt application the holder stays null, which onDestroy checks before
		// clearing.
		if (getApplication() instanceof GeneratedComponentManager) {
			savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
			// Creation extras are handed over only while the holder reports itself invalid.
			if (savedStateHandleHolder.isInvalid()) {
				savedStateHandleHolder.setExtras(getDefaultViewModelCreationExtras());
			}
		}
	}

	@Override
	public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (savedStateHandleHolder != null) {
			savedStateHandleHolder.clear();
		}
	}

	protected abstract void inject();
}
