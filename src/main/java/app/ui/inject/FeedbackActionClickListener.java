/*
 * Handles clicks on the feedback screen, with the action fixed by kind at construction: 0 opens
 * the image picker for any image type, 1 empties the description field, and any other value
 * finishes the activity.
 */
package app.ui.inject;

import android.view.View;

import com.lorrolia.app.ui.recharge.RechargeFeedbackActivity;

/** Feedback screen actions: pick image, clear description, close. */
public final class FeedbackActionClickListener implements View.OnClickListener {
  public final int kind;
  public final RechargeFeedbackActivity activity;

  public FeedbackActionClickListener(RechargeFeedbackActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    int kind = this.kind;
    RechargeFeedbackActivity activity = this.activity;
    switch (kind) {
      case 0:
        activity.imagePickerLauncher.launch("image/*");
        break;
      case 1:
        activity.binding.descriptionInput.setText("");
        break;
      default:
        activity.finish();
        break;
    }
  }
}
