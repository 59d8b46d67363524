/*
 * Shows a list in a RecyclerView, with exactly one placeholder row while the list is empty. Both
 * getItemCount and getItemViewType check items.isEmpty(). An empty list gives one row of type
 * R.id.BaseQuickAdapter_empty_view, which onCreateViewHolder turns into an EmptyViewHolder.
 * Otherwise every row has type 0 and gets its holder from the subclass's createEmptyViewHolder.
 * Binding then dispatches on the holder's class: EmptyViewHolder goes through
 * EmptyViewHolder.bind, and any other holder goes to bindEmptyItem.
 */
package app.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.holder.EmptyViewHolder
import live.qelky.chilvi.R

/**
 * Adapter cơ sở với một kiểu view riêng cho trạng thái trống.
 */
abstract class BaseQuickAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigning a new list does not notify the adapter by itself; the count and view types are
     * read from this list each time RecyclerView asks.
     */
    var items: List<T> = emptyList()

    abstract fun createEmptyViewHolder(): RecyclerView.ViewHolder
    abstract fun bindEmptyItem(holder: RecyclerView.ViewHolder, item: T?)

    /**
     * For example, 0 items give a count of 1 (the placeholder row), and 3 items give 3.
     */
    override fun getItemCount(): Int = if (items.isEmpty()) 1 else items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when(viewType) {
        R.id.BaseQuickAdapter_empty_view -> EmptyViewHolder(parent)
        else -> createEmptyViewHolder()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder) {
            is EmptyViewHolder -> EmptyViewHolder.bind(holder.emptyView)
            else -> {
                // getOrNull yields null instead of throwing when position is outside items, so
                // bindEmptyItem must accept a null item.
                val item = items.getOrNull(position)
                bindEmptyItem(holder, item)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        when {
            payloads.isEmpty() -> onBindViewHolder(holder, position)
            else -> {
                when(holder) {
                    is EmptyViewHolder -> EmptyViewHolder.bind(holder.emptyView)
                    else -> {
                        val item = items.getOrNull(position)
                        bindEmptyItem(holder, item)
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int = if (items.isEmpty()) R.id.BaseQuickAdapter_empty_view else 0
    override fun getItemId(position: Int): Long = position.toLong()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) { }
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) { }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        when(holder) {
            // View trống chiếm toàn bộ chiều ngang trong lưới so le
            is EmptyViewHolder -> {
                val layoutParams = holder.itemView.layoutParams
                if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                    layoutParams.isFullSpan = true
                }
            }
            else -> getItemViewType(holder.bindingAdapterPosition)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) { }
}
