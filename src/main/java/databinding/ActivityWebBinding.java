/*
 * Gives typed access to the activity_web views: a back control, a title text and a WebView.
 * inflate creates the tree and bind resolves each child by id, so the binding keeps the same
 * WebView instance for its lifetime.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import live.qelky.chilvi.R;

/** View binding of layout/activity_web.xml (written by hand: no generator runs). */
public final class ActivityWebBinding {
  public final LinearLayout rootView;
  /**
   * Held as a TextView, so the view at iv_back must be a TextView or subclass or bind throws
   * ClassCastException.
   */
  public final TextView ivBack;
  public final TextView tvTitle;
  public final WebView webView;

  public ActivityWebBinding(LinearLayout rootView, TextView ivBack, TextView tvTitle, WebView webView) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.webView = webView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityWebBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true.
   */
  public static ActivityWebBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityWebBinding bind(View rootView) {
    return new ActivityWebBinding((LinearLayout) rootView, rootView.findViewById(R.id.iv_back), rootView.findViewById(R.id.tv_title), rootView.findViewById(R.id.web_view));
  }
}
