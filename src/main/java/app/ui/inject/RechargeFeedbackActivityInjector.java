/*
 * Context-available listener added by the Hilt_RechargeFeedbackActivity constructor. On the first
 * callback it sets the activity's injected flag. It then asks the activity component, through
 * RechargeFeedbackActivityEntryPoint, to inject the activity.
 */
package app.ui.inject;

import com.lorrolia.app.ui.recharge.RechargeFeedbackActivity;

import dagger.hilt.internal.UnsafeCasts;

public final class RechargeFeedbackActivityInjector implements androidx.activity.contextaware.OnContextAvailableListener {
  public final Hilt_RechargeFeedbackActivity activity;

  public RechargeFeedbackActivityInjector(Hilt_RechargeFeedbackActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onContextAvailable(android.content.Context context) {
    // Inject only once per activity instance
    if (!activity.injected) {
      activity.injected = true;
      ((RechargeFeedbackActivityEntryPoint)activity.generatedComponent()).injectRechargeFeedbackActivity(UnsafeCasts.<RechargeFeedbackActivity>unsafeCast(activity));
    }
  }
}
