/*
 * Gives typed access to the activity_session views: a back control, an edit toggle, an emptyText
 * view and a RecyclerView. inflate builds the tree and bind finds each child once by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import live.qelky.chilvi.R;

/** View binding of layout/activity_session.xml (written by hand: no generator runs). */
public final class SessionBinding {
  public final LinearLayout rootView;
  /**
   * Held as a TextView, so the view at iv_back must be a TextView or subclass or bind throws
   * ClassCastException.
   */
  public final TextView ivBack;
  public final TextView editToggle;
  public final TextView emptyText;
  public final RecyclerView recyclerView;

  public SessionBinding(LinearLayout rootView, TextView ivBack, TextView editToggle, TextView emptyText, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.editToggle = editToggle;
    this.emptyText = emptyText;
    this.recyclerView = recyclerView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SessionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true; otherwise it only supplies layout
   * parameters.
   */
  public static SessionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_session, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SessionBinding bind(View rootView) {
    return new SessionBinding((LinearLayout) rootView, rootView.findViewById(R.id.iv_back), rootView.findViewById(R.id.edit_toggle), rootView.findViewById(R.id.empty_text), rootView.findViewById(R.id.recycler_view));
  }
}
