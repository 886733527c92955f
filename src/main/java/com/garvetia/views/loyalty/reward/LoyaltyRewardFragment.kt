/*
 * Shows a loyalty program's prize and lets the user add it to the cart, either through a single
 * button or by picking from a list of prize menu items. Once the view exists, the presenter is
 * asked to load content. It answers through loadContent or showError, and both of these hide the
 * loading overlay. Every completed add runs the same three steps in order: presenter.addPrize, the
 * registered listener's onAddPrize, then dismiss.
 */
package com.garvetia.views.loyalty.reward

import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.transition.Slide
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.garvetia.R
import com.garvetia.data.CartItem
import com.garvetia.data.MenuItem
import com.garvetia.presenters.LoyaltyRewardPresenter
import com.garvetia.utils.exceptions.ExceptionHandler
import com.garvetia.views.MainLabelActivity
import com.garvetia.views.common.BaseMvpFragment
import com.garvetia.views.menu.MenuItemsAdapter
import com.garvetia.views.widget.LoadingLayout
import com.garvetia.views.widget.MenuItemDivider

class LoyaltyRewardFragment : BaseMvpFragment<LoyaltyRewardView, LoyaltyRewardPresenter>(), LoyaltyRewardView {

    /**
     * Set through setAddPrizeListener; while it is null, prize additions are not reported outside
     * this fragment.
     */
    private var addPrizeListener: DidAddPrizeListener? = null

    override fun createPresenter(): LoyaltyRewardPresenter {
        return LoyaltyRewardPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_loyalty_reward, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // context!! throws if the fragment is not attached when its view is created.
        presenter.loadContent(context!!)
    }

    /**
     * Each view!! throws if the presenter delivers a state after the fragment's view has been
     * destroyed.
     */
    override fun loadContent(state: LoyaltyRewardView.State) {

        view!!.findViewById<LoadingLayout>(R.id.loadingLayout).visibility = View.GONE

        view!!.findViewById<TextView>(R.id.loyaltyNameTextView).text = state.program?.name

        // addDirectly picks which of the two controls is shown: the single add button or the prize
        // list.
        if (state.addDirectly) {

            view!!.findViewById<Button>(R.id.addPrizeButton).setOnClickListener {

                // A null program or a null list counts as zero items, so the prize is added
                // straight away without opening the cart screen.
                val size = state.program?.prizeMenuItems?.size ?: 0

                if (size > 0) {
                    // With, for example, three prize items, the button only ever offers the first
                    // one.
                    val menuItem = state.program?.prizeMenuItems!![0]
                    showMenuItem(menuItem)
                } else {
                    presenter.addPrize()
                    addPrizeListener?.onAddPrize()
                    this@LoyaltyRewardFragment.dismiss()
                }
            }

            view!!.findViewById<RecyclerView>(R.id.menuItemsRecyclerView).visibility = View.GONE
            view!!.findViewById<Button>(R.id.addPrizeButton).visibility = View.VISIBLE

        } else {

            view!!.findViewById<RecyclerView>(R.id.menuItemsRecyclerView).visibility = View.VISIBLE
            view!!.findViewById<Button>(R.id.addPrizeButton).visibility = View.GONE

            // A null program gives an empty list, so the RecyclerView is shown with no rows.
            val menuItems = state.program?.prizeMenuItems ?: emptyList()
            val menuItemsAdapter = MenuItemsAdapter(context, menuItems)

            menuItemsAdapter.setItemClickListener { menuItem ->
                showMenuItem(menuItem)
            }

            view!!.findViewById<RecyclerView>(R.id.menuItemsRecyclerView).adapter = menuItemsAdapter
            view!!.findViewById<RecyclerView>(R.id.menuItemsRecyclerView).layoutManager = LinearLayoutManager(context)
            // addItemDecoration adds one more divider decoration each time loadContent runs on the
            // same view.
            view!!.findViewById<RecyclerView>(R.id.menuItemsRecyclerView).addItemDecoration(MenuItemDivider(context, 0f))
        }
    }

    override fun showError(e: Throwable) {
        view!!.findViewById<LoadingLayout>(R.id.loadingLayout).visibility = View.GONE
        // The Throwable is mapped to user-facing text by ExceptionHandler before it is toasted.
        Toast.makeText(context, ExceptionHandler().getMessageForException(e), Toast.LENGTH_SHORT).show()
    }

    private fun showMenuItem(menuItem: MenuItem) {

        // The prize always goes to the cart screen as a quantity of one.
        val cartItem = CartItem()
        cartItem.menuItem = menuItem
        cartItem.quantity = 1

        val addToCartFragment = AddPrizeToCartFragment.newInstance(cartItem)

        // This runs when the cart screen confirms the add, and it repeats the same addPrize,
        // listener, dismiss order as the direct path.
        addToCartFragment.addToCartListener = {
            presenter.addPrize()
            addPrizeListener?.onAddPrize()
            this@LoyaltyRewardFragment.dismiss()
        }

        // Slide transitions exist only from API 21 onward, so older devices navigate without these
        // animations.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            addToCartFragment.exitTransition = Slide(Gravity.TOP)

            addToCartFragment.reenterTransition = Slide(Gravity.BOTTOM)
            addToCartFragment.enterTransition = Slide(Gravity.BOTTOM)

            addToCartFragment.allowEnterTransitionOverlap = true
            addToCartFragment.allowReturnTransitionOverlap = true
        }

        if (context != null) {
            (context as MainLabelActivity).navigateTo(addToCartFragment)
        }
    }

    fun setAddPrizeListener(addPrizeListener: DidAddPrizeListener) {
        this.addPrizeListener = addPrizeListener
    }


    /**
     * Implemented by the caller to learn that a prize was added, right before this fragment is
     * dismissed.
     */
    interface DidAddPrizeListener {
        fun onAddPrize()
    }
}
