/*
 * Gives the app-manager screen typed access to its root, its back view and the RecyclerView that
 * lists apps. inflate creates the layout, optionally adds it to a parent, and then binds it; bind
 * alone looks up the views under a root the caller already has. getRoot supplies the view for
 * setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import live.qelky.chilvi.R;

/** View binding of layout/activity_app_manager.xml (written by hand: no generator runs). */
public final class ActivityAppManagerBinding {
  public final LinearLayout rootView;
  public final TextView ivBack;
  public final RecyclerView rvAppList;

  public ActivityAppManagerBinding(LinearLayout rootView, TextView ivBack, RecyclerView rvAppList) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.rvAppList = rvAppList;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityAppManagerBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityAppManagerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached, with parent used only for layout params, and is added
    // explicitly when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_app_manager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityAppManagerBinding bind(View rootView) {
    // A view id absent from the layout leaves its field null, and a non-LinearLayout root makes
    // the cast throw.
    return new ActivityAppManagerBinding((LinearLayout) rootView, rootView.findViewById(R.id.iv_back), rootView.findViewById(R.id.rv_app_list));
  }
}
