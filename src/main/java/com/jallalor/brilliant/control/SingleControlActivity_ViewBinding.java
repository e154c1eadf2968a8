/*
 * Wires SingleControlActivity's toolbar and tabLayout fields to the views with those ids, and
 * nulls both fields on unbind. The one-argument constructor passes the window's decor view to the
 * two-argument constructor. unbind clears target first, so the bindings can be released only once.
 */
package com.jallalor.brilliant.control;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallalor.brilliant.R;

public class SingleControlActivity_ViewBinding implements Unbinder {
  private SingleControlActivity target;

  @UiThread
  public SingleControlActivity_ViewBinding(SingleControlActivity target) {
    // The decor view holds the content view, so the activity's layout must be set before this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SingleControlActivity_ViewBinding(SingleControlActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SingleControlActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a repeated unbind finds null and throws rather than clearing
    // twice.
    this.target = null;

    target.toolbar = null;
    target.tabLayout = null;
  }
}
