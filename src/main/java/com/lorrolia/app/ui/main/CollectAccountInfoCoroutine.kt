/*
 * Suspends while collecting user display info and passes each value to the account info collector.
 */
package com.lorrolia.app.ui.main

class CollectAccountInfoCoroutine(private val activity: MainActivity) {
    suspend fun invokeSuspend() {
        activity.viewModel.userDisplayStateFlow.collect(AccountInfoCollector(activity))
    }
}
