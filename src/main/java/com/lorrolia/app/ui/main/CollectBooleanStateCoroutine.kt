/*
 * Suspends while collecting the app state flow and passes each value to the boolean state
 * collector.
 */
package com.lorrolia.app.ui.main

class CollectBooleanStateCoroutine(private val activity: MainActivity) {
    suspend fun invokeSuspend() {
        activity.viewModel.getAppStateFlow.collect(BooleanStateCollector(activity))
    }
}
