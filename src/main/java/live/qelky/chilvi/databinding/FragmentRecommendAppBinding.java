/*
 * Gives typed access to fragment_recommend_app, a SwipeRefreshLayout root around a RecyclerView.
 * bind finds the list by id and stores the root under both rootView and swipeRefresh.
 */
package live.qelky.chilvi.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import live.qelky.chilvi.R;

/** View binding of layout/fragment_recommend_app.xml (written by hand: no generator runs). */
public final class FragmentRecommendAppBinding {
  public final SwipeRefreshLayout rootView;
  public final RecyclerView recyclerView;
  /**
   * The same object as rootView; bind passes the root for both.
   */
  public final SwipeRefreshLayout swipeRefresh;

  public FragmentRecommendAppBinding(SwipeRefreshLayout rootView, RecyclerView recyclerView, SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }

  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  public static FragmentRecommendAppBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true; the inflater never attaches here, so it
   * returns the layout's own root.
   */
  public static FragmentRecommendAppBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_recommend_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentRecommendAppBinding bind(View rootView) {
    return new FragmentRecommendAppBinding((SwipeRefreshLayout) rootView, rootView.findViewById(R.id.recycler_view), (SwipeRefreshLayout) rootView);
  }
}
