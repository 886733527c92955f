/*
 * Builds the checkout review screen from the shared current cart, validates it when the user taps
 * checkout, and then submits the order and pays for it. Every method reads the cart through
 * Cart.getCurrentCart() instead of holding a reference, so after the cart is reset a later call
 * sees the new cart. The view's confirmation leads to actuallyOrder(), which chains checkout, then
 * card payment, then success or failure handling. On a payment failure the current cart is rebuilt
 * from the failed one and the screen is reloaded. removeCoupon and removeAnyPrize change the cart
 * and then rebuild the whole view state.
 */
package com.garvetia.presenters;

import bolts.Task;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.Config;
import com.garvetia.data.LoyaltyProgram;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.garvetia.interactors.CartInteractor;
import com.garvetia.interactors.CheckoutInteractor;
import com.garvetia.interactors.PaymentOptionInteractor;
import com.garvetia.stores.AccessStore;
import com.garvetia.stores.Store;
import com.garvetia.utils.LocationUtils;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.utils.helpers.CheckoutHelper;
import com.garvetia.views.cart.CartView;
import com.garvetia.views.checkout.review.CheckoutReviewView;
import com.garvetia.views.viewModels.AddressOption;
import com.garvetia.views.viewModels.LoyaltyOption;
import com.garvetia.views.viewModels.PaymentOption;
import com.parse.ParseException;
import com.parse.ParsePush;

import java.util.ArrayList;
import java.util.List;

public class CheckoutReviewPresenter extends MvpBasePresenter<CheckoutReviewView>
{

    private final PaymentOptionInteractor paymentOptionInteractor = new PaymentOptionInteractor();
    private final CheckoutInteractor checkoutInteractor = new CheckoutInteractor();
    private final CartInteractor cartInteractor = new CartInteractor();

    private final AccessStore accessStore = new AccessStore();
    /**
     * Used only to test whether the cart holds the loyalty program's trigger categories or menu
     * items.
     */
    private final CheckoutHelper helper = new CheckoutHelper();

    public void loadContent()
    {
        // The view is read once and checked, and the method returns without output when no view is
        // attached.
        CheckoutReviewView view = getView();
        if (!isViewAttached() || view == null)
        {
            return;
        }

        Cart cart = Cart.getCurrentCart();
        Place place = cart.getPlace();
        // A missing place gets a generic error, because the state below reads several place
        // fields.
        if (place == null)
        {
            view.showError(Exceptions.SOMETHING_IS_WRONG);
            return;
        }

        // The anonymous subclass fills the state in an instance initializer. getPaymentOption and
        // getAddressOption fetch the current cart again, which is the same object as cart here.
        CartView.State state = new CartView.State()
        {
            {
                placeName = place.getName();
                minDeliveryTime = place.getMinDeliveryTime();
                maxDeliveryTime = place.getMaxDeliveryTime();
                minOrder = place.getMinDeliveryOrder();
                paymentOption = getPaymentOption();
                addressOption = getAddressOption();
                cartItems = cart.getCartItems();
                subtotal = cartInteractor.getSubtotal(cart);
                discount = cartInteractor.getDiscount(cart);
                deliveryFee = cart.getDeliveryFee();
                total = cart.getTotal();
                // This is stricter than isPaymentSelected, which also accepts a credit card or
                // payment form on its own.
                enableCheckout = cart.hasSelectedAddress() && cart.hasSelectedPayment();
                coupon = cart.getCoupon();
                emptyCouponMsg = R.string.text_add_coupon_code;
                loyaltyOption = getLoyaltyOption(cart);
            }
        };
        view.loadContent(state);
    }

    /**
     * Branches are tried in order and the first match picks the message. Existing prizes come
     * first, then a nonzero prize discount, then the stamp triggers. Only a user with at least the
     * trigger number of stamps gets a clickable option; with a trigger of 10, a user holding 12
     * stamps can click and one holding 8 cannot.
     */
    private LoyaltyOption getLoyaltyOption(Cart cart)
    {
        int message;
        boolean canClick = false;
        if (cart.getPrizes().size() > 0)
        {
            message = R.string.text_string;
        }
        else if (cart.getPrizeDiscount() != 0)
        {
            message = R.string.text_use_stamps;
        }
        else if (canStampsBeUsed(cart))
        {
            // The program is non-null here because canStampsBeUsed returns false when it is null.
            LoyaltyProgram loyaltyProgram = Store.getLoyaltyProgram();
            int stampsInProgram = loyaltyProgram.getTriggerNumStamps();
            int userStamps = Store.getUserStamps().size();
            if (stampsInProgram <= userStamps)
            {
                message = R.string.text_change_for_prizes;
                canClick = true;
            }
            else
            {
                message = R.string.text_not_enough_stamps;
            }
        }
        else
        {
            message = R.string.text_can_change_stamps;
        }

        // canClick is reassigned after it is initialized, so it is not effectively final and the
        // anonymous class below cannot capture it directly.
        final int finalMessage = message;
        final boolean finalCanClick = canClick;
        return new LoyaltyOption()
        {
            {
                // Availability depends only on a program existing, whatever message was chosen.
                available = Store.getLoyaltyProgram() != null;
                text = finalMessage;
                clickAvailable = finalCanClick;
                discount = cart.getPrizeDiscount();
                prizes = cart.getPrizes();
                // Removal is offered for a positive discount, while the message branch above tests
                // for any nonzero discount.
                canRemove = cart.getPrizeDiscount() > 0 || cart.getPrizes().size() > 0;
            }
        };
    }

