/*
 * Binds MenuFragment's views by resource ID and wires the details button to openPlaceDetails, then
 * clears all of it again on unbind.
 */
package com.garvetia.views.menu;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.garvetia.R;
import com.garvetia.views.common.BaseMvpFragment_ViewBinding;
import com.garvetia.views.widget.LoadingLayout;

public class MenuFragment_ViewBinding<T extends MenuFragment> extends BaseMvpFragment_ViewBinding<T> {
  /**
   * Kept so unbind can detach the click listener set in the constructor.
   */
  private View detailButton;

  @UiThread
  public MenuFragment_ViewBinding(final T target, View source) {
    super(target, source);

    // Each required lookup fails with the quoted field name if the layout lacks the view or it has
    // the wrong type.
    target.menuItemsViewPager = Utils.findRequiredViewAsType(source, R.id.categories_view_pager, "field 'menuItemsViewPager'", ViewPager.class);
    target.pagerTabs = Utils.findRequiredViewAsType(source, R.id.pager_sliding_tab_strip, "field 'pagerTabs'", PagerSlidingTabStrip.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LoadingLayout.class);
    target.loyaltyButton = Utils.findRequiredView(source, R.id.button_loyalty, "field 'loyaltyButton'");
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.button_detail, "method 'openPlaceDetails'");
    detailButton = view;
    // The debouncing listener drops clicks that follow too closely, so a double tap opens details
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPlaceDetails();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read before the parent's unbind so its fields can still be nulled afterwards.
    T target = this.target;
    super.unbind();

    target.menuItemsViewPager = null;
    target.pagerTabs = null;
    target.loadingLayout = null;
    target.loyaltyButton = null;
    target.toolbar = null;

    detailButton.setOnClickListener(null);
    detailButton = null;
  }
}
