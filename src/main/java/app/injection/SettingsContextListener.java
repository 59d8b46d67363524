/*
 * Performs the one-time Hilt injection into a SettingsActivity when the base activity's context
 * becomes available.
 */
package app.injection;

import com.lorrolia.app.ui.settings.SettingsActivity;

import dagger.hilt.internal.UnsafeCasts;

public final class SettingsContextListener implements androidx.activity.contextaware.OnContextAvailableListener {
  public final SettingsBaseActivity activity;

  public SettingsContextListener(SettingsBaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onContextAvailable(android.content.Context context) {
    // Marks injection as done first, so a second callback does nothing.
    if (!activity.injected) {
      activity.injected = true;
      ((SettingsEntryPoint) activity.generatedComponent()).inject((SettingsActivity) UnsafeCasts.unsafeCast(activity));
    }
  }
}
