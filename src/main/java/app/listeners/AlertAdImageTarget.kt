package app.listeners

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.lorrolia.app.data.model.AlertAd
import timber.log.Timber

/**
 * Receives the image load result for one AlertAdFragment; each outcome touches the dialog only
 * while isAdded is true.
 */
class AlertAdImageTarget(
    val dialog: AlertAdFragment,
    val imageView: ImageView,
    val alertAd: AlertAd
) : CustomTarget<Drawable>() {

    override fun onLoadFailed(errorDrawable: Drawable?) {
        Timber.w("Alert ad image load failed: ${alertAd.img}")
        if (dialog.isAdded) {
            dialog.dismissAllowingStateLoss()
        }
    }

    override fun onLoadCleared(placeholder: Drawable?) {}

    /**
     * The load completes asynchronously, so isAdded is checked again before the drawable is set.
     */
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        val drawable = resource
        if (dialog.isAdded) {
            imageView.setImageDrawable(drawable)
        }
    }
}
