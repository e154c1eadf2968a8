/*
 * Wires the launch screen's start button to LaunchActivity.onViewClicked and removes that wiring
 * on unbind. The one-argument constructor searches the activity's whole decor view. unbind may run
 * only once: a second call finds target null and throws.
 */
package com.jallalor.brilliant;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LaunchActivity_ViewBinding implements Unbinder {
  private LaunchActivity target;

  private View getStartedBtnView;

  @UiThread
  public LaunchActivity_ViewBinding(LaunchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LaunchActivity_ViewBinding(final LaunchActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.getStartedBtn, "method 'onViewClicked'");
    getStartedBtnView = view;
    // ButterKnife's debouncing listener ignores repeat clicks that arrive in quick succession.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    getStartedBtnView.setOnClickListener(null);
    getStartedBtnView = null;
  }
}
