/*
 * Builds the list of payment choices for checkout from the current cart's place and the logged-in
 * user, then pushes it to PaymentOptionView. Offline forms come from the place's payment forms
 * that the app supports, and online choices come from the user's saved credit cards;
 * CheckoutHelper decides which of the two groups apply. Selections are written straight into the
 * shared current Cart, and loadContent is then rerun so the selected flags are rebuilt from the
 * cart. Choosing cash first opens a change dialog, and the cart is updated only when
 * didSelectChange receives the amount.
 */
package com.garvetia.presenters;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.Cart;
import com.garvetia.data.CreditCard;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.garvetia.interactors.PaymentOptionInteractor;
import com.garvetia.utils.helpers.CheckoutHelper;
import com.garvetia.views.checkout.payment.PaymentOptionView;
import com.garvetia.views.viewModels.PaymentOption;

import java.util.ArrayList;
import java.util.List;

public class PaymentOptionPresenter extends MvpBasePresenter<PaymentOptionView> {

    public static final String PAYMENT_FORM_MONEY = "money";

    private final PaymentOptionInteractor interactor = new PaymentOptionInteractor();
    private final CheckoutHelper helper = new CheckoutHelper();

    public void loadContent() {
        Place place = Cart.getCurrentCart().getPlace();
        final User currentUser = User.getCurrentUser();
        final Cart currentCart = Cart.getCurrentCart();

        // With no place in the cart, nothing is pushed to the view.
        if (place != null) {
            List<String> paymentForms = place.getPaymentForms();
            final List<PaymentOption> paymentOptions = new ArrayList<>(paymentForms.size());
            // When the place's payment lists are not equal and the cart has no address, the view
            // gets an empty list with hasSelectAddress false, and no options are built.
            if (!place.isPaymentListsEqual() && !currentCart.hasSelectedAddress()) {
                if (this.isViewAttached()) {
                    this.getView().loadContent(new PaymentOptionView.State() {{
                        this.options = new ArrayList<>();
                        this.paymentInApp = false;
                        this.hasSelectAddress = false;
                    }});
                }

                return;
            }

            // The helper's result decides which groups are added: OFFLINE adds supported payment
            // forms, and ONLINE adds saved cards. Either group, both, or neither may appear.
            final List<Place.PaymentMethod> methods = this.helper.getPaymentMethods(place, currentCart);
            if (methods.contains(Place.PaymentMethod.OFFLINE)) {
                for (String payform : paymentForms) {
                    // Forms the interactor does not recognise are skipped, so the list can be
                    // shorter than paymentForms.
                    if (this.interactor.appSupportPaymentForm(payform)) {
                        paymentOptions.add(new PaymentOption() {{
                            this.paymentForm = payform;
                            this.optionStringResource = PaymentOptionPresenter.this.interactor.getStringResource(payform);
                            this.optionImageResource = PaymentOptionPresenter.this.interactor.getImageResource(payform);
                            this.selected = PaymentOptionPresenter.this.isPaymentFormSelected(payform);
                            // Only the money option carries the cart's change amount; the match
                            // ignores case.
                            if (payform.equalsIgnoreCase(PaymentOptionPresenter.PAYMENT_FORM_MONEY)) {
                                this.changeFor = currentCart.getChangeFor();
                            }
                        }});
                    }
                }
            }

            if (methods.contains(Place.PaymentMethod.ONLINE)) {
                // One option per saved card, each marked selected by comparing it with the cart's
                // card.
                for (final CreditCard card : currentUser.getCreditCards()) {
                    paymentOptions.add(new PaymentOption() {{
                        this.creditCard = card;
                        this.selected = PaymentOptionPresenter.this.isCreditCardSelected(card);
                    }});
                }
            }

            if (this.isViewAttached()) {
                this.getView().loadContent(new PaymentOptionView.State() {{
                    this.options = paymentOptions;
                    this.paymentInApp = methods.contains(Place.PaymentMethod.ONLINE);
                    this.hasSelectAddress = true;
                }});
            }
        }
    }

    public void didSelectPaymentOption(PaymentOption selected) {
        // Choosing money leaves the cart untouched; the dialog's answer comes back through
        // didSelectChange.
        if (PaymentOptionPresenter.PAYMENT_FORM_MONEY.equalsIgnoreCase(selected.paymentForm)) {
            if (this.isViewAttached()) {
                this.getView().showChangeForDialog();
            }
        } else {
            Cart cart = Cart.getCurrentCart();
            // A card and a payment form are kept mutually exclusive, and the change amount is
            // reset to 0 whenever a non-cash option is picked.
            if (selected.creditCard != null) {
                cart.setCreditCard(selected.creditCard);
                cart.setPaymentForm(null);
            } else {
                cart.setPaymentForm(selected.paymentForm);
                cart.setCreditCard(null);
            }
            cart.setChangeFor(0);
            this.loadContent();
        }
    }

    public void didSelectChange(String change) {
        // Blank or null input is ignored, so the cart keeps its previous payment.
        if (change != null && !change.isEmpty() && !change.equalsIgnoreCase("")) {
            Cart cart = Cart.getCurrentCart();
            cart.setCreditCard(null);
            cart.setPaymentForm(PaymentOptionPresenter.PAYMENT_FORM_MONEY);
            // For example, "50" becomes 50.0; text that is not a number makes parseFloat throw
            // NumberFormatException before loadContent runs.
            cart.setChangeFor(Float.parseFloat(change));

            this.loadContent();
        }
    }

    private boolean isCreditCardSelected(CreditCard card) {
        Cart cart = Cart.getCurrentCart();
        // A card counts as selected only when the cart reports a selected payment and holds a
        // card; matching uses CreditCard.equals.
        if (cart.hasSelectedPayment() && cart.getCreditCard() != null) {
            return cart.getCreditCard().equals(card);
        }
        return false;
    }

    private boolean isPaymentFormSelected(String payForm) {
        Cart cart = Cart.getCurrentCart();
        // A form counts as selected only when no card is set; comparison ignores case, and a null
        // cart form gives false.
        if (cart.hasSelectedPayment() && cart.getCreditCard() == null) {
            return payForm.equalsIgnoreCase(cart.getPaymentForm());
        }
        return false;
    }
}
