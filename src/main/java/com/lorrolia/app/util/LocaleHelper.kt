package com.lorrolia.app.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Wraps a base context in the language chosen in the app (ant_vpn_sp / sp_language, written by
 * LanguageSaveCoroutine). Unset, empty or "auto" keeps the system language.
 */
object LocaleHelper {
    fun wrap(ctx: Context): Context {
        val code = ctx.getSharedPreferences("ant_vpn_sp", Context.MODE_PRIVATE).getString("sp_language", null)
        if (code.isNullOrEmpty() || code == "auto") return ctx
        return ctx.createConfigurationContext(Configuration(ctx.resources.configuration).apply { setLocale(Locale.forLanguageTag(code)) })
    }
}
