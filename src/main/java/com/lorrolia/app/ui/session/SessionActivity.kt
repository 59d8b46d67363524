/*
 * Lists the sessions signed in to the account and lets the user remove them. The initial load and
 * each removal both go through requestSessions. It builds a user-module request on the
 * repository's request builder and parses the reply's JSON array into SessionInfo rows for
 * SessionAdapter. The activity and the adapter each have their own editMode field. The activity's
 * field decides whether a row tap removes a session; the adapter's decides whether rows show their
 * remove label.
 */
package com.lorrolia.app.ui.session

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
import app.ui.inject.ItemClickListener
import com.google.gson.Gson
import com.lorrolia.app.data.model.SessionInfo
import com.lorrolia.app.util.LocaleHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import databinding.SessionBinding
import messages.timeText
import live.qelky.chilvi.R
import session.SessionBaseActivity

/**
 * Devices logged in to my account (`user/session_list`). The edit toggle (ScreenClickListener 6)
 * switches edit mode; in edit mode a tap on a device logs it out (`user/session_del`), and the
 * server's remaining list is shown.
 */
@AndroidEntryPoint
class SessionActivity : SessionBaseActivity() {

    @Inject
    lateinit var apiRepository: ApiRepository

    @Inject
    lateinit var gson: Gson

    lateinit var binding: SessionBinding

    lateinit var sessionAdapter: SessionAdapter

    @JvmField
    var editMode = false

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SessionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.ivBack.setOnClickListener { onBackPressed() }
        binding.editToggle.setOnClickListener(ScreenClickListener(6, this))
        sessionAdapter = SessionAdapter { info ->
            if (editMode) lifecycleScope.launch { requestSessions("session_del", info.id ?: "") }
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = sessionAdapter
        // The first load passes no id, so no id parameter is added to the request.
        lifecycleScope.launch { requestSessions("session_list", null) }
    }

    /** `user/<code>` (with the session `id` for a removal); both answer the current list of sessions. */
    private suspend fun requestSessions(code: String, id: String?) {
        val builder = apiRepository.requestBuilder
        val params = builder.buildBaseParams()
        params.put("mod", "user")
        params.put("code", code)
        id?.let { params.put("id", it) }
        val result = apiRepository.execute(builder.buildRequestParams(params))
        val sessions = result.data?.takeIf { result.success && it.isNotEmpty() }
            ?.let { runCatching { gson.fromJson(it, Array<SessionInfo>::class.java) }.getOrNull() }
        // Null covers a failed call, empty data and unparsable JSON. The shown list is then left
        // unchanged, and the toast uses id to tell a failed load (null) from a failed removal.
        if (sessions == null) {
            Toast.makeText(this, if (id == null) R.string.load_failed else R.string.session_failed, Toast.LENGTH_SHORT).show()
            return
        }
        // After a removal, the server's reply replaces the whole list. The removed row disappears
        // only if the server left it out.
        sessionAdapter.setSessions(sessions.toList())
        // A successful empty array is not a failure: it clears the list and shows the empty text.
        binding.emptyText.visibility = if (sessions.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Device rows; in edit mode each shows its log-out label. A tap goes through ItemClickListener 1. */
    class SessionAdapter(@JvmField val onItemClick: (SessionInfo) -> Unit) : RecyclerView.Adapter<SessionAdapter.ViewHolder>() {

        /**
         * This is separate from the activity's editMode and is read only in onBindViewHolder. Rows
         * already on screen change only when they are rebound.
         */
        @JvmField
        var editMode = false

        private val sessions = ArrayList<SessionInfo>()

        /**
         * Replaces the whole list and redraws every row; there is no per-item diff.
         */
        fun setSessions(list: List<SessionInfo>) {
            sessions.clear()
            sessions.addAll(list)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = sessions.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_account_row, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val info = sessions[position]
            holder.device.text = info.systemVersion ?: ""
            // A missing apk version or ip is shown as an empty string in the session_row format.
            holder.details.text = holder.itemView.context.getString(R.string.session_row, info.apkVersion ?: "", info.ip ?: "", timeText(info.visitedAt))
            holder.remove.visibility = if (editMode) View.VISIBLE else View.GONE
            // Each bind creates a new listener holding this row's SessionInfo, so a recycled view
            // never carries an earlier row's item. The listener gets the adapter, whose
            // onItemClick is a public field.
            holder.itemView.setOnClickListener(ItemClickListener(this, 1, info))
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val device: TextView = view.findViewById(R.id.tv_row_title)
            val details: TextView = view.findViewById(R.id.tv_row_sub)
            val remove: TextView = view.findViewById(R.id.tv_row_action)
        }
    }
}
