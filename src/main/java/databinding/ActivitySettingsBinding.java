/*
 * Gives typed access to the activity_settings views: a back control and five text rows, all held
 * as TextView. inflate builds the tree and passes its root to bind, which finds each child by id
 * and stores it. The constructor is public, so a caller may also build an instance from views it
 * already holds.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import live.qelky.chilvi.R;

/** View binding of layout/activity_settings.xml (written by hand: no generator runs). */
public final class ActivitySettingsBinding {
  public final LinearLayout rootView;
  public final TextView ivBack;
  public final TextView tvLanguage;
  public final TextView tvCheckUpdate;
  public final TextView tvAbout;
  public final TextView tvAppManager;
  public final TextView tvLogout;

  public ActivitySettingsBinding(LinearLayout rootView, TextView ivBack, TextView tvLanguage, TextView tvCheckUpdate, TextView tvAbout, TextView tvAppManager, TextView tvLogout) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvLanguage = tvLanguage;
    this.tvCheckUpdate = tvCheckUpdate;
    this.tvAbout = tvAbout;
    this.tvAppManager = tvAppManager;
    this.tvLogout = tvLogout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater only takes layout parameters from parent and returns
    // the layout's own root; adding it afterwards needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * An id missing from the tree gives null for that field; a view of another type at one of these
   * ids throws ClassCastException here.
   */
  public static ActivitySettingsBinding bind(View rootView) {
    return new ActivitySettingsBinding((LinearLayout) rootView, rootView.findViewById(R.id.iv_back), rootView.findViewById(R.id.tv_language), rootView.findViewById(R.id.tv_check_update), rootView.findViewById(R.id.tv_about), rootView.findViewById(R.id.tv_app_manager), rootView.findViewById(R.id.tv_logout));
  }
}
