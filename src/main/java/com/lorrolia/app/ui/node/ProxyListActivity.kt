package com.lorrolia.app.ui.node

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lorrolia.app.util.LocaleHelper
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import live.qelky.chilvi.R
import nodelist.ProxyListBaseActivity
import nodelist.ProxyPagerAdapter
import nodelist.loadServers

/**
 * Server list: a free and a paid tab (ProxyListFragment each, sharing this activity's view model).
 * Opened for a result by the home screen; a picked server comes back as "selected_server".
 */
@AndroidEntryPoint
class ProxyListActivity : ProxyListBaseActivity() {

    val viewModel: ProxyListViewModel by viewModels()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_proxy_list)
        findViewById<View>(R.id.tv_proxy_back).setOnClickListener { finish() }

        val pager = findViewById<ViewPager2>(R.id.proxy_view_pager)
        pager.adapter = ProxyPagerAdapter(this)
        TabLayoutMediator(findViewById<TabLayout>(R.id.proxy_tab_layout), pager) { tab, position ->
            tab.setText(if (position == 0) R.string.proxy_tab_free else R.string.proxy_tab_paid)
        }.attach()

        // Collectors start at once (main, immediate), so a failure of the load below is not missed.
        lifecycleScope.launch { viewModel.errorMessage.collect { showMessage(it) } }
        lifecycleScope.launch { viewModel.exceptionMessage.collect { showMessage(it) } }
        // The view model outlives rotation; load once per screen.
        if (savedInstanceState == null) viewModel.loadServers()
    }

    private fun showMessage(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }
}
