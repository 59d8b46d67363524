/*
 * Rebuilds the main activity's view pager with each boolean app state that the view model emits.
 */
package com.lorrolia.app.ui.main

import kotlinx.coroutines.flow.FlowCollector

class BooleanStateCollector(private val activity: MainActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        activity.setupViewPager(value)
    }
}
