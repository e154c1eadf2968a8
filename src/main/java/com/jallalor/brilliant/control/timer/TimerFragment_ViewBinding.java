/*
 * Connects TimerFragment's view fields and its add-button click to the inflated layout, acting as
 * the Unbinder that ButterKnife.bind returns. The constructor looks up each required view by id
 * and assigns it to the target. unbind clears those fields and the click listener, and it may run
 * only once.
 */
package com.jallalor.brilliant.control.timer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallalor.brilliant.R;

public class TimerFragment_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind; a null target marks the bindings as already cleared.
   */
  private TimerFragment target;

  private View addTimerFabView;

  @UiThread
  public TimerFragment_ViewBinding(final TimerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name goes into that error.
    target.frameTx = Utils.findRequiredViewAsType(source, R.id.frameTx, "field 'frameTx'", TextView.class);
    target.timeTx = Utils.findRequiredViewAsType(source, R.id.timeTx, "field 'timeTx'", TextView.class);
    target.secondTx = Utils.findRequiredViewAsType(source, R.id.secondTx, "field 'secondTx'", TextView.class);
    target.timerListView = Utils.findRequiredViewAsType(source, R.id.timerListView, "field 'timerListView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.addTimerFab, "method 'onViewClicked'");
    addTimerFabView = view;
    // The debouncing listener drops a click that follows another too quickly, so a fast double tap
    // does not open two dialogs.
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
    TimerFragment target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.frameTx = null;
    target.timeTx = null;
    target.secondTx = null;
    target.timerListView = null;

    // The anonymous listener holds target, so removing it lets the button drop its reference to
    // the fragment.
    addTimerFabView.setOnClickListener(null);
    addTimerFabView = null;
  }
}
