/*
 * Fetches the home page data through the activity's repository, parses it with Gson and shows
 * either a download dialog or a toast with the outcome. Toasts are shown both before and after the
 * network call. The dialog gets a callback that closes that same dialog on dismiss and ignores
 * messages.
 */
package app.ui.listeners

import com.lorrolia.app.data.model.HomePageData
import com.lorrolia.app.ui.main.MainActivity
import com.google.gson.Gson
import app.listeners.DownloadDialog

/**
 * Check app update and show if available continuation.
 * An update is offered when the server flags it or reports a version above 280.
 */
class CheckUpdateContinuation(private val activity: MainActivity) {

    suspend fun invokeSuspend() {
        try {
            // Show loading toast
            android.widget.Toast.makeText(activity, "正在检查更新...", android.widget.Toast.LENGTH_SHORT).show()

            // Fetch home page data
            val apiRepository = activity.apiRepository
            val response = apiRepository.fetchHomePage()

            if (response.success && !response.data.isNullOrEmpty()) {
                val gson = Gson()
                val homeData = gson.fromJson(response.data, HomePageData::class.java)
                val apkVersion = homeData?.data?.apkVersion

                // Either condition is enough. For example, isUpdate 0 with version "281" gives 281
                // > 280, so the dialog is shown. A non-numeric version makes toIntOrNull null, so
                // the comparison with true fails and the up-to-date toast appears.
                if (apkVersion != null && (apkVersion.isUpdate > 0 ||
                    apkVersion.version?.toIntOrNull()?.let { it > 280 } == true)) {

                    // Show download dialog
                    val failHint = homeData.data?.upgradeFail
                    val downloadDialog = DownloadDialog(activity, apkVersion, failHint)
                    downloadDialog.callback = UpdateDialogCallback(downloadDialog)
                    downloadDialog.show()
                } else {
                    android.widget.Toast.makeText(activity, "已是最新版本", android.widget.Toast.LENGTH_SHORT).show()
                }
            } else {
                android.widget.Toast.makeText(activity, "检查更新失败", android.widget.Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Any exception, including a Gson parse error, ends in the same failure toast as an
            // unsuccessful or empty response.
            android.widget.Toast.makeText(activity, "检查更新失败", android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Download dialog callback implementation
     */
    class UpdateDialogCallback(private val dialog: DownloadDialog) : DownloadDialog.DownloadCallback {

        override fun onDismiss() {
            dialog.dismiss()
        }

        override fun onMessage(message: String) {
        }
    }
}
