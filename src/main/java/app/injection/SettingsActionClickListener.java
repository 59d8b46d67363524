/*
 * Handles one settings row click, selected by action. 0 opens LanguageActivity, 1 shows a short
 * toast, and any other value asks for logout confirmation.
 */
package app.injection;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lorrolia.app.ui.settings.LanguageActivity;
import com.lorrolia.app.ui.settings.SettingsActivity;

public final class SettingsActionClickListener implements View.OnClickListener {
  public final int action;
  public final SettingsActivity settingsActivity;

  public SettingsActionClickListener(SettingsActivity settingsactivity, int action) {
    this.action = action;
    settingsActivity = settingsactivity;
  }

  @Override
  public final void onClick(View view) {
    int action = this.action;
    SettingsActivity settingsActivity = this.settingsActivity;
    // Any action other than 0 or 1, such as 2 or -1, falls through to the logout dialog.
    switch (action) {
      case 0: {
        settingsActivity.startActivity(new Intent(settingsActivity, LanguageActivity.class));
        break;
      }
      case 1: {
        Toast.makeText(settingsActivity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        break;
      }
      default: {
        AlertDialog.Builder builder = new AlertDialog.Builder(settingsActivity);
        builder.setTitle("提示");
        builder.setMessage("确定要退出登录吗？");
        // The confirm button delegates to LogoutConfirmListener, which starts the logout work.
        LogoutConfirmListener logoutConfirmListener = new LogoutConfirmListener(settingsActivity);
        builder.setPositiveButton("确定", logoutConfirmListener);
        // With a null listener, the cancel button only dismisses the dialog.
        builder.setNegativeButton("取消", null);
        builder.create().show();
        break;
      }
    }
  }
}
