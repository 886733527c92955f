/*
 * Binds the credit cards screen's view pager, card list, remove button and loading layout into the
 * fragment's fields by id, using Butter Knife's required lookup so a missing view or one of
 * another type stops binding at construction, and clears those fields again on unbind.
 */
package com.garvetia.views.profile;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import butterknife.internal.Utils;

import com.garvetia.R;
import com.garvetia.views.common.BaseFragment_ViewBinding;
import com.garvetia.views.widget.LoadingLayout;

public class CreditCardsFragment_ViewBinding<T extends CreditCardsFragment> extends BaseFragment_ViewBinding<T> {

	@UiThread
	public CreditCardsFragment_ViewBinding(T target, View source) {
		super(target, source);

		target.mCreditCardsViewPager = Utils.findRequiredViewAsType(source, R.id.credit_cards_view_pager, "field 'mCreditCardsViewPager'", ViewPager.class);
		target.mListView = Utils.findRequiredViewAsType(source, R.id.credit_card_recycler_view, "field 'mListView'", RecyclerView.class);
		target.mRemoveImageButton = Utils.findRequiredViewAsType(source, R.id.remove_card_button, "field 'mRemoveImageButton'", ImageButton.class);
		target.mLinearLayoutLoading = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'mLinearLayoutLoading'", LoadingLayout.class);
	}

	@Override
	public void unbind() {
		// The target is kept in a local before the base unbind runs, so the fields below are
		// cleared on this same fragment whatever the base class does with its own reference.
		T target = this.target;

		super.unbind();

		// Nulling each bound field means the fragment holds no view references once it is unbound.
		target.mCreditCardsViewPager = null;
		target.mListView = null;
		target.mRemoveImageButton = null;
		target.mLinearLayoutLoading = null;
	}
}
