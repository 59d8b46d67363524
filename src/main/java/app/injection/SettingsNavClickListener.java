/*
 * Handles navigation clicks on the settings screen, selected by action. 0 goes back, 1 opens
 * AboutUsActivity, and every other value opens AppManagerActivity.
 */
package app.injection;

import android.content.Intent;
import android.view.View;

import com.lorrolia.app.ui.settings.AboutUsActivity;
import com.lorrolia.app.ui.settings.AppManagerActivity;
import com.lorrolia.app.ui.settings.SettingsActivity;

public final class SettingsNavClickListener implements View.OnClickListener {
  public final int action;
  public final SettingsActivity settingsActivity;

  public SettingsNavClickListener(SettingsActivity settingsactivity, int action) {
    this.action = action;
    settingsActivity = settingsactivity;
  }

  @Override
  public final void onClick(View view) {
    int action = this.action;
    SettingsActivity settingsActivity = this.settingsActivity;
    // action is fixed at construction, so each listener instance always takes the same branch.
    switch (action) {
      case 0: {
        settingsActivity.onBackPressed();
        break;
      }
      case 1: {
        settingsActivity.startActivity(new Intent(settingsActivity, AboutUsActivity.class));
        break;
      }
      // Any value other than 0 or 1, such as 2 or -5, opens AppManagerActivity.
      default: {
        settingsActivity.startActivity(new Intent(settingsActivity, AppManagerActivity.class));
        break;
      }
    }
  }
}
