/*
 * MVP view contract: the presenter delivers either a State with a name, a stamp count and a used
 * flag per stamp, or an error.
 */
package com.garvetia.views.loyalty

import com.hannesdorfmann.mosby.mvp.MvpView

interface LoyaltyProgramView : MvpView {

    open class State {
        var name: String? = null
        var numberOfStamps: Int = 0
        var usedStamps: BooleanArray = BooleanArray(0)
    }

    fun loadContent(state: State)

    fun showError(e: Throwable)
}
