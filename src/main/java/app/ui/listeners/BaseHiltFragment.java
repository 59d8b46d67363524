/*
 * Hilt base for AcceleratorFragment. It lazily builds one FragmentComponentManager and wraps the
 * host context so that getContext and the layout inflater resolve through Hilt's fragment wrapper.
 * On the first onAttach it checks that a retained wrapper still belongs to the same activity, then
 * injects the fragment once through FragmentInjector, using the injected flag as a guard.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.lorrolia.app.ui.main.AcceleratorFragment;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.Preconditions;
import dagger.hilt.internal.UnsafeCasts;

import androidx.fragment.app.Fragment;

public abstract class BaseHiltFragment extends Fragment implements GeneratedComponentManagerHolder {

   public ContextWrapper contextWrapper;
   /**
    * Read from the base context by ensureContextWrapper; it decides whether getContext may return
    * the wrapper while the fragment is detached.
    */
   public boolean contextFixDisabled;
   public volatile FragmentComponentManager cachedComponentManager;
   public final Object componentLock = new Object();
   public boolean injected = false;

   @Override
   public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
      LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
      // The inflater is cloned onto a Hilt context wrapper so that views inflated here see the
      // fragment's component.
      return onGetLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
   }

   @Override
   public final FragmentComponentManager componentManager() {
      if(this.cachedComponentManager == null) {
         Object lock = this.componentLock;
         synchronized(lock) {
            if(this.cachedComponentManager == null) {
               this.cachedComponentManager = new FragmentComponentManager(this);
            }
         }
      }

      return this.cachedComponentManager;
   }

   public final void ensureContextWrapper() {
      // The wrapper is built once per instance; later calls reuse the same wrapper and flag.
      if(this.contextWrapper == null) {
         this.contextWrapper = FragmentComponentManager.createContextWrapper(super.getContext(), this);
         this.contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
      }

   }

   @Override
   public final Object generatedComponent() {
      return this.componentManager().generatedComponent();
   }

   @Override
   public final Context getContext() {
      // With the fix enabled (flag false), a detached fragment reports null just as a plain
      // Fragment would. With the fix disabled, it builds and returns the wrapper anyway.
      if(super.getContext() == null && !this.contextFixDisabled) {
         return null;
      }
      this.ensureContextWrapper();
      return this.contextWrapper;
   }

   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper wrapper = this.contextWrapper;
      boolean sameActivity;
      // A null wrapper means this is the first attach, so it counts as the same activity.
      if(wrapper != null && FragmentComponentManager.findActivity(wrapper) != activity) {
         sameActivity = false;
      } else {
         sameActivity = true;
      }

      // Fails with IllegalStateException if the fragment is re-attached to a different activity,
      // because the cached wrapper would point at the old one.
      Preconditions.checkState(sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
      this.ensureContextWrapper();
      if(!this.injected) {
         this.injected = true;
         FragmentInjector injector = (FragmentInjector)this.generatedComponent();
         // The cast assumes every concrete subclass is AcceleratorFragment, since the entry point
         // only accepts that type.
         AcceleratorFragment fragment = (AcceleratorFragment)UnsafeCasts.unsafeCast(this);
         injector.inject(fragment);
      }
   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);
      // This overload skips the same-activity check done in the Activity overload, but it shares
      // the injected guard.
      this.ensureContextWrapper();
      if(!this.injected) {
         this.injected = true;
         FragmentInjector injector = (FragmentInjector)this.generatedComponent();
         AcceleratorFragment fragment = (AcceleratorFragment)UnsafeCasts.unsafeCast(this);
         injector.inject(fragment);
      }
   }
}
