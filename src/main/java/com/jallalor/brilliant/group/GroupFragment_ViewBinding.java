/*
 * Wires a GroupFragment to its layout: the constructor finds the scene list and the add-scene
 * button in the given root view, assigns the list to the fragment and routes button clicks to the
 * fragment's onViewClicked, and unbind undoes both steps once.
 */
package com.jallalor.brilliant.group;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallalor.brilliant.R;

public class GroupFragment_ViewBinding implements Unbinder {
  private GroupFragment target;

  private View addSceneFabView;

  @UiThread
  public GroupFragment_ViewBinding(final GroupFragment target, View source) {
    this.target = target;

    View view;
    target.sceneListView = Utils.findRequiredViewAsType(source, R.id.sceneListView, "field 'sceneListView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.addSceneFab, "method 'onViewClicked'");
    addSceneFabView = view;
    // The debouncing listener filters rapid repeated clicks before the fragment is called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupFragment target = this.target;
    // A second unbind fails here instead of touching fields that are already cleared.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.sceneListView = null;

    addSceneFabView.setOnClickListener(null);
    addSceneFabView = null;
  }
}
