/*
 * Saves the chosen language code to the preference store and to two keys of the same private
 * shared-preferences file, then relaunches MainActivity as the root of a fresh task.
 */
package com.lorrolia.app.ui.settings

import android.content.Context
import android.content.Intent
import com.lorrolia.app.ui.main.MainActivity
import preferences.PreferenceStore

internal suspend fun LanguageActivity.saveLanguage(selection: LanguageActivity.LanguageOption) {
    val code = selection.lang
    userPreferences.put(PreferenceStore.languageKey, code)
    // Store the language under both shared preference keys
    getSharedPreferences("ant_vpn_sp", Context.MODE_PRIVATE).edit().putString("app_language", code).apply()
    getSharedPreferences("ant_vpn_sp", Context.MODE_PRIVATE).edit().putString("sp_language", code).apply()

    startActivity(Intent(this@saveLanguage, MainActivity::class.java).apply {
        // CLEAR_TASK with NEW_TASK drops every activity in the current task, including this one,
        // so MainActivity starts alone.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
    })
}
