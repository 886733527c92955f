/*
 * Pages through a fragment list set from outside, in list order.
 */
package com.garvetia.views.checkout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

class CheckoutFragmentsAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> mFragments = new ArrayList<>();

	CheckoutFragmentsAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Keeps the caller's list, not a copy. After changing it the caller must call
	 * notifyDataSetChanged, or ViewPager throws when the count differs.
	 */
	void setFragments(List<Fragment> fragments) {
		mFragments = fragments;
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}
}
