/*
 * Hilt entry point installed in the activity component, with one method that injects the fields of
 * a ShareCodeActivity.
 */
package invite;

import com.lorrolia.app.ui.invite.ShareCodeActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface ShareCodeInjector {
  void injectShareCodeActivity(ShareCodeActivity activity);
}
