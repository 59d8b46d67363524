/*
 * Collects a payment problem description and one picked image for submission, and throttles
 * submission with a countdown. imagePickerLauncher returns a content Uri. onImagePicked copies it
 * into a cache file, stores it in selectedImageFile and previews it. The buttons are handled by
 * FeedbackActionClickListener and FeedbackSubmitClickListener, each given this activity and a case
 * number. startCountdown reads the last submit time from preferences and keeps submit disabled
 * until SUBMIT_INTERVAL_SECONDS have passed since then.
 */
package com.lorrolia.app.ui.recharge

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.network.ApiRepository
import app.ui.inject.FeedbackActionClickListener
import app.ui.inject.FeedbackCountdownTimer
import app.ui.inject.FeedbackSubmitClickListener
import app.ui.inject.Hilt_RechargeFeedbackActivity
import com.google.gson.Gson
import com.lorrolia.app.util.LocaleHelper
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityRechargeFeedbackBinding
import java.io.File
import javax.inject.Inject
import timber.log.Timber

/** Payment problem report: description plus a payment screenshot, sent as a `msg/ticket` upload. */
@AndroidEntryPoint
class RechargeFeedbackActivity : Hilt_RechargeFeedbackActivity() {

    @Inject
    lateinit var apiRepository: ApiRepository

    @Inject
    lateinit var gson: Gson

    lateinit var binding: ActivityRechargeFeedbackBinding

    @JvmField
    var selectedImageFile: File? = null

    /**
     * Registered while the activity is being constructed, because the Activity Result API requires
     * registration before the activity is started. A cancelled pick delivers null and is ignored.
     */
    @JvmField
    val imagePickerLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> if (uri != null) onImagePicked(uri) }

    private var countdownTimer: FeedbackCountdownTimer? = null

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRechargeFeedbackBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.addImageView.setOnClickListener(FeedbackActionClickListener(this, 0))
        binding.clearText.setOnClickListener(FeedbackActionClickListener(this, 1))
        binding.ivBack.setOnClickListener(FeedbackActionClickListener(this, 2))
        binding.removeImage.setOnClickListener(FeedbackSubmitClickListener(this, 0))
        binding.submitButton.setOnClickListener(FeedbackSubmitClickListener(this, 1))
        startCountdown()
    }

    /** Copies the picked image into a file (the upload needs one) and shows it. */
    private fun onImagePicked(uri: Uri) {
        try {
            // The timestamped name gives each pick its own file, so earlier copies stay in the
            // cache directory.
            val file = File(cacheDir, "recharge_feedback_${System.currentTimeMillis()}.jpg")
            // openInputStream can return null; the !! turns that into an exception caught below.
            // Because selectedImageFile is set only after a full copy, a failed pick leaves the
            // previous selection and preview unchanged.
            contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            selectedImageFile = file
            binding.imagePreviewContainer.visibility = View.VISIBLE
            binding.addImageView.visibility = View.GONE
            binding.imagePreview.setImageBitmap(BitmapFactory.decodeFile(file.path))
        } catch (e: Exception) {
            Timber.w(e, "Could not read picked image")
        }
    }

    /** The submit button counts down from the last submission (`recharge_feedback`/`last_submit_time`). */
    internal fun startCountdown() {
        val last = getSharedPreferences("recharge_feedback", Context.MODE_PRIVATE).getLong("last_submit_time", 0L)
        // last_submit_time is treated as seconds and now as milliseconds. For example, last =
        // 1,000,000 gives a deadline of 1,000,060,000 ms; at now = 1,000,045,000 ms, 15,000 ms
        // remain. A missing value reads as 0, which yields a negative remainder and enables
        // submit.
        val remaining = (last + SUBMIT_INTERVAL_SECONDS) * 1000 - System.currentTimeMillis()
        // Cancelling first lets this run again, for example after a submission, without two timers
        // running at once.
        countdownTimer?.cancel()
        if (remaining > 0) {
            binding.submitButton.isEnabled = false
            countdownTimer = FeedbackCountdownTimer(this, remaining).also { it.start() }
        } else {
            binding.submitButton.isEnabled = true
        }
    }

    override fun onDestroy() {
        // Cancelled before destroy so the timer schedules no further ticks for this destroyed
        // activity.
        countdownTimer?.cancel()
        super.onDestroy()
    }

    companion object {
        private const val SUBMIT_INTERVAL_SECONDS = 60L
    }
}
