/*
 * Holds typed references to the about-us screen's root and its back, app-name and version views,
 * so an activity reaches them without repeated lookups. A caller either inflates through inflate,
 * which inflates the layout unattached and then binds it, or passes an existing root to bind.
 * getRoot returns the view to hand to setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import live.qelky.chilvi.R;

/** View binding of layout/activity_about_us.xml (written by hand: no generator runs). */
public final class ActivityAboutUsBinding {
  public final LinearLayout rootView;
  public final TextView ivBack;
  public final TextView tvAppName;
  public final TextView tvVersion;

  public ActivityAboutUsBinding(LinearLayout rootView, TextView ivBack, TextView tvAppName, TextView tvVersion) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvAppName = tvAppName;
    this.tvVersion = tvVersion;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityAboutUsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityAboutUsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still uses parent to build layout params, and it returns
    // the layout's own root rather than the parent. Adding the view afterwards gives the same
    // result as attaching.
    View root = inflater.inflate(R.layout.activity_about_us, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityAboutUsBinding bind(View rootView) {
    // findViewById returns null for an id missing from the layout, so a field may be null. The
    // cast throws if the layout's root is not a LinearLayout.
    return new ActivityAboutUsBinding((LinearLayout) rootView, rootView.findViewById(R.id.iv_back), rootView.findViewById(R.id.tv_app_name), rootView.findViewById(R.id.tv_version));
  }
}
