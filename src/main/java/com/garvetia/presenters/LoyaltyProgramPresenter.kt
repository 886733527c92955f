/*
 * Loads the label's loyalty program and the current user's active stamps, then gives the view the
 * program name, the stamp count and one flag per stamp slot.
 */
package com.garvetia.presenters

import bolts.Task

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter
import com.garvetia.data.LoyaltyProgram
import com.garvetia.interactors.LoyaltyStampsInteractor
import com.garvetia.stores.Store
import com.garvetia.views.loyalty.LoyaltyProgramView

class LoyaltyProgramPresenter : MvpBasePresenter<LoyaltyProgramView>() {

	val loyaltyStampInteractor = LoyaltyStampsInteractor()

	fun loadContent() {
		val loyalty = Store.getLoyaltyProgram()
		// continueWithTask runs the stamp query even if this fetch faults, and a faulted stamp
		// query counts as zero stamps.
		loyalty.fetchIfNeededInBackground<LoyaltyProgram>()
						.continueWithTask { loyaltyStampInteractor.getStampsForCurrentUser() }
						.continueWith({ task ->
							val stampCount = if (task.isFaulted) 0 else task.result.size
							val stampSlots = mutableListOf<Boolean>()

							// Example: triggerNumStamps 10 and 3 stamps give three true slots,
							// then seven false ones.
							for (i in 0 until loyalty.triggerNumStamps) {
								stampSlots.add(i < stampCount)
							}

							view?.loadContent(object : LoyaltyProgramView.State() {
								init {
									name = loyalty.name
									numberOfStamps = stampCount
									usedStamps = stampSlots.toBooleanArray()
								}
							})
						}, Task.UI_THREAD_EXECUTOR)
						.continueWith {
							if (it.isFaulted) {
								view?.showError(it.error)
							}
						}
	}
}
