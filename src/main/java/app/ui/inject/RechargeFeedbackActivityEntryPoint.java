/*
 * Declares the Hilt entry point in the activity component; RechargeFeedbackActivityInjector casts
 * the component to this interface so that the component can inject a RechargeFeedbackActivity's
 * members.
 */
package app.ui.inject;

import com.lorrolia.app.ui.recharge.RechargeFeedbackActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@OriginatingElement(
    topLevelClass = RechargeFeedbackActivity.class
)
@GeneratedEntryPoint
public interface RechargeFeedbackActivityEntryPoint {
  void injectRechargeFeedbackActivity(RechargeFeedbackActivity activity);
}
