/*
 * Binds the gift-code screen's root, back view, title, code input field and submit button, so an
 * activity can read the entered code and react to the button. inflate creates the layout,
 * optionally attaches it to a parent, and passes it to bind, which resolves each view by id.
 * getRoot returns the view for setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import live.qelky.chilvi.R;

/** View binding of layout/activity_gift_code.xml (written by hand: no generator runs). */
public final class ActivityGiftCodeBinding {
  public final LinearLayout rootView;
  public final TextView ivBack;
  public final TextView tvTitle;
  public final EditText codeInput;
  public final Button submitButton;

  public ActivityGiftCodeBinding(LinearLayout rootView, TextView ivBack, TextView tvTitle, EditText codeInput, Button submitButton) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.tvTitle = tvTitle;
    this.codeInput = codeInput;
    this.submitButton = submitButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityGiftCodeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityGiftCodeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding the view afterwards returns the layout's root rather than
    // the parent, while parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_gift_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityGiftCodeBinding bind(View rootView) {
    // Each lookup returns null if its id is not in the layout. The root must be a LinearLayout, or
    // the cast throws.
    return new ActivityGiftCodeBinding((LinearLayout) rootView, rootView.findViewById(R.id.iv_back), rootView.findViewById(R.id.tv_title), rootView.findViewById(R.id.code_input), rootView.findViewById(R.id.submit_button));
  }
}
