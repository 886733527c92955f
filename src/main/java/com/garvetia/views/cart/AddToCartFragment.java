/*
 * Lets the user set a menu item's quantity, comment and option selections, then adds it to the
 * current cart or replaces an existing cart entry. onCreate picks the mode from the arguments. A
 * menu item id starts a background Parse query that builds a new CartItem with quantity 1, while
 * the update flag edits a copy of an existing CartItem. Either path can finish before or after
 * onCreateView, so both call updateCartItemView, which renders only once the view holder and the
 * item both exist. Confirming checks each option list's minimum, then adds or swaps the item and
 * notifies the listener.
 */
package com.garvetia.views.cart;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.CartItemOption;
import com.garvetia.data.MenuItem;
import com.garvetia.data.MenuItemOptionList;
import com.garvetia.data.User;
import com.garvetia.utils.ParseObjectUtils;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.views.common.BaseFragment;
import com.parse.ParseQuery;

import java.util.ArrayList;

public class AddToCartFragment extends BaseFragment {
    /**
     * A bundle carries either MENU_ITEM_ID_KEY for a new item, or UPDATE_ITEM_KEY plus
     * CART_ITEM_INDEX_KEY for editing an entry already in the cart.
     */
    private static final String UPDATE_ITEM_KEY = "updateItems";
    private static final String MENU_ITEM_ID_KEY = "menuItemId";
    private static final String CART_ITEM_INDEX_KEY = "cartItemIndex";
    private MenuItem mMenuItem;
    /**
     * The item being edited, which goes into the cart on confirm; in update mode mOldCartItem is
     * the entry it replaces.
     */
    private CartItem mCartItem;
    private CartItem mOldCartItem;
    private boolean mIsUpdate = false;
    /**
     * Set directly by the factory, or recovered from the target fragment in onCreate when the
     * instance is recreated and the field is empty.
     */
    private AddToCartListener mAddToCartListener;
    private CartItemViewHolder mCartItemViewHolder;

