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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrolia.app.data.model.AppDetail
import com.lorrolia.app.data.model.RecommendData
import f7.AppLogger
import i1.b0_2
import live.qelky.chilvi.R

/**
 * Full-screen dialog listing recommended apps. recommendData is read once in H(view), so later
 * changes to it are not shown.
 */
class ContentFragment : i1.l_2() {

    var recommendData: RecommendData? = null
    var onAppSelected: ((String, String) -> Unit)? = null

    override fun y(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_appinfo, container, false)
    }

    override fun x(savedInstanceState: Bundle?) {
        super.x(savedInstanceState)
        U()
    }

    override fun F() {
        super.F()
        i0?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun H(view: View) {
        val rvApps = view.findViewById<RecyclerView>(R.id.rv_apps)
        val ivClose = view.findViewById<ImageView>(R.id.iv_close)

        d0 = true
        i0?.setCancelable(true)

        val appAdapter = AppDetailHolder { app ->
            app.id?.let { onAppSelected?.invoke(it, "app") }

            val packageName = app.androidPackage?.let { pkg ->
                u5.n_2.u(pkg)
            }

            // Launches only when a package name resolves and is installed; otherwise it falls back
            // to httpUrl via ACTION_VIEW.
            if (packageName != null && isPackageInstalled(packageName)) {
                try {
                    val intent = M().packageManager.getLaunchIntentForPackage(packageName)
                    // getLaunchIntentForPackage returns null for a package without a launcher
                    // entry; in that case the tap does nothing further.
                    if (intent != null) {
                        R(intent)
                    }
                } catch (e: Exception) {
                    AppLogger.f(e, "Failed to launch app: $packageName")
                }
            } else {
                val url = app.httpUrl
                // With no installed app and no httpUrl, the tap does nothing beyond the
                // onAppSelected report.
                if (!url.isNullOrEmpty()) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        R(intent)
                    } catch (_: Exception) {
                        Toast.makeText(M(), "无法打开链接", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        M()
        rvApps.setLayoutManager(LinearLayoutManager(1))
        rvApps.setAdapter(appAdapter)

        recommendData?.let { data ->
            val appList = mutableListOf<AppDetail>().apply {
                data.app?.own?.let { addAll(it) }
                data.app?.publicApps?.let { addAll(it) }
            }

            appAdapter.apps.clear()
            appAdapter.apps.addAll(appList)
            appAdapter.g()
        }

        ivClose.setOnClickListener { S(true, false) }
    }

    private fun isPackageInstalled(packageName: String): Boolean {
        return try {
            M().packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun showAppInfo(fragmentManager: b0_2, tag: String) {
        // "AppInfoDialog" is both the lookup key and the added tag, so a second show is ignored
        // while one is registered; failures are only logged.
        if (fragmentManager.B("AppInfoDialog") != null) return
        try {
            k0 = false
            l0 = true
            val transaction = i1.a_2(fragmentManager)
            transaction.o = true
            transaction.f(0, this, "AppInfoDialog", 1)
            transaction.d(false)
        } catch (e: Exception) {
            AppLogger.f(e, "AppInfoDialog show failed")
        }
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
    }
}
