/*
 * Renders one AddressOption into a list row. The radio icon shows whether the option is selected,
 * and the text shows either up to three lines of address or a single restaurant pick-up label.
 * ButterKnife fills the four view fields in the constructor, so updateView only works after
 * construction. The adapter calls updateView on every bind, and holders are reused across rows, so
 * each call must reset anything an earlier option changed.
 */
package com.garvetia.views.checkout.address;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.Address;
import com.garvetia.views.viewModels.AddressOption;

/**
 * View holder managing an {@link AddressOption}, representing an address or a restaurant
 * pick up and whether this option is selected
 */
public class AddressOptionViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.option_selected_view) AppCompatImageView selectedView;
    @BindView(R.id.line1_text_view) TextView line1TextView;
    @BindView(R.id.line2_text_view) TextView line2TextView;
    @BindView(R.id.city_state_text_view) TextView cityStateTextView;

    public AddressOptionViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void updateView(AddressOption addressOption) {
        Context context = itemView.getContext();
        if (addressOption.selected) {
            selectedView.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
            // setImageTintList needs API 21, so on older devices the icon keeps its drawable's own
            // colour and only the checked or unchecked shape differs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                selectedView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green)));
            }
        } else {
            selectedView.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                selectedView.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.grey)));
            }
        }

        Address address = addressOption.address;
        // An address takes priority; the pick-up flag is only checked when address is null.
        if (address != null) {
            // Both lines are made visible again because a reused holder may have hidden them in
            // the pick-up branch.
            line2TextView.setVisibility(View.VISIBLE);
            cityStateTextView.setVisibility(View.VISIBLE);

            String line1 = address.getLine1();
            // A street number is appended only when present, e.g. line1 "Main St" with number
            // "120" gives "Main St, 120".
            if (address.getNumber() != null && !address.getNumber().isEmpty()) {
                line1+= ", " + address.getNumber();
            }
            line1TextView.setText(line1);

            String line2 = address.getLine2();
            if (address.getDistrict() != null && !address.getDistrict().isEmpty()) {
                // The separator is added only if line2 already has text, e.g. line2 "" with
                // district "Centro" gives "Centro", and "Apt 3" gives "Apt 3 - Centro".
                if (!line2.isEmpty()) {
                    line2+= " - ";
                }
                line2+= address.getDistrict();
            }
            line2TextView.setText(line2);
            cityStateTextView.setText(address.getCity() + " - " + address.getState());
        } else if (addressOption.pickup) {
            line1TextView.setText(R.string.text_restaurant_pick_up);
            line2TextView.setVisibility(View.GONE);
            cityStateTextView.setVisibility(View.GONE);
        }
    }
}
