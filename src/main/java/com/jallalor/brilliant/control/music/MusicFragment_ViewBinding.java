/*
 * Connects MusicFragment to its inflated layout: the constructor looks up each required view by
 * id, stores seven of them in the fragment's fields and sends clicks on five buttons to
 * onViewClicked. It also keeps those five clickable views itself, so unbind can detach their
 * listeners after clearing the fragment's fields. unbind works only once; a second call throws
 * because target is already null.
 */
package com.jallalor.brilliant.control.music;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallalor.brilliant.R;

public class MusicFragment_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind, where a null value also shows that the bindings were already cleared.
   */
  private MusicFragment target;

  /**
   * Each view field holds one clickable view only so that unbind can remove its click listener.
   */
  private View view2131230910;

  private View view2131230903;

  private View view2131230899;

  private View view2131230885;

  private View view2131230797;

  @UiThread
  public MusicFragment_ViewBinding(final MusicFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the given field description if the id is absent from the
    // layout or the view has another type.
    target.songListView = Utils.findRequiredViewAsType(source, R.id.songListView, "field 'songListView'", RecyclerView.class);
    target.progressTx = Utils.findRequiredViewAsType(source, R.id.progressTx, "field 'progressTx'", TextView.class);
    target.maxTx = Utils.findRequiredViewAsType(source, R.id.maxTx, "field 'maxTx'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    // randomBtn is both a field and a click target, so it is found once, cast for the field, then
    // given a listener.
    view = Utils.findRequiredView(source, R.id.randomBtn, "field 'randomBtn' and method 'onViewClicked'");
    target.randomBtn = Utils.castView(view, R.id.randomBtn, "field 'randomBtn'", ImageView.class);
    view2131230910 = view;
    // Forwards the clicked view to onViewClicked, which switches on its id; ButterKnife's
    // DebouncingOnClickListener filters rapid repeat clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.playToggleBtn, "field 'playToggleBtn' and method 'onViewClicked'");
    target.playToggleBtn = Utils.castView(view, R.id.playToggleBtn, "field 'playToggleBtn'", ImageView.class);
    view2131230899 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.circulationBtn, "field 'circulationBtn' and method 'onViewClicked'");
    target.circulationBtn = Utils.castView(view, R.id.circulationBtn, "field 'circulationBtn'", ImageView.class);
    view2131230797 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // previousBtn and nextBtn have no field in the fragment, so only their listeners are attached.
    view = Utils.findRequiredView(source, R.id.previousBtn, "method 'onViewClicked'");
    view2131230903 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.nextBtn, "method 'onViewClicked'");
    view2131230885 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are touched, so any later call fails at the check above.
    this.target = null;

    target.songListView = null;
    target.progressTx = null;
    target.maxTx = null;
    target.seekBar = null;
    target.randomBtn = null;
    target.playToggleBtn = null;
    target.circulationBtn = null;

    // Removing the listeners lets the views stop referring to the fragment captured by the
    // anonymous listeners.
    view2131230910.setOnClickListener(null);
    view2131230910 = null;
    view2131230899.setOnClickListener(null);
    view2131230899 = null;
    view2131230797.setOnClickListener(null);
    view2131230797 = null;
    view2131230903.setOnClickListener(null);
    view2131230903 = null;
    view2131230885.setOnClickListener(null);
    view2131230885 = null;
  }
}
