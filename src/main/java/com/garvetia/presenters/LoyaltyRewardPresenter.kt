/*
 * Fetches the loyalty program for the app's label id, caches it in Store and gives it to the view
 * with a flag for whether the prize can go straight into the cart. addPrize reads that cached
 * program, so it depends on loadContent having succeeded first.
 */
package com.garvetia.presenters

import android.content.Context
import bolts.Continuation
import bolts.Task
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.garvetia.R
import com.garvetia.data.Cart
import com.garvetia.data.LoyaltyProgram
import com.garvetia.interactors.LoyaltyProgramInteractor
import com.garvetia.stores.Store
import com.garvetia.views.loyalty.reward.LoyaltyRewardView

class LoyaltyRewardPresenter : MvpBasePresenter<LoyaltyRewardView>() {

  private val loyaltyProgramInteractor = LoyaltyProgramInteractor()

  fun loadContent(context: Context) {
    val labelId = context.getString(R.string.label_id)
    // Runs on the UI thread only after a successful fetch. A failed fetch, or an exception inside
    // this block, skips ahead to continueWith as a faulted task.
    loyaltyProgramInteractor.getLoyaltyProgram(labelId).onSuccess(Continuation<LoyaltyProgram, Unit> {
      val loyaltyProgram = it.result
      Store.loyaltyProgram = loyaltyProgram
      view?.loadContent(object : LoyaltyRewardView.State() {
        init {
          program = loyaltyProgram
          addDirectly = canAddDirectly(loyaltyProgram)
        }
      })
    }, Task.UI_THREAD_EXECUTOR).continueWith(Continuation<Unit, Unit> {
      if (it.isFaulted) {
        view?.showError(it.error)
      }
    }, Task.UI_THREAD_EXECUTOR)
  }

  fun addPrize() {
    val loyaltyProgram = Store.loyaltyProgram

    if (canAddDirectly(loyaltyProgram)) {
      val cart = Cart.getCurrentCart()
      // Menu items take precedence over a fixed value, which beats a percentage, so two menu items
      // plus a percentage pass canAddDirectly yet give a zero discount.
      if ((loyaltyProgram.prizeMenuItems?.size ?: 0) > 0) {
        cart.prizeDiscount = 0f
      } else if (loyaltyProgram.prizeMaxValue > 0) {
        cart.prizeDiscount = loyaltyProgram.prizeMaxValue
      } else if (loyaltyProgram.prizeDiscountPercentage > 0) {
        cart.prizeDiscount = (cart.subTotal * ( loyaltyProgram.prizeDiscountPercentage / 100 ))
      }
    }
  }

  fun canAddDirectly(loyaltyProgram: LoyaltyProgram): Boolean {
    return (loyaltyProgram.prizeMenuItems?.size ?: 0) == 1  ||
            loyaltyProgram.prizeDiscountPercentage > 0 ||
            loyaltyProgram.prizeMaxValue > 0
  }
}
