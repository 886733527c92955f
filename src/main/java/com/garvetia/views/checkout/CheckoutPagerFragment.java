/*
 * Hosts the four checkout pages in a ViewPager: cart, address, payment and review. The adapter is
 * attached empty when the view is created, and pages are built only when the presenter reports
 * success through onLoadContent. Each page's next callback moves the pager to the following index,
 * the review page's change callbacks jump back to the address or payment page, and its loading
 * callbacks drive the shared LoadingLayout. finishCheckoutListener must be set before loading
 * succeeds, because initPager passes its current value to the cart and review pages.
 */
package com.garvetia.views.checkout;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.presenters.CheckoutPagerPresenter;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.views.checkout.address.AddressOptionsFragment;
import com.garvetia.views.checkout.payment.PaymentFragment;
import com.garvetia.views.checkout.review.CheckoutReviewFragment;
import com.garvetia.views.checkout.review.FinishCheckoutListener;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.widget.LoadingLayout;

import java.util.ArrayList;

public class CheckoutPagerFragment extends BaseMvpFragment<CheckoutPagerView, CheckoutPagerPresenter>
		implements CheckoutPagerView {

	private CheckoutFragmentsAdapter adapter;
	private ExceptionHandler exceptionHandler;
	private FinishCheckoutListener finishCheckoutListener;

	@BindView(R.id.checkout_view_pager)
	ViewPager viewPager;

	@BindView(R.id.loading_layout)
	LoadingLayout loadingLayout;

	@NonNull
	@Override
	public CheckoutPagerPresenter createPresenter() {
		return new CheckoutPagerPresenter();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		exceptionHandler = new ExceptionHandler();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_checkout_pager, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ButterKnife.bind(this, view);

		adapter = new CheckoutFragmentsAdapter(getFragmentManager());
		viewPager.setAdapter(adapter);

		// The result comes back through onLoadContent or onLoadFailed.
		presenter.loadContent();
	}

	private void initPager() {
		CheckoutFragment checkoutFragment = new CheckoutFragment();
		// Pager indices match the list order built below: 0 cart, 1 address, 2 payment, 3 review.
		checkoutFragment.setNextListener(() -> viewPager.setCurrentItem(1, true));
		checkoutFragment.setFinishCheckoutListener(finishCheckoutListener);

		AddressOptionsFragment addressOptionsFragment = new AddressOptionsFragment();
		addressOptionsFragment.setNextScreenListener(() -> viewPager.setCurrentItem(2, true));

		PaymentFragment paymentFragment = PaymentFragment.getInstance();
		paymentFragment.setNextScreenListener(() -> viewPager.setCurrentItem(3, true));

		CheckoutReviewFragment reviewFragment = new CheckoutReviewFragment();
		reviewFragment.setChangeAddressListener(() -> viewPager.setCurrentItem(1));
		reviewFragment.setChangePaymentListener(() -> viewPager.setCurrentItem(2));
		reviewFragment.setShowLoadingListener(() -> loadingLayout.start());
		reviewFragment.setHideLoadingListener(() -> loadingLayout.hide());
		reviewFragment.setFinishCheckoutListener(finishCheckoutListener);

		// The list order defines the page indices used by every navigation callback here.
		adapter.setFragments(new ArrayList<Fragment>() {
			{
				add(checkoutFragment);
				add(addressOptionsFragment);
				add(paymentFragment);
				add(reviewFragment);
			}
		});
		adapter.notifyDataSetChanged();

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Payment and review are refreshed when they are shown, so they reflect choices
				// made on earlier pages. For example, swiping from address (1) to payment (2)
				// calls paymentFragment.update().
				if (position == 2) {
					paymentFragment.update();
				}
				if (position == 3) {
					reviewFragment.update();
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	public void onLoadContent() {
		// The loading overlay is hidden before the pages are built.
		loadingLayout.hide();
		initPager();
	}

	@Override
	public void onLoadFailed(Throwable e) {
		Toast.makeText(getContext(), exceptionHandler.getMessageForException(e), Toast.LENGTH_SHORT).show();
		// The pager stays without pages; the layout shows an empty state with generic error text
		// beside the toast.
		loadingLayout.empty(R.string.toast_unexpected_error);
	}

	public void setFinishCheckoutListener(FinishCheckoutListener listener) {
		this.finishCheckoutListener = listener;
	}
}
