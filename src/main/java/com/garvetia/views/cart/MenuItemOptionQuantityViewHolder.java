/*
 * Drives one row for choosing how many of a menu option to take: a name with an optional extra
 * price, and minus and plus buttons around a quantity. configure fills the row, and the number
 * shown in quantityTextView is the only record of the count. Each button click asks the can-update
 * listener whether the new count is allowed. Only if it is allowed does the click report the count
 * to the update listener and redraw the number.
 */
package com.garvetia.views.cart;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;

import java.text.NumberFormat;

public class MenuItemOptionQuantityViewHolder {
	@BindView(R.id.menuItemOptionNameTextView)
	TextView menuItemOptionNameTextView;
	@BindView(R.id.subtractButton)
	Button subtractButton;
	@BindView(R.id.quantityTextView)
	TextView quantityTextView;
	@BindView(R.id.addButton)
	Button addButton;

	View view;
	/**
	 * Must be set whenever the can-update listener is set, since an approved click calls it
	 * without a null check.
	 */
	private QuantityUpdateListener quantityUpdateListener;
	/**
	 * Set by configure and passed back to both listeners, so they know which option changed.
	 */
	private String name;
	private CanUpdateQuantityListener canUpdateQuantityListener;

	MenuItemOptionQuantityViewHolder(View view) {
		this.view = view;
		ButterKnife.bind(this, view);
		// Clicks do nothing until a can-update listener is set. The current count is parsed from
		// the displayed text, so that text must hold an integer, which configure ensures. For
		// example, with "2" showing, minus asks canUpdate(name, 1). If that returns true,
		// onUpdate(name, 1) runs and the text becomes "1".
		subtractButton.setOnClickListener(v -> {
			if (canUpdateQuantityListener != null) {
				Integer newQuantity = Integer.valueOf(quantityTextView.getText().toString());
				if (canUpdateQuantityListener.canUpdate(name, newQuantity - 1)) {
					newQuantity = newQuantity - 1;
					quantityUpdateListener.onUpdate(name, newQuantity);
					updateQuantityText(newQuantity);
				}
			}
		});
		// Same flow, adding one instead: with "2" showing, this asks for 3.
		addButton.setOnClickListener(v -> {
			if (canUpdateQuantityListener != null) {
				Integer newQuantity = Integer.valueOf(quantityTextView.getText().toString());
				if (canUpdateQuantityListener.canUpdate(name, newQuantity + 1)) {
					newQuantity = newQuantity + 1;
					quantityUpdateListener.onUpdate(name, newQuantity);
					updateQuantityText(newQuantity);
				}
			}
		});

	}

	/**
	 * A null price is treated as 0, which leaves the name without a price suffix, and a null
	 * quantity shows 0. A fractional quantity is truncated by intValue, so 2.7 shows 2.
	 */
	public void configure(String name, Number price, Number quantity) {
		this.name = name;
		float realPrice = 0;
		if (price != null) realPrice = price.floatValue();
		menuItemOptionNameTextView.setText(getNameWithPrice(name, realPrice));
		int realQuantity = 0;
		if (quantity != null) realQuantity = quantity.intValue();
		updateQuantityText(realQuantity);
	}

	private void updateQuantityText(int quantity) {
		quantityTextView.setText(String.valueOf(quantity));
	}

	void setQuantityUpdateListener(QuantityUpdateListener listener) {
		this.quantityUpdateListener = listener;
	}

	void setCanUpdateQuantityListener(CanUpdateQuantityListener listener) {
		this.canUpdateQuantityListener = listener;
	}

	interface QuantityUpdateListener {
		void onUpdate(String name, int quantity);
	}

	interface CanUpdateQuantityListener {
		boolean canUpdate(String name, int quantity);
	}

	/**
	 * Appends " +" and the price formatted as currency for the default locale, then colours that
	 * suffix red at 80% size. For example, in a US locale "Cheese" with 1.5 becomes "Cheese
	 * +$1.50". The suffix is 7 characters long, so both spans run from 6 to 13.
	 */
	private SpannableStringBuilder getNameWithPrice(String name, float extraPrice) {
		SpannableStringBuilder spannableString = new SpannableStringBuilder();
		spannableString.append(name);
		if (extraPrice != 0) {
			spannableString.append(" +").append(NumberFormat.getCurrencyInstance().format(extraPrice));
			// The suffix is formatted a second time to measure its length, so the spans start
			// exactly where the suffix begins.
			int priceSize = (" +" + NumberFormat.getCurrencyInstance().format(extraPrice)).length();
			int initialPosition = spannableString.length() - priceSize;
			spannableString.setSpan(
					new ForegroundColorSpan(Color.RED), initialPosition, spannableString
							.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			spannableString.setSpan(
					new RelativeSizeSpan(0.8f), initialPosition, spannableString
							.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		return spannableString;
	}
}
