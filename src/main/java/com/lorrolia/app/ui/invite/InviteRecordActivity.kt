/*
 * Loads the first page of invited users once in onCreate and shows them with a count and an
 * empty-state text. loadRecords runs in lifecycleScope and parses the body with the injected Gson.
 * It refills the records list that RecordAdapter reads, then tells the adapter the data changed. A
 * failed request or an unparsable body shows a toast and leaves the list empty.
 */
package com.lorrolia.app.ui.invite

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ScreenClickListener
import app.network.ApiRepository
import com.google.gson.Gson
import com.lorrolia.app.data.model.InviteListResponse
import com.lorrolia.app.data.model.InviteRecord
import com.lorrolia.app.util.LocaleHelper
import dagger.hilt.android.AndroidEntryPoint
import invite.InviteRecordBaseActivity
import javax.inject.Inject
import kotlinx.coroutines.launch
import live.qelky.chilvi.R
import messages.timeText

/** The users I invited (`user/invite_list`) and their count; back through ScreenClickListener 3. */
@AndroidEntryPoint
class InviteRecordActivity : InviteRecordBaseActivity() {

    @Inject
    lateinit var apiRepository: ApiRepository

    @Inject
    lateinit var gson: Gson

    /**
     * Shared by loadRecords and RecordAdapter; both touch it on the main thread, since
     * lifecycleScope resumes there.
     */
    private val records = ArrayList<InviteRecord>()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_record)
        findViewById<View>(R.id.iv_back).setOnClickListener(ScreenClickListener(3, this))
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = RecordAdapter()
        lifecycleScope.launch { loadRecords() }
    }

    private suspend fun loadRecords() {
        val result = apiRepository.fetchInviteList(1)
        // A failed call, null data or an empty string gives null without parsing; a Gson exception
        // also becomes null through runCatching.
        val response = result.data?.takeIf { result.success && it.isNotEmpty() }
            ?.let { runCatching { gson.fromJson(it, InviteListResponse::class.java) }.getOrNull() }
        // On failure the list is still cleared and the count still set, so the screen shows 0 and
        // the empty text.
        if (response == null) Toast.makeText(this, R.string.load_failed, Toast.LENGTH_SHORT).show()
        records.clear()
        response?.invitedList?.let { records.addAll(it) }
        // The server's invitedNum is used when present, and records.size only when it is null;
        // example: 3 rows with invitedNum 10 shows 10.
        findViewById<TextView>(R.id.tv_count).text = getString(R.string.invite_count, response?.invitedNum ?: records.size)
        findViewById<View>(R.id.empty_text).visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
        // Every row is refreshed, since records was cleared and refilled as a whole.
        findViewById<RecyclerView>(R.id.recycler_view).adapter?.notifyDataSetChanged()
    }

    private inner class RecordAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = records.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_account_row, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val record = records[position]
            // Falls back from username to uid, then to empty text, so a recycled row never keeps
            // an earlier name.
            holder.itemView.findViewById<TextView>(R.id.tv_row_title).text = record.username ?: record.uid ?: ""
            holder.itemView.findViewById<TextView>(R.id.tv_row_sub).text = timeText(record.regDate)
        }
    }
}
