package com.garvetia.views.menu

import android.content.Context
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.garvetia.R
import com.garvetia.data.MenuItem
import com.squareup.picasso.Picasso

import java.text.NumberFormat

/**
 * Binds one MenuItem to a menu row layout: its name, picture, thumbnail, price, struck-through old
 * price and description. Every child view is looked up once, when the holder is built. Each of
 * them may be missing from a given layout, and updateView only touches the ones that exist. Images
 * are loaded with Picasso. Prices are formatted in the default locale's currency. When price is
 * below minPrice, minPrice is shown instead and the old price is raised by the same gap.
 */
class MenuItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Nullable because a given row layout may leave out any of these views.
     */
    private val pictureView: ImageView?
    private val pictureThumbnailView: ImageView?
    private val nameView: TextView?
    private val priceTextView: TextView?
    private val fromPriceTextView: TextView?
    private val descriptionView: TextView?
    private val oldPriceTextView: TextView?

    init {
        view.apply {
            // The first two lookups name view explicitly, while the others resolve against view
            // through apply; both forms search the same hierarchy.
            pictureView = view.findViewById(R.id.picture_parse_image_view) as ImageView?
            pictureThumbnailView = view.findViewById(R.id.picture_thumbnail_parse_image_view) as ImageView?
             nameView = findViewById(R.id.name_text_view) as TextView?
            priceTextView = findViewById(R.id.price_text_view) as TextView?
            fromPriceTextView = findViewById(R.id.from_price_text_view) as TextView?
            descriptionView = findViewById(R.id.description_text_view) as TextView?
            oldPriceTextView = findViewById(R.id.discount_text_view) as TextView?
        }
    }

    /**
     * Updated menu item view holder with specific data
     * @param context context from recycler view
     * @param menuItem single Menu Item
     */
    @JvmOverloads
    fun updateView(context: Context, menuItem: MenuItem, hideDescriptionIfEmpty: Boolean = false) {

        nameView?.text = menuItem.name

        // update view picture
        if (pictureView != null) {

            // Without a picture, the placeholder drawable itself is loaded into the view, so a
            // recycled row does not keep the previous item's image.
            if (menuItem.picture != null) {
                Picasso.with(context)
                        .load(menuItem.picture!!.url)
                        .placeholder(R.drawable.ph_menu_item)
                        .into(pictureView)
            } else {
                Picasso.with(context)
                        .load(R.drawable.ph_menu_item)
                        .into(pictureView)
            }
        }

        // update view picture thumbnail
        if (pictureThumbnailView != null) {

            // Fallback, if no thumbnail is set, the regular picture will be used
            val pictureToUse = menuItem.pictureThumbnail ?: menuItem.picture

            // With neither a thumbnail nor a picture, the thumbnail view is hidden rather than
            // given a placeholder.
            if (pictureToUse != null) {
                pictureThumbnailView.visibility = View.VISIBLE
                Picasso.with(context)
                        .load(pictureToUse.url)
                        .placeholder(R.drawable.ph_menu_item_thumbnail)
                        .into(pictureThumbnailView)
            } else {
                pictureThumbnailView.visibility = View.GONE
            }
        }

        var price = menuItem.price

        // Only a positive oldPrice counts as a discount, so zero or a negative value hides the
        // struck-through price.
        if (menuItem.oldPrice > 0) {
            oldPriceTextView?.visibility = View.VISIBLE

            var oldPrice = menuItem.oldPrice

            // Example: price 5, minPrice 8 and oldPrice 10 display an old price of 13 and a price
            // of 8, keeping the shown discount at 5.
            if (menuItem.price < menuItem.minPrice) {
                oldPrice += menuItem.minPrice - menuItem.price
            }

            oldPriceTextView?.text = NumberFormat.getCurrencyInstance().format(oldPrice)
            // OR-ing adds the strike-through flag while keeping any other paint flags already set.
            oldPriceTextView?.paintFlags = oldPriceTextView!!.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            oldPriceTextView?.visibility = View.GONE
        }

        // The "from" label marks that the displayed amount is minPrice rather than the item's own
        // price.
        if (menuItem.price < menuItem.minPrice) {
            fromPriceTextView?.visibility = View.VISIBLE
            price = menuItem.minPrice
        } else {
            fromPriceTextView?.visibility = View.GONE
        }

        priceTextView?.text = NumberFormat.getCurrencyInstance().format(price)

        // With the default false, the description view is always shown, even with null or empty
        // text; @JvmOverloads gives Java callers an overload without this argument.
        if (hideDescriptionIfEmpty && menuItem.description.isNullOrEmpty()) {
            descriptionView?.visibility = View.GONE
        } else {
            descriptionView?.visibility = View.VISIBLE
            descriptionView?.text = menuItem.description
        }
    }
}
