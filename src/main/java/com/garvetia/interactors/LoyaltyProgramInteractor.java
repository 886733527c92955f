/*
 * Finds the first enabled loyalty program for a label, with its prize menu items included.
 */
package com.garvetia.interactors;

import bolts.Task;

import com.garvetia.data.Label;
import com.garvetia.data.LoyaltyProgram;
import com.parse.ParseQuery;

public class LoyaltyProgramInteractor {
    public Task<LoyaltyProgram> getLoyaltyProgram(String labelId) {
        return ParseQuery.getQuery(LoyaltyProgram.class)
                .include("prizeMenuItems")
                .whereEqualTo("enabled", true)
                .whereEqualTo("label", Label.createWithoutData(Label.class, labelId))
                .getFirstInBackground();
    }
}
