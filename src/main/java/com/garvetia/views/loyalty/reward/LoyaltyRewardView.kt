/*
 * Contract between the loyalty reward presenter and its fragment, carrying the program and the
 * display mode.
 */
package com.garvetia.views.loyalty.reward

import com.hannesdorfmann.mosby.mvp.MvpView
import com.garvetia.data.LoyaltyProgram

interface LoyaltyRewardView : MvpView {

    open class State {
        var program: LoyaltyProgram? = null
        var addDirectly: Boolean = false
    }

    fun loadContent(state: State)

    fun showError(e: Throwable)
}
