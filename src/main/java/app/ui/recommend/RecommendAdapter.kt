/*
 * Shows the recommendation list as a mix of group headers and app rows, filled by setItems. Each
 * app row binds name, description, download count and icon. It checks which of the app's package
 * names is installed to pick the open or download label, and stores that package on the item. Both
 * the row and its button pass the app and the stored package to the listener, which decides
 * whether to launch or open a page.
 */
package app.ui.recommend

import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrolia.app.data.model.AppDetail
import com.bumptech.glide.Glide
import live.qelky.chilvi.R

/**
 * listener receives the tapped app and an installed package name, or null when none was found.
 */
internal class RecommendAdapter(
    private val listener: (AppDetail, String?) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<RecommendItem>()

    /**
     * View type 0 is a header and 1 is an app row; onCreateViewHolder relies on the same numbers.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is RecommendItem.HeaderItem -> 0
            is RecommendItem.AppItem -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is RecommendItem.HeaderItem -> {
                val vh = holder as HeaderViewHolder
                vh.titleView.text = item.title
            }

            is RecommendItem.AppItem -> {
                val vh = holder as AppViewHolder
                val app = item.app

                vh.nameView.text = app.name ?: ""
                vh.descView.text = app.description ?: ""
                vh.downloadCountView.text = app.downloadCount ?: ""

                // 加载图标
                val logoUrl = app.logoUrl
                // An empty URL is treated like a missing one and gets the default logo.
                if (logoUrl != null && logoUrl.isNotEmpty()) {
                    Glide.with(holder.itemView.context)
                        .load(app.logoUrl)
                        .placeholder(R.drawable.ic_airplane)
                        .into(vh.iconView)
                } else {
                    // A recycled row drops the previous app's icon
                    Glide.with(holder.itemView.context).clear(vh.iconView)
                    vh.iconView.setImageResource(R.drawable.ic_app_logo)
                }

                // 检测已安装的包
                val packageManager = holder.itemView.context.packageManager
                var launchablePackage: String? = null

                // Every non-empty package is tried without stopping at a match, so when several
                // are installed the last one in the list wins; NameNotFoundException only means
                // that entry is not installed.
                app.androidPackage?.let { packages ->
                    for (pkg in packages) {
                        if (pkg.isNotEmpty()) {
                            try {
                                packageManager.getPackageInfo(pkg, 0)
                                launchablePackage = pkg
                            } catch (e: PackageManager.NameNotFoundException) {
                                // 包未安装，继续检查下一个
                            }
                        }
                    }
                }

                // The click listeners below read this field at click time.
                item.installedPackage = launchablePackage

                // 显示按钮文本
                vh.actionButton.text = if (launchablePackage != null) {
                    holder.itemView.context.getString(R.string.open_btn)
                } else {
                    holder.itemView.context.getString(R.string.download_btn)
                }

                // 点击事件
                holder.itemView.setOnClickListener {
                    listener(app, item.installedPackage)
                }

                vh.actionButton.setOnClickListener {
                    listener(app, item.installedPackage)
                }
            }
        }
    }

    /**
     * Any type other than 0 inflates an app row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recommend_header, parent, false)
            HeaderViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recommend_app, parent, false)
            AppViewHolder(view)
        }
    }

    override fun getItemCount() = items.size

    /**
     * Replaces the whole list and redraws every row, so each bind checks installed packages again.
     */
    fun setItems(list: List<RecommendItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /** 应用条目 */
    inner class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = itemView.findViewById(R.id.iv_logo)
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val downloadCountView: TextView = itemView.findViewById(R.id.tv_download_count)
        val descView: TextView = itemView.findViewById(R.id.tv_desc)
        val actionButton: TextView = itemView.findViewById(R.id.tv_btn)
    }

    /** 分组标题 */
    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.tv_header)
    }
}
