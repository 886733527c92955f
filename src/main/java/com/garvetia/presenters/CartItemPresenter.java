/*
 * Turns a CartItem into styled text for display: one builder for free option selections, one for
 * paid ones, and an optional comment. The constructor fills all three eagerly, so the getters only
 * return what mountOptions and mountComment built. Each piece of text gets a TextAppearanceSpan:
 * headings use the dark checkout description style and values use the small description style. The
 * item and mContext come from the Presenter superclass.
 */
package com.garvetia.presenters;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.garvetia.R;
import com.garvetia.data.CartItem;
import com.garvetia.data.CartItemOption;

import java.util.Locale;

/**
 * Presenter for the View that shows a Cart Item.
 *
 * It provides the Spannables required for presenting the selected
 * options and a comment written by the user.
 */
public class CartItemPresenter extends Presenter<CartItem> {

    /** String containing the free options */
    private final SpannableStringBuilder mFreeOptions;

    /** String containing the paid options */
    private final SpannableStringBuilder mPaidOptions;

    /** String containing the comment */
    private SpannableString mComment;


    /**
     * Instantiates a presenter for the given item to present.
     *
     * @param context Context to create the presenter
     * @param item to get the options and comment from
     */
    public CartItemPresenter(final Context context, final CartItem item) {
        super(context, item);
        mFreeOptions = new SpannableStringBuilder();
        mPaidOptions = new SpannableStringBuilder();

        // Both builders must exist before this call, because mountOptions appends to them
        // directly.
        mountOptions();
        mountComment();
    }

    /**
     * Returns null when the item has no comment, because mountComment then leaves mComment unset.
     */
    public CharSequence getComment() {
        return mComment;
    }

    public CharSequence getFreeOptions() {
        return mFreeOptions;
    }

    public CharSequence getPaidOptions() {
        return mPaidOptions;
    }

