/*
 * Binds the recharge-feedback screen: the back view, description input with its clear action, an
 * add-image view, an image preview with its container and remove action, and the submit button.
 * addImageView and imagePreviewContainer are typed as plain View, so any view type in the layout
 * fits them. inflate creates the layout and delegates to bind, which resolves all nine references
 * by id. getRoot returns the view for setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import live.qelky.chilvi.R;

/** View binding of layout/activity_recharge_feedback.xml (written by hand: no generator runs). */
public final class ActivityRechargeFeedbackBinding {
  public final LinearLayout rootView;
  public final TextView ivBack;
  public final EditText descriptionInput;
  public final TextView clearText;
  /**
   * Typed as View, so only View methods such as visibility and click listeners are available
   * without a cast.
   */
  public final View addImageView;
  public final View imagePreviewContainer;
  public final ImageView imagePreview;
  public final TextView removeImage;
  public final Button submitButton;

  public ActivityRechargeFeedbackBinding(LinearLayout rootView, TextView ivBack, EditText descriptionInput, TextView clearText, View addImageView, View imagePreviewContainer, ImageView imagePreview, TextView removeImage, Button submitButton) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.descriptionInput = descriptionInput;
    this.clearText = clearText;
    this.addImageView = addImageView;
    this.imagePreviewContainer = imagePreviewContainer;
    this.imagePreview = imagePreview;
    this.removeImage = removeImage;
    this.submitButton = submitButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ActivityRechargeFeedbackBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityRechargeFeedbackBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflation is unattached so that the layout's own root is returned; the view is added to
    // parent only when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_recharge_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityRechargeFeedbackBinding bind(View rootView) {
    // Arguments follow the constructor's parameter order. A missing id yields a null field, and a
    // root that is not a LinearLayout makes the cast throw.
    return new ActivityRechargeFeedbackBinding((LinearLayout) rootView, rootView.findViewById(R.id.iv_back), rootView.findViewById(R.id.description_input), rootView.findViewById(R.id.clear_text), rootView.findViewById(R.id.add_image_view), rootView.findViewById(R.id.image_preview_container), rootView.findViewById(R.id.image_preview), rootView.findViewById(R.id.remove_image), rootView.findViewById(R.id.submit_button));
  }
}
