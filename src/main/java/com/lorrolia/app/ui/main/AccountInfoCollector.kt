/*
 * Writes each user display info emission into the main activity's account, expiry and invitation
 * labels, and rebuilds the account label from scratch every time.
 */
package com.lorrolia.app.ui.main

import kotlinx.coroutines.flow.FlowCollector
import live.qelky.chilvi.R

class AccountInfoCollector(private val activity: MainActivity) : FlowCollector<MainViewModel.UserDisplayInfo> {
    override suspend fun emit(value: MainViewModel.UserDisplayInfo) {
        var username = value.username
        val mobile = value.isMobile
        val hasUsername = username.isNotEmpty()
        val hasMobile = mobile.isNotEmpty()
        // With both a user name and a mobile number, the (masked) mobile number is shown
        if (hasUsername && hasMobile) {
            // Keeps the first three and last four characters, so 13812345678 becomes 138****5678;
            // numbers shorter than seven characters are shown unmasked.
            username = if (mobile.length >= 7) "${mobile.substring(0,3)}****${mobile.substring(mobile.length-4)}" else mobile
        } else if (!hasUsername) {
            // Without a user name the login hint shows, even when a mobile number exists.
            username = ""
        }
        if (username.isNotEmpty()) activity.binding.accountText.text = username
        else activity.binding.accountText.text = activity.getString(R.string.left_login_hint)
        activity.binding.expireText.text = value.expireDesc
        val invitedBy = value.invitedBy
        // An inviter of "0" counts as no inviter.
        if (invitedBy.isEmpty() || invitedBy == "0") {
            activity.binding.affText.text = activity.getString(R.string.v2_left_acc_4)
        } else {
            activity.binding.affText.text = activity.getString(R.string.left_aff,invitedBy)
        }
    }
}
