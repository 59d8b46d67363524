/*
 * A suspend function of CoroutineScope that ignores its scope and calls saveLanguage on the held
 * activity with the held option.
 */
package com.lorrolia.app.ui.settings

import kotlinx.coroutines.CoroutineScope

/** Java-launchable form of [saveLanguage] (ItemClickListener case 2). */
internal class ApplyLanguageTask(
    private val activity: LanguageActivity,
    private val language: LanguageActivity.LanguageOption
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = activity.saveLanguage(language)
}
