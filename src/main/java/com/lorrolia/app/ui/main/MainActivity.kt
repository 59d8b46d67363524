/*
 * Builds the main screen: an edge-to-edge window, a drawer whose items are wired to click
 * listeners, and a ViewPager2 holding one or two pages. onCreate sets up the views, builds the
 * pager from the current value of the view model's state flow, and then starts a coroutine that
 * observes the main state. setupViewPager keeps showingRecommend and tabMediator in step with the
 * pager adapter, so repeated calls with the same flag do nothing. onResume reloads user info each
 * time the screen comes back.
 */
package com.lorrolia.app.ui.main

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.GravityCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.google.android.material.tabs.TabLayoutMediator

import dagger.hilt.android.AndroidEntryPoint

import preferences.PreferenceStore
import timber.log.Timber
import app.network.ApiRepository
import app.ui.listeners.BaseHiltActivity
import app.ui.listeners.DrawerMenuClickListener
import app.ui.listeners.MainMenuClickListener
import app.ui.listeners.RootInsetsListener
import app.ui.listeners.TabEntry
import app.ui.recommend.RecommendAppFragment

import javax.inject.Inject

import kotlinx.coroutines.launch

import live.qelky.chilvi.R
import databinding.MainBinding
import com.lorrolia.app.util.LocaleHelper

@AndroidEntryPoint
class MainActivity : BaseHiltActivity() {

    @Inject
    lateinit var userPreferences: PreferenceStore

    @Inject
    lateinit var apiRepository: ApiRepository

    lateinit var binding: MainBinding
    val viewModel: MainViewModel by viewModels()

    /**
     * Stays null until a two-page layout attaches a mediator; it is detached before any rebuild so
     * the old mediator does not stay linked to the pager.
     */
    var tabMediator: TabLayoutMediator? = null

    // 当前是否展示推荐 tab
    var showingRecommend: Boolean = false

    // 退出检测
    var lastBackPressTime = 0L

    // 抽屉“更多”是否展开
    @JvmField var isMoreExpanded = false

    // 公告是否已展示过
    var isAnnouncementShown = false

    /**
     * Wraps the context before the activity uses it, so resources such as tab titles and menu
     * strings come from the context returned by LocaleHelper.
     */
    override fun attachBaseContext(newBase: Context) {
        // 使用包装后的 Context
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 沉浸式 & 浅色状态栏图标
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // With decor fitting disabled, content draws behind the transparent status bar, so the
        // views below pad themselves with the system bar insets.
        window.statusBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = false

        binding = MainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 顶栏 & 侧边菜单避让系统栏
        binding.rlToolbar.setOnApplyWindowInsetsListener { v, insets ->
            val top = WindowInsetsCompat.toWindowInsetsCompat(insets, v)
                .getInsets(WindowInsetsCompat.Type.systemBars()).top
            // Returning the insets unchanged leaves them available to other views, such as the
            // drawer menu.
            v.updatePadding(top = top)
            insets
        }
        binding.drawerMenu.setOnApplyWindowInsetsListener(RootInsetsListener())

        // 菜单与点击事件（第二个参数选择对应菜单项的处理逻辑）
        binding.ivMenu.setOnClickListener(MainMenuClickListener(this, 7))
        binding.ivSettings.setOnClickListener(DrawerMenuClickListener(this, 8))
        binding.tvMenuBuy.setOnClickListener(DrawerMenuClickListener(this, 0))
        binding.tvMenuShare.setOnClickListener(DrawerMenuClickListener(this, 3))
        binding.tvMenuGift.setOnClickListener(MainMenuClickListener(this, 3))
        binding.tvMenuCs.setOnClickListener(DrawerMenuClickListener(this, 4))
        binding.tvMenuMsg.setOnClickListener(MainMenuClickListener(this, 4))
        binding.tvMenuSession.setOnClickListener(DrawerMenuClickListener(this, 5))

        binding.tvMenuNodeMode.setOnClickListener(MainMenuClickListener(this, 5))
        binding.tvMenuGroup.setOnClickListener(DrawerMenuClickListener(this, 6))
        binding.llMenuMore.setOnClickListener(MainMenuClickListener(this, 6))
        binding.tvMenuLanguage.setOnClickListener(DrawerMenuClickListener(this, 7))
        binding.tvMenuFaq.setOnClickListener(MainMenuClickListener(this, 0))
        binding.tvMenuAbout.setOnClickListener(DrawerMenuClickListener(this, 1))
        // The version text is filled into the string resource as a format argument.
        binding.tvMenuUpdate.text = getString(R.string.v2_left_8, "2.8.0")
        binding.tvMenuUpdate.setOnClickListener(MainMenuClickListener(this, 1))
        binding.tvInputCode.setOnClickListener(DrawerMenuClickListener(this, 2))
        binding.tvDrawerUsername.setOnClickListener(MainMenuClickListener(this, 2))

        // 按当前状态初始化 ViewPager2
        setupViewPager(showRecommend = viewModel.getAppStateFlow.value)

        // 监听登录态
        lifecycleScope.launch { ObserveMainStateCoroutine(this@MainActivity).invokeSuspend() }

        // Android 13+ 通知权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // The launcher is created as a property initializer, so it is registered before
            // onCreate runs, as the activity result API needs; its callback is empty, so the
            // result is ignored.
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onResume() {
        super.onResume()
        // 刷新用户信息
        viewModel.loadUserInfo()
    }

    override fun onBackPressed() {
        // An open drawer takes the first back press and closes, and the exit timer is not touched.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawers()
            return
        }

        val now = System.currentTimeMillis()
        // Example: a press at 10000 ms stores the time and shows the toast; a press at 11500 ms is
        // 1500 ms later, which is under 2000, so the activity exits; a press at 12500 ms would
        // show the toast again and reset the time.
        if (now - lastBackPressTime < 2000) {
            super.onBackPressed()
        } else {
            lastBackPressTime = now
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show()
        }
    }

