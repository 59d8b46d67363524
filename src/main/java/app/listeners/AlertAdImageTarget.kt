package app.listeners

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.lorrolia.app.data.model.AlertAd
import f7.AppLogger

/**
 * Receives the image load result for one AlertAdFragment; each outcome touches the dialog only
 * while q() is true.
 */
class AlertAdImageTarget(
    val dialog: AlertAdFragment,
    val imageView: ImageView,
    val alertAd: AlertAd
) : w3.c_2<Drawable>() {

    override fun b(errorDrawable: Drawable?) {
        AppLogger.g("Alert ad image load failed: ${alertAd.img}")
        if (dialog.q()) {
            dialog.S(true, false)
        }
    }

    override fun i(placeholder: Drawable?) {}

    /**
     * The load completes asynchronously, so q() is checked again before the drawable is set.
     */
    override fun j(resource: Any?) {
        val drawable = resource as Drawable?
        if (dialog.q()) {
            imageView.setImageDrawable(drawable)
        }
    }
}
