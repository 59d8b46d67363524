package com.lorrolia.app.ui.main

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class ObserveStateCoroutine2(private val activity: MainActivity) {
    suspend fun invokeSuspend() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            with(ObserveStateLaunchBlock(activity)) { this@repeatOnLifecycle.invoke() }
        }
    }
}
