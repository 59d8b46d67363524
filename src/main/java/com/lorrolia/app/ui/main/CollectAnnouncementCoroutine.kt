/*
 * Suspends while collecting the announcement flow and passes each value to the announcement
 * collector.
 */
package com.lorrolia.app.ui.main

class CollectAnnouncementCoroutine(private val activity: MainActivity) {
    suspend fun invokeSuspend() {
        activity.viewModel.apkMessageStateFlow.collect(AnnouncementCollector(activity))
    }
}
