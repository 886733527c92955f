/*
 * Shows one loyalty program: its name, a stamp count line and a grid of star icons, one per stamp
 * slot, yellow when used. The presenter is asked for content once the view exists and answers
 * through loadContent or showError. Both callbacks hide the loading layout.
 */
package com.garvetia.views.loyalty

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.garvetia.R
import com.garvetia.presenters.LoyaltyProgramPresenter
import com.garvetia.utils.exceptions.ExceptionHandler
import com.garvetia.views.common.BaseMvpFragment
import com.garvetia.views.widget.LoadingLayout

class LoyaltyProgramFragment : BaseMvpFragment<LoyaltyProgramView, LoyaltyProgramPresenter>(), LoyaltyProgramView {

    override fun createPresenter(): LoyaltyProgramPresenter {
        return LoyaltyProgramPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_loyalty_program, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Called here rather than earlier because the callbacks look up views through view!!,
        // which is null until onCreateView has returned.
        presenter.loadContent()
    }

    override fun loadContent(state: LoyaltyProgramView.State) {

        view!!.findViewById<LoadingLayout>(R.id.loadingLayout).visibility = View.GONE

        view!!.findViewById<TextView>(R.id.loyaltyNameTextView).text = state.name
        // Formatted with numberOfStamps and the length of usedStamps, such as 3 and 10 for a
        // ten-slot card.
        view!!.findViewById<TextView>(R.id.stampsTextView).text =
                getString(R.string.text_stamps_count, state.numberOfStamps, state.usedStamps.size)

        val stampsGridLayout = view!!.findViewById<GridLayout>(R.id.stampsGridLayout)
        // Adds one icon per entry in array order: true gives the yellow star and false the black
        // one.
        for (used in state.usedStamps) {
            val stampImageView = ImageView(context)
            stampImageView.setImageResource(if (used) R.drawable.ic_stars_yellow_72dp else R.drawable.ic_stars_black_72dp)
            stampsGridLayout.addView(stampImageView)
        }
    }

    override fun showError(e: Throwable) {
        view!!.findViewById<LoadingLayout>(R.id.loadingLayout).visibility = View.GONE
        Toast.makeText(context, ExceptionHandler().getMessageForException(e), Toast.LENGTH_SHORT).show()
    }
}
