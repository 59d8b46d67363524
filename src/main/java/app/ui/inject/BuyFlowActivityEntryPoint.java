/*
 * Declares the Hilt entry point, installed in the activity component, through which
 * BuyFlowActivityInjector asks that component to inject the members of a BuyFlowActivity.
 */
package app.ui.inject;

import com.lorrolia.app.ui.recharge.BuyFlowActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = BuyFlowActivity.class
)
@GeneratedEntryPoint
public interface BuyFlowActivityEntryPoint {
  void injectBuyFlowActivity(BuyFlowActivity activity);
}
