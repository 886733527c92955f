/*
 * A single-line search field with a clear-and-close button that passes every edit to a listener
 * and ties the soft keyboard to the bar's own visibility. Becoming visible focuses the field,
 * opens the keyboard and calls onShowSearchBar. Becoming hidden closes the keyboard. The close
 * button clears the text and hides the bar before it calls onCloseSearchBar.
 */
package com.garvetia.views.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class SearchBar extends LinearLayout {

    private final EditText mEditText;
    private SearchBarListener mListener;

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(context);
        mEditText.setSingleLine();
        mEditText.setHint(android.R.string.search_go);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mListener != null) {
                    // Called for every change, including the empty string when the close button
                    // clears the field.
                    mListener.onTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ImageButton closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setBackground(null);
        closeButton.setOnClickListener(view -> {
            // Clearing first means the listener gets onTextChange with an empty string before
            // onCloseSearchBar.
            mEditText.setText("");
            setVisibility(GONE);
            if (mListener != null) {
                mListener.onCloseSearchBar();
            }
        });
        // Zero width with weight 1 lets the field take all the width the button leaves.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(closeButton);
    }

    public void setListener(SearchBarListener listener) {
        mListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // Read before super.setVisibility, because afterwards the bar already reports VISIBLE; as
        // a result, setting VISIBLE on a bar that is already visible does not refocus the field or
        // call onShowSearchBar again.
        boolean show = visibility == VISIBLE && getVisibility() != VISIBLE;
        super.setVisibility(visibility);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            mEditText.requestFocus();
            imm.showSoftInput(mEditText, 0);
            if (mListener != null) {
                mListener.onShowSearchBar();
            }
        } else if (visibility != VISIBLE) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public interface SearchBarListener {
        void onShowSearchBar();

        void onCloseSearchBar();

        void onTextChange(String text);
    }
}
