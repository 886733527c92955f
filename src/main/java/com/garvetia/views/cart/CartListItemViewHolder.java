/*
 * Binds one Cart to a list row. updateView first resets the shared views and fills the place name
 * and the item-count/total subtitle. It then calls exactly one configure method, chosen by status,
 * which rewrites the message and info texts and hides what that status does not use. Last, it
 * builds a four-step progress bar whose step states come from getStepForStatus. The more-info
 * button only forwards clicks to the listener stored by setMoreInfoListener. cartPresenter is
 * rebuilt at the start of every updateView because configureDone reads it later in the same call.
 */
package com.garvetia.views.cart;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.Place;
import com.garvetia.interactors.CartInteractor;
import com.garvetia.presenters.CartPresenter;
import com.garvetia.views.widget.stepview.HorizontalStepView;
import com.garvetia.views.widget.stepview.StepBean;

import java.util.ArrayList;
import java.util.List;

public class CartListItemViewHolder extends CartListItemViewHolderContract {

    @BindView(R.id.place_name_text_view)
    TextView placeNameTextView;

    @BindView(R.id.time_text_view)
    TextView subtitleTextView;

    @BindView(R.id.message_text_view)
    TextView messageTextView;

    @BindView(R.id.more_info_button)
    AppCompatButton moreInfoButton;

    @BindView(R.id.info_text_view)
    TextView infoTextView;

    @BindView(R.id.horizontal_step_view)
    HorizontalStepView stepView;

    private CartPresenter cartPresenter;
    /**
     * Stays null until setMoreInfoListener is called; clicks made before then do nothing.
     */
    private View.OnClickListener moreInfoListener;

    public CartListItemViewHolder(View itemView) {
        super(itemView);
        // Assigns the annotated fields and wires the more-info click to moreInfo. It must run
        // here, before any updateView call touches those fields.
        ButterKnife.bind(this, itemView);
    }

    @OnClick(R.id.more_info_button)
    void moreInfo(View view) {

        if (moreInfoListener != null) {
            moreInfoListener.onClick(view);
        }

    }

