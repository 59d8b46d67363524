/*
 * Gives typed access to the activity_share_code views: a toolbar in its container, a text for the
 * aff code, an image for a QR code, copy and save buttons, and an invite record text. inflate
 * builds the tree and passes its root to bind, which resolves every child once by id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import live.qelky.chilvi.R;

/** View binding of layout/activity_share_code.xml (written by hand: no generator runs). */
public final class ActivityShareCodeBinding {
  public final LinearLayout rootView;
  /**
   * Typed only as View, so anything beyond View methods needs a cast by the caller.
   */
  public final View toolbarContainer;
  /**
   * The androidx.appcompat Toolbar rather than the platform one; the view at this id must be that
   * class or the lookup in bind throws ClassCastException.
   */
  public final Toolbar toolbar;
  public final TextView tvAffCode;
  public final ImageView ivQrCode;
  public final Button btnCopy;
  public final Button btnSave;
  public final TextView tvInviteRecord;

  public ActivityShareCodeBinding(LinearLayout rootView, View toolbarContainer, Toolbar toolbar, TextView tvAffCode, ImageView ivQrCode, Button btnCopy, Button btnSave, TextView tvInviteRecord) {
    this.rootView = rootView;
    this.toolbarContainer = toolbarContainer;
    this.toolbar = toolbar;
    this.tvAffCode = tvAffCode;
    this.ivQrCode = ivQrCode;
    this.btnCopy = btnCopy;
    this.btnSave = btnSave;
    this.tvInviteRecord = tvInviteRecord;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityShareCodeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true; otherwise it only supplies layout
   * parameters.
   */
  public static ActivityShareCodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_share_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each findViewById result is cast to its constructor parameter type here, and a missing id
   * yields null for that field.
   */
  public static ActivityShareCodeBinding bind(View rootView) {
    return new ActivityShareCodeBinding((LinearLayout) rootView, rootView.findViewById(R.id.toolbar_container), rootView.findViewById(R.id.toolbar), rootView.findViewById(R.id.tv_aff_code), rootView.findViewById(R.id.iv_qr_code), rootView.findViewById(R.id.btn_copy), rootView.findViewById(R.id.btn_save), rootView.findViewById(R.id.tv_invite_record));
  }
}
