/*
 * Hilt entry point in the activity component; InviteRecordBaseActivity casts its component to it
 * to inject an InviteRecordActivity.
 */
package invite;

import com.lorrolia.app.ui.invite.InviteRecordActivity;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@InstallIn(ActivityComponent.class)
@GeneratedEntryPoint
public interface InviteRecordInjector {
  void injectInviteRecordActivity(InviteRecordActivity activity);
}
