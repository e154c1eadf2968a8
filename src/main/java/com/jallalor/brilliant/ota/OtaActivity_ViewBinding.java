/*
 * Connects OtaActivity to its layout. The constructor fills the toolbar, version text, progress
 * view and both button fields from a root view, and sends clicks on either button to onViewClicked
 * with the clicked view, so the activity can tell the buttons apart by id. unbind clears the
 * fields and detaches both listeners, and it can run only once.
 */
package com.jallalor.brilliant.ota;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallalor.brilliant.R;
import com.jallalor.brilliant.widget.TextProgressView;

public class OtaActivity_ViewBinding implements Unbinder {
  private OtaActivity target;

  private View checkFwBtnView;

  private View updateBtnView;

  @UiThread
  public OtaActivity_ViewBinding(OtaActivity target) {
    // Without an explicit root, lookups search the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OtaActivity_ViewBinding(final OtaActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.fwVersionTx = Utils.findRequiredViewAsType(source, R.id.fwVersionTx, "field 'fwVersionTx'", TextView.class);
    // One lookup serves both the field and the click binding, and the message names both uses in
    // case the id is missing.
    view = Utils.findRequiredView(source, R.id.checkFwBtn, "field 'checkFwBtn' and method 'onViewClicked'");
    // castView fails if the found view is not a Button.
    target.checkFwBtn = Utils.castView(view, R.id.checkFwBtn, "field 'checkFwBtn'", Button.class);
    checkFwBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.textProgressView = Utils.findRequiredViewAsType(source, R.id.text_progress_view, "field 'textProgressView'", TextProgressView.class);
    view = Utils.findRequiredView(source, R.id.updateBtn, "field 'updateBtn' and method 'onViewClicked'");
    target.updateBtn = Utils.castView(view, R.id.updateBtn, "field 'updateBtn'", Button.class);
    updateBtnView = view;
    // Same debouncing listener as the check button, and both call the one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OtaActivity target = this.target;
    if (target == null) {
      // A second unbind fails here rather than acting on cleared fields.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.toolbar = null;
    target.fwVersionTx = null;
    target.checkFwBtn = null;
    target.textProgressView = null;
    target.updateBtn = null;

    // Listeners are removed so the views no longer call into the released activity.
    checkFwBtnView.setOnClickListener(null);
    checkFwBtnView = null;
    updateBtnView.setOnClickListener(null);
    updateBtnView = null;
  }
}
