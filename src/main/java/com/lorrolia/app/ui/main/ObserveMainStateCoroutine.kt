/*
 * Runs an ObserveStateLaunchBlock each time the main activity reaches STARTED and cancels it on
 * stop; invokeSuspend suspends until the activity is destroyed.
 */
package com.lorrolia.app.ui.main

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class ObserveMainStateCoroutine(private val activity: MainActivity) {
    suspend fun invokeSuspend() {
        activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
            with(ObserveStateLaunchBlock(activity)) { this@repeatOnLifecycle.invoke() }
        }
    }
}
