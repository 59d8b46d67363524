/*
 * Shows the user's messages in a list. Each resume fetches the ticket log, parses its JSON data
 * into MsgItem rows and hands them to MessageListAdapter. A row click turns the item back into
 * JSON for the detail screen. The adapter is built in onCreate, before the first onResume, because
 * loadMessages writes to this lateinit field.
 */
package com.lorrolia.app.ui.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiRepository
import com.google.gson.Gson
import com.lorrolia.app.data.model.MsgItem
import com.lorrolia.app.util.LocaleHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import live.qelky.chilvi.R
import message.MessageBaseActivity
import messages.MessageListAdapter

/** My messages (`msg/ticket_log`); a row opens MessageDetailActivity with the MsgItem as JSON. */
@AndroidEntryPoint
class MessageActivity : MessageBaseActivity() {

    @Inject
    lateinit var apiRepository: ApiRepository

    @Inject
    lateinit var gson: Gson

    lateinit var messageAdapter: MessageListAdapter

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
        findViewById<View>(R.id.iv_back).setOnClickListener { onBackPressed() }
        messageAdapter = MessageListAdapter { item ->
            startActivity(Intent(this, MessageDetailActivity::class.java).putExtra(MessageDetailActivity.EXTRA_MESSAGE, gson.toJson(item)))
        }
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = messageAdapter
    }

    /** Reloads on every return, so a message marked in its detail shows as read. */
    override fun onResume() {
        super.onResume()
        lifecycleScope.launch { loadMessages() }
    }

    private suspend fun loadMessages() {
        val result = apiRepository.fetchTicketLog(1)
        // A failed call, null or blank data, and unparsable JSON all end as null here. runCatching
        // keeps a malformed body from throwing out of the coroutine.
        val messages = result.data?.takeIf { result.success && it.isNotEmpty() }
            ?.let { runCatching { gson.fromJson(it, Array<MsgItem>::class.java) }.getOrNull() }
        // Only null counts as a failure. A successful "[]" gives an empty array, so it shows no
        // toast but does show the empty text below. On failure the adapter is still given an empty
        // list, so earlier rows are not kept.
        if (messages == null) Toast.makeText(this, R.string.load_failed, Toast.LENGTH_SHORT).show()
        messageAdapter.setMessages(messages?.toList() ?: emptyList())
        findViewById<View>(R.id.empty_text).visibility = if (messages.isNullOrEmpty()) View.VISIBLE else View.GONE
    }
}
