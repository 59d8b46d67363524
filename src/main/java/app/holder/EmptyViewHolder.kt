/*
 * Holder for a row shown as an empty FrameLayout built from the parent's context; bind does
 * nothing.
 */
package app.holder

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(FrameLayout(parent.context)) {
    val emptyView: View = itemView

    companion object {
        fun bind(view: View) {}
    }
}