    @Override
    public void updateView(final Cart cart) {

        Context context = itemView.getContext();
        // Built before the status branch so that configureDone can read the creation day from this
        // cart rather than from the previously bound one.
        cartPresenter = new CartPresenter(itemView.getContext(), cart);

        placeNameTextView.setText(cart.getPlace().getName());
        moreInfoButton.setText(R.string.action_more_info);

        // The holder is reused across carts, and an earlier cart may have hidden these views. Each
        // bind therefore starts from visible, and the configure methods hide only what their
        // status does not need.
        infoTextView.setVisibility(View.VISIBLE);
        messageTextView.setVisibility(View.VISIBLE);
        stepView.setVisibility(View.VISIBLE);

        // The item count both selects the plural form and is passed as the first format argument,
        // with the total as the second. configureOpen replaces this text for open carts.
        subtitleTextView.setText(context.getResources()
                .getQuantityString(R.plurals.order_number_of_item_and_total,
                        cart.getCartItems().size(),
                        cart.getCartItems().size(), cart.getTotal()).
                        toUpperCase());

        // The OPEN-without-objectId case is checked first. An OPEN cart that has an objectId falls
        // to the next branch and is shown like RECEIVED.
        if (cart.getStatus() == Cart.Status.OPEN && cart.getObjectId() == null) {
            configureOpen(cart);
        } else if (cart.getStatus() == Cart.Status.RECEIVED ||
                (cart.getObjectId() != null && cart.getStatus() == Cart.Status.OPEN)) {
            configureReceived();
        } else if (cart.getStatus() == Cart.Status.ACCEPTED ||
                cart.getStatus() == Cart.Status.PRODUCTION) {
            configureAccepted();
        } else if (cart.getStatus() == Cart.Status.READY) {
            configureReady();
        } else if (cart.getStatus() == Cart.Status.ERROR ||
                cart.getStatus() == Cart.Status.CANCELED) {
            configureCanceled(cart);
        } else {
            // Any status not matched by the branches above gets the done layout.
            configureDone();
        }

        int readyIcon;
        final Place place = cart.getPlace();
        // Defaults to the motorcycle icon and switches to the store icon only when a place exists
        // and has delivery disabled. A null place keeps the motorcycle.
        readyIcon = R.drawable.ic_motorcycle_white_24dp;

        if (place != null) {
            if (!place.isDeliveryEnabled()) {
                readyIcon = R.drawable.ic_store_white_24dp;
            }
        }

        // The anonymous list subclass below can only capture an effectively final local, so
        // readyIcon is copied here first.
        final int readyIconFinal = readyIcon;

        // The anonymous subclass fills the list in its instance initializer. Steps 1 to 4 are
        // received, accepted, production and ready, in that order.
        List<StepBean> stepsBeanList = new ArrayList<StepBean>() {
            {

                add(new StepBean(R.string.text_cart_status_message_received,
                        getStepForStatus(cart, 1),
                        R.drawable.ic_store_white_24dp));

                add(new StepBean(R.string.text_cart_status_message_accepted,
                        getStepForStatus(cart, 2),
                        R.drawable.ic_tag_faces_white_24dp));

                add(new StepBean(R.string.text_cart_status_message_production,
                        getStepForStatus(cart, 3),
                        R.drawable.ic_pot_mix_white_24dp));

                add(new StepBean(R.string.text_cart_status_message_ready,
                        getStepForStatus(cart, 4),
                        readyIconFinal));

            }
        };

        stepView
                .setStepViewTexts(stepsBeanList)//总步骤
                .setTextSize(12)//set textSize
                .setUnCompletedCircleRadius(0.6f)
                .setStepViewCurrentTextColor(ContextCompat.getColor(context, R.color.primaryColor_light))//当前进度step文字颜色
                .setStepsViewIndicatorCurrentCircleColor(ContextCompat.getColor(context, R.color.primaryColor))
                .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(context, R.color.green))//设置StepsViewIndicator完成线的颜色
                .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(context, R.color.grey));//设置StepsViewIndicator未完成线的颜色
        // Converts the 1-based status number to a 0-based step index; for example, status 3 gives
        // position 2, the production step.
        stepView.setCurrentPosition(cart.getIntForStatus() - 1);

    }

    @Override
    public void setMoreInfoListener(View.OnClickListener listener) {
        this.moreInfoListener = listener;
    }

    private void configureOpen(final Cart cart) {
        // Open carts swap texts: the subtitle becomes the order-open label, and the item/total
        // text moves to the message view in a smaller style.
        subtitleTextView.setText(itemView.getContext().getString(R.string.text_order_open).toUpperCase());
        messageTextView.setText(itemView.getContext().getResources()
                .getQuantityString(R.plurals.order_number_of_item_and_total,
                        cart.getCartItems().size(),
                        cart.getCartItems().size(), cart.getTotal()));
        messageTextView.setTextAppearance(itemView.getContext(), R.style.TextAppearance_GarveTia_Small_Orders);
        infoTextView.setVisibility(View.GONE);
        // Only the button label changes here; what the click does is decided by the listener set
        // through setMoreInfoListener.
        moreInfoButton.setText(R.string.text_order_click_to_go_to_checkout);
    }

    private void configureReceived() {
        Context context = itemView.getContext();
        messageTextView.setText(R.string.text_order_waiting_place_confirmation);
        messageTextView.setTextAppearance(context, R.style.TextAppearance_GarveTia_Medium_Orders_Black);

        // Both text views end up hidden for this status, as they do for accepted and ready, so
        // only the subtitle and step bar remain visible. Their texts and styles are still updated.
        messageTextView.setVisibility(View.GONE);
        infoTextView.setText(R.string.text_order_we_will_let_you_know_when_ready);
        infoTextView.setTextAppearance(context, R.style.TextAppearance_GarveTia_Small_Orders);
        infoTextView.setVisibility(View.GONE);
    }

    private void configureAccepted() {
        Context context = itemView.getContext();
        messageTextView.setText(R.string.text_order_accepted);
        messageTextView.setTextAppearance(context, R.style.TextAppearance_GarveTia_Medium_Orders_Black);

        messageTextView.setVisibility(View.GONE);
        infoTextView.setText(R.string.text_leave_to_the_cheff);
        infoTextView.setTextAppearance(context, R.style.TextAppearance_GarveTia_Small_Orders);
        infoTextView.setVisibility(View.GONE);
    }

    private void configureReady() {
        messageTextView.setText(R.string.text_order_ready_go_go_go);
        messageTextView.setTextAppearance(itemView.getContext(), R.style.TextAppearance_GarveTia_Medium_Orders_Black);

        messageTextView.setVisibility(View.GONE);
        infoTextView.setText(R.string.text_let_the_place_know_your_order_number);
        infoTextView.setTextAppearance(itemView.getContext(), R.style.TextAppearance_GarveTia_Small_Orders);
        infoTextView.setVisibility(View.GONE);
    }

    private void configureDone() {
        Context context = itemView.getContext();
        // Finished carts show no step bar. In its place they show a thanks message and the
        // creation day taken from the cartPresenter built in updateView.
        stepView.setVisibility(View.GONE);
        messageTextView.setText(R.string.text_order_thanks);
        messageTextView.setTextAppearance(context, R.style.TextAppearance_GarveTia_Medium_Orders_Black);
        messageTextView.setVisibility(View.VISIBLE);
        infoTextView.setText(cartPresenter.getFormattedDayOfCreation());
        infoTextView.setTextAppearance(context, R.style.TextAppearance_GarveTia_Small_Orders);
        infoTextView.setVisibility(View.VISIBLE);
    }

    private void configureCanceled(final Cart cart) {
        Context context = itemView.getContext();
        // Canceled and error carts also hide the step bar, leaving the canceled message as the
        // main text.
        stepView.setVisibility(View.GONE);
        messageTextView.setText(R.string.text_order_canceled_message);
        messageTextView.setTextAppearance(context, R.style.TextAppearance_GarveTia_Big_Orders_Bold);

        // A phone line appears only when the cart has a place with a non-empty telephone. In that
        // branch infoTextView stays visible thanks to the reset in updateView; otherwise it is
        // hidden.
        if (cart.getPlace() != null && !cart.getPlace().getTelephone().isEmpty()) {
            CartInteractor interactor = new CartInteractor();
            String phone = interactor.getPhoneNumber(cart);
            infoTextView.setText(context.getString(R.string.text_more_info_phone, phone));
            infoTextView.setTextAppearance(context, R.style.TextAppearance_GarveTia_Small_Orders);
        } else {
            infoTextView.setVisibility(View.GONE);
        }
    }
    /**
     * Compares a step index with the cart's status number: 0 for the current step, -1 for later
     * steps and 1 for earlier steps. For example, with status 2, step 1 gives 1, step 2 gives 0,
     * and steps 3 and 4 give -1.
     */
    private int getStepForStatus(Cart cart, int step) {
        if (cart.getIntForStatus() == step) {
            return 0;
        } else if (cart.getIntForStatus() < step) {
            return -1;
        } else {
            return 1;
        }
    }
}
