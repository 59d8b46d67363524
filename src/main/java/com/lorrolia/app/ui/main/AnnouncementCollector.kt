/*
 * Shows a non-empty announcement from the view model once, as a dialog that cannot be cancelled.
 */
package com.lorrolia.app.ui.main

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.flow.FlowCollector

class AnnouncementCollector(private val activity: MainActivity) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (!value.isNullOrEmpty() && !activity.isAnnouncementShown) {
            // The flag is set before the dialog shows, so later emissions open no second dialog,
            // even with different text.
            activity.isAnnouncementShown = true
            AlertDialog.Builder(activity)
                .setTitle("公告")
                .setMessage(value)
                .setPositiveButton("我知道了", null)
                .setCancelable(false)
                .show()
        }
    }
}
