/*
 * Connects DimFragment to its inflated layout. The constructor finds the colour picker, power
 * button, both seekbars and the check box by id and stores them in the fragment's fields. The
 * power button is looked up once as a plain View, which is kept for the click listener, and then
 * cast to ImageView for the field. unbind clears the fields and the listener and throws if called
 * a second time.
 */
package com.jallalor.brilliant.control.dim;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jallalor.brilliant.R;
import com.jallalor.brilliant.widget.ColorPicker;

public class DimFragment_ViewBinding implements Unbinder {
  private DimFragment target;

  private View powerBtnView;

  @UiThread
  public DimFragment_ViewBinding(final DimFragment target, View source) {
    this.target = target;

    target.colorPicker = Utils.findRequiredViewAsType(source, R.id.colorPicker, "field 'colorPicker'", ColorPicker.class);
    View view;
    // The error text names both the field and the method so that a missing id points at both uses.
    view = Utils.findRequiredView(source, R.id.powerBtn, "field 'powerBtn' and method 'onViewClicked'");
    target.powerBtn = Utils.castView(view, R.id.powerBtn, "field 'powerBtn'", ImageView.class);
    powerBtnView = view;
    // The debouncing listener forwards clicks on the power button to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked();
      }
    });
    target.cctSeekBar = Utils.findRequiredViewAsType(source, R.id.cctSeekBar, "field 'cctSeekBar'", SeekBar.class);
    target.brightnessSeekbar = Utils.findRequiredViewAsType(source, R.id.brightnessSeekbar, "field 'brightnessSeekbar'", SeekBar.class);
    // If any of these ids is missing or has another view type, binding throws here.
    target.meshCkeckBtn = Utils.findRequiredViewAsType(source, R.id.meshCkeckBtn, "field 'meshCkeckBtn'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DimFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are nulled, so a repeated unbind hits the check above.
    this.target = null;

    target.colorPicker = null;
    target.powerBtn = null;
    target.cctSeekBar = null;
    target.brightnessSeekbar = null;
    target.meshCkeckBtn = null;

    // Removing the listener drops its reference to the fragment.
    powerBtnView.setOnClickListener(null);
    powerBtnView = null;
  }
}