    /**
     * Free selections are grouped per option into one sentence, while each paid selection gets its
     * own line with its price. For example, an option list named "Sauce?" with free selections
     * Ketchup and Mustard and no quantities gives "Sauce: Ketchup, Mustard. ".
     */
    private void mountOptions() {
        for (final CartItemOption option : getItem().getOptions()) {
            if (!option.getSelections().isEmpty()) {
                boolean hasFreeOption = false;
                for (final String selection : option.getSelections()) {
                    // Matches the selection by name to find its price and quantity. A name that is
                    // not found gives -1, which leaves the price and quantity at 0, so the
                    // selection is shown as free.
                    final int indexOfSelection = option
                            .getMenuItemOptionList()
                            .getOptionsNames().indexOf(selection);
                    double optionValue = 0;
                    int quantity = 0;
                    if (indexOfSelection >= 0) {
                        optionValue = option
                                .getMenuItemOptionList()
                                .getOptionsPrices()
                                .get(indexOfSelection)
                                .doubleValue();
                        // The quantities list may be shorter than the names list, so the index is
                        // bounds-checked and the quantity stays 0 when it is missing.
                        if (indexOfSelection < option.getQuantities().size()) {
                            quantity = option.getQuantities().get(indexOfSelection).intValue();
                        }
                    }
                    if (optionValue == 0) {
                        // Writes the category heading only before the first free selection of this
                        // option, so later ones just follow after a comma.
                        if (!hasFreeOption) {
                            hasFreeOption = true;
                            final String optionCategory = option
                                    .getMenuItemOptionList()
                                    .getName()
                                    .replace("?", "");
                            String freeOptionName = null;
                            // If a quantity is known, it prefixes the heading, as in "2x Sauce:".
                            // If quantities are enabled but this one is 0, no heading is written,
                            // though the selections are still appended.
                            if (quantity > 0) {
                                freeOptionName = String.format(
                                        Locale.getDefault(), "%dx %s:", quantity, optionCategory);
                            } else if (!option.getMenuItemOptionList().isQuantityEnabled()) {
                                freeOptionName = String.format("%s:", optionCategory);
                            }
                            if (freeOptionName != null) {
                                appendFreeSelection(
                                        freeOptionName,
                                        new TextAppearanceSpan(
                                                mContext,
                                                R.style.TextAppearance_GarveTia_Small_Checkout_Description_Dark // Style
                                        )
                                );
                            }
                        }
                        // Each free selection ends with a comma; the comma after the last one is
                        // replaced once the option is done.
                        appendFreeSelection(
                                String.format(" %s,", selection),
                                new TextAppearanceSpan(
                                        mContext,
                                        R.style.TextAppearance_GarveTia_Small_Description // Style
                                )
                        );
                    } else {
                        // Separates paid entries with a newline. It is added before the name
                        // check, so a selection that ends up with no name still leaves an empty
                        // line.
                        if (mPaidOptions.length() > 0) {
                            mPaidOptions.append("\n");
                        }
                        String paidOptionName = null;
                        if (quantity > 0) {
                            paidOptionName = mContext.getString(
                                    R.string.text_paid_option_name_quantity,
                                    quantity, selection
                            );
                        } else if (!option.getMenuItemOptionList().isQuantityEnabled()) {
                            paidOptionName = mContext.getString(R.string.text_paid_option_name, selection);
                        }
                        if (paidOptionName != null) {
                            appendPaidSelection(
                                    paidOptionName,
                                    new TextAppearanceSpan(
                                            mContext,
                                            R.style.TextAppearance_GarveTia_Small_Checkout_Description_Dark // Style
                                    )
                            );
                            appendPaidSelection(
                                    mContext.getString(R.string.text_paid_option_price, optionValue),
                                    new TextAppearanceSpan(
                                            mContext,
                                            R.style.TextAppearance_GarveTia_Small_Description // Style
                                    )
                            );
                        }
                    }
                }
                if (hasFreeOption) {
                    // Swaps the final character, which is the trailing comma of the last free
                    // selection, for ". ". This closes this option's sentence before the next
                    // option is appended.
                    mFreeOptions.replace(mFreeOptions.length() -1, mFreeOptions.length(), ". ");
                }
            }
        }
    }

    private void mountComment() {
        // A null or empty comment leaves mComment null.
        if (getItem().getComment() == null || getItem().getComment().isEmpty()) {
            return;
        }

        final String comment = mContext.getString(R.string.text_description_item_checkout, getItem().getComment());
        // Everything before the comment counts as the prefix, on the assumption that the resource
        // puts the comment at the end. For example, a 15-character result wrapping a 9-character
        // comment gives commentStart 6.
        final int commentStart = comment.length() - getItem().getComment().length();
        
        mComment = new SpannableString(comment);
        mComment.setSpan(
                new TextAppearanceSpan(
                        mContext,
                        R.style.TextAppearance_GarveTia_Small_Checkout_Description_Dark
                ),
                0,
                commentStart,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        mComment.setSpan(
                new TextAppearanceSpan(
                        mContext,
                        R.style.TextAppearance_GarveTia_Small_Description
                ),
                commentStart,
                comment.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
    }

    /**
     * Appends a new free selection character sequence
     * with an applied TextAppearance Span
     *
     * @param text to append
     * @param what to apply on the text
     */
    private void appendFreeSelection(String text, TextAppearanceSpan what) {
        // Records the start position before appending, so the span covers only the new text;
        // exclusive bounds keep later appends from inheriting the style.
        int index = mFreeOptions.length();
        mFreeOptions
                .append(text)
                .setSpan(what, index, mFreeOptions.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Appends a new paid selection character sequence
     * with an applied TextAppearance Span
     *
     * @param text to append
     * @param what to apply on the text
     */
    private void appendPaidSelection(String text, TextAppearanceSpan what) {
        int index = mPaidOptions.length();
        mPaidOptions
                .append(text)
                .setSpan(what, index, mPaidOptions.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
