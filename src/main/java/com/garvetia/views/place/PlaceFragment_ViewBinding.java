/*
 * Connects PlaceFragment to its inflated layout. The constructor looks up each view by id and
 * writes it into the fragment's fields, then attaches click listeners that call openAddress and
 * openPhone. unbind reverses this, clearing those fields and listeners so nothing here still holds
 * the fragment or its views.
 */
package com.garvetia.views.place;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvetia.R;
import com.garvetia.views.common.BaseMvpFragment_ViewBinding;
import com.garvetia.views.widget.LoadingLayout;

public class PlaceFragment_ViewBinding<T extends PlaceFragment> extends BaseMvpFragment_ViewBinding<T> {

	/**
	 * The two clickable views are kept so unbind can detach their listeners.
	 */
	private View addressButtonView;
	private View phoneButtonView;

	@UiThread
	public PlaceFragment_ViewBinding( final T target, View source) {
		super(target, source);

		// Each lookup is required: a missing id or a view of the wrong type fails here, with the
		// quoted field name in the message.
		target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.description_text_view,
			"field 'descriptionTextView'", TextView.class);
		target.addressTextView = Utils.findRequiredViewAsType(source, R.id.address_text_view,
			"field 'addressTextView'", TextView.class);
		target.openingTimeTextView = Utils.findRequiredViewAsType(source, R.id.opening_time_text_view,
			"field 'openingTimeTextView'", TextView.class);
		target.paymentFormsTextView = Utils.findRequiredViewAsType(source,
			R.id.payment_forms_text_view, "field 'paymentFormsTextView'", TextView.class);
		target.deliveryTimeTextView = Utils.findRequiredViewAsType(source, R.id.delivery_time_text_view,
			"field 'deliveryTimeTextView'", TextView.class);
		target.deliveryTimeLayout = Utils.findRequiredView(source, R.id.delivery_time_layout, "field 'deliveryTimeLayout'");
		target.phoneTextView = Utils.findRequiredViewAsType(source, R.id.phone_text_view,
			"field 'phoneTextView'", TextView.class);
		target.phoneLayout = Utils.findRequiredView(source, R.id.place_phone_layout, "field 'phoneLayout'");
		target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LoadingLayout.class);

		View view;
		view = Utils.findRequiredView(source, R.id.address_button, "method 'openAddress'");
		addressButtonView = view;
		// The debouncing listener drops repeated taps that arrive in quick succession, so a burst
		// of taps starts one navigation.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.openAddress();
			}
		});
		view = Utils.findRequiredView(source, R.id.phone_button, "method 'openPhone'");
		phoneButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.openPhone();
			}
		});
	}

	@Override
	public void unbind() {
		// The target is read into a local before super.unbind() so its fields can still be cleared
		// afterwards.
		T target = this.target;
		super.unbind();

		target.descriptionTextView = null;
		target.addressTextView = null;
		target.openingTimeTextView = null;
		target.paymentFormsTextView = null;
		target.deliveryTimeTextView = null;
		target.deliveryTimeLayout = null;
		target.phoneTextView = null;
		target.phoneLayout = null;
		target.loadingLayout = null;

		// Listeners are removed before the references are dropped, so the old views no longer call
		// back into the fragment.
		addressButtonView.setOnClickListener(null);
		addressButtonView = null;
		phoneButtonView.setOnClickListener(null);
		phoneButtonView = null;
	}
}
