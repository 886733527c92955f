/*
 * Feeds a list of payment options to a RecyclerView, with one PaymentOptionViewHolder per row, and
 * reports row taps through a single listener. The list starts empty and setOptions replaces it as
 * a whole.
 */
package com.garvetia.views.checkout.payment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvetia.R;
import com.garvetia.views.viewModels.PaymentOption;

import java.util.ArrayList;
import java.util.List;

public class PaymentOptionsAdapter extends RecyclerView.Adapter<PaymentOptionViewHolder> {

    private final Context context;
    private List<PaymentOption> options;

    private PaymentOptionListener paymentOptionListener;

    public PaymentOptionsAdapter(Context context) {
        this.context = context;
        // Starting with an empty list keeps getItemCount at zero until options arrive.
        this.options = new ArrayList<>();
    }

    @Override
    public PaymentOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(this.context);
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = inflater.inflate(R.layout.list_item_payment_option, parent, false);

        return new PaymentOptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PaymentOptionViewHolder holder, int position) {

        holder.updateView(this.options.get(position));
        holder.itemView.setOnClickListener(view -> {

            // If no listener has been set, taps on the row do nothing.
            if (this.paymentOptionListener != null) {
                this.paymentOptionListener.selected(this.options.get(position));
            }
        });
    }

    public void setOptions(List<PaymentOption> options) {

        // The list is stored as given, not copied, and no change notification is sent here.
        // Callers must notify the adapter afterwards, as PaymentFragment does. A null list would
        // make getItemCount fail.
        this.options = options;
    }

    @Override
    public int getItemCount() {
        return this.options.size();
    }

    public void setPaymentOptionListener(PaymentOptionListener listener) {
        this.paymentOptionListener = listener;
    }

    public interface PaymentOptionListener {
        void selected(PaymentOption option);
    }
}
