/*
 * Activity-component Hilt entry point that SessionBaseActivity casts its component to, in order to
 * inject a SessionActivity.
 */
package session;

import com.lorrolia.app.ui.session.SessionActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface SessionInjector {
  void injectSessionActivity(SessionActivity activity);
}
