/*
 * Handles the positive button of the logout confirmation dialog by starting a LogoutCoroutine for
 * the held SettingsActivity.
 */
package app.injection;

import android.content.DialogInterface;

import util.CoroutineLauncher;

import com.lorrolia.app.ui.settings.SettingsActivity;

/**
 * 退出登录确认对话框中“确定”按钮的回调
 **/
public final class LogoutConfirmListener implements DialogInterface.OnClickListener {
  public final SettingsActivity settingsActivity;

  public LogoutConfirmListener(SettingsActivity settingsactivity) {
    settingsActivity = settingsactivity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    SettingsActivity settingsActivity = this.settingsActivity;
    // The dialog and button index are not used. The coroutine is launched in the scope that
    // CoroutineLauncher.lifecycleScope returns for the activity.
    CoroutineLauncher.launch(CoroutineLauncher.lifecycleScope(settingsActivity), null, null, new LogoutCoroutine(settingsActivity), 3);
  }
}