    /* ------------------------- 权限请求 ------------------------- */

    val notificationPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { }

    /* ------------------------- UI 辅助 ------------------------- */

    fun runAfterDrawerClosed(action: () -> Unit) {
        binding.drawerLayout.closeDrawers()
        // The 250 ms delay lets the drawer close before the action runs. closeDrawers closes every
        // open drawer, not only the start one.
        binding.drawerLayout.postDelayed({ action() }, 250)
    }

    /* ------------------------- ViewPager / TabLayout ------------------------- */

    fun setupViewPager(showRecommend: Boolean) {
        Timber.d("setupViewPager: showRecommend=$showRecommend, current=$showingRecommend, hasAdapter=${binding.viewPager.adapter != null}")

        // 状态没变且已经有 adapter，就不重复搭
        if (showRecommend == showingRecommend && binding.viewPager.adapter != null) return
        // The flag is set before the rebuild, so a later call with the same value returns early
        // because an adapter now exists.
        showingRecommend = showRecommend

        Timber.d("setupViewPager: recreating adapter")

        // 刷新 adapter 前，断开旧的 mediator
        tabMediator?.detach()

        // 设置固定的 fragments 和 titles
        val fragments = arrayListOf<Fragment>(AcceleratorFragment())
        // The home page is always at position 0; the recommend page, when shown, is at position 1,
        // and its title takes the same index in titles.
        val titles = arrayListOf(getString(R.string.home_title))

        if (showRecommend) {
            fragments += RecommendAppFragment()
            titles += getString(R.string.recommend_app)
        }

        // A new adapter replaces the old one's fragments; createFragment returns the instances
        // already built in the list instead of making new ones.
        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = fragments.size
            override fun createFragment(position: Int) = fragments[position]
        }

        // 仅在有 recommend 时显示 tab
        if (fragments.size > 1) {
            binding.tabLayout.isVisible = true

            // TabEntry is passed to the mediator as the tab configuration, using the same titles
            // list that matches the fragment order.
            val tabEntries = TabEntry(titles, 0)

            // 创建新的 mediator 并附加
            tabMediator = TabLayoutMediator(
                binding.tabLayout, binding.viewPager, tabEntries
            ).also { it.attach() }
        } else {
            binding.tabLayout.isVisible = false
        }

        // Swiping is only enabled when the recommend page makes a second page, so the single-page
        // layout cannot be dragged.
        binding.viewPager.isUserInputEnabled = showRecommend
    }

}
