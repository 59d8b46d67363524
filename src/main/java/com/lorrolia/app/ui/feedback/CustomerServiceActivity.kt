/*
 * Shows the support layout with its base context wrapped by LocaleHelper. Back goes through
 * onBackPressed, and the messages button is handled by ScreenClickListener with this activity.
 */
package com.lorrolia.app.ui.feedback

import android.content.Context
import android.os.Bundle
import android.view.View
import app.listeners.ScreenClickListener
import app.network.ApiRepository
import com.lorrolia.app.util.LocaleHelper
import dagger.hilt.android.AndroidEntryPoint
import feedback.CustomerServiceBaseActivity
import javax.inject.Inject
import live.qelky.chilvi.R

/** Support page; its button opens my messages (ScreenClickListener 1). */
@AndroidEntryPoint
class CustomerServiceActivity : CustomerServiceBaseActivity() {

    @Inject
    lateinit var apiRepository: ApiRepository

    override fun attachBaseContext(newBase: Context) {
        // attachBaseContext runs before onCreate, so the wrapped context is already in place when
        // the layout's resources are read.
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_service)
        findViewById<View>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.btn_messages).setOnClickListener(ScreenClickListener(1, this))
    }
}
