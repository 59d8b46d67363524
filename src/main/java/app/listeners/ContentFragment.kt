/*
 * Shows a full-screen dialog that lists the recommended apps from recommendData in an
 * AppDetailAdapter, with own entries first and then publicApps. A tap on any row reports the app
 * id to onAppSelected. It then launches the app if its first package is installed, and otherwise
 * opens its httpUrl with ACTION_VIEW. recommendData must be set before onViewCreated runs.
 * onAppSelected is read at click time, so it may be set later.
 */
package app.listeners

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrolia.app.data.model.AppDetail
import com.lorrolia.app.data.model.RecommendData
import timber.log.Timber
import live.qelky.chilvi.R

/**
 * Full-screen dialog listing recommended apps. recommendData is read once in onViewCreated(view), so later
 * changes to it are not shown.
 */
class ContentFragment : DialogFragment() {

    var recommendData: RecommendData? = null
    /**
     * Receives the app id and the fixed type string "app".
     */
    var onAppSelected: ((String, String) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_appinfo, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.HomeFullScreenDialog)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val rvApps = view.findViewById<RecyclerView>(R.id.rv_apps)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)

        isCancelable = true

        // The id is reported first and only when it is non-null. The launch or open step below
        // runs either way.
        val appAdapter = AppDetailAdapter { app ->
            app.id?.let { onAppSelected?.invoke(it, "app") }

            // Only the first package is checked here, while the adapter checks all of them. An
            // entry whose later package alone is installed therefore takes the httpUrl branch.
            val packageName = app.androidPackage?.let { pkg ->
                pkg.firstOrNull()
            }

            if (packageName != null && isPackageInstalled(packageName)) {
                try {
                    val intent = requireContext().packageManager.getLaunchIntentForPackage(packageName)
                    // getLaunchIntentForPackage returns null for a package with no launcher
                    // activity. In that case the tap starts nothing.
                    if (intent != null) {
                        startActivity(intent)
                    }
                } catch (e: Exception) {
                    Timber.w(e, "Failed to launch app: $packageName")
                }
            } else {
                val url = app.httpUrl
                // With no URL, the tap does nothing beyond the onAppSelected report.
                if (!url.isNullOrEmpty()) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        startActivity(intent)
                    } catch (_: Exception) {
                        Toast.makeText(requireContext(), "无法打开链接", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        rvApps.setLayoutManager(LinearLayoutManager(requireContext()))
        rvApps.setAdapter(appAdapter)

        // A null recommendData leaves the list empty. For example, 2 own entries and 3 public
        // entries give 5 rows, with the own entries at positions 0 and 1.
        recommendData?.let { data ->
            val appList = mutableListOf<AppDetail>().apply {
                data.app?.own?.let { addAll(it) }
                data.app?.publicApps?.let { addAll(it) }
            }

            appAdapter.apps.clear()
            appAdapter.apps.addAll(appList)
            appAdapter.notifyDataSetChanged()
        }

        ivClose.setOnClickListener { dismissAllowingStateLoss() }
    }

    /**
     * This is the same check as in the adapter, made with this fragment's context. requireContext
     * throws if the fragment is not attached.
     */
    private fun isPackageInstalled(packageName: String): Boolean {
        return try {
            requireContext().packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Returns early when a fragment tagged "AppInfoDialog" already exists, so repeated calls show
     * only one dialog. Failures from show are logged and not rethrown.
     */
    fun showAppInfo(fragmentManager: FragmentManager, tag: String) {
        if (fragmentManager.findFragmentByTag("AppInfoDialog") != null) return
        try {
            show(fragmentManager, "AppInfoDialog")
        } catch (e: Exception) {
            Timber.w(e, "AppInfoDialog show failed")
        }
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
    }
}
