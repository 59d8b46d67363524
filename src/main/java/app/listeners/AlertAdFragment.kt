package app.listeners

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.lorrolia.app.data.model.AlertAd
import timber.log.Timber
import live.qelky.chilvi.R

/**
 * Full-screen dialog for a single AlertAd. alertAd is read only inside onViewCreated(view), so it must be set
 * before that runs; setting it later changes nothing shown.
 */
class AlertAdFragment : DialogFragment() {

    var alertAd: AlertAd? = null
    var onAdSelected: ((AlertAd) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_alert_ad, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.HomeFullScreenDialog)
    }

    override fun onStart() {
        super.onStart()
        // Stretches the window to match the parent in both directions, overriding the inflated
        // layout's size.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val imgAd = view.findViewById<ImageView>(R.id.iv_ad_image)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)

        isCancelable = true

        val ad = alertAd
        val imageUrl = ad?.img

        // With no ad, or with a null or empty img, nothing is loaded and no click listeners are
        // set; dismissAllowingStateLoss() is called at once instead.
        if (ad != null && !imageUrl.isNullOrEmpty()) {
            Glide.with(this).load(imageUrl).into(AlertAdImageTarget(this@AlertAdFragment, imgAd, ad))

            // A tap on the image reports the ad through onAdSelected before dismissing; a null
            // callback is simply skipped.
            imgAd.setOnClickListener {
                onAdSelected?.invoke(ad)
                dismissAllowingStateLoss()
            }

            ivClose.setOnClickListener {
                dismissAllowingStateLoss()
            }
        } else {
            dismissAllowingStateLoss()
        }
    }

    fun showAlertAd(fragmentManager: FragmentManager, tag: String) {
        // "AlertAdDialog" is both the lookup key and the added tag, so a second show is ignored
        // while one is registered.
        if (fragmentManager.findFragmentByTag("AlertAdDialog") != null) return
        try {
            show(fragmentManager, "AlertAdDialog")
        } catch (e: Exception) {
            // Exceptions while committing are logged, not rethrown, so the caller gets no failure
            // signal.
            Timber.w(e, "AlertAdDialog show failed")
        }
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
    }
}
