/*
 * Builds one pager page for each credit card entry: a null entry becomes the add-card form, and
 * any other entry becomes a card page. The three listeners held here are copied into each fragment
 * only when setCreditCards builds it, so they must be set before that call; setting them later
 * does not reach pages that already exist. Each call to setCreditCards makes fresh fragments and
 * forces the pager to drop its old pages.
 */
package com.garvetia.views.profile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garvetia.data.CreditCard;

import java.util.ArrayList;
import java.util.List;

class CreditCardsPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<CreditCard> mCreditCards;
	private NewCreditCardFragment.OnAddedListener mOnAddedClickListener;
	private CreditCardFragment.OnDefaultClickListener mOnDefaultClickListener;
	private CreditCardFragment.OnRemoveDefaultClickListener mOnRemoveDefaultClickListener;
	/**
	 * Kept in step with mCreditCards, with one fragment per entry at the same index.
	 */
	private List<Fragment> mFragments;

	CreditCardsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	void setCreditCards(ArrayList<CreditCard> creditCards) {
		mCreditCards = creditCards;
		mFragments = new ArrayList<>();
		// A null list would fail here; the null check in getCount only covers the time before the
		// first call.
		for (CreditCard cc : creditCards) {
			Fragment fragment;
			if (cc == null) {
				fragment = new NewCreditCardFragment();
				((NewCreditCardFragment) fragment).setOnAddedListener(mOnAddedClickListener);
			} else {
				fragment = CreditCardFragment.getInstance(cc);
				((CreditCardFragment) fragment).setOnDefaultClickListener(mOnDefaultClickListener);
				((CreditCardFragment) fragment).setOnRemoveDefaultClickListener(mOnRemoveDefaultClickListener);
			}
			mFragments.add(fragment);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCreditCards == null ? 0 : mCreditCards.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// FragmentPagerAdapter tags and reuses its fragments by this id, so an id taken from each
		// fragment's identity makes newly built fragments get new tags instead of reattaching old
		// pages.
		return System.identityHashCode(mFragments.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE for every page makes notifyDataSetChanged remove and rebuild all
		// pages, which matches setCreditCards replacing every fragment.
		return POSITION_NONE;
	}

	void setOnAddedListener(NewCreditCardFragment.OnAddedListener onAddedListener) {
		this.mOnAddedClickListener = onAddedListener;
	}

	void setOnDefaultClickListener(CreditCardFragment.OnDefaultClickListener onDefaultClickListener) {
		this.mOnDefaultClickListener = onDefaultClickListener;
	}

	void setOnRemoveDefaultClickListener(CreditCardFragment.OnRemoveDefaultClickListener onRemoveDefaultClickListener) {
		this.mOnRemoveDefaultClickListener = onRemoveDefaultClickListener;
	}
}
