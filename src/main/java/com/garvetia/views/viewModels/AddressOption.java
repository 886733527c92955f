/*
 * View model for one entry in an address list, pairing an optional Address with pickup and
 * selected flags.
 */
package com.garvetia.views.viewModels;

import com.garvetia.data.Address;

public class AddressOption {

    public boolean pickup;
    public boolean selected;
    public Address address;

    public AddressOption() {
        this.pickup = false;
        this.selected = false;
    }

    public AddressOption(Address address) {
        this.address = address;
    }
}
