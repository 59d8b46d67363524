package app.injection;

import android.content.DialogInterface;

import b.z_2;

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
    z_2.E(z_2.y(settingsActivity), null, null, new LogoutCoroutine(settingsActivity, null), 3);
  }
}
