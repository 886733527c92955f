/*
 * Draws one payment option row: a radio-style marker, a kind icon, a description, a detail line
 * and a default-card star. updateView sets the marker from the option's selected flag. It then
 * chooses one of two setups depending on whether the option carries a credit card. Card options
 * get a brand icon, a masked-digits detail line, and the star when the card is the default. Other
 * options take their text and icon resources from the option itself, and may show a change amount.
 */
package com.garvetia.views.checkout.payment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.CreditCard;
import com.garvetia.views.viewModels.PaymentOption;

public class PaymentOptionViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.option_selected_view)
    AppCompatImageView selectedView;

    @BindView(R.id.option_description_text_view)
    TextView descriptionView;

    @BindView(R.id.option_detail_text_view)
    TextView detailView;

    @BindView(R.id.favorite_image_view)
    ImageView favoriteView;

    @BindView(R.id.option_kind_image_view)
    AppCompatImageView optionKindView;

    public PaymentOptionViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Holders are reused across rows, which is why both marker states are written explicitly
     * rather than only the selected one.
     */
    public void updateView(PaymentOption paymentOption) {

        Context context = this.itemView.getContext();

        if (this.selectedView != null) {
            if (paymentOption.selected) {

                this.selectedView.setBackgroundResource(R.drawable.ic_radio_button_checked_black_24dp);
                // The tint colors the radio drawable: green when the option is selected, grey
                // otherwise.
                this.selectedView.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green)));
            } else {

                this.selectedView.setBackgroundResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                this.selectedView.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.grey)));
            }
        }

        // An option without a card is treated as a local payment form; an option with a card goes
        // to the card setup.
        if (paymentOption.creditCard == null) {
            this.setupForLocalPayment(paymentOption);
        } else {
            this.setupForAppPayment(paymentOption);
        }
    }

    private void setupForAppPayment(PaymentOption paymentOption) {

        Context context = this.itemView.getContext();

        if (this.optionKindView != null) {

            if (paymentOption.creditCard != null) {

                // The two brands checked here each get their own image. Any other brand falls back
                // to a generic payment icon.
                if (paymentOption.creditCard.getBrand() == CreditCard.Brand.VISA) {
                    this.optionKindView.setBackgroundResource(R.drawable.ic_credit_card_visa);
                } else if (paymentOption.creditCard.getBrand() == CreditCard.Brand.MASTER_CARD) {
                    this.optionKindView.setBackgroundResource(R.drawable.ic_credit_card_master);
                } else {
                    this.optionKindView.setBackgroundResource(R.drawable.ic_payment_black_24dp);
                }

                // The tint is cleared so the brand image shows in its own colors.
                this.optionKindView.setSupportBackgroundTintList(null);
            } else if (paymentOption.cashier){
                this.optionKindView.setBackgroundResource(R.drawable.ic_local_pay);
                this.optionKindView.setSupportBackgroundTintList(null);
            }
        }

        if (this.detailView != null) {

            if (paymentOption.creditCard != null) {

                this.detailView.setVisibility(View.VISIBLE);
                // The card's last digits fill the format argument of the masked-card text.
                this.detailView.setText(context.getString(R.string.text_payment_credit_card, paymentOption.creditCard.getLastDigits()));
            } else  {

                this.detailView.setVisibility(View.INVISIBLE);
            }
        }

        if (this.favoriteView != null) {

            // The star appears only for the card flagged as default. Other rows use INVISIBLE,
            // which hides the star but keeps its space in the layout.
            if (paymentOption.creditCard != null && paymentOption.creditCard.isDefault()) {

                this.favoriteView.setVisibility(View.VISIBLE);
            } else {

                this.favoriteView.setVisibility(View.INVISIBLE);
            }
        }

        if (this.descriptionView != null) {

            if (paymentOption.creditCard != null ) {
                this.descriptionView.setText(R.string.dialog_credit_card_payment_option);
            } else if (paymentOption.cashier){

                this.descriptionView.setText(R.string.dialog_money_payment_option);
            }
        }
    }

    /**
     * paymentForm must be non-null here, because equalsIgnoreCase is called on it.
     */
    private void setupForLocalPayment(PaymentOption paymentOption) {

        Context context = this.itemView.getContext();

        // The change line appears only for a money form with a positive amount. For example,
        // paymentForm "Money" with changeFor 20 fills the change text with 20. With changeFor 0,
        // or any other form, the line is cleared, so a recycled row drops text left over from an
        // earlier option.
        if (paymentOption.paymentForm.equalsIgnoreCase("money") && paymentOption.changeFor > 0) {
            this.detailView.setText(context.getString(R.string.text_change_for_value, paymentOption.changeFor));
        } else {
            this.detailView.setText("");
        }

        // The description and icon are resource ids supplied by the option itself.
        this.descriptionView.setText(paymentOption.optionStringResource);
        this.optionKindView.setBackgroundResource(paymentOption.optionImageResource);
        // Local forms never show the default-card star.
        this.favoriteView.setVisibility(View.INVISIBLE);
    }
}
