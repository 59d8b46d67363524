/*
 * Handles a tap on a recommended app. It reports the click in the background, then launches the
 * installed app if pkgName has a launcher entry, and otherwise opens the app's landing page
 * through the fragment.
 */
package app.ui.recommend

import androidx.lifecycle.lifecycleScope
import com.lorrolia.app.data.model.AppDetail
import kotlinx.coroutines.launch

internal class AppClickHandler(private val fragment: RecommendAppFragment) :
    (AppDetail, String?) -> Unit {

    override fun invoke(detail: AppDetail, pkgName: String?) {
        // 上报点击
        val id = detail.id
        if (id != null) {
            // The report runs in the view's lifecycle scope so the tap is not delayed, and any
            // failure is ignored.
            fragment.viewLifecycleOwner.lifecycleScope.launch {
                try {
                    fragment.apiRepository.sendAdsLog(id, "app")
                } catch (e: Exception) {
                    // 上报失败时忽略
                }
            }
        }
        val packageToLaunch = pkgName
        if (packageToLaunch != null) {
            // 检查应用是否已安装并启动
            try {
                val context = fragment.requireContext()
                val packageManager = context.packageManager
                val launchIntent = packageManager.getLaunchIntentForPackage(packageToLaunch)

                if (launchIntent != null) {
                    fragment.startActivity(launchIntent)
                } else {
                    fragment.openDetail(detail)
                }
            } catch (e: Exception) {
                // Any error, such as the fragment no longer having a context, also falls back to
                // the landing page.
                fragment.openDetail(detail)
            }
        } else {
            // 应用未安装，打开链接
            fragment.openDetail(detail)
        }
    }
}
