/*
 * Binds product items to card views in a RecyclerView, each card showing the item's image loaded
 * with Glide over a fixed icon chosen by position. The list is replaced as a whole through
 * setProducts, and a tap on a card passes its item to the callback given at construction.
 */
package app.ui.inject

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import databinding.ProductItemBinding
import live.qelky.chilvi.R

internal class ProductAdapter(
    @JvmField val onItemClick: (com.lorrolia.app.data.model.ProductItem) -> Unit
) : RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {
    /**
     * Holds the adapter's own copy of the list, so later changes to the caller's list do not reach
     * the adapter.
     */
    private val items = mutableListOf<com.lorrolia.app.data.model.ProductItem>()

    // Product card icons by position
    private val cardIcons =
        intArrayOf(
            R.mipmap.ant_enternal_card,  // position 0 - enternal/lifetime
            R.mipmap.ant_year_card,      // position 1 - yearly
            R.mipmap.ant_season_card     // position 2 - seasonal
        )

    fun setProducts(list: List<com.lorrolia.app.data.model.ProductItem>) {
        items.clear()
        items.addAll(list)
        // The whole list is redrawn because the old and new lists are not compared.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_product, parent, false)
        // The binding is built by hand from the inflated root, which must be a LinearLayout, and
        // it fails at once with the resource name if the image view is absent.
        val binding = ProductItemBinding(
            view as LinearLayout,
            view.findViewById<ImageView>(R.id.iv_product)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(
                        view.resources.getResourceName(R.id.iv_product)
                    )
                )
        )
        return ProductViewHolder(binding)
    }

    override fun onBindViewHolder(viewHolder: ProductViewHolder, position: Int) {
        val item = items[position]
        // Icon for this position; positions past the end reuse the last icon
        val drawableRes = if (position < cardIcons.size) {
            cardIcons[position]
        } else {
            // For example, with five items, positions 3 and 4 both get the third icon.
            cardIcons.lastOrNull() ?: throw NoSuchElementException("Array is empty.")
        }

        // Load imgUrl via Glide with the icon as placeholder and error image;
        // without a URL show the icon directly.
        val url = item.imgUrl
        if (!url.isNullOrEmpty()) {
            Glide.with(viewHolder.itemView.context)
                .load(url)
                .placeholder(drawableRes)
                .error(drawableRes)
                .into(viewHolder.binding.ivProduct)
        } else {
            viewHolder.binding.ivProduct.setImageResource(drawableRes)
        }

        // The listener captures the item bound at this moment, so a later rebind replaces it.
        viewHolder.itemView.setOnClickListener { onItemClick(item) }
    }

    override fun getItemCount(): Int = items.size

    inner class ProductViewHolder(
        val binding: databinding.ProductItemBinding
    ) : RecyclerView.ViewHolder(binding.root)
}
