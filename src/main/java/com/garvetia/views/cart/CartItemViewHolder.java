/*
 * Fills one cart item's views from a CartItem and its MenuItem, and can later scroll to one of
 * that item's options. The constructor looks up every view by id, and a layout may lack any of
 * them, so updateView checks each one for null before using it. updateView reads the comment and
 * the option text through a CartItemPresenter. It inflates option rows on a background thread and
 * posts each row to the main looper to be attached. Those posts fill cartItemOptionViewMap, which
 * scrollTo reads, so scrollTo can only find an option once that option's post has run.
 */
package com.garvetia.views.cart;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.borjabravo.readmoretextview.ReadMoreTextView;
import com.garvetia.R;
import com.garvetia.data.CartItem;
import com.garvetia.data.CartItemOption;
import com.garvetia.data.MenuItem;
import com.garvetia.presenters.CartItemPresenter;
import com.parse.ParseFile;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

public class CartItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * Chooses between the update-item label and the add-to-cart label on the subtotal button; the
     * one-argument constructor sets it to false.
     */
    private final boolean isUpdateItem;

    /**
     * Maps each option shown to the name container of its row. The posts in updateView write it on
     * the main thread, and scrollTo reads it.
     */
    private Map<CartItemOption, View> cartItemOptionViewMap = new HashMap<>();

    // Menu Item UI
    private final ImageView pictureView;
    private final TextView nameView;
    private final ReadMoreTextView descriptionView;
    private final Button subtractButton;
    private final Button addButton;
    private final TextView prettyQuantityView;
    private final TextView quantityView;

    private final EditText commentEditView;

    // Options UI
    private final LinearLayout optionsListContainer;

    // Add To Cart UI
    private final TextView commentTextView;
    private final TextView subtotalView;
    private final Button addToCartSubtotalView;
    private final TextView freeSelectionsView;
    private final TextView paidSelectionsView;
    private final ScrollView menuItemScrollView;

    public CartItemViewHolder(View itemView, boolean isUpdateItem) {
        super(itemView);

        pictureView = (ImageView) itemView.findViewById(R.id.picture_parse_image_view);
        nameView = (TextView) itemView.findViewById(R.id.name_text_view);
        descriptionView = (ReadMoreTextView) itemView.findViewById(R.id.description_text_view);
        subtractButton = (Button) itemView.findViewById(R.id.button_subtract);
        addButton = (Button) itemView.findViewById(R.id.button_add);
        prettyQuantityView = (TextView) itemView.findViewById(R.id.pretty_quantity_text_view);
        quantityView = (TextView) itemView.findViewById(R.id.quantity_text_view);

        commentEditView = (EditText) itemView.findViewById(R.id.comment_edit_text);

        optionsListContainer = (LinearLayout) itemView.findViewById(R.id.list_view_option_lists);

        commentTextView = (TextView) itemView.findViewById(R.id.comment_item_text_view);
        subtotalView = (TextView) itemView.findViewById(R.id.subtotal_text_view);
        addToCartSubtotalView = (Button) itemView.findViewById(R.id.button_add_to_cart_subtotal);
        freeSelectionsView = (TextView) itemView.findViewById(R.id.free_options_text_view);
        paidSelectionsView = (TextView) itemView.findViewById(R.id.paid_options_text_view);
        menuItemScrollView = (ScrollView) itemView.findViewById(R.id.menu_item_scroll_view);

        this.isUpdateItem = isUpdateItem;

        // The button stays disabled until updateView runs with an item that has a MenuItem, so it
        // cannot be pressed before a subtotal is shown.
        if (addToCartSubtotalView != null) {
            addToCartSubtotalView.setEnabled(false);
        }
    }

    /**
     * Package-private shortcut in add mode; CartItemsAdapter builds its holders through this one.
     */
    CartItemViewHolder(View itemView) {
        this(itemView, false);
    }

    public void updateView(Context context, CartItem cartItem) {

        // The presenter supplies the comment and the free and paid option text used near the end
        // of this method.
        CartItemPresenter cartItemPresenter = new CartItemPresenter(context, cartItem);

        MenuItem menuItem = cartItem.getMenuItem();

        // With no MenuItem nothing is updated, and the subtotal button keeps whatever state it
        // had.
        if (menuItem != null) {
            // Picture
            if (pictureView != null) {
                // Prefers the full picture and falls back to the thumbnail. When both are null it
                // loads the placeholder drawable directly.
                ParseFile picture = menuItem.getPicture();
                if (picture == null) {
                    picture = menuItem.getPictureThumbnail();
                }
                if (picture != null) {
                    Picasso.with(context).load(picture.getUrl()).placeholder(R.drawable.ph_menu_item_thumbnail).into(pictureView);
                } else {
                    Picasso.with(context).load(R.drawable.ph_menu_item_thumbnail).into(pictureView);
                }
            }

            // Name
            if (nameView != null) {
                nameView.setText(menuItem.getName());
            }

            // Description
            if (descriptionView != null) {
                descriptionView.setText(menuItem.getDescription());
                // Sets the read-more view to trim the description at 80 characters.
                descriptionView.setTrimLength(80);
            }

            // Ensure we have no NPE
            if (subtractButton != null) {
                // A quantity of 1 disables subtraction, so the item cannot be lowered below 1 from
                // here; a quantity of 2 or more enables it.
                subtractButton.setEnabled(cartItem.getQuantity() > 1);
            }
            if (addButton != null) {
                addButton.setEnabled(true);
            }

            // Quantity Pretty
            if (prettyQuantityView != null) {
                prettyQuantityView.setText(context.getString(R.string.text_quantity_x, cartItem.getQuantity()));
            }

            // Quantity
            if (quantityView != null) {
                quantityView.setText(String.valueOf(cartItem.getQuantity()));
            }

            if (commentEditView != null) {
                commentEditView.setText(cartItem.getComment());
            }

            // Options: inflated in the background, attached and filled on the main thread
            if (optionsListContainer != null && optionsListContainer.getChildCount() == 0) {
                Runnable run = () -> {

                    LayoutInflater inflater = LayoutInflater.from(context);
                    for (CartItemOption cartItemOption : cartItem.getOptions()) {
                        // Inflated with the container as parent for layout params but not
                        // attached, because attaching happens in the main-thread post below.
                        final View optionsListView = inflater.inflate(R.layout.list_item_view_menu_item_option_list, optionsListContainer, false);

                        new Handler(context.getMainLooper()).post(() -> {
                            // Two updates can both start threads while the container is still
                            // empty, and this check keeps the second set of posts from attaching a
                            // duplicate row.
                            if (cartItemOptionViewMap.containsKey(cartItemOption)) return; // already shown by an earlier update
                            optionsListContainer.addView(optionsListView);

                            CartItemOptionListViewHolder cartItemOptionListViewHolder = new CartItemOptionListViewHolder(optionsListView);
                            cartItemOptionListViewHolder.updateView(context, cartItemOption);
                            // Records the row's name container so that scrollTo can find this
                            // option.
                            cartItemOptionViewMap.put(cartItemOption, cartItemOptionListViewHolder.getNameContainerView());
                        });
                    }
                };

                Thread thread = new Thread(run);
                thread.start();
            }

            // Subtotal
            if (subtotalView != null) {
                // Shows the raw subtotal in the default currency format, while the button below
                // clamps negative values to zero.
                subtotalView.setText(NumberFormat.getCurrencyInstance().format(cartItem.getSubtotal()));
            }

            // Add To Cart Subtotal
            if (addToCartSubtotalView != null) {
                addToCartSubtotalView.setEnabled(true);
                // A subtotal of -2.5 is shown on the button as 0 in the default currency format;
                // 12.5 is shown unchanged.
                addToCartSubtotalView.setText(context.getString(isUpdateItem ? R.string.text_update_item_in_cart_total : R.string.text_add_to_cart_total, NumberFormat.getCurrencyInstance().format(Math.max(0.0f, cartItem.getSubtotal()))));
            }

            if (commentTextView != null) {
                // A null comment hides the view, and any non-null comment, even an empty one,
                // shows it.
                if (cartItemPresenter.getComment() != null) {
                    commentTextView.setVisibility(View.VISIBLE);
                    commentTextView.setText(cartItemPresenter.getComment(), TextView.BufferType.SPANNABLE);
                } else {
                    commentTextView.setVisibility(View.GONE);
                }
            }

            if (freeSelectionsView != null) {
                // Each options line is shown only when its presenter text has at least one
                // character, and the text is set as spannable.
                if (cartItemPresenter.getFreeOptions().length() > 0) {
                    freeSelectionsView.setVisibility(View.VISIBLE);
                    freeSelectionsView.setText(cartItemPresenter.getFreeOptions(), TextView.BufferType.SPANNABLE);
                } else {
                    freeSelectionsView.setVisibility(View.GONE);
                }
            }

            if (paidSelectionsView != null) {
                if (cartItemPresenter.getPaidOptions().length() > 0) {
                    paidSelectionsView.setVisibility(View.VISIBLE);
                    paidSelectionsView.setText(cartItemPresenter.getPaidOptions(), TextView.BufferType.SPANNABLE);
                } else {
                    paidSelectionsView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Depends on updateView having run and the option's post having been handled; otherwise the
     * map holds no view for this option.
     */
    public void scrollTo(CartItemOption cartItemOption) {
        View view = cartItemOptionViewMap.get(cartItemOption);

        int[] viewLocation = new int[] {0, 0};
        int[] svLocation = new int[] {0, 0};
        view.getLocationOnScreen(viewLocation);
        menuItemScrollView.getLocationOnScreen(svLocation);
        // Scrolls by the vertical gap between the row and the scroll view's top edge on screen,
        // which brings the row to the top. For example, a row at y 900 with the scroll view at y
        // 200 scrolls down by 700.
        menuItemScrollView.smoothScrollBy(0, viewLocation[1] - svLocation[1]);
    }
}
