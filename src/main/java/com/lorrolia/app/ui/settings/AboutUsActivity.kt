/*
 * Fills the about screen with the app name resource and the versionName that PackageManager
 * reports for this app's own package. Back goes through ScreenClickListener case 7.
 */
package com.lorrolia.app.ui.settings

import android.content.Context
import android.os.Bundle
import app.injection.AboutUsBaseActivity
import app.listeners.ScreenClickListener
import com.lorrolia.app.util.LocaleHelper
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityAboutUsBinding
import javax.inject.Inject
import live.qelky.chilvi.R
import preferences.PreferenceStore

/** About page: the app's name and version. */
@AndroidEntryPoint
class AboutUsActivity : AboutUsBaseActivity() {

    @Inject
    lateinit var userPreferences: PreferenceStore

    lateinit var binding: ActivityAboutUsBinding

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAboutUsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.ivBack.setOnClickListener(ScreenClickListener(7, this))
        binding.tvAppName.text = getString(R.string.app_name)
        // The lookup is for the calling app's own package, which is always installed. A null
        // versionName would be formatted into about_version as the text "null".
        binding.tvVersion.text = getString(R.string.about_version, packageManager.getPackageInfo(packageName, 0).versionName)
    }
}
