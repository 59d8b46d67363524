/*
 * Shows a fixed list of three language choices, with a check mark on the current one as read from
 * the ant_vpn_sp shared preferences. The adapter holds the activity, the options and the current
 * code. Each bound row hands the activity and its option to ItemClickListener case 2.
 */
package com.lorrolia.app.ui.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.injection.LanguageBaseActivity
import app.listeners.ScreenClickListener
import app.ui.inject.ItemClickListener
import com.lorrolia.app.util.LocaleHelper
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityLanguageBinding
import javax.inject.Inject
import live.qelky.chilvi.R
import preferences.PreferenceStore

/** Language list; a row saves the language and restarts the app (ItemClickListener -> ApplyLanguageTask). */
@AndroidEntryPoint
class LanguageActivity : LanguageBaseActivity() {

    @Inject
    lateinit var userPreferences: PreferenceStore

    lateinit var binding: ActivityLanguageBinding

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLanguageBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.ivBack.setOnClickListener(ScreenClickListener(9, this))
        // A missing value reads as "auto", so the auto row is the one marked on first run.
        val current = getSharedPreferences("ant_vpn_sp", Context.MODE_PRIVATE).getString("sp_language", null) ?: "auto"
        // Only the auto label comes from resources. The other two names are literal strings in
        // their own language, so they look the same under any locale.
        val options = listOf(
            LanguageOption("auto", getString(R.string.language_auto)),
            LanguageOption("zh", "简体中文"),
            LanguageOption("en", "English")
        )
        binding.rvLanguages.layoutManager = LinearLayoutManager(this)
        binding.rvLanguages.adapter = LanguageAdapter(this, options, current)
    }

    /**
     * lang is the code compared with the saved value; name is the text shown on the row.
     */
    class LanguageOption(val lang: String, val name: String)

    class LanguageAdapter(
        private val activity: LanguageActivity,
        private val options: List<LanguageOption>,
        private val current: String
    ) : RecyclerView.Adapter<LanguageAdapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_language, parent, false) as TextView)

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val option = options[position]
            // This is an exact string match, so a saved value other than these three codes marks
            // no row.
            holder.name.text = if (option.lang == current) "✓ ${option.name}" else option.name
            // Each bind creates a fresh listener for the row's current option, so a recycled row
            // never keeps an earlier choice.
            holder.name.setOnClickListener(ItemClickListener(activity, 2, option))
        }

        override fun getItemCount() = options.size

        class ViewHolder(val name: TextView) : RecyclerView.ViewHolder(name)
    }
}
