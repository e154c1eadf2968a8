/*
 * Binds DeviceFragment's list, refresh layout and scan button from the inflated view, and sends
 * button clicks to onViewClicked through a debouncing listener. unbind nulls those fields and
 * removes the click listener. It can run only once, because a second call throws. DeviceFragment
 * keeps this object as its Unbinder and calls unbind in onDestroyView.
 */
package com.jallalor.brilliant.device;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallalor.brilliant.R;

public class DeviceFragment_ViewBinding implements Unbinder {
  private DeviceFragment target;

  /**
   * Kept so that unbind can remove the click listener from the scan button.
   */
  private View view7f0800c8;

  @UiThread
  public DeviceFragment_ViewBinding(final DeviceFragment target, View source) {
    this.target = target;

    View view;
    target.deviceListView = Utils.findRequiredViewAsType(source, R.id.deviceListView, "field 'deviceListView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.scanFab, "field 'scanFab' and method 'onViewClicked'");
    target.scanFab = Utils.castView(view, R.id.scanFab, "field 'scanFab'", FloatingActionButton.class);
    view7f0800c8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceFragment target = this.target;
    // target is cleared on the first unbind, so a repeated call finds it null and throws instead
    // of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deviceListView = null;
    target.refreshLayout = null;
    target.scanFab = null;

    view7f0800c8.setOnClickListener(null);
    view7f0800c8 = null;
  }
}
