/*
 * Shows the form for adding a credit card, with number, holder, expiration and CVV fields. The
 * number field uses a grouped mask, and the expiration field gets a slash after the month digits
 * as the user types. Tapping add checks the fields in order and stops at the first one that fails.
 * If all pass, it shows loading on the host activity, which must be a MainLabelActivity, and sends
 * the card through CreditCard.addCreditCard. handleAddResult then tells the listener on success,
 * clears the form, shows a toast and hides the loading state.
 */
package com.garvetia.views.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.garvetia.R;
import com.garvetia.data.CreditCard;
import com.garvetia.utils.MaskUtils;
import com.garvetia.utils.ParseErrorHandlingController;
import com.garvetia.views.MainLabelActivity;
import com.parse.FunctionCallback;
import com.parse.ParseException;

public class NewCreditCardFragment extends Fragment {

	private EditText mEditTextNumber;
	private EditText mEditTextHolder;
	private EditText mEditTextExpiration;
	private EditText mEditTextCVV;
	private TextWatcher mMaskCard;
	private OnAddedListener mOnAddedListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView =inflater.inflate(R.layout.fragment_new_credit_card, container, false);

		mEditTextNumber = (EditText) rootView.findViewById(R.id.edit_text_number);
		mEditTextHolder = (EditText) rootView.findViewById(R.id.edit_text_holder);
		mEditTextExpiration = (EditText) rootView.findViewById(R.id.edit_text_expiration);
		// Inserts a slash after the month digits unless the user is deleting
		mEditTextExpiration.addTextChangedListener(new TextWatcher() {

			// Tells afterTextChanged whether the last edit removed exactly one character, such as
			// a single backspace.
			private boolean mErasing = false;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mErasing = before == 1 && count == 0;
			}

			@Override
			public void afterTextChanged(Editable s) {

				String original = s.toString();
				// Keeps only digits and dots, so a slash typed earlier is dropped before it is put
				// back in place.
				String numbersOnly = original.replaceAll("[^\\d.]", "");

				// With zero or one digit there is nothing to split yet, and the substring below
				// needs at least two characters.
				if (mErasing || numbersOnly.length() <= 1) return;

				// For example "1225" becomes "12/25", and "12" becomes "12/".
				String replaced = numbersOnly.substring(0, 2) + "/" + numbersOnly.substring(2);
				// setText runs this watcher again; on the second pass "12/" yields "12/" again, so
				// the check stops the loop.
				if (!replaced.equals(original)) {
					mEditTextExpiration.setText(replaced);
					// Moves the cursor to the end, since setText would otherwise leave it at the
					// start.
					mEditTextExpiration.setSelection(replaced.length());
				}
			}
		});
		mEditTextCVV = (EditText) rootView.findViewById(R.id.edit_text_cvv);

		rootView.findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add();
			}
		});

		// The mask groups the number into four blocks of four digits, and add() unmasks the text
		// before checking it.
		mMaskCard = MaskUtils.insert("#### #### #### ####", "#### #### #### ####", mEditTextNumber);
		mEditTextNumber.addTextChangedListener(mMaskCard);

		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Activity activity = getActivity();
		// Hides the keyboard when the pager moves away from this page; activity is null when the
		// hint is set before the fragment is attached.
		if (!isVisibleToUser && activity != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditTextNumber.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void add() {

		// The brand is read from the unmasked digits, and an INVALID brand is reported before the
		// number itself is checked.
		String number = MaskUtils.unmask(mEditTextNumber.getText().toString().trim());
		CreditCard.Brand brand = CreditCard.getBrandFromNumber(number);
		if (brand == CreditCard.Brand.INVALID) {
			mEditTextNumber.setError(getString(R.string.error_credit_card_brand_invalid));
			return;
		}
		if (!CreditCard.validateNumber(number)) {
			mEditTextNumber.setError(getString(R.string.error_credit_card_number_invalid));
			return;
		}

		// The holder, expiration and CVV are only checked for being non-empty after trimming;
		// their format is not checked here.
		String holder = mEditTextHolder.getText().toString().trim();
		if (holder.isEmpty()) {
			mEditTextHolder.setError(getString(R.string.error_credit_card_holder_invalid));
			return;
		}

		String expiration = mEditTextExpiration.getText().toString().trim();
		if (expiration.isEmpty()) {
			mEditTextExpiration.setError(getString(R.string.error_credit_card_expiration_invalid));
			return;
		}

		String cvv = mEditTextCVV.getText().toString().trim();
		if (cvv.isEmpty()) {
			mEditTextCVV.setError(getString(R.string.error_credit_card_ccv_invalid));
			return;
		}

		// The cast needs the host to be a MainLabelActivity; it is kept final so the callback can
		// hide its loading state later.
		final MainLabelActivity context = (MainLabelActivity) getActivity();
		context.showLoading();

		CreditCard.addCreditCard(brand, number, holder, expiration, cvv, new FunctionCallback<CreditCard>() {
			@Override
			public void done(CreditCard creditCard, ParseException e) {
				handleAddResult(context, creditCard, e);
			}
		});
	}

	/**
	 * Loading is hidden on both success and failure; on success the added-card listener must
	 * already be set, because it is called without a null check.
	 */
	void handleAddResult(MainLabelActivity activity, CreditCard creditCard, ParseException e) {
		if (e == null) {
			mOnAddedListener.onAdded(creditCard);
			// Clearing runs the expiration watcher on an empty string, which returns early because
			// there are too few digits.
			clearFields();
			Toast.makeText(activity, R.string.toast_credit_card_created, Toast.LENGTH_LONG).show();
		} else {
			ParseErrorHandlingController.handleParseError(getContext(), e);
			Toast.makeText(activity, R.string.toast_credit_card_creation_error, Toast.LENGTH_LONG).show();
		}
		activity.hideLoading();
	}

	private void clearFields() {
		mEditTextNumber.setText("");
		mEditTextHolder.setText("");
		mEditTextExpiration.setText("");
		mEditTextCVV.setText("");
	}

	public void setOnAddedListener(OnAddedListener onAddedListener) {
		this.mOnAddedListener = onAddedListener;
	}

	public interface OnAddedListener {
		void onAdded(CreditCard creditCard);
	}
}
