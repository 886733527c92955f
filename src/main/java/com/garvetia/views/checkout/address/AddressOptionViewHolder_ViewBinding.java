/*
 * Looks up each of the four row views of an AddressOptionViewHolder by id and stores it in the
 * holder's field, then clears those fields on unbind. findRequiredViewAsType throws when a view is
 * missing or has the wrong type, with a message naming the field.
 */
package com.garvetia.views.checkout.address;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvetia.R;

public class AddressOptionViewHolder_ViewBinding<T extends AddressOptionViewHolder>
        implements Unbinder {
    protected T target;

    @UiThread
    public AddressOptionViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.selectedView = Utils.findRequiredViewAsType(source, R.id.option_selected_view, "field " +
                        "'selectedView'", AppCompatImageView.class);
        target.line1TextView = Utils.findRequiredViewAsType(source, R.id.line1_text_view, "field " +
                        "'line1TextView'", TextView.class);
        target.line2TextView = Utils.findRequiredViewAsType(source, R.id.line2_text_view, "field " +
                "'line2TextView'", TextView.class);
        target.cityStateTextView = Utils.findRequiredViewAsType(source, R.id.city_state_text_view,
                "field 'cityStateTextView'", TextView.class);
    }

    @Override
    @CallSuper public void unbind() {
        T target = this.target;
        // unbind works once: target is nulled at the end, so a second call lands here and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.selectedView = null;
        target.line1TextView = null;
        target.line2TextView = null;
        target.cityStateTextView = null;

        this.target = null;
    }
}
