/*
 * Hilt base for MainActivity. It creates one ActivityComponentManager on first use and hands the
 * component to the injection listener registered in the constructor. It also ties the component's
 * SavedStateHandleHolder to the activity's lifecycle and routes default ViewModel creation through
 * Hilt's factory.
 */
package app.ui.listeners;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import androidx.appcompat.app.AppCompatActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class BaseHiltActivity extends AppCompatActivity implements GeneratedComponentManagerHolder {

   /**
    * Volatile so that a manager written inside the lock is visible to threads that read it without
    * taking the lock.
    */
   public volatile ActivityComponentManager cachedComponentManager;
   public final Object componentLock = new Object();
   public SavedStateHandleHolder savedStateHandleHolder;
   /**
    * Set by ContextAvailableListener so that injection runs once even if the context becomes
    * available again.
    */
   public boolean injected = false;

   public BaseHiltActivity() {
      // Injection happens when the context first becomes available, which is before onCreate, so
      // injected fields are ready there.
      this.addOnContextAvailableListener(new ContextAvailableListener(this));
   }

   @Override
   public final ActivityComponentManager componentManager() {
      // Double-checked locking: the second null check under the lock stops two racing threads from
      // each building a manager.
      if(this.cachedComponentManager == null) {
         Object lock = this.componentLock;
         synchronized(lock) {
            if(this.cachedComponentManager == null) {
               this.cachedComponentManager = new ActivityComponentManager(this);
            }
         }
      }

      return this.cachedComponentManager;
   }

   @Override
   public final Object generatedComponent() {
      return this.componentManager().generatedComponent();
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      // The holder is only fetched when the Application hosts Hilt's generated components.
      if(this.getApplication() instanceof GeneratedComponentManager) {
         SavedStateHandleHolder savedStateHandleHolder = this.componentManager().getSavedStateHandleHolder();
         this.savedStateHandleHolder = savedStateHandleHolder;
         // An invalid holder gets the default creation extras so that SavedStateHandles can be
         // built for Hilt ViewModels.
         if(savedStateHandleHolder.isInvalid()) {
            this.savedStateHandleHolder.setExtras(this.getDefaultViewModelCreationExtras());
         }

      }
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      SavedStateHandleHolder holder = this.savedStateHandleHolder;
      if(holder != null) {
         // Clearing releases the holder's state when the activity is destroyed; onCreate may have
         // skipped setting it, hence the null check.
         holder.clear();
      }

   }

   @Override
   public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
      return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
   }
}
