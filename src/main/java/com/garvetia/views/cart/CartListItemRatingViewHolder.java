/*
 * Shows a cart for rating, with the place name, a star bar, a comment field and a save button that
 * reports the rating and comment to a DidRateCartListener. updateView resets every input on each
 * call because holders are reused. It also reattaches the rating listener, which enables saving
 * and changes the description and comment hint as the user picks stars. The info button is wired
 * through ButterKnife's binding to infoButton, which forwards the click to the listener set by
 * setMoreInfoListener.
 */
package com.garvetia.views.cart;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.data.Cart;

public class CartListItemRatingViewHolder extends CartListItemViewHolderContract {

    // The TextViews
    private final TextView placeNameTextView;

    private final TextView rateDescriptionTextView;

    // Rating Bar
    private final RatingBar ratingBar;

    // Comment
    private final EditText commentEditText;

    // Save Button
    private final Button saveButton;

    // More Info Listener
    private View.OnClickListener moreInfoListener;

    // Callback
    private DidRateCartListener mListener;

    public CartListItemRatingViewHolder(View itemView) {
        super(itemView);

        // Bind ButterKnife
        ButterKnife.bind(this, itemView);

        // Private gets
        placeNameTextView = (TextView) itemView.findViewById(R.id.place_name_text_view);
        rateDescriptionTextView = (TextView) itemView.findViewById(R.id.rate_description_text_view);
        ratingBar = (RatingBar) itemView.findViewById(R.id.cart_rating_view);
        commentEditText = (EditText) itemView.findViewById(R.id.comment_edit_text);

        saveButton = (Button) itemView.findViewById(R.id.button_save);
        saveButton.setOnClickListener(view -> {
            // Saving needs a non-zero rating and a listener. The comment is passed as the field's
            // current text.
            if (ratingBar.getRating() != 0 && mListener != null) {
                mListener.didRate(ratingBar.getRating(), String.valueOf(commentEditText.getText()));
            }
        });
    }

    @Override
    public void updateView(Cart cart) {
        // Set Place Name
        placeNameTextView.setText(cart.getPlace().getName());

        // Disable Save Button
        saveButton.setEnabled(false);

        // Set Comment Edit Text to Empty String
        commentEditText.setText("");

        // Reset Rate Description Text View
        rateDescriptionTextView.setText(R.string.text_rate_your_cart);

        // Reset Rating Bar
        ratingBar.setRating(0);
        // Only changes made by the user count, so the setRating(0) reset above neither enables
        // saving nor changes the texts.
        ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (fromUser) {
                saveButton.setEnabled(true);

                int rateDescriptive = R.string.text_rate_your_cart;
                int commentDescriptive = R.string.hint_rating_cart_comment;
                // The rating is truncated, so 3.5 stars gives 3 and the ok text. Any value outside
                // 1 to 5 keeps the default texts set above.
                switch ((int) rating) {
                    // Ratings 1 to 3 share the what-was-wrong hint, while 4 and 5 each get their
                    // own hint.
                    case 1:
                        rateDescriptive = R.string.text_rate_terrible;
                        commentDescriptive = R.string.hint_rate_what_was_wrong;
                        break;
                    case 2:
                        rateDescriptive = R.string.text_rate_bad;
                        commentDescriptive = R.string.hint_rate_what_was_wrong;
                        break;
                    case 3:
                        rateDescriptive = R.string.text_rate_ok;
                        commentDescriptive = R.string.hint_rate_what_was_wrong;
                        break;
                    case 4:
                        rateDescriptive = R.string.text_rate_good;
                        commentDescriptive = R.string.hint_rate_what_could_be_better;
                        break;
                    case 5:
                        rateDescriptive = R.string.text_rate_excellent;
                        commentDescriptive = R.string.hint_rate_what_was_good;
                        break;
                }
                rateDescriptionTextView.setText(rateDescriptive);
                commentEditText.setHint(commentDescriptive);
            }
        });
    }

    /**
     * Called by the binding on info button clicks; it does nothing until a more-info listener is
     * set.
     */
    @OnClick(R.id.info_button) void infoButton(View view){
        if (moreInfoListener != null) {
            moreInfoListener.onClick(view);
        }
    }

    /**
     * Sets the More Information Listener
     * @param listener The Listener to use for more information
     */
    @Override
    public void setMoreInfoListener(View.OnClickListener listener) {
        moreInfoListener = listener;
    }

    /**
     * Set Did Rate Listener
     * @param listener Listener to the Did Rate Listener Interface
     */
    public void setListener(DidRateCartListener listener) {
        mListener = listener;
    }

    /**
     * Interface for Did Rate Callbacks
     */
    public interface DidRateCartListener {
        /**
         * Did Rate Callback
         * @param rating the rating chosen
         * @param comment the comment chosen
         */
        void didRate(float rating, String comment);
    }
}
