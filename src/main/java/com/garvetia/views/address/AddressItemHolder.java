/*
 * Holds the views of one address row and fills them from an Address. Butter Knife binds the
 * annotated fields when the holder is built. The row sits in a SwipeLayout with right swipe
 * enabled, next to separate edit and delete views that the adapter wires up.
 */
package com.garvetia.views.address;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.SwipeLayout;
import com.garvetia.R;
import com.garvetia.data.Address;

public class AddressItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.line1_text_view)
    TextView line1TextView;

    @BindView(R.id.line2_text_view)
    TextView line2TextView;

    @BindView(R.id.city_state_text_view)
    TextView cityStateTextView;

    @BindView(R.id.swipe_container)
    SwipeLayout swipeLayout;
    @BindView(R.id.delete_item_image_view)
    View deleteItem;
    @BindView(R.id.edit_item_image_view)
    View editItem;

    AddressItemHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // Binding must come first, because swipeLayout is null until ButterKnife.bind assigns it.
        swipeLayout.setRightSwipeEnabled(true);
    }

    void updateView(Address address) {
        String line1 = address.getLine1();
        // The number is appended only when it is non-null and non-empty: line1 "Main St" with
        // number "12" shows "Main St, 12".
        if (address.getNumber() != null && !address.getNumber().isEmpty()) {
            line1 += ", " + address.getNumber();
        }
        line1TextView.setText(line1);

        String line2 = address.getLine2();
        if(address.getDistrict() != null && !address.getDistrict().isEmpty()) {
            // The " - " separator is added only when line2 already has text, so an empty line2
            // with district "Centro" gives "Centro" and not " - Centro"; line2 is dereferenced
            // here whenever a district exists.
            if(!line2.isEmpty())
                line2 += " - ";

            line2 += address.getDistrict();
        }
        line2TextView.setText(line2);

        // City and state are always joined as "City - ST", even when one of them is empty.
        cityStateTextView.setText(String.format("%s - %s", address.getCity(),
                address.getState()));
    }
}
