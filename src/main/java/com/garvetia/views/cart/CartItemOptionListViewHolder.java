/*
 * Builds and refreshes the option-picking section of a cart item: a heading with the option list's
 * name and a min/max hint, plus a container holding one control per option. updateView picks one
 * of three layouts: quantity rows when quantities are enabled, a two-column grid of checkboxes
 * when max is not 1, or a radio grid when max is exactly 1. Every view change is posted to the
 * main looper through a Handler, so the hint text, the old container's removal, the new
 * container's children and its attachment run in the order they were posted. The CartItemOption
 * kept in a field is the shared state: OptionHolder's listeners rewrite its selections, while
 * quantity rows check and write its quantities through canUpdateOptionQuantity and
 * onUpdateOptionQuantity.
 */
package com.garvetia.views.cart;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.GridLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvetia.R;
import com.garvetia.data.CartItemOption;
import com.garvetia.data.MenuItemOptionList;
import com.garvetia.utils.NumberUtils;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.views.widget.RadioGridGroup;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The view holder to specify options in a cart item.
 */
class CartItemOptionListViewHolder {

    /**
     * Used both as the grid column count and by getOptionLayoutParams to turn an option index into
     * a row and column.
     */
    private static final int NUM_OPTIONS_COLUMNS = 2;
    final private ViewGroup mRootView;
    final private TextView mNameView;
    final private View mNameContainerView;
    final private TextView mMinAndMaxView;
    /**
     * Rebuilt on every updateView; the previous instance is kept in a local only long enough to
     * post its removal from the root.
     */
    private ViewGroup mOptionListItemsContainer;
    /**
     * Set by updateView and read by the quantity callbacks, which do nothing while it is still
     * null.
     */
    private CartItemOption option;

    /**
     * The view must be a ViewGroup, because each generated option container is added to it as a
     * child.
     */
    CartItemOptionListViewHolder(View view) {
        mRootView = (ViewGroup) view;

        mNameView = (TextView) view.findViewById(R.id.text_view_name);
        mNameContainerView = view.findViewById(R.id.menu_item_option_name_container);
        mMinAndMaxView = (TextView) view.findViewById(R.id.text_view_min_and_max);
    }

    View getNameContainerView() {
        return mNameContainerView;
    }

    /**
     * Can be called again for a new option: the old container is removed and a fresh one is built,
     * filled and attached, all through posts to the main looper.
     */
    public void updateView(final Context context, CartItemOption option) {
        this.option = option;
        final MenuItemOptionList optionList = option.getMenuItemOptionList();
        final int min = optionList.getMin();
        final int max = optionList.getMax();

        // Examples: min 0, max 3 gives "choose up to"; min 0, max 0 gives "choose infinite"; min
        // 2, max 2 gives "choose n"; min 1, max 3 gives "choose between".
        int minMaxStringResourceId;
        if (min == 0) {
            if (max > 0) {
                minMaxStringResourceId = R.string.text_choose_up_to;
            } else {
                minMaxStringResourceId = R.string.text_choose_infinite;
            }
        } else {
            if (min == max) {
                minMaxStringResourceId = R.string.text_choose_n;
            } else {
                minMaxStringResourceId = R.string.text_choose_between;
            }
        }

        // The format arguments are always max then min, whichever string was chosen.
        new Handler(context.getMainLooper()).post(() -> mMinAndMaxView
            .setText(context
                .getString(minMaxStringResourceId, max, min)));

        // The field is reassigned below before this posted removal runs, so the old container is
        // captured in a final local first.
        if (mOptionListItemsContainer != null) {
            final ViewGroup oldContainer = mOptionListItemsContainer;
            new Handler(context.getMainLooper())
                .post(() -> mRootView.removeView(oldContainer));
        }

        List<String> names = optionList.getOptionsNames();

        List<Number> prices = optionList.getOptionsPrices();

        // Only the checkbox and radio paths use this holder; quantity rows report through this
        // class's own methods.
        final OptionHolder optionHolder = new OptionHolder(context, option, max);

        final List<String> selections = option.getSelections();

        if (option.getMenuItemOptionList().isQuantityEnabled()) {
            mOptionListItemsContainer = new LinearLayout(context);
            ((LinearLayout) mOptionListItemsContainer).setOrientation(LinearLayout.VERTICAL);

            configureMenuItemQuantity(context, option, names, prices);
        } else {
            // Max 1 gets a radio group so that only one option can be chosen; any other max,
            // including 0, gets checkboxes. Both containers are then cast to GridLayout.
            if (max != 1) {
                mOptionListItemsContainer = new GridLayout(context);
            } else {
                mOptionListItemsContainer = new RadioGridGroup(context);
            }

            ((GridLayout) mOptionListItemsContainer)
                .setColumnCount(NUM_OPTIONS_COLUMNS);
            ((GridLayout) mOptionListItemsContainer)
                .setAlignmentMode(GridLayout.ALIGN_BOUNDS);

            // Children are posted here, before the attach post below, so each container is filled
            // before it joins the root.
            configureMenuItem(context, max, names, prices, optionHolder, selections);
        }

        mOptionListItemsContainer
            .setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // A final local lets the lambda see this container even if a later updateView reassigns
        // the field before the post runs.
        final ViewGroup container = mOptionListItemsContainer;
        new Handler(context.getMainLooper()).post(() -> {
            mRootView.addView(container);
            mNameView.setText(optionList.getName());
        });
    }

