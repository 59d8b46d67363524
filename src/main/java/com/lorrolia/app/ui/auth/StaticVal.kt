package com.lorrolia.app.ui.auth

/**
 * Login screen types (the "type" extra of LoginActivity, also sent as the request's type) and the
 * key under which the invite code read at start is kept in SharedPreferences "ant_vpn_prefs".
 */
object StaticVal {
    /** Log in, or register an unknown phone. */
    const val LOGIN_START_TYPE = 10
    /** Change the phone bound to the current account. */
    const val LOGIN_EXCHANGE_TYPE = 3
    /** Upgrade the current (device) account by binding a phone. */
    const val LOGIN_MODIFY_TYPE = 11
    /** Change of the bound phone without a code or password (flag = true in the view model). */
    const val LOGIN_UPONE_TYPE = 12
    const val RCODE_IN = "rcode_in"
}