    /**
     * Every configured trigger must hold, and a trigger list that is empty adds no restriction.
     */
    private boolean canStampsBeUsed(Cart cart)
    {
        LoyaltyProgram loyalty = Store.getLoyaltyProgram();
        if (loyalty == null)
        {
            return false;
        }

        // A minimum of zero or less means no minimum. Example: total 55 with fee 5 gives a
        // subtotal of 50, which fails a minimum of 60.
        float minOrder = loyalty.getTriggerMinOrder();
        if (minOrder > 0)
        {
            float total = cart.getTotal();
            float deliveryFee = cart.getDeliveryFee();
            float subtotal = total - deliveryFee;
            if (subtotal < minOrder)
                return false;
        }

        List categoriesToTrigger = loyalty.getTriggerCategories();
        if (categoriesToTrigger.size() > 0 && !helper.cartContainsLoyaltyCategory(cart, loyalty))
        {
            return false;
        }

        List productsToTrigger = loyalty.getTriggerMenuItems();
        if (productsToTrigger.size() > 0 && !helper.cartContainsLoyaltyMenuItems(cart, loyalty))
        {
            return false;
        }

        return true;
    }

    /**
     * Checks run in priority order and only the first failure is reported. When no view is
     * attached, the phone prompts are skipped and the payment and address checks run instead.
     * Passing every check only asks the view to confirm; actuallyOrder places the order.
     */
    public void checkout()
    {
        if (!isPlaceOpen())
        {
            callErrorOnView(Exceptions.Shopping.PLACE_NOT_OPEN);
        }
        else
        {
            User user = User.getCurrentUser();
            Config config = Config.current();
            // Config is only read after this null check, because the && in the next condition
            // short-circuits on the phone check first.
            if (user == null)
            {
                callErrorOnView(Exceptions.USER_NOT_LOGGED);
            }
            else if (!user.isPhoneVerified() && config.getVerifyUserPhone() && isViewAttached())
            {
                getView().verifyPhone();
            }
            else if (!user.hasPhoneNumber() && isViewAttached())
            {
                getView().askPhone();
            }
            else if (!isPaymentSelected())
            {
                callErrorOnView(Exceptions.Shopping.NO_PAYMENT_SELECTED);
            }
            else if (!isAddressSelected())
            {
                callErrorOnView(Exceptions.Shopping.NO_ADDRESS_SELECTED);
            }
            else if (isViewAttached())
            {
                getView().confirmCheckout();
            }
        }
    }

