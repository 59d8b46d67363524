/*
 * Lists every other installed app with a checkbox and saves the ticked package names to
 * PreferenceStore. onCreate reads the saved set, builds AppEntry objects sorted by label with
 * checked set from it, and hands the same list to AppAdapter. Ticks change those shared entries,
 * and onPause reads them back. The entries are therefore the only state that links the load to the
 * save.
 */
package com.lorrolia.app.ui.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.injection.AppManagerBaseActivity
import app.listeners.ScreenClickListener
import app.ui.listeners.CheckedChangeListener
import com.lorrolia.app.util.LocaleHelper
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityAppManagerBinding
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import live.qelky.chilvi.R
import preferences.PreferenceStore

/**
 * The installed apps, each with a checkbox; a tick is kept on its entry (CheckedChangeListener case 1). The ticked
 * apps are kept in PreferenceStore.appPackagesKey when the screen is left; VpnManager routes only them (none: all).
 */
@AndroidEntryPoint
class AppManagerActivity : AppManagerBaseActivity() {

    @Inject
    lateinit var userPreferences: PreferenceStore

    lateinit var binding: ActivityAppManagerBinding

    private var apps = emptyList<AppEntry>()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppManagerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.ivBack.setOnClickListener(ScreenClickListener(8, this))
        // runBlocking waits on the main thread for the stored set. With no saved value, the empty
        // default leaves every box unticked.
        val kept = runBlocking { userPreferences.get(PreferenceStore.appPackagesKey, emptySet()) }
        apps = packageManager.getInstalledApplications(0)
            .filter { it.packageName != packageName }
            .map { AppEntry(it.packageName, packageManager.getApplicationLabel(it).toString()).apply { checked = this.packageName in kept } }
            .sortedBy { it.label }
        binding.rvAppList.layoutManager = LinearLayoutManager(this)
        binding.rvAppList.adapter = AppAdapter(apps)
    }

    override fun onPause() {
        super.onPause()
        // The snapshot is taken on the main thread before the background write starts. The write
        // therefore saves the ticks as they were at pause, even if they change later.
        val ticked = apps.filter { it.checked }.mapTo(HashSet()) { it.packageName }
        // Not on the main thread: a queued main-thread DataStore edit must run before this one can.
        CoroutineScope(Dispatchers.IO).launch { userPreferences.put(PreferenceStore.appPackagesKey, ticked) }
    }

    /**
     * checked is the one mutable part of an entry. The row listener writes it, and onPause reads
     * it.
     */
    class AppEntry(val packageName: String, val label: String) {
        @JvmField
        var checked: Boolean = false
    }

    class AppAdapter(private val apps: List<AppEntry>) : RecyclerView.Adapter<AppAdapter.AppViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            AppViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_app_entry, parent, false) as CheckBox)

        override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
            val app = apps[position]
            // The old listener is removed first. Otherwise setting isChecked on a recycled view
            // would fire it and write this row's state into the entry that was bound before.
            holder.checkBox.setOnCheckedChangeListener(null)
            holder.checkBox.text = app.label
            holder.checkBox.isChecked = app.checked
            // Attached only after isChecked is set, so binding itself triggers no change.
            holder.checkBox.setOnCheckedChangeListener(CheckedChangeListener(1, app))
        }

        override fun getItemCount() = apps.size

        class AppViewHolder(val checkBox: CheckBox) : RecyclerView.ViewHolder(checkBox)
    }
}
