package com.garvetia.views.checkout.address;

import com.garvetia.views.viewModels.AddressOption;

/**
 * This interface is used as a listener by the {@link AddressOptionsAdapter} to let the
 * {@link AddressOptionsFragment} know that an {@link AddressOption} has been selected
 */
public interface AddressOptionItemClickListener {
    /**
     * Receives the option bound to the clicked row, not a position.
     */
    void onItemClick(AddressOption addressOption);
}
