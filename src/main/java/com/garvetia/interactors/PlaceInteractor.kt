/*
 * Fetches a place with its opening ranges, passes payment-form lookups to a
 * PaymentOptionInteractor, and turns a place's telephone into display text or a tel: Uri.
 */
package com.garvetia.interactors

import android.net.Uri
import android.os.Build
import android.telephony.PhoneNumberUtils

import bolts.Task

import com.garvetia.data.Place
import com.parse.ParseQuery

class PlaceInteractor {

	private val paymentInteractor = PaymentOptionInteractor()

	fun getFetchedPlace(placeId: String): Task<Place> {
		return ParseQuery.getQuery(Place::class.java)
						.include("openRanges")
						.getInBackground(placeId)
	}

	fun getStringResource(paymentForm: String) : Int = paymentInteractor.getStringResource(paymentForm)

	fun appSupportPaymentForm(paymentForm: String): Boolean = paymentInteractor.appSupportPaymentForm(paymentForm)

	fun getFormattedNumber(place: Place): String {
		return if (place.telephone.isEmpty()) {
			""
		} else {
			// Every "+55" is removed before formatting, and an empty telephone gives an empty
			// string.
			val number = place.telephone.replace("+55", "")
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				PhoneNumberUtils.formatNumber(number, "BR")
			} else {
				@Suppress("DEPRECATION")
				PhoneNumberUtils.formatNumber(number)
			}
		}
	}

	/**
	 * The Uri keeps the raw telephone, including any "+55" that getFormattedNumber strips.
	 */
	fun getPhoneUri(place: Place): Uri {
		val phone = place.telephone
		return Uri.parse("tel:" + phone)
	}
}
