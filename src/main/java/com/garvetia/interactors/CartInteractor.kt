/*
 * Loads a cart from Parse with its place, address, card and item details included, and derives the
 * money and phone values the cart screen shows from a loaded Cart; phone work is passed to a
 * PlaceInteractor.
 */
package com.garvetia.interactors

import android.net.Uri

import bolts.Task

import com.garvetia.data.Cart
import com.garvetia.stores.Store
import com.parse.ParseQuery

class CartInteractor {

	private val placeInteractor = PlaceInteractor()

	fun getFetchedCart(cartId: String): Task<Cart> {
		// With no label in the Store, the place filter is an empty list rather than null.
		val places = Store.getLabel()?.places ?: ArrayList()
		return ParseQuery.getQuery(Cart::class.java)
						.whereContainedIn("place", places)
						.include("cartItems")
						.include("place")
						.include("place.openRanges")
						.include("address")
						.include("creditCard")
						.include("cartItems.menuItem")
						.include("cartItems.cartItemOptions")
						.include("cartItems.cartItemOptions.menuItemOptionList")
						.getInBackground(cartId)
	}

	/**
	 * Example: total 50, deliveryFee 5 and discount 10 give a subtotal of 55.
	 */
	fun getSubtotal(cart: Cart) = cart.total - cart.deliveryFee + getDiscount(cart)

	fun getDiscount(cart: Cart): Float {
		return (cart.coupon?.getRealDiscount(cart.subTotal) ?: 0f) + cart.prizeDiscount
	}

	fun getPhoneNumber(cart: Cart): String {
		val place = cart.place
		return if (place != null) placeInteractor.getFormattedNumber(place) else ""
	}

	fun getPlacePhoneUri(cart: Cart?): Uri {
		val place = cart?.place
		return if (place != null) placeInteractor.getPhoneUri(place) else Uri.EMPTY
	}
}
