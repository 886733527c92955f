/*
 * Asks for a phone number in a dialog whose field is formatted while typing, and hands only the
 * digits to a listener.
 */
package com.garvetia.utils;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.garvetia.R;

public class DialogUtils {

    public interface OnPhoneNumberListener {
        void onPhoneNumber(String phone);
    }

    // Returns the typed phone unmasked: area code and number
    public static void askUserPhoneNumber(ViewGroup parent, OnPhoneNumberListener listener) {
        // Inflated against parent for its layout params but not attached; the dialog hosts the
        // view.
        View dialogView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_phone_number, parent, false);

        EditText phoneEditText = (EditText) dialogView.findViewById(R.id.edit_text_input);
        // Ten digits fit the first mask; an eleventh digit switches to the second.
        phoneEditText.addTextChangedListener(MaskUtils.insert("(##) ####-####", "(##) #####-####", phoneEditText));
        phoneEditText.requestFocus();

        AlertDialog dialog = new AlertDialog.Builder(parent.getContext())
                .setTitle(R.string.dialog_confirm_phone_title)
                .setView(dialogView)
                .setPositiveButton(android.R.string.ok, (DialogInterface dialogInterface, int which) -> {

                    // Only OK reports a number; the listener is not called if the dialog is
                    // cancelled.
                    dialogInterface.dismiss();

                    listener.onPhoneNumber(MaskUtils.unmask(phoneEditText.getText().toString()));
                })
                .create();

        // Opens the keyboard with the dialog so the focused field can be typed in at once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }
}
