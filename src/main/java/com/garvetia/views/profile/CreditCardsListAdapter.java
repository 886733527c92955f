/*
 * Lists credit cards in a RecyclerView, where a null entry in the list marks the "new card" row,
 * which is inflated from its own layout. One row at a time is drawn as selected, and
 * setCreditCards replaces the whole list and redraws it.
 */
package com.garvetia.views.profile;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garvetia.R;
import com.garvetia.data.CreditCard;

import java.util.List;

class CreditCardsListAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    private List<CreditCard> mCreditCards;
    /**
     * Starts at 0, so the first row is shown as selected before any selectItem call.
     */
    private int selectedPosition = 0;

    CreditCardsListAdapter(Context context) {
        this.mContext = context;
    }

    void setCreditCards(List<CreditCard> creditCards) {
        mCreditCards = creditCards;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // View type 0 marks a null entry, the new-card row; 1 marks a real card, and
        // onCreateViewHolder picks the layout from it.
        return mCreditCards.get(position) == null ? 0 :1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CreditCardViewHolder(LayoutInflater.from(mContext)
                .inflate(viewType == 0 ? R.layout.list_item_view_new_credit_card : R.layout.list_item_view_credit_card, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        CreditCard creditCard = mCreditCards.get(position);
        CreditCardViewHolder holder = (CreditCardViewHolder) h;
        // The holder gets the card, which is null for the new-card row, and whether this row is
        // the selected one.
        holder.updateView(mContext, creditCard, position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return mCreditCards == null ? 0 : mCreditCards.size();
    }

    void selectItem(int position) {
        // Both the old and the new rows are rebound, so the highlight moves: selecting 2 while 0
        // is selected redraws rows 0 and 2.
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }
}
