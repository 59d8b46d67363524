/*
 * Activity-component Hilt entry point that RetrieveBaseActivity uses to inject the auth package's
 * RetrieveActivity.
 */
package retrieve;

import com.lorrolia.app.ui.auth.RetrieveActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface RetrieveInjector {
  void injectRetrieveActivity(RetrieveActivity activity);
}
