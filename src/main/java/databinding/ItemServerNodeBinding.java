/*
 * Gives typed access to one item_server_node row: a flag image, name, online and delay texts, and
 * a check image. inflate takes a parent so the row can get layout parameters from it, and bind
 * resolves each child by id once, so a holder of the binding can update the row without further
 * lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import live.qelky.chilvi.R;

/** View binding of layout/item_server_node.xml (written by hand: no generator runs). */
public final class ItemServerNodeBinding {
  public final LinearLayout rootView;
  public final ImageView ivFlag;
  public final TextView tvName;
  public final TextView tvOnline;
  public final TextView tvDelay;
  public final ImageView ivChecked;

  public ItemServerNodeBinding(LinearLayout rootView, ImageView ivFlag, TextView tvName, TextView tvOnline, TextView tvDelay, ImageView ivChecked) {
    this.rootView = rootView;
    this.ivFlag = ivFlag;
    this.tvName = tvName;
    this.tvOnline = tvOnline;
    this.tvDelay = tvDelay;
    this.ivChecked = ivChecked;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ItemServerNodeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With a parent and attachToParent false the row takes its layout parameters from parent without
   * being added to it; true adds it at once.
   */
  public static ItemServerNodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_server_node, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemServerNodeBinding bind(View rootView) {
    return new ItemServerNodeBinding((LinearLayout) rootView, rootView.findViewById(R.id.iv_flag), rootView.findViewById(R.id.tv_name),
        rootView.findViewById(R.id.tv_online), rootView.findViewById(R.id.tv_delay), rootView.findViewById(R.id.iv_checked));
  }
}
