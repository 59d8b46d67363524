/*
 * Shows the app-info dialog with the given recommendation data. It does so only while the fragment
 * is added and attached to an activity.
 */
package app.ui.listeners

import app.listeners.ContentFragment
import com.lorrolia.app.data.model.RecommendData
import com.lorrolia.app.ui.main.AcceleratorFragment

internal class RecommendDialogHandler internal constructor(private val fragment: AcceleratorFragment) : (RecommendData?) -> Unit {
    override fun invoke(recommendData: RecommendData?) {
        if (fragment.isAdded() && fragment.getActivity() != null) {
            // The ContentFragment is built once and kept on the fragment. Later calls reuse it and
            // only replace recommendData, which may be null.
            if (fragment.appInfoDialog == null) {
                val dialog = ContentFragment()
                dialog.onAppSelected = ReportClickHandler(fragment)
                fragment.appInfoDialog = dialog
            }

            fragment.appInfoDialog?.recommendData = recommendData
            fragment.appInfoDialog?.show(fragment.childFragmentManager, "AppInfoDialog")
        }
    }
}
