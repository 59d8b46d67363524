/*
 * Gives typed access to one item_product view, a LinearLayout holding a single product image.
 * inflate builds it and bind finds the image by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import live.qelky.chilvi.R;

/** View binding of layout/item_product.xml (written by hand: no generator runs). */
public final class ProductItemBinding {
  public final LinearLayout rootView;
  public final ImageView ivProduct;

  public ProductItemBinding(LinearLayout rootView, ImageView ivProduct) {
    this.rootView = rootView;
    this.ivProduct = ivProduct;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ProductItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With a parent and attachToParent false the item takes its layout parameters from parent
   * without being added; true adds it and needs parent non-null.
   */
  public static ProductItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProductItemBinding bind(View rootView) {
    return new ProductItemBinding((LinearLayout) rootView, rootView.findViewById(R.id.iv_product));
  }
}
