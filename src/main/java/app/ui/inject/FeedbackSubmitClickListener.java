/*
 * Handles feedback-screen clicks, where kind 0 clears the chosen image and any other kind submits.
 * Submitting trims the description and requires it to be non-empty, then requires a selected file
 * that still exists on disk. Only then does it disable the submit button and launch
 * SubmitFeedbackCoroutine in the activity's lifecycle scope. The coroutine receives the
 * description, a seconds timestamp, the device brand and model, a version string and the file.
 */
package app.ui.inject;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import util.CoroutineLauncher;

import com.lorrolia.app.ui.recharge.RechargeFeedbackActivity;

import java.io.File;

import kotlin.text.StringsKt;

/** Feedback screen actions: remove selected image, submit feedback. */
public final class FeedbackSubmitClickListener implements View.OnClickListener {
  public final int kind;
  public final RechargeFeedbackActivity activity;

  public FeedbackSubmitClickListener(RechargeFeedbackActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    int kind = this.kind;
    RechargeFeedbackActivity activity = this.activity;
    switch (kind) {
      case 0:
        // Dropping the file reference makes a later submit fail the file check; the preview is
        // hidden and the add-image view is shown again.
        activity.selectedImageFile = null;
        activity.binding.imagePreviewContainer.setVisibility(View.GONE);
        activity.binding.addImageView.setVisibility(View.VISIBLE);
        break;
      default:
        String description = StringsKt.trim((CharSequence) activity.binding.descriptionInput.getText().toString()).toString();
        if (description.length() == 0) {
          Toast.makeText(activity, "\u8bf7\u586b\u5199\u95ee\u9898\u63cf\u8ff0", Toast.LENGTH_SHORT).show();
        } else {
          File file = activity.selectedImageFile;
          if (file != null && file.exists()) {
            // Disabled before the coroutine starts, so repeated taps while it runs cannot launch
            // another submission.
            activity.binding.submitButton.setEnabled(false);
            // Whole seconds since the epoch as text; integer division drops the milliseconds, so
            // 1700000000123 ms becomes "1700000000".
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            String brand = Build.BRAND;
            String model = Build.MODEL;
            CoroutineLauncher.launch(CoroutineLauncher.lifecycleScope(activity), null, null, new SubmitFeedbackCoroutine(activity, description, timestamp, brand, model, "2.8.0", file), 3);
          } else {
            Toast.makeText(activity, "\u8bf7\u4e0a\u4f20\u4ed8\u6b3e\u51ed\u8bc1", Toast.LENGTH_SHORT).show();
          }
        }
        break;
    }
  }
}
