/*
 * Drives the cart detail screen for one cart id. Both entry points get the cart through
 * getCartTask, cache it in cart, work on the UI thread and end in onError so that failures reach
 * the view. The option helpers map cart fields into payment, address and loyalty view models.
 */
package com.garvetia.presenters

import bolts.Continuation
import bolts.Task

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.garvetia.R
import com.garvetia.data.Cart
import com.garvetia.interactors.CartInteractor
import com.garvetia.interactors.PaymentOptionInteractor
import com.garvetia.utils.exceptions.Exceptions
import com.garvetia.views.cart.CartView
import com.garvetia.views.viewModels.AddressOption
import com.garvetia.views.viewModels.LoyaltyOption
import com.garvetia.views.viewModels.PaymentOption

class CartDetailPresenter(private val cartId: String) : MvpBasePresenter<CartView>() {

	internal val interactor = CartInteractor()
	private val paymentOptionInteractor = PaymentOptionInteractor()
	/**
	 * Set by the first successful load, after which getCartTask returns it instead of the query
	 * task.
	 */
	internal var cart: Cart? = null

	fun loadContent() {
		getCartTask().onSuccess({ task ->
			cart = task.result
			// Throwing here faults the task, so a null result reaches onError like a failed query.
			val cart = cart ?: throw Exceptions.SOMETHING_IS_WRONG

			view?.loadContent(object : CartView.State() {
				init {
					placeName = cart.place?.name ?: ""
					minDeliveryTime = cart.place?.minDeliveryTime ?: 0
					maxDeliveryTime = cart.place?.maxDeliveryTime ?: 0
					paymentOption = getPaymentOption(cart)
					addressOption = getAddressOption(cart)
					cartItems = cart.cartItems
					subtotal = interactor.getSubtotal(cart)
					discount = interactor.getDiscount(cart)
					deliveryFee = cart.deliveryFee
					total = cart.total
					coupon = cart.coupon
					emptyCouponMsg = R.string.text_none_coupon_used
					phone = interactor.getPhoneNumber(cart)
					cancelledReason = cart.cancellationReason
					loyaltyOption = getLoyaltyOption(cart)
				}
			})
			// Returning the task makes the result a Task<Task<Cart>>, the shape onError expects.
			task
		}, Task.UI_THREAD_EXECUTOR).continueWith(onError(), Task.UI_THREAD_EXECUTOR)
	}

	fun tryOpenPhone() {
		getCartTask().onSuccess({ task ->
			cart = task.result
			val uri = interactor.getPlacePhoneUri(cart)
			view?.navigateToCall(uri)
			task
		}, Task.UI_THREAD_EXECUTOR).continueWith(onError(), Task.UI_THREAD_EXECUTOR)
	}

	internal fun getLoyaltyOption(cart: Cart): LoyaltyOption? {
		val message: Int

		// Prizes take precedence over a plain stamp discount; with neither, null is returned.
		if (cart.prizes.size > 0) {
			message = R.string.text_string
		} else if (cart.prizeDiscount != 0f) {
			message = R.string.text_use_stamps
		} else {
			return null
		}

		return object: LoyaltyOption() {
			/**
			 * The option only shows what the cart already holds, so selection, clicks and removal
			 * are all disabled.
			 */
			init {
				available = false
				text = message
				clickAvailable = false
				discount = cart.prizeDiscount
				prizes = cart.prizes
				canRemove = false
			}

		}
	}

	private fun onError(): Continuation<Task<Cart>, Void?> {
		return Continuation { task ->
			if (task.isFaulted) {
				view?.showError(task.error)
			}
			null
		}
	}

	private fun getCartTask(): Task<Cart> {
		var cartTask = interactor.getFetchedCart(cartId)
		(cart)?.let {
			cartTask = Task.forResult(it)
		}
		return cartTask
	}

	internal fun getAddressOption(cart: Cart): AddressOption {
		// A cart without an address is treated as pickup.
		return cart.address?.let { AddressOption(it) } ?: object : AddressOption() {
			init {
				pickup = true
			}
		}
	}

	internal fun getPaymentOption(cart: Cart): PaymentOption {
		// Without a credit card, the payment form, its resources and the change amount come from
		// the cart itself.
		return cart.creditCard?.let { PaymentOption(it) } ?: object : PaymentOption() {
			init {
				paymentForm = cart.paymentForm
				optionStringResource = paymentOptionInteractor.getStringResource(paymentForm)
				optionImageResource = paymentOptionInteractor.getImageResource(paymentForm)
				selected = true
				changeFor = cart.changeFor
			}
		}
	}
}
