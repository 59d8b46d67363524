/*
 * Starts the three view model collections as separate child coroutines of the receiving scope, so
 * they run concurrently and none blocks the others.
 */
package com.lorrolia.app.ui.main

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ObserveStateLaunchBlock(private val activity: MainActivity) {
    suspend operator fun CoroutineScope.invoke() {
        launch {
            CollectAccountInfoCoroutine(activity).invokeSuspend()
        }
        launch {
            CollectBooleanStateCoroutine(activity).invokeSuspend()
        }
        launch {
            CollectAnnouncementCoroutine(activity).invokeSuspend()
        }
    }
}
