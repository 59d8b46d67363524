package app.listeners

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lorrolia.app.data.model.AlertAd
import f7.AppLogger
import i1.b0_2
import live.qelky.chilvi.R

/**
 * Full-screen dialog for a single AlertAd. alertAd is read only inside H(view), so it must be set
 * before that runs; setting it later changes nothing shown.
 */
class AlertAdFragment : i1.l_2() {

    var alertAd: AlertAd? = null
    var onAdSelected: ((AlertAd) -> Unit)? = null

    override fun y(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_alert_ad, container, false)
    }

    override fun x(savedInstanceState: Bundle?) {
        super.x(savedInstanceState)
        U()
    }

    override fun F() {
        super.F()
        // Stretches the window to match the parent in both directions, overriding the inflated
        // layout's size.
        i0?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun H(view: View) {
        val imgAd = view.findViewById<ImageView>(R.id.iv_ad_image)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)

        d0 = true
        i0?.setCancelable(true)

        val ad = alertAd
        val imageUrl = ad?.img

        // With no ad, or with a null or empty img, nothing is loaded and no click listeners are
        // set; S(true, false) is called at once instead.
        if (ad != null && !imageUrl.isNullOrEmpty()) {
            // h() must be non-null from here on; calling this before attach or after destroy
            // throws NullPointerException.
            val context = h()
                ?: throw NullPointerException("You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).")
            val retriever = com.bumptech.glide.b_2.a(context).e
            if (h() == null) {
                throw NullPointerException("You cannot start a load on a fragment before it is attached or after it is destroyed")
            }
            // Off the main thread the request is bound to the application context
            val requestManager = if (Looper.myLooper() != Looper.getMainLooper()) {
                retriever.b(h().applicationContext)
            } else {
                if (f() != null) {
                    retriever.c.c(f())
                }
                val childManager = g()
                val fragmentContext = h()
                val glide = com.bumptech.glide.b_2.a(fragmentContext.applicationContext)
                // isVisible needs all of these: q(), not r(), a non-null H with a window token,
                // and VISIBLE state.
                val isVisible = q() && !r() && H != null && H.windowToken != null && H.visibility == View.VISIBLE
                retriever.d.a(fragmentContext, glide, P, childManager, isVisible)
            }
            val builder = com.bumptech.glide.j_2<Drawable>(
                requestManager.a,
                requestManager,
                Drawable::class.java,
                requestManager.b
            ).A(imageUrl)
            builder.z(AlertAdImageTarget(this@AlertAdFragment, imgAd, ad), builder)

            // A tap on the image reports the ad through onAdSelected before S(true, false); a null
            // callback is simply skipped.
            imgAd.setOnClickListener {
                onAdSelected?.invoke(ad)
                S(true, false)
            }

            ivClose.setOnClickListener {
                S(true, false)
            }
        } else {
            S(true, false)
        }
    }

    fun showAlertAd(fragmentManager: b0_2, tag: String) {
        // "AlertAdDialog" is both the lookup key and the added tag, so a second show is ignored
        // while one is registered.
        if (fragmentManager.B("AlertAdDialog") != null) return
        try {
            k0 = false
            l0 = true
            val transaction = i1.a_2(fragmentManager)
            transaction.o = true
            transaction.f(0, this, "AlertAdDialog", 1)
            transaction.d(false)
        } catch (e: Exception) {
            // Exceptions while committing are logged, not rethrown, so the caller gets no failure
            // signal.
            AppLogger.f(e, "AlertAdDialog show failed")
        }
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
    }
}
