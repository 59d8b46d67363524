/*
 * Hilt entry point in the activity component; its single method injects the fields of a
 * CustomerServiceActivity.
 */
package feedback;

import com.lorrolia.app.ui.feedback.CustomerServiceActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface FeedbackInjector {
  void injectCustomerServiceActivity(CustomerServiceActivity activity);
}
