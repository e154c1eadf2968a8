/*
 * Connects DeviceTimerFragment to its inflated layout. The constructor finds the four views by id,
 * casts them into the fragment's fields, and sends debounced clicks on the add button to
 * onViewClicked. unbind undoes all of this and may run only once.
 */
package com.jallalor.brilliant.control.device_timer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallalor.brilliant.R;

public class DeviceTimerFragment_ViewBinding implements Unbinder {
  private DeviceTimerFragment target;

  private View addTimerFabView;

  @UiThread
  public DeviceTimerFragment_ViewBinding(final DeviceTimerFragment target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view has another type, so a mismatch
    // shows up as soon as the view is bound.
    target.frameTx = Utils.findRequiredViewAsType(source, R.id.frameTx, "field 'frameTx'", TextView.class);
    target.timeTx = Utils.findRequiredViewAsType(source, R.id.timeTx, "field 'timeTx'", TextView.class);
    target.secondTx = Utils.findRequiredViewAsType(source, R.id.secondTx, "field 'secondTx'", TextView.class);
    target.timerListView = Utils.findRequiredViewAsType(source, R.id.timerListView, "field 'timerListView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.addTimerFab, "method 'onViewClicked'");
    addTimerFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceTimerFragment target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frameTx = null;
    target.timeTx = null;
    target.secondTx = null;
    // After this, code in the fragment that reaches these fields, such as the clock ticker, sees
    // null.
    target.timerListView = null;

    // Removing the listener drops its reference to the fragment.
    addTimerFabView.setOnClickListener(null);
    addTimerFabView = null;
  }
}