    public void actuallyOrder()
    {
        // Captured once, so the callbacks below still refer to the submitted cart after the
        // current cart is reset.
        final Cart cart = Cart.getCurrentCart();

        if (!isPlaceOpen())
        {
            if (isViewAttached())
            {
                getView().showClosedPlace();
            }
            return;
        }

        // Geolocation is only attached when a location is known.
        if (LocationUtils.getCurrentLocation() != null)
        {
            cart.setGeolocation(LocationUtils.getCurrentLocation());
        }

        if (isViewAttached())
        {
            getView().showLoading();
        }

        cart.setLabel(Store.getLabel());

        // The order is submitted first, and a card is charged only after that succeeds. Any
        // payment fault is replaced by the PAYMENT_ERROR constant so the final handler can
        // recognise it. Orders without a card pass the checkout task through. Any fault skips
        // onSuccess and reaches continueWith.
        this.checkoutInteractor.checkout(cart)
                .onSuccessTask((task) ->
                {
                    if (cart.getCreditCard() != null)
                    {
                        return this.checkoutInteractor.payCart(cart).continueWithTask((paymentTask) ->
                        {
                            if (paymentTask.isFaulted())
                            {
                                throw Exceptions.Checkout.PAYMENT_ERROR;
                            }
                            return paymentTask;
                        });
                    }
                    return task;
                })
                .onSuccess((task) ->
                {
                    didFinishCheckout(cart);
                    return null;
                }, Task.UI_THREAD_EXECUTOR)
                .continueWith((task) ->
                {
                    if (task.isFaulted())
                    {
                        // Compared by identity, so only the thrown constant counts as a payment
                        // failure; checkout errors go to the generic error path.
                        if (task.getError() == Exceptions.Checkout.PAYMENT_ERROR)
                        {
                            // The current cart is replaced by a copy before the failed cart is
                            // deleted. The delete is asynchronous, so loadContent runs right away
                            // on the copy, and the payment error is shown only after the delete
                            // attempt. A failed delete is retried with deleteEventually.
                            paymentFailed(cart, task.getError());
                            cart.deleteInBackground((ParseException e) ->
                            {
                                if (e != null)
                                {
                                    cart.deleteEventually();
                                }
                                if (isViewAttached())
                                {
                                    getView().showPaymentError();
                                }
                            });
                            loadContent();
                        }
                        else
                        {
                            callErrorOnView(task.getError());
                        }
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    public void removeCoupon()
    {
        // Clears the coupon, then rebuilds the whole view state.
        Cart.getCurrentCart().setCoupon(null);
        loadContent();
    }

    /**
     * Only length is checked: null or empty gives the empty error, and fewer than 10 characters,
     * such as "555123", gives the invalid error.
     */
    public void setUserPhone(String phone)
    {
        if (phone == null || phone.isEmpty())
        {
            callErrorOnView(Exceptions.User.EMPTY_PHONE_NUMBER);
        }
        else if (phone.length() < 10)
        {
            callErrorOnView(Exceptions.User.INVALID_PHONE_NUMBER);
        }
        else
        {
            accessStore.setUserPhone(phone, false);
        }
    }

    public void removeAnyPrize()
    {
        // Clearing both prizes and discount makes getLoyaltyOption fall through to the stamp
        // checks.
        Cart cart = Cart.getCurrentCart();
        cart.setPrizes(new ArrayList<>());
        cart.setPrizeDiscount(0.0f);
        loadContent();
    }

    /**
     * Errors are dropped when no view is attached.
     */
    private void callErrorOnView(Exception e)
    {
        if (isViewAttached())
        {
            getView().showError(e);
        }
    }

    private void paymentFailed(Cart cart, Exception error)
    {
        // Analytics records a code only when the error is a ParseException.
        resetCart(cart);
        if (error instanceof ParseException)
            Analytics.getInstance().trackCheckoutFail(((ParseException) error).getCode());
    }

    private void didFinishCheckout(Cart cart)
    {
        // Resetting first means the view and any later call see an empty cart, while analytics and
        // the push channel use the passed cart. The channel name is "customerOf_" followed by the
        // place's object id.
        Cart.resetCurrentCart();
        if (isViewAttached())
        {
            getView().checkoutSuccessful();
        }
        Analytics.getInstance().trackCheckoutCart(cart);
        Analytics.getInstance().trackCheckoutFinish();
        ParsePush.subscribeInBackground("customerOf_" + cart.getPlace().getObjectId());
    }

    /**
     * Copies the order details onto the fresh current cart so the user can retry. The label is
     * taken from Store again, and geolocation is not copied; actuallyOrder sets it on the next
     * attempt.
     */
    private void resetCart(Cart oldCart)
    {
        Cart.resetCurrentCart();
        Cart newCart = Cart.getCurrentCart();
        newCart.setCartItems(oldCart.getCartItems());
        newCart.setCreditCard(oldCart.getCreditCard());
        newCart.setPlace(oldCart.getPlace());
        newCart.setCoupon(oldCart.getCoupon());
        newCart.setAddress(oldCart.getAddress());
        newCart.setDeliveryFee(oldCart.getDeliveryFee());
        newCart.setPrizes(oldCart.getPrizes());
        newCart.setPrizeDiscount(oldCart.getPrizeDiscount());
        newCart.setPaymentForm(oldCart.getPaymentForm());
        newCart.setChangeFor(oldCart.getChangeFor());
        newCart.setLabel(Store.getLabel());
    }

    private boolean isAddressSelected()
    {
        Cart cart = Cart.getCurrentCart();
        return cart.hasSelectedAddress();
    }

    private boolean isPaymentSelected()
    {
        Cart cart = Cart.getCurrentCart();
        // Any one of the three is enough for checkout().
        return cart.hasSelectedPayment() || cart.getCreditCard() != null || cart.getPaymentForm() != null;
    }

    private boolean isPlaceOpen()
    {
        Cart cart = Cart.getCurrentCart();
        return cart.getPlace().isOpen();
    }

    private AddressOption getAddressOption()
    {
        Cart cart = Cart.getCurrentCart();
        // A cart with no address is shown as a pickup option.
        return cart.getAddress() == null ? new AddressOption()
        {
            {
                pickup = true;
            }
        } : new AddressOption(cart.getAddress());
    }

    private PaymentOption getPaymentOption()
    {
        Cart cart = Cart.getCurrentCart();
        // With no selected payment, a placeholder option is returned and marked as not selected.
        if (!cart.hasSelectedPayment())
        {
            return new PaymentOption()
            {
                {
                    optionImageResource = R.drawable.ic_exit_to_app_black_24dp;
                    optionStringResource = R.string.text_none_payment;
                }
            };
        }

        // Without a card, the option is built from the payment form string and the change amount;
        // otherwise it wraps the card.
        return cart.getCreditCard() == null ? new PaymentOption()
        {
            {
                String paymentForm = cart.getPaymentForm();
                this.paymentForm = paymentForm;
                optionStringResource = paymentOptionInteractor.getStringResource(paymentForm);
                optionImageResource = paymentOptionInteractor.getImageResource(paymentForm);
                selected = true;
                changeFor = cart.getChangeFor();
            }
        } : new PaymentOption(cart.getCreditCard());
    }
}
