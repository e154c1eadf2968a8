/*
 * Controls a mesh light from a colour picker, a colour-temperature seekbar, a brightness seekbar
 * and a power button. Each control builds a CommandFactory command for the address from
 * getMeshAddress and posts its bytes on the default EventBus as a ControlEvent. For a single light
 * (address below 0x8000) a check box sets the App-wide control-all flag, and while it is set
 * commands go to 0xffff. Seekbar sends are throttled to at most one per 100 ms, with one more send
 * 200 ms after a touch ends.
 */
package com.jallalor.brilliant.control.dim;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.antheroiot.mesh.CommandFactory;
import com.jallalor.brilliant.R;
import com.jallalor.brilliant.base.App;
import com.jallalor.brilliant.control.ControlEvent;
import com.jallalor.brilliant.widget.ColorPicker;

import java.util.Random;

import org.greenrobot.eventbus.EventBus;

/**
 * 亮度控制界面
 */
public class DimFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
  /**
   * Power state as tracked by this screen; it starts true and is never read back from the light.
   */
  boolean onoff = true;
  Unbinder unbinder;
  /**
   * Time of the last seekbar send, used by setLight to throttle.
   */
  long lastSendTimeMills;
  @BindView(R.id.colorPicker)
  ColorPicker colorPicker;
  @BindView(R.id.powerBtn)
  ImageView powerBtn;
  @BindView(R.id.cctSeekBar)
  SeekBar cctSeekBar;
  @BindView(R.id.brightnessSeekbar)
  SeekBar brightnessSeekbar;
  @BindView(R.id.meshCkeckBtn)
  CheckBox meshCkeckBtn;
  private static final String ARG_MESH_ADDRESS = "meshAddress";
  Random random = new Random();
  int meshAddress;

  public DimFragment() {
    // Required empty public constructor
  }

  public static DimFragment newInstance(int meshAddress) {
    DimFragment fragment = new DimFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_MESH_ADDRESS, meshAddress);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      meshAddress = getArguments().getInt(ARG_MESH_ADDRESS);
    }
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_dim, container, false);
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // 单灯地址（小于 0x8000）时，显示控制全部的选项框
    meshCkeckBtn.setVisibility(meshAddress < 0x8000 ? View.VISIBLE : View.GONE);
    // The App-wide flag is reset with the check box each time the view is created, so a choice
    // made on an earlier screen does not carry over.
    meshCkeckBtn.setChecked(false);
    App.getInstance().setControlAll(false);
    meshCkeckBtn.setOnCheckedChangeListener((buttonView, isChecked) -> App.getInstance().setControlAll(isChecked));


    colorPicker.setOnColorChangeListener(hsv -> {
      // The picker's array is cloned before saturation and value are forced to 1, so only hue is
      // sent: hue 120 becomes pure green, 0xFF00FF00.
      float[] f = hsv.clone();
      f[1] = 1;
      f[2] = 1;
      byte[] bytes = CommandFactory.setColor(getMeshAddress(), Color.HSVToColor(f)).getData(false);
      EventBus.getDefault().post(new ControlEvent(bytes));
      // Sending a colour marks the light as on and updates the power icon.
      if (!onoff) {
        onoff = true;
        syncPowerUi();
      }
    });

    cctSeekBar.setOnSeekBarChangeListener(this);
    brightnessSeekbar.setOnSeekBarChangeListener(this);
  }

  void setLight() {
    // Changes arriving within 100 ms of the last send are dropped: with sends at 0 ms and 60 ms,
    // only the first goes out.
    if (System.currentTimeMillis() - lastSendTimeMills > 100) {
      lastSendTimeMills = System.currentTimeMillis();
      // Progress is scaled by 0.01, so progress 50 sends 0.5.
      float c = (float) (0.01 * cctSeekBar.getProgress());
      // Brightness is offset by 5, so progress 0 sends 5.
      int b = brightnessSeekbar.getProgress() + 5;
      byte[] bytes = CommandFactory.setLight(getMeshAddress(), c, b).getData(false);
      EventBus.getDefault().post(new ControlEvent(bytes));
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  @OnClick(R.id.powerBtn)
  public void onViewClicked() {
    // The state is toggled locally first and then sent, with no reply checked.
    onoff = !onoff;
    byte[] bytes = CommandFactory.power(getMeshAddress(), onoff).getData(false);
    EventBus.getDefault().post(new ControlEvent(bytes));
    syncPowerUi();
  }

  void syncPowerUi() {
    powerBtn.setImageResource(onoff ? R.drawable.ic_power_on : R.drawable.ic_power_off);
  }


  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    setLight();
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    // 200 ms after release the 100 ms window has always lapsed, so the last position is sent even
    // if its own onProgressChanged was dropped.
    seekBar.postDelayed(this::setLight, 200);
  }

  int getMeshAddress() {
    // While the control-all flag is set, every command goes to 0xffff instead of this light's
    // address.
    return App.getInstance().isControlAll() ? 0xffff : meshAddress;
  }
}
