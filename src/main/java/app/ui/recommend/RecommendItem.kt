package app.ui.recommend

import com.lorrolia.app.data.model.AppDetail

/** Rows of the recommended-apps list: a group title, or an app with the package found installed. */
internal sealed class RecommendItem {
    class HeaderItem(val title: String) : RecommendItem()
    class AppItem(val app: AppDetail) : RecommendItem() {
        var installedPackage: String? = null
    }
}
