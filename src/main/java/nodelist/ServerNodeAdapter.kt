/*
 * Binds server nodes to rows showing name, online count, measured delay and a country flag, and
 * passes taps to onItemClick. Delays live apart from the list items in a map keyed by node IP; the
 * caller replaces that map and then calls refreshDelays so every visible row rebinds. List changes
 * go through DiffUtil, which matches rows by ip and port.
 */
package nodelist

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.lorrolia.app.data.model.ServerNode
import databinding.ItemServerNodeBinding
import live.qelky.chilvi.R

class ServerNodeAdapter(@JvmField val onItemClick: (ServerNode) -> Unit) : ListAdapter<ServerNode, ServerNodeAdapter.ServerNodeViewHolder>(ServerNodeDiffCallback()) {

    /**
     * Keyed by node IP. A missing key is shown as still testing, and a negative value as a
     * timeout.
     */
    var delays: Map<String, Long> = emptyMap()

    /**
     * The delay map is not part of the diffed items, so DiffUtil never sees delay changes and
     * every row must be rebound by hand.
     */
    fun refreshDelays() = notifyItemRangeChanged(0, itemCount)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerNodeViewHolder {
        val binding = ItemServerNodeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ServerNodeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ServerNodeViewHolder, position: Int) {
        val node = getItem(position)
        holder.binding.apply {
            val ctx = root.context
            // When description is null and country or city is also null, string templates print
            // the word null.
            tvName.text = node.description ?: "${node.country} - ${node.city}"
            
            // 在线人数显示
            if (node.connections > 0) {
                tvOnline.text = ctx.getString(R.string.online_count, node.connections.toString())
                tvOnline.visibility = View.VISIBLE
            } else {
                tvOnline.visibility = View.GONE
            }

            // 延迟显示
            val nodeIp = node.ip ?: ""
            val delay = delays[nodeIp]
            // Order matters: null and negative values are handled before the thresholds, or -1
            // would show as "-1ms". For example, 350 passes the < 200 check and lands in the < 500
            // band.
            when {
                delay == null -> {
                    tvDelay.text = ctx.getString(R.string.testing_delay)
                    tvDelay.setTextColor(Color.parseColor("#999999"))
                }
                delay < 0 -> {
                    tvDelay.text = ctx.getString(R.string.delay_timeout)
                    tvDelay.setTextColor(Color.parseColor("#FF0000"))
                }
                delay < 200 -> {
                    tvDelay.text = "${delay}ms"
                    tvDelay.setTextColor(Color.parseColor("#4CAF50"))
                }
                delay < 500 -> {
                    tvDelay.text = "${delay}ms"
                    tvDelay.setTextColor(Color.parseColor("#FF9800"))
                }
                else -> {
                    tvDelay.text = "${delay}ms"
                    tvDelay.setTextColor(Color.parseColor("#F44336"))
                }
            }

            // 选中状态
            ivChecked.visibility = View.GONE

            // 国旗图片
            val countryKey = node.country?.lowercase()
            if (countryKey != null) {
                // getIdentifier returns 0 when no drawable matches the lowercased country, which
                // leads to the fallback icon.
                val resId = ctx.resources.getIdentifier(countryKey, "drawable", ctx.packageName)
                if (resId != 0) {
                    ivFlag.setImageResource(resId)
                } else {
                    ivFlag.setImageResource(R.drawable.ic_airplane)
                }
            } else {
                ivFlag.setImageResource(R.drawable.ic_airplane)
            }

            // Set on every bind so that a recycled row reports its current node rather than an old
            // one.
            root.setOnClickListener { onItemClick(node) }
        }
    }

    class ServerNodeDiffCallback : DiffUtil.ItemCallback<ServerNode>() {
        override fun areItemsTheSame(oldItem: ServerNode, newItem: ServerNode): Boolean {
            // Two nodes count as the same row when ip and port match. Content equality then
            // decides whether that row rebinds.
            return oldItem.ip == newItem.ip && oldItem.port == newItem.port
        }

        override fun areContentsTheSame(oldItem: ServerNode, newItem: ServerNode): Boolean {
            return oldItem == newItem
        }
    }

    class ServerNodeViewHolder(val binding: ItemServerNodeBinding) : RecyclerView.ViewHolder(binding.root)
}
