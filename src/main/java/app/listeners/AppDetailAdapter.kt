/*
 * Binds a list of AppDetail entries to rows that show a logo, name and description, and shows
 * either an open button or a download button depending on whether any of the entry's packages is
 * installed on the device. Callers fill apps directly and then notify the adapter, as
 * ContentFragment does. Every tap, on the row or on either button, goes to the same onItemClick
 * callback with that row's entry, so the callback alone decides whether to launch or to download.
 */
package app.listeners

import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lorrolia.app.data.model.AppDetail
import live.qelky.chilvi.R

class AppDetailAdapter(
    val onItemClick: (AppDetail) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Editing this list does not notify the RecyclerView, so callers must call
     * notifyDataSetChanged or a similar method after changing it.
     */
    val apps = ArrayList<AppDetail>()

    override fun getItemCount(): Int = apps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_dialog_app, parent, false)
        return AppViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val app = apps[position]
        // The cast holds because onCreateViewHolder creates only AppViewHolder and the adapter
        // uses a single view type.
        val vh = holder as AppViewHolder
        vh.name.text = app.name ?: ""
        vh.description.text = app.description ?: ""

        val logoUrl = app.logoUrl
        // The else branch resets the logo because a recycled holder would otherwise keep the
        // previous row's image.
        if (!logoUrl.isNullOrEmpty()) {
            Glide.with(vh.itemView.context)
                .load(app.logoUrl)
                .placeholder(R.drawable.ic_default_color)
                .into(vh.logo)
        } else {
            vh.logo.setImageResource(R.drawable.ic_default_color)
        }

        val packageNames = app.androidPackage
        // An entry counts as installed if any listed package resolves. For example, ["a.b", "c.d"]
        // with only c.d installed gives true. A null list gives false, and so does an empty one
        // through any.
        val isInstalled = if (packageNames != null) {
            val packageManager = vh.itemView.context.packageManager
            packageNames.any { isPackageInstalled(packageManager, it) }
        } else false

        vh.openButton.visibility = if (isInstalled) View.VISIBLE else View.GONE
        vh.downloadButton.visibility = if (isInstalled) View.GONE else View.VISIBLE

        // Listeners are set again on every bind, so a recycled holder reports the entry for its
        // current position.
        vh.itemView.setOnClickListener { onItemClick(app) }
        vh.openButton.setOnClickListener { onItemClick(app) }
        vh.downloadButton.setOnClickListener { onItemClick(app) }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, and that case becomes
     * false. Any other exception propagates to the caller.
     */
    private fun isPackageInstalled(packageManager: PackageManager, packageName: String): Boolean {
        return try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (_: PackageManager.NameNotFoundException) {
            false
        }
    }

    class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: ImageView = view.findViewById(R.id.iv_logo)
        val name: TextView = view.findViewById(R.id.tv_name)
        val description: TextView = view.findViewById(R.id.tv_desc)
        val openButton: TextView = view.findViewById(R.id.tv_open)
        val downloadButton: TextView = view.findViewById(R.id.tv_download)
    }
}
