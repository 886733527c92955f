/*
 * Binds one credit card onto a card layout. The constructor looks up each child view once, and
 * updateView writes the brand image, the last-digits text, the holder name, the default star and
 * label, and shows exactly one of the two default buttons. Each child is null-checked before use,
 * so the same holder works with layouts that lack some of these views. CreditCardFragment builds
 * one over its root view and calls updateView with isSelected false.
 */
package com.garvetia.views.profile;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvetia.R;
import com.garvetia.data.CreditCard;

public class CreditCardViewHolder extends RecyclerView.ViewHolder {

    /**
     * Kept only to set the selected state of the whole card.
     */
    private final View rootView;

    private final ImageView brandImageView;

    private final TextView lastDigitsTextView;

    private final TextView holderTextView;

    private final ImageView defaultImageView;

    private final TextView defaultTextView;

    public final Button defaultButton;

    public final Button removeDefaultButton;

    /**
     * findViewById returns null for ids absent from the inflated layout; those fields stay null
     * and updateView skips them.
     */
    public CreditCardViewHolder(View view) {
        super(view);
        this.rootView = view;
        this.brandImageView = (ImageView) view.findViewById(R.id.brand_image_view);
        this.lastDigitsTextView = (TextView) view.findViewById(R.id.last_digits_text_view);
        this.holderTextView = (TextView) view.findViewById(R.id.holder_text_view);
        this.defaultImageView = (ImageView) view.findViewById(R.id.default_image_view);
        this.defaultTextView = (TextView) view.findViewById(R.id.default_text_view);
        this.defaultButton = (Button) view.findViewById(R.id.button_default);
        this.removeDefaultButton = (Button) view.findViewById(R.id.button_remove_default);
    }

    /**
     * isSelected sets the root's selected state, which state-list drawables in the layout can
     * react to.
     */
    public void updateView(Context context, CreditCard creditCard, boolean isSelected) {
        // Card
        rootView.setSelected(isSelected);

        // Brand
        if (brandImageView != null) {
            // Reads imageResource from the card's brand, so getBrand must not return null here.
            brandImageView.setImageDrawable(
                    ContextCompat.getDrawable(context, creditCard.getBrand().imageResource)
            );
        }

        // Last digits
        if (lastDigitsTextView != null) {
            // The last digits are inserted into a formatted string resource rather than shown raw.
            lastDigitsTextView.setText(
                    context.getString(R.string.text_credit_card_last_digits, creditCard.getLastDigits())
            );
        }

        // Holder
        if (holderTextView != null) {
            holderTextView.setText(
                    creditCard.getHolder()
            );
        }

        // Default image
        if (defaultImageView != null) {
            // A default card gets the yellow star at full opacity; any other card gets the black
            // star at half opacity (alpha 0.5).
            defaultImageView.setImageResource(creditCard.isDefault() ? R.drawable.ic_stars_yellow_72dp : R.drawable.ic_stars_black_72dp);
            defaultImageView.setAlpha(creditCard.isDefault() ? 1f : .5f);
        }

        // Default text
        if (defaultTextView != null) {
            defaultTextView.setText(creditCard.isDefault() ? R.string.text_default_credit_card : R.string.text_not_default_credit_card);
        }

        // Default buttons
        if (defaultButton != null && removeDefaultButton != null) {
            // Exactly one button is shown: GONE rather than INVISIBLE, so the hidden one takes no
            // space.
            if (creditCard.isDefault()) {
                defaultButton.setVisibility(View.GONE);
                removeDefaultButton.setVisibility(View.VISIBLE);
            } else {
                defaultButton.setVisibility(View.VISIBLE);
                removeDefaultButton.setVisibility(View.GONE);
            }
        }
    }

}
