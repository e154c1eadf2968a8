/*
 * Binds the control panel's toolbar, tab bar and fragment container to the activity's fields,
 * failing at once if a required view is missing, and clears them on unbind. The one-argument
 * constructor searches the activity's decor view. unbind copies the target to a local before
 * nulling this.target, so it can still clear the fields. A second call throws.
 */
package com.jallalor.brilliant.control;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jallalor.brilliant.R;

public class ControlPanelActivity_ViewBinding implements Unbinder {
  private ControlPanelActivity target;

  @UiThread
  public ControlPanelActivity_ViewBinding(ControlPanelActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ControlPanelActivity_ViewBinding(ControlPanelActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
    target.fragLayout = Utils.findRequiredViewAsType(source, R.id.fragLayout, "field 'fragLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ControlPanelActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tabLayout = null;
    target.fragLayout = null;
  }
}
