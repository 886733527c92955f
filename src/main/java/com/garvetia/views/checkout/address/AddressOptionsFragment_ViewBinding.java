/*
 * Binds the fragment's own views and click handlers after the base class binding, and undoes both
 * on unbind. The two buttons get DebouncingOnClickListener wrappers that call showAddAddress and
 * nextScreenButton, so rapid repeat taps are dropped. Each lookup throws with a message naming the
 * field, or the field and method, when the view is missing or has the wrong type.
 */
package com.garvetia.views.checkout.address;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.garvetia.R;
import com.garvetia.views.common.BaseMvpLceFragment_ViewBinding;

public class AddressOptionsFragment_ViewBinding<T extends AddressOptionsFragment>
        extends BaseMvpLceFragment_ViewBinding<T> {

    /**
     * The two button views are kept so unbind can remove their click listeners.
     */
    private View addAddressButtonView;
    private View nextViewButtonView;

    @UiThread
    public AddressOptionsFragment_ViewBinding(T target, View source) {
        super(target, source);

        target.addressRecyclerView = Utils.findRequiredViewAsType(source, R.id
                .address_options_recycler_view, "field 'addressRecyclerView'", RecyclerView.class);
        target.recyclerViewHeader = Utils.findRequiredViewAsType(source, R.id.address_options_header,
                "field 'recyclerViewHeader'", RecyclerViewHeader.class);
        target.deliveryFeeTextView = Utils.findRequiredViewAsType(source, R.id.delivery_fee_text_view,
                "field 'deliveryFeeTextView'", TextView.class);

        // The button is found and cast in separate steps because the same view is used both for
        // the field and for the click listener, so the error text names both.
        View view = Utils.findRequiredView(source, R.id.add_address_button,
                "field 'addAddressButton' and method 'showAddAddress'");
        target.addAddressButton = Utils.castView(view, R.id.add_address_button, "field 'addAddressButton'",
                AppCompatButton.class);
        addAddressButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.showAddAddress();
            }
        });

        view = Utils.findRequiredView(source, R.id.next_view_button,
                "field 'nextViewButton' and method 'nextScreenButton'");
        target.nextViewButton = Utils.castView(view, R.id.next_view_button, "field 'nextViewButton'", Button.class);
        nextViewButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.nextScreenButton();
            }
        });

        target.loadingDeliveryFee = Utils.findRequiredViewAsType(source, R.id.loading_progress_bar,
                "field 'loadingDeliveryFee'", ProgressBar.class);
    }

    @Override public void unbind() {
        // The target is taken before super.unbind runs, and this local reference is used to clear
        // the fields below.
        T target = this.target;
        super.unbind();

        target.addressRecyclerView = null;
        target.recyclerViewHeader = null;
        target.deliveryFeeTextView = null;
        target.addAddressButton = null;
        target.nextViewButton = null;
        target.loadingDeliveryFee = null;

        // Removing the listeners means the buttons no longer call into the fragment after
        // unbinding.
        addAddressButtonView.setOnClickListener(null);
        addAddressButtonView = null;
        nextViewButtonView.setOnClickListener(null);
        nextViewButtonView = null;
    }
}
