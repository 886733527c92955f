// Stand-in for com.android.support:gridlayout-v7 GridLayout: the framework's android.widget.GridLayout under the support name.
package android.support.v7.widget;

import android.content.Context;

/**
 * Only the Context constructor; the library class also takes an AttributeSet, which XML inflation
 * uses.
 */
public class GridLayout extends android.widget.GridLayout {

    public GridLayout(Context context) {
        super(context);
    }
}
