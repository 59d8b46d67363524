/*
 * Fills a RecyclerView with message rows. setMessages replaces the whole backing list and redraws,
 * and each bind sets the title, the weight and the time text from timeText. A message counts as
 * unread only when isRead is exactly 0.
 */
package messages

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.listeners.ViewActionListener
import com.lorrolia.app.data.model.MsgItem
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import live.qelky.chilvi.R

/** Rows of my messages: title (bold while unread) and date; a tap reports the MsgItem (ViewActionListener 2). */
class MessageListAdapter(@JvmField val onItemClick: (MsgItem) -> Unit) : RecyclerView.Adapter<MessageListAdapter.ViewHolder>() {

    /**
     * The adapter's own list. setMessages copies the elements in, so the caller's list object is
     * not held.
     */
    private val messages = ArrayList<MsgItem>()

    fun setMessages(list: List<MsgItem>) {
        messages.clear()
        messages.addAll(list)
        // A full refresh with no diffing, so every visible row rebinds; an empty list clears the
        // view.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = messages.size

    /**
     * Uses the account row layout, so ViewHolder's tv_row_title and tv_row_sub lookups depend on
     * that layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_account_row, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = messages[position]
        holder.title.text = item.title ?: ""
        // Both weights are set because holders are recycled. Without the NORMAL branch, a read row
        // could keep an earlier row's bold.
        holder.title.setTypeface(null, if (item.isRead == 0) Typeface.BOLD else Typeface.NORMAL)
        holder.date.text = timeText(item.createdAt)
        holder.itemView.setOnClickListener(ViewActionListener(this, 2, item))
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tv_row_title)
        val date: TextView = view.findViewById(R.id.tv_row_sub)
    }
}

/** The server's times are unix seconds, shown as local "yyyy-MM-dd HH:mm"; any other text is shown as it is. */
internal fun timeText(value: String?): String =
    value?.toLongOrNull()?.let { SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(it * 1000)) } ?: value ?: ""
