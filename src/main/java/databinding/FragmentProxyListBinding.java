/*
 * Gives typed access to fragment_proxy_list, whose root is a SwipeRefreshLayout around a
 * RecyclerView. bind finds the list by id and stores the root under both rootView and
 * swipeRefreshLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import live.qelky.chilvi.R;

/** View binding of layout/fragment_proxy_list.xml (written by hand: no generator runs). */
public final class FragmentProxyListBinding {
  public final SwipeRefreshLayout rootView;
  public final RecyclerView recyclerView;
  /**
   * The same object as rootView, as bind passes the root for both.
   */
  public final SwipeRefreshLayout swipeRefreshLayout;

  public FragmentProxyListBinding(SwipeRefreshLayout rootView, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  public static FragmentProxyListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true parent must be non-null; the root is added after inflation rather
   * than by the inflater.
   */
  public static FragmentProxyListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_proxy_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A root of another type throws ClassCastException at the first cast.
   */
  public static FragmentProxyListBinding bind(View rootView) {
    return new FragmentProxyListBinding((SwipeRefreshLayout) rootView, rootView.findViewById(R.id.recycler_view), (SwipeRefreshLayout) rootView);
  }
}
