/*
 * Formats a text field with a digit mask while the user types, and strips masked text back to
 * digits. After every change the watcher rebuilds the whole text from its digits, so pasted or
 * deleted characters end up in the same form.
 */
package com.garvetia.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class MaskUtils {

    // '#' is a digit slot; the longer mask is used once the digits do not fit the first one
    public static TextWatcher insert(final String mask, final String longerMask, EditText editText) {
        return new TextWatcher() {

            private boolean mUpdating = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Replacing the text below fires afterTextChanged again; the flag makes that
                // nested call return at once.
                if (mUpdating) return;
                String digits = unmask(s.toString());
                String currentMask = digits.length() > slots(mask) ? longerMask : mask;
                StringBuilder masked = new StringBuilder();
                int i = 0;
                for (char m : currentMask.toCharArray()) {
                    // Stops when the digits run out, so no literal is added after the last digit:
                    // two digits give "(" plus the two digits, with no ")". Otherwise a deleted
                    // trailing literal would be put back at once. Digits beyond the longer mask's
                    // slots are dropped.
                    if (i == digits.length()) break;
                    masked.append(m == '#' ? digits.charAt(i++) : m);
                }
                // Skips the replace when the text is already in masked form.
                if (!masked.toString().equals(s.toString())) {
                    mUpdating = true;
                    s.replace(0, s.length(), masked);
                    mUpdating = false;
                }
            }
        };
    }

    public static String unmask(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    private static int slots(String mask) {
        return mask.replaceAll("[^#]", "").length();
    }
}
