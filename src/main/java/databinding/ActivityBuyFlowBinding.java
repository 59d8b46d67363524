/*
 * Binds the purchase screen: the back and pay-problem text views, an empty-state text, a
 * SwipeRefreshLayout and the product RecyclerView. A caller inflates through inflate, which always
 * inflates unattached and then delegates to bind, or calls bind on an existing root. Every field
 * is final and set once in the constructor, so the references never change after binding. getRoot
 * returns the LinearLayout to pass to setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import live.qelky.chilvi.R;

/** View binding of layout/activity_buy_flow.xml (written by hand: no generator runs). */
public final class ActivityBuyFlowBinding {
  public final LinearLayout rootView;
  public final TextView ivBack;
  public final TextView tvPayProblem;
  public final TextView emptyText;
  public final SwipeRefreshLayout swipeRefresh;
  public final RecyclerView rvProducts;

  public ActivityBuyFlowBinding(LinearLayout rootView, TextView ivBack, TextView tvPayProblem, TextView emptyText, SwipeRefreshLayout swipeRefresh, RecyclerView rvProducts) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvPayProblem = tvPayProblem;
    this.emptyText = emptyText;
    this.swipeRefresh = swipeRefresh;
    this.rvProducts = rvProducts;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityBuyFlowBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityBuyFlowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // parent serves only to generate layout params here. The view is added to it separately when
    // attachToParent is set, and the inflated root is returned either way.
    View root = inflater.inflate(R.layout.activity_buy_flow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityBuyFlowBinding bind(View rootView) {
    // Views are looked up in the order the constructor takes them. A missing id yields a null
    // field, and a root that is not a LinearLayout makes the cast throw.
    return new ActivityBuyFlowBinding((LinearLayout) rootView, rootView.findViewById(R.id.iv_back), rootView.findViewById(R.id.tv_pay_problem), rootView.findViewById(R.id.empty_text), rootView.findViewById(R.id.swipe_refresh), rootView.findViewById(R.id.rv_products));
  }
}
