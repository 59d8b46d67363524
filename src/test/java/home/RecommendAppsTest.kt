package home

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.view.ViewGroup
import com.lorrolia.app.data.model.AppDetail
import live.qelky.chilvi.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecommendAppsTest : HomeTestBase() {

    @Test fun recommendedTabListsGroups_tapReportsThenLaunchesOrOpens() {
        val pkg = "com.example.local"
        shadowOf(app.packageManager).apply {
            installPackage(PackageInfo().apply { packageName = pkg })
            val main = ComponentName(pkg, "$pkg.Main")
            addActivityIfNotPresent(main)
            addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        api.getApp = true
        api.ownApps = listOf(AppDetail("21", "Own installed", androidPackage = listOf("x.absent", pkg)),
            AppDetail("22", "Own web", httpUrl = api.page("old"), httpUrlNew = api.page("new")))
        api.publicApps = listOf(AppDetail("23", "Public web", httpUrl = api.page("old")))
        val (a, _) = open()
        await { a.binding.viewPager.adapter?.itemCount == 2 }
        a.binding.viewPager.currentItem = 1
        var list: ViewGroup? = null
        await { list = a.supportFragmentManager.findFragmentByTag("f1")?.view?.findViewById(R.id.recycler_view)
            list?.childCount == 5 }
        val l = list!!
        row(l, str(R.string.app_group_1)); row(l, str(R.string.app_group_2))
        assertTrue(texts(row(l, "Own installed")).contains(str(R.string.open_btn)))
        assertTrue(texts(row(l, "Own web")).contains(str(R.string.download_btn)))

        row(l, "Own installed").performClick()
        await { api.clicks.any { it.id == "21" && it.type == "app" } }
        assertEquals(pkg, shadowOf(a).nextStartedActivity.component?.packageName)
        row(l, "Own web").findViewById<android.view.View>(R.id.tv_btn).performClick()
        assertEquals(api.page("new"), shadowOf(a).nextStartedActivity.dataString)
        row(l, "Public web").performClick()
        assertEquals(api.page("old"), shadowOf(a).nextStartedActivity.dataString)
        await { api.clicks.map { it.id }.containsAll(listOf("22", "23")) }

        shadowOf(app).checkActivities(true)            // no browser: the failure toast
        row(l, "Own web").performClick()
        assertEquals("无法打开链接", toast())

        val loads = api.requests.count { it.code == "getAdApp" }
        pull(a.supportFragmentManager.findFragmentByTag("f1")!!.requireView() as androidx.swiperefreshlayout.widget.SwipeRefreshLayout)
        await { api.requests.count { it.code == "getAdApp" } > loads }
    }
}
