// Stand-in for com.bartoszlipinski:recyclerviewheader 1.x RecyclerViewHeader: a header laid over the top of a RecyclerView that scrolls with the list.
package com.bartoszlipinski.recyclerviewheader;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RecyclerViewHeader extends RelativeLayout {

    public RecyclerViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The layout places the header over the top of the RecyclerView (headerAlreadyAligned, as all callers pass).
    public void attachTo(final RecyclerView recycler, boolean headerAlreadyAligned) {
        // The flag is ignored here; the library realigns the header itself when it is false.
        bringToFront();
        recycler.setClipToPadding(false);
        addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (recycler.getPaddingTop() != bottom - top) {
                recycler.setPadding(recycler.getPaddingLeft(), bottom - top, recycler.getPaddingRight(), recycler.getPaddingBottom());
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                setTranslationY(-recyclerView.computeVerticalScrollOffset());
            }
        });
    }
}
