/*
 * Wires the settings buttons to two listener classes, each given this activity and a case number.
 * SettingsNavClickListener handles back, about and app manager. SettingsActionClickListener
 * handles language, update check and logout. Both injected fields are public lateinit, so the
 * listeners can reach them through the activity they receive.
 */
package com.lorrolia.app.ui.settings

import android.content.Context
import android.os.Bundle
import app.injection.SettingsActionClickListener
import app.injection.SettingsBaseActivity
import app.injection.SettingsNavClickListener
import app.network.ApiRepository
import com.lorrolia.app.util.LocaleHelper
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivitySettingsBinding
import javax.inject.Inject
import preferences.PreferenceStore

/** Settings: language, check for update, about, app manager, log out. */
@AndroidEntryPoint
class SettingsActivity : SettingsBaseActivity() {

    @Inject
    lateinit var userPreferences: PreferenceStore

    @Inject
    lateinit var apiRepository: ApiRepository

    lateinit var binding: ActivitySettingsBinding

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Case numbers are counted per listener class. Here 0 is back, while
        // SettingsActionClickListener's 0 is the language button.
        binding.ivBack.setOnClickListener(SettingsNavClickListener(this, 0))
        binding.tvAbout.setOnClickListener(SettingsNavClickListener(this, 1))
        binding.tvAppManager.setOnClickListener(SettingsNavClickListener(this, 2))
        binding.tvLanguage.setOnClickListener(SettingsActionClickListener(this, 0))
        binding.tvCheckUpdate.setOnClickListener(SettingsActionClickListener(this, 1))
        binding.tvLogout.setOnClickListener(SettingsActionClickListener(this, 2))
    }
}
