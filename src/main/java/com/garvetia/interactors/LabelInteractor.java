/*
 * Loads one Label by objectId in the background. Its places, and each place's open ranges, are
 * included in the same fetch.
 */
package com.garvetia.interactors;

import bolts.Task;

import com.garvetia.data.Label;
import com.parse.ParseQuery;

public class LabelInteractor {
    public Task<Label> getLabel(String labelId){
        return ParseQuery.getQuery(Label.class)
                .include("places")
                .include("places.openRanges")
                .getInBackground(labelId);
    }
}
