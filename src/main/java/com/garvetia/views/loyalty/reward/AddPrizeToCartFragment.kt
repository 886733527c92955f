/*
 * Offers one prize cart item, shown by its menu item name. On confirm it makes the item the
 * current cart's only prize, closes itself and runs addToCartListener.
 */
package com.garvetia.views.loyalty.reward

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.garvetia.R
import com.garvetia.data.Cart
import com.garvetia.data.CartItem
import com.garvetia.views.common.BaseFragment

class AddPrizeToCartFragment : BaseFragment() {

    /**
     * Does nothing until the caller assigns it, and runs after dismiss.
     */
    var addToCartListener: () -> Unit = {}

    private lateinit var cartItem: CartItem

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_add_prize_to_cart, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Recreated by the system: the cart item was not kept, so the prize is chosen again
        if (!this::cartItem.isInitialized) {
            dismiss()
            return
        }

        view!!.findViewById<TextView>(R.id.name_text_view).text = cartItem.menuItem.name
        view.findViewById<View>(R.id.addPrizeButton).setOnClickListener {
            // Replaces any earlier prizes with a new list holding only this item.
            Cart.getCurrentCart().prizes = arrayListOf(cartItem)

            dismiss()
            addToCartListener()
        }
    }

    companion object {
        fun newInstance(cartItem: CartItem): AddPrizeToCartFragment {
            val fragment = AddPrizeToCartFragment()
            // Set directly rather than through arguments, so only this instance has it; the check
            // in onViewCreated handles recreation.
            fragment.cartItem = cartItem
            return fragment
        }
    }
}
