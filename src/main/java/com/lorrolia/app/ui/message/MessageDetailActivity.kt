/*
 * Shows one message decoded from the JSON extra that the list screen put in the intent, and offers
 * a button to mark it read. onCreate fills the title, date and content from the MsgItem. It keeps
 * the id in the public messageId field, next to markButton, and this activity is what
 * ScreenClickListener receives. A message that is already read gets a disabled button with the
 * marked label.
 */
package com.lorrolia.app.ui.message

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.listeners.ScreenClickListener
import app.network.ApiRepository
import com.lorrolia.app.data.model.MsgItem
import com.lorrolia.app.util.LocaleHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import live.qelky.chilvi.R
import message.MessageDetailBaseActivity
import messages.timeText

/** One message, passed by the list as JSON; the mark button sends status "1" (ScreenClickListener 4). */
@AndroidEntryPoint
class MessageDetailActivity : MessageDetailBaseActivity() {

    @Inject
    lateinit var apiRepository: ApiRepository

    @JvmField
    var messageId = ""

    lateinit var markButton: Button

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)
        findViewById<View>(R.id.iv_back).setOnClickListener { onBackPressed() }
        // When the extra is missing, this falls back to an empty MsgItem. The screen then opens
        // with blank text and messageId set to "" instead of failing.
        val item = intent.getStringExtra(EXTRA_MESSAGE)?.let { apiRepository.fromJson(MsgItem::class.java, it) } ?: MsgItem()
        messageId = item.id ?: ""
        findViewById<TextView>(R.id.tv_msg_title).text = item.title ?: ""
        findViewById<TextView>(R.id.tv_msg_date).text = timeText(item.createdAt)
        findViewById<TextView>(R.id.tv_msg_content).text = item.content ?: ""
        markButton = findViewById(R.id.btn_mark)
        // Only isRead exactly 1 counts as read. Any other value, including null, leaves the button
        // enabled with its default label.
        if (item.isRead == 1) {
            markButton.isEnabled = false
            markButton.setText(R.string.message_marked)
        }
        markButton.setOnClickListener(ScreenClickListener(4, this))
    }

    companion object {
        const val EXTRA_MESSAGE = "message"
    }
}