    public static AddToCartFragment getInstance(MenuItem menuItem) {
        Bundle args = new Bundle();
        args.putString(MENU_ITEM_ID_KEY, menuItem.getObjectId());
        AddToCartFragment fragment = new AddToCartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static AddToCartFragment getInstance(CartItem item, AddToCartListener listener) {
        Bundle args = new Bundle();
        args.putBoolean(UPDATE_ITEM_KEY, true);
        // The index lets onCreate find the item again after recreation; indexOf gives -1 for an
        // item not in the cart, which onCreate's range check rejects.
        args.putInt(CART_ITEM_INDEX_KEY, Cart.getCurrentCart().getCartItems().indexOf(item));
        AddToCartFragment fragment = new AddToCartFragment();
        fragment.setArguments(args);

        // These fields live only on this instance, while the target fragment is restored by the
        // fragment manager and serves as the listener's fallback.
        fragment.mOldCartItem = item;
        fragment.setOnAddToCartListener(listener);
        if (listener instanceof Fragment) fragment.setTargetFragment((Fragment) listener, 0);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Context context = getActivity();
        Bundle arguments = getArguments();
        if(arguments != null) {
            // The menu item id is checked first, so a bundle holding both keys is treated as a new
            // item.
            if(arguments.containsKey(MENU_ITEM_ID_KEY)) {
                fetchMenuItem(context, arguments);
            } else if(arguments.containsKey(UPDATE_ITEM_KEY)) {
                // Recreated (e.g. after a rotation): the item and the listener come back from the arguments and the target
                ArrayList<CartItem> cartItems = Cart.getCurrentCart().getCartItems();
                int index = arguments.getInt(CART_ITEM_INDEX_KEY, -1);
                // Fills the field only when the factory did not; an index of -1 or past the end
                // leaves it null, and fetchCartItem then reports an error.
                if (mOldCartItem == null && index >= 0 && index < cartItems.size()) mOldCartItem = cartItems.get(index);
                if (mAddToCartListener == null && getTargetFragment() instanceof AddToCartListener) mAddToCartListener = (AddToCartListener) getTargetFragment();
                fetchCartItem(context);

                // Set before onCreateView runs, which is where the view holder reads it.
                mIsUpdate = arguments.getBoolean(UPDATE_ITEM_KEY, false);
            } else {
                showUnexpectedError(context);
            }
        } else {
            showUnexpectedError(context);
        }

    }

    public void setOnAddToCartListener(AddToCartListener listener) {
        mAddToCartListener = listener;
    }

    public void fetchCartItem(final Context context) {
        if(mOldCartItem != null) {
            mMenuItem = mOldCartItem.getMenuItem();

            // Edits go to a copy, so leaving without confirming keeps the cart entry unchanged; on
            // confirm the copy takes the original's place.
            mCartItem = ParseObjectUtils.copyParseObject(mOldCartItem);
            // Re-renders whenever the item's total changes, for example after a quantity step.
            mCartItem.setOnTotalChangeListener(new CartItem.OnTotalChangeListener() {
                @Override
                public void onTotalChange() {
                    updateCartItemView(context);
                }
            });

            updateCartItemView(context);
        } else {
            // With no item to edit, the fragment shows an error and calls dismiss.
            showUnexpectedError(context);
            dismiss();
        }
    }

    public void fetchMenuItem(final Context context, Bundle arguments) {
        ParseQuery<MenuItem> query = ParseQuery.getQuery("MenuItem");
        query.include("optionLists");
        // The callback may run before or after onCreateView; if it runs after, it renders the item
        // itself, and if before, onCreateView's update renders it.
        query.getInBackground(arguments.getString(MENU_ITEM_ID_KEY), (menuItem, e) -> {
            if (e == null) {
                mMenuItem = menuItem;
                mCartItem = new CartItem();
                mCartItem.setMenuItem(menuItem);
                mCartItem.setQuantity(1);
                mCartItem.setOnTotalChangeListener(new CartItem.OnTotalChangeListener() {
                    @Override
                    public void onTotalChange() {
                        updateCartItemView(context);
                    }
                });

                updateCartItemView(context);
            } else {
                // On failure mCartItem stays null, so the quantity and confirm buttons return
                // early and do nothing.
                showUnexpectedError(context);
            }
        });
    }

    public void showUnexpectedError(Context context) {
        Toast.makeText(context, R.string.toast_unexpected_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_to_cart, container, false);
        ButterKnife.bind(this, rootView);

        // The holder receives mIsUpdate, which onCreate has already set for update mode.
        mCartItemViewHolder = new CartItemViewHolder(rootView, mIsUpdate);

        EditText commentText = (EditText) rootView.findViewById(
                R.id.comment_edit_text);
        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit copies the whole text into the item's comment; comment() drops it
                // while the item is still missing.
                comment(s.toString());
            }
        });

        Context context = getActivity();

        // Covers the case where the item was ready before this view existed.
        updateCartItemView(context);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.getInstance().trackScreen("Item Option");
    }

    @OnClick(R.id.button_subtract)
    void subtract() {
        if (mCartItem == null) return; // the dish is still being fetched
        int quantity = mCartItem.getQuantity();
        // Quantity stops at 0: from 1 a tap gives 0, and further taps change nothing and track
        // nothing.
        if (quantity > 0) {
            mCartItem.setQuantity(quantity - 1);
            Analytics.getInstance().trackItemOptionMinusOne(mCartItem.getQuantity());
        }
    }

    @OnClick(R.id.button_add)
    void add() {
        if (mCartItem == null) return;
        mCartItem.setQuantity(mCartItem.getQuantity() + 1);
        Analytics.getInstance().trackItemOptionPlusOne(mCartItem.getQuantity());
    }

    @OnClick(R.id.button_add_to_cart_subtotal)
    void subtotal() {
        if (mCartItem == null) return;
        // The analytics call below runs in both cases, recording 1 when the item was accepted and
        // 0 when a minimum blocked it.
        boolean completed = checkMinMenuItemOptionListsSelections();
        if(completed) {
            if (!mIsUpdate) {
                addToCart();
            } else {
                Cart cart = Cart.getCurrentCart();
                // In update mode the edited copy replaces the original entry and is not appended.
                cart.replaceCartItem(mOldCartItem, mCartItem);

                finishAddingItem();
            }
        }

        Analytics.getInstance().trackItemOptionAddItem(completed ? 1 : 0);
    }

    private void comment(String text) {
        if(mCartItem != null)
            mCartItem.setComment(text);
    }

    private boolean checkMinMenuItemOptionListsSelections() {
          // Returns false at the first option list below its minimum, after scrolling to it; later
          // lists are not checked.
          for (CartItemOption cartItemOption : mCartItem.getOptions()) {
            MenuItemOptionList menuItemOptionList = cartItemOption.getMenuItemOptionList();
            if (menuItemOptionList.isQuantityEnabled()) {
                int total = 0;
                for (Number quantity : cartItemOption.getQuantities()) {
                    total = total + quantity.intValue();
                }

                // For quantity-enabled lists the quantities are summed: min 3 with quantities 1
                // and 1 totals 2 and fails.
                if(total < menuItemOptionList.getMin()) {
                    scrollToCartItemOption(cartItemOption);
                    return false;
                }
            } else if (menuItemOptionList.getMin() != 0 &&
                    cartItemOption.getSelections().size() < menuItemOptionList.getMin()) {
                // Other lists compare their selection count with the minimum: min 2 with one
                // selection fails, and a min of 0 never blocks.
                scrollToCartItemOption(cartItemOption);
                return false;
            }
        }

        return true;
    }

    private void scrollToCartItemOption(final CartItemOption cartItemOption) {
        Toast.makeText(getActivity(), R.string.toast_less_than_min_selected, Toast.LENGTH_LONG).show();

        mCartItemViewHolder.scrollTo(cartItemOption);
    }

    /*
     * Asks to reset the cart if it already holds items from a different place.
     */
    private void addToCart() {
        // A favorite cart is reset first, so the place check below sees the fresh cart.
        if(Cart.getCurrentCart().isFavorite())
            Cart.resetCurrentCart();

        Cart cart = Cart.getCurrentCart();

        // The prompt is skipped when the cart has no place yet or its place is the same object as
        // the item's place.
        if (cart.getPlace() == null || cart.getPlace() == mMenuItem.getPlace()) {
            actuallyAddToCart();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_different_cart_place_title);
            builder.setMessage(R.string.dialog_different_cart_place_message);
            // A null listener on No only closes the dialog, leaving the cart and this fragment as
            // they were.
            builder.setNegativeButton(R.string.button_no, null);
            builder.setPositiveButton(R.string.button_yes, (dialog, which) -> {
                Cart.resetCurrentCart();

                actuallyAddToCart();
            });
            builder.create().show();
        }
    }

    private void actuallyAddToCart() {
        // Checked before the add, so the cart-creation event is tracked only when the cart has no
        // items yet.
        if (!Cart.cartHasItems()) {
            Analytics.getInstance().trackUserCreateCart(User.getCurrentUser());
        }

        Cart cart = Cart.getCurrentCart();
        // Setting the place on every add ties the cart to this item's place, and later addToCart
        // calls compare against it.
        cart.setPlace(mMenuItem.getPlace());

        ArrayList<CartItem> cartItems = cart.getCartItems();
        cartItems.add(mCartItem);
        cart.setCartItems(cartItems);

        finishAddingItem();
    }

    public void finishAddingItem() {
        // dismiss is called before the listener hears of the change.
        dismiss();

        if(mAddToCartListener != null)
            mAddToCartListener.onFinishAdding();
    }

    private void updateCartItemView(Context context) {
        // Either can still be missing: the holder until onCreateView, and the item until the fetch
        // or copy is done.
        if (mCartItemViewHolder != null && mCartItem != null) {
            mCartItemViewHolder.updateView(context, mCartItem);
        }
    }

    public interface AddToCartListener {
        void onFinishAdding();
    }

}
