/*
 * Carries the app Label and a multiplePlaces flag for a view.
 */
package com.garvetia.views.viewModels;

import com.garvetia.data.Label;

public class MainView {

    public Label appLabel;

    public boolean multiplePlaces;
}
