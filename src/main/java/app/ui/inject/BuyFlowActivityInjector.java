/*
 * Listener that the Hilt_BuyFlowActivity constructor registers: once the activity has a context,
 * it casts the activity's component to BuyFlowActivityEntryPoint and injects the activity, with
 * the activity's injected flag set first so that later callbacks are skipped.
 */
package app.ui.inject;

import com.lorrolia.app.ui.recharge.BuyFlowActivity;

import dagger.hilt.internal.UnsafeCasts;

public final class BuyFlowActivityInjector implements androidx.activity.contextaware.OnContextAvailableListener {
  public final Hilt_BuyFlowActivity activity;

  public BuyFlowActivityInjector(Hilt_BuyFlowActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onContextAvailable(android.content.Context context) {
    // Inject only once per activity instance
    if (!activity.injected) {
      activity.injected = true;
      ((BuyFlowActivityEntryPoint)activity.generatedComponent()).injectBuyFlowActivity(UnsafeCasts.<BuyFlowActivity>unsafeCast(activity));
    }
  }
}
