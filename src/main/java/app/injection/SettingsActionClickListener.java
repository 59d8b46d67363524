package app.injection;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.b_2;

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
    switch (action) {
      case 0: {
        settingsActivity.startActivity(new Intent(settingsActivity, LanguageActivity.class));
        break;
      }
      case 1: {
        Toast.makeText(settingsActivity, "当前已是最新版本", 0).show();
        break;
      }
      default: {
        b_2.a_2 builder = new b_2.a_2(settingsActivity);
        AlertController.b_2 logoutListener = builder.a;
        logoutListener.d = "提示";
        logoutListener.f = "确定要退出登录吗？";
        LogoutConfirmListener logoutConfirmListener = new LogoutConfirmListener(settingsActivity);
        logoutListener.g = "确定";
        logoutListener.h = logoutConfirmListener;
        logoutListener.i = "取消";
        logoutListener.j = null;
        builder.a().show();
        break;
      }
    }
  }
}
