/*
 * Queries Parse in the background for the current user's loyalty stamps under the Store's label
 * that are unused and expire after now.
 */
package com.garvetia.interactors

import bolts.Task

import com.garvetia.data.LoyaltyStamp
import com.garvetia.data.User
import com.garvetia.stores.Store
import com.parse.ParseQuery

import java.util.Date

class LoyaltyStampsInteractor {
	fun getStampsForCurrentUser(): Task<List<LoyaltyStamp>> {
		return ParseQuery.getQuery(LoyaltyStamp::class.java)
						.whereGreaterThan("expiration", Date())
						.whereEqualTo("used", false)
						.whereEqualTo("label", Store.getLabel())
						.whereEqualTo("user", User.getCurrentUser())
						.findInBackground()
	}
}