    /**
     * All rows are inflated inside one posted runnable, so quantities are read when it runs. A
     * name with no matching quantity starts at 0: three names with two quantities leave the third
     * row at 0. The prices list is indexed with each name's position.
     */
    private void configureMenuItemQuantity(Context context, CartItemOption option,
        List<String> names, List<Number> prices) {
        final ViewGroup container = mOptionListItemsContainer;
        new Handler(context.getMainLooper()).post(() -> {
            List<Number> quantities = option.getQuantities();

            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < names.size(); i++) {
                View view = inflater.inflate(R.layout.view_menu_item_option_quantity, null);
                MenuItemOptionQuantityViewHolder viewHolder = new MenuItemOptionQuantityViewHolder(
                    view);

                // Both listeners send a row's change back to this holder by option name, and the
                // holder finds the matching position in the option's names.
                viewHolder.setCanUpdateQuantityListener((name, newQuantity) -> {
                    return canUpdateOptionQuantity(name, newQuantity);
                });

                viewHolder.setQuantityUpdateListener((name, newQuantity) -> {
                    onUpdateOptionQuantity(name, newQuantity);
                });

                Number quantity = 0;
                if (i < quantities.size()) {
                    quantity = quantities.get(i);
                }

                viewHolder.configure(names.get(i), prices.get(i), quantity);
                container.addView(viewHolder.view);
            }
        });
    }

    /**
     * Writes the new quantity at the name's position in the option's quantity list, then stores
     * the list back; a position past the end of the list changes nothing.
     */
    final void onUpdateOptionQuantity(String name, int newQuantity) {
        if (this.option != null) {
            MenuItemOptionList menuItemOptionList = option.getMenuItemOptionList();
            int index = menuItemOptionList.getOptionsNames().indexOf(name);
            List<Number> quantities = option.getQuantities();
            if (index < quantities.size()) {
                quantities.set(index, newQuantity);
                option.setQuantities(quantities);
            }
        }
    }

    /**
     * Works on a copy, so a rejected value leaves the option untouched. Example with max 5 and
     * quantities [2, 1, 0]: setting the third to 3 totals 6 and returns false; setting it to 2
     * totals 5 and returns true. A max of zero or less means no limit, and a negative quantity is
     * always rejected.
     */
    final boolean canUpdateOptionQuantity(String name, int newQuantity) {
        boolean canUpdate = false;

        if (this.option != null) {
            MenuItemOptionList menuItemOptionList = option.getMenuItemOptionList();
            int index = menuItemOptionList.getOptionsNames().indexOf(name);
            List<Number> quantities = new ArrayList<>(option.getQuantities());
            if (index < quantities.size() && newQuantity >= 0) {
                quantities.set(index, newQuantity);

                int total = 0;
                for (Number quantity : quantities) {
                    total += quantity.intValue();
                }

                if (menuItemOptionList.getMax() <= 0 || total <= menuItemOptionList.getMax()) {
                    canUpdate = true;
                }
            }
        }

        return canUpdate;
    }

    /**
     * Each control is built in its own posted runnable and placed by getOptionLayoutParams at its
     * index in the two-column grid.
     */
    private void configureMenuItem(Context context, int max, List<String> names,
        List<Number> prices, OptionHolder optionHolder, List<String> selections) {
        final ViewGroup container = mOptionListItemsContainer;
        if (max != 1) {
            for (int i = 0; i < names.size(); i++) {
                int sixDp = NumberUtils.convertDpToPixels(6);
                String name = names.get(i);
                // The label clamps the price at zero, so a negative price shows no suffix; the
                // tint below is chosen from the unclamped value.
                final float price = Math.max(0, prices.get(i).floatValue());

                // The loop index changes on each pass, so a final copy is needed for the lambda.
                final int finalI = i;
                new Handler(context.getMainLooper()).post(() -> {
                    AppCompatCheckBox checkbox = new AppCompatCheckBox(context);
                    checkbox.setLayoutParams(getOptionLayoutParams(finalI));
                    checkbox.setText(getNameWithPrice(name, price));
                    // The initial checked state is set before the listener is attached, so
                    // restoring saved selections does not change them or send analytics.
                    checkbox.setChecked(selections.contains(name));
                    checkbox.setTag(name);
                    checkbox.setGravity(Gravity.TOP);
                    checkbox.setPadding(0, sixDp, 0, 0);
                    checkbox.setSupportButtonTintList(
                        getColorStateList(context, prices.get(finalI)));
                    checkbox.setOnCheckedChangeListener(optionHolder.onCheckedChangeListener);
                    container.addView(checkbox);

                    // setTextAppearance(int) needs API 23; older devices keep the default text
                    // style.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkbox.setTextAppearance(R.style.TextAppearance_GarveTia_Small);
                    }
                });
            }
        } else {
            for (int i = 0; i < names.size(); i++) {
                int sixDp = NumberUtils.convertDpToPixels(6);
                String name = names.get(i);
                final float price = Math.max(0, prices.get(i).floatValue());
                final int finalI = i;
                new Handler(context.getMainLooper()).post(() -> {
                    AppCompatRadioButton radioButton = new AppCompatRadioButton(context);
                    radioButton.setLayoutParams(getOptionLayoutParams(finalI));
                    radioButton.setText(getNameWithPrice(name, price));
                    radioButton.setGravity(Gravity.TOP);
                    radioButton.setPadding(0, sixDp, 0, 0);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        radioButton.setTextAppearance(R.style.TextAppearance_GarveTia_Small);
                    }

                    radioButton.setTag(name);

                    // Button tint is not applied on API 21 and 22
                    if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1
                        && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP) {
                        radioButton.setSupportButtonTintList(
                            getColorStateList(context, prices.get(finalI)));
                    }

                    container.addView(radioButton);

                    // Selects the saved choice only after the button is in the group.
                    if (selections.contains(name)) {
                        ((RadioGridGroup) container)
                            .check(radioButton.getId());
                    }

                });
            }

            ((RadioGridGroup) mOptionListItemsContainer)
                .setOnCheckedChangeListener(optionHolder.onRadioCheckedChangeListener);
        }
    }

    /**
     * Unchecked boxes are black; once checked they turn green for a free option and red for one
     * with a price. The first state entry matches any unchecked state and the second matches
     * checked.
     */
    private ColorStateList getColorStateList(Context context, Number price) {
        ColorStateList colorStateList;
        if (price.doubleValue() == 0) {
            colorStateList = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked}},
                new int[]{context.getResources()
                    .getColor(R.color.black), context.getResources().getColor(R.color.green)}
            );
        } else {
            colorStateList = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked}},
                new int[]{context.getResources()
                    .getColor(R.color.black), context.getResources().getColor(R.color.red)}
            );
        }

        return colorStateList;
    }

    /**
     * Example in a US locale: "Bacon" at 1.5 becomes "Bacon +$1.50", with " +$1.50" shown in red
     * at 80% size. A zero price returns the name alone.
     */
    private SpannableStringBuilder getNameWithPrice(String name, float price) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        ForegroundColorSpan foregroundColorSpan;
        RelativeSizeSpan sizeSpan;
        spannableString.append(name);

        if (price != 0) {
            spannableString.append(" +").append(NumberFormat.getCurrencyInstance().format(price));

            // The suffix is formatted again to measure its length, which gives the span's start
            // when subtracted from the full length.
            int priceSize =
                (" +" + NumberFormat.getCurrencyInstance().format(price)).length();

            int initialPosition =
                (spannableString.length()
                    - priceSize);

            foregroundColorSpan = new ForegroundColorSpan(Color.RED);
            spannableString.setSpan(foregroundColorSpan,
                initialPosition,
                spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            sizeSpan = new RelativeSizeSpan(0.8f);
            spannableString.setSpan(sizeSpan, initialPosition,
                spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return spannableString;
    }

    /**
     * Index 5 gives row 2 and column 1. Width 0 with a column weight of 1 makes the two columns
     * share the row width equally.
     */
    private GridLayout.LayoutParams getOptionLayoutParams(int index) {
        int eightDp = NumberUtils.convertDpToPixels(8);

        GridLayout.LayoutParams childLayoutParams = new GridLayout.LayoutParams(
            GridLayout.spec(index / NUM_OPTIONS_COLUMNS, 1f),
            GridLayout.spec(index % NUM_OPTIONS_COLUMNS, 1f));
        childLayoutParams.width = 0;
        childLayoutParams.setGravity(Gravity.LEFT | Gravity.FILL_HORIZONTAL);
        childLayoutParams.setMargins(eightDp, 0, eightDp, 0);

        return childLayoutParams;
    }

    /**
     * Binds the checkbox and radio listeners to one option and its max, so each updateView gets
     * listeners for its own option.
     */
    class OptionHolder {
        /**
         * A radio choice replaces all selections with the checked button's tag, so the list holds
         * exactly one name afterwards.
         */
        final RadioGridGroup.OnCheckedChangeListener onRadioCheckedChangeListener
            = new RadioGridGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGridGroup group, int checkedId) {
                List<String> selections = mOption.getSelections();
                selections.clear();
                selections.add(group.findViewById(group.getCheckedAppCompatRadioButtonId())
                    .getTag().toString());
                mOption.setSelections(selections);
            }
        };
        private final Context mContext;
        private final CartItemOption mOption;
        private final int mMax;
        final CompoundButton.OnCheckedChangeListener onCheckedChangeListener
            = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                List<String> selections = mOption.getSelections();

                if (isChecked) {
                    // Once the list already holds max names, the new check is refused with a toast
                    // and undone. The setChecked(false) call re-enters this listener with
                    // isChecked false, and its remove finds no matching entry.
                    if (mMax > 0 && selections.size() == mMax) {
                        Toast.makeText(mContext, mContext
                                .getString(R.string.toast_cannot_select_more_than_x,
                                    mMax),
                            Toast.LENGTH_SHORT)
                            .show();
                        buttonView.setChecked(false);
                    } else {
                        selections.add(buttonView.getTag().toString());
                    }
                } else {
                    // Tags hold the option name, so unchecking removes that name from the
                    // selections.
                    selections.remove(buttonView.getTag().toString());
                }

                mOption.setSelections(selections);

                // Sends 1 to analytics for a check and 0 for an uncheck.
                Analytics.getInstance().trackItemOptionSelect(isChecked ? 1 : 0);

            }
        };

        /**
         * The context is kept for the limit toast and its message string.
         */
        OptionHolder(Context context, CartItemOption option, int max) {
            mContext = context;
            mOption = option;
            mMax = max;
        }
    }
}
