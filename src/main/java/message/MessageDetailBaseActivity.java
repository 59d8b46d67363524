package message;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.lorrolia.app.ui.message.MessageDetailActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Hilt base of MessageDetailActivity: injects it once when its context becomes available.
 **/
public abstract class MessageDetailBaseActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {

	public volatile ActivityComponentManager componentManagerInstance;
	public final Object componentManagerLock = new Object();
	public boolean injected = false;
	public SavedStateHandleHolder savedStateHandleHolder;

	public MessageDetailBaseActivity() {
		addOnContextAvailableListener(context -> {
			if (!injected) {
				injected = true;
				((MessageDetailInjector) generatedComponent()).injectMessageDetailActivity((MessageDetailActivity) UnsafeCasts.unsafeCast(this));
			}
		});
	}

	@Override
	public final ActivityComponentManager componentManager() {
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
		if (getApplication() instanceof GeneratedComponentManager) {
			savedStateHandleHolder = componentManager().getSavedStateHandleHolder();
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
}
