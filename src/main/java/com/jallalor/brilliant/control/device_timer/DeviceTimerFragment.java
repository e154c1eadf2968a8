/*
 * Shows the timers stored on a BLE mesh device and runs a live clock above them. When the view is
 * created, a one-second ticker fills the clock views and the list is wired up. Tapping a row opens
 * DeviceSetTimerDialog prefilled from that timer, tapping a row's child view posts a remove
 * command, and the add button opens the dialog for the lowest free slot 0 to 9. Loading runs as a
 * chain of BLE callbacks: syncTimerList resets the shared state (readTimerIndex, syncCount, the
 * adapter data), then requestTimerList, readTimerList and addTimer walk slots 0 to 9 one at a
 * time. The hidden flag from onHiddenChanged halts the chain, and a sync starts whenever the
 * fragment is shown again or a dialog reports a change.
 */
package com.jallalor.brilliant.control.device_timer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.antheroiot.mesh.CommandFactory;
import com.antheroiot.mesh.MeshProtocol;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.jallalor.brilliant.R;
import com.jallalor.brilliant.control.ControlEvent;
import com.jallalor.brilliant.control.timer.TimerAdapter;
import com.jallalor.brilliant.control.timer.TimerDB;
import com.kongzue.dialog.v2.Notification;
import com.telink.util.ArraysUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class DeviceTimerFragment extends Fragment {
    private static final String ARG_DEVICE = "device";
    Unbinder unbinder;
    @BindView(R.id.timerListView)
    RecyclerView timerListView;
    @BindView(R.id.frameTx)
    TextView frameTx;
    @BindView(R.id.timeTx)
    TextView timeTx;
    @BindView(R.id.secondTx)
    TextView secondTx;
    TimerAdapter timerAdapter;
    Disposable updateTimeDisposable;
    private BleDevice device;
    /**
     * List handed to TimerAdapter; getNoExistTimerId and the child-click handler read timers from
     * it.
     */
    List<TimerDB> timerList = new ArrayList<>();

    public DeviceTimerFragment() {
        // Required empty public constructor
    }


    /**
     * The device travels in the arguments Bundle as a Parcelable so it can be read back in
     * onCreate when the fragment is recreated.
     */
    public static DeviceTimerFragment newInstance(BleDevice bleDevice) {
        DeviceTimerFragment fragment = new DeviceTimerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DEVICE, bleDevice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If no arguments were set, device stays null.
            device = getArguments().getParcelable(ARG_DEVICE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timer, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ticker starts only after onCreateView has bound the TextViews it writes to.
        updateTime();
        timerListView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        timerAdapter = new TimerAdapter(R.layout.item_timer, timerList);
        timerListView.setAdapter(timerAdapter);
        // The dialog gets the tapped timer's slot, mode, time, on/off and the y and w levels; when
        // it reports back, syncTimerList reloads every slot from the device.
        timerAdapter.setOnItemClickListener((adapter, view1, position) -> {
            TimerDB timerDB = timerAdapter.getItem(position);
            if (null == timerDB) return;
            DeviceSetTimerDialog setTimerDialog = DeviceSetTimerDialog
                    .newInstance(timerDB.timerId,
                            timerDB.repeatMode,
                            timerDB.hour,
                            timerDB.minute,
                            timerDB.onoff,timerDB.y,timerDB.w);
            setTimerDialog.show(getChildFragmentManager(), "");
            setTimerDialog.setOnTimerListener(this::syncTimerList);
        });
        timerAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            TimerDB timerDB = timerList.get(position);
            // Builds a remove command for group 0 and this timer's slot and posts its bytes on the
            // default EventBus; the row is dropped locally at once without rereading the device.
            byte[] bytes=CommandFactory.removeTimer(0,timerDB.timerId).getData(false);
            EventBus.getDefault().post(new ControlEvent(bytes));
            timerAdapter.remove(position);

        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // requestTimerList, readTimerList and addTimer check this flag, so hiding the fragment
        // ends a running sync at its next step.
        this.hidden = hidden;
        if (!hidden) syncTimerList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind sets the bound TextViews to null, so the ticker is disposed here; otherwise its
        // next tick would write to a null view.
        unbinder.unbind();
        if (updateTimeDisposable != null && !updateTimeDisposable.isDisposed())
            updateTimeDisposable.dispose();
    }

    @OnClick(R.id.addTimerFab)
    public void onViewClicked() {
        // getNoExistTimerId returns -1 once all ten slots 0 to 9 are in the list, which leads to
        // the out_of_limit notification.
        int id = getNoExistTimerId();
        if (id >= 0 && id < 10) {
            Calendar calendar = Calendar.getInstance();
            DeviceSetTimerDialog setTimerDialog = DeviceSetTimerDialog
                    .newInstance(id, 7, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true,0,255);
            setTimerDialog.show(getChildFragmentManager(), "");
            setTimerDialog.setOnTimerListener(this::syncTimerList);
        } else {
            Notification.show(getContext(), 0, getString(R.string.out_of_limit), 3);
        }
    }

    /**
     * The first tick comes after one second. Calendar.HOUR is 0 to 11; 0 is shown as 12, so half
     * past noon shows 12:30 PM.
     */
    void updateTime() {
        // Observable.interval emits off the main thread; observeOn moves each tick to the main
        // thread before the TextViews are touched.
        updateTimeDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    Calendar calendar = Calendar.getInstance();
                    int frame = calendar.get(Calendar.AM_PM);
                    int hour = calendar.get(Calendar.HOUR);
                    int minute = calendar.get(Calendar.MINUTE);
                    int second = calendar.get(Calendar.SECOND);
                    frameTx.setText(frame == 0 ? "AM" : "PM");
                    // For example 00:05 gives hour 0, shown as 12:05, and 17:40 gives hour 5,
                    // shown as 05:40.
                    timeTx.setText(String.format("%02d:%02d", hour == 0 ? 12 : hour, minute));
                    secondTx.setText(String.format("%02d", second));
                });
    }

    /**
     * Marks every slot id from 0 to 9 seen in the list and returns the lowest unmarked one; ids
     * outside that range are ignored. With timers 0, 1 and 3 the result is 2; with all ten present
     * it is -1.
     */
    int getNoExistTimerId() {
        boolean[] ids = new boolean[10];
        Arrays.fill(ids, false);
        for (TimerDB timer : timerList) {
            if (timer.timerId >= 0 && timer.timerId < 10) ids[timer.timerId] = true;
        }
        for (int i = 0; i < ids.length; i++) {
            if (!ids[i]) return i;
        }
        return -1;
    }

    /**
     * Starts at -1 so that the first increment in requestTimerList asks for slot 0.
     */
    int readTimerIndex = -1;
    boolean hidden;
    /**
     * Counts syncs; a BLE callback from an older sync's chain ends that chain.
     */
    int syncCount;

    void syncTimerList() {
        // Rewinds to before slot 0 and bumps syncCount so that callbacks still pending from an
        // earlier chain see a stale count and stop.
        readTimerIndex = -1;
        syncCount++;
        // The adapter's data is cleared and redrawn at once, so the list refills row by row as the
        // replies arrive.
        timerAdapter.getData().clear();
        timerAdapter.notifyDataSetChanged();
        Log.e("syncTimerList", "syncTimerList");
        requestTimerList();
    }

    /**
     * One step of the chain: request, then write, then read, then addTimer, then request again. It
     * ends after slot 9, when hidden, or when a newer sync has started.
     */
    void requestTimerList() {
        // 发送读指令
        readTimerIndex += 1;
        // Checked after the increment, so the chain ends once slot 9 has been requested and read
        // and the index reaches 10.
        if (readTimerIndex > 9 || hidden) return;
        // Captured before the write so its callbacks can tell whether a newer sync has started
        // since.
        int sync = syncCount;
        try {
            // Waits 100 ms on the calling thread before each write.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Asks for the timer in slot readTimerIndex of group 0.
        byte[] bytes = CommandFactory.requestTimer(0, readTimerIndex).getData(false);
        BleManager.getInstance().write(device, MeshProtocol.SERVICE_MESH.toString(), MeshProtocol.CHARA_COMMAND.toString(), bytes, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                if (sync == syncCount) readTimerList();
            }

            @Override
            public void onWriteFailure(BleException exception) {
                // A failed write still moves on to the read, so one lost write does not end the
                // chain.
                if (sync == syncCount) readTimerList();
            }
        });
    }

    void readTimerList() {
        if (hidden) return;
        int sync = syncCount;
        try {
            // Gives the device 200 ms between the request write and the read of its reply.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The reply is read from the same service and characteristic the request was written to.
        BleManager.getInstance().read(device, MeshProtocol.SERVICE_MESH.toString(), MeshProtocol.CHARA_COMMAND.toString(), new BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                if (sync != syncCount) return;
                addTimer(data);
                Log.e("read timer", "onReadSuccess() called with: data = [" + ArraysUtils.bytesToHexString(data, ",") + "]");
                requestTimerList();
            }

            @Override
            public void onReadFailure(BleException exception) {
                // A failed read skips this slot and requests the next one.
                if (sync == syncCount) requestTimerList();
            }
        });
    }

    void addTimer(byte[] data) {
        if (hidden) return;
        // A reply counts as a timer only if it is longer than 10 bytes, starts with 0x09 then
        // 0x03, and has the high bit of byte 2 set; any other reply leaves the slot out of the
        // list.
        if (data.length > 10 && data[0] == 0x09 && data[1] == 0x03 && (data[2] & 0xff) >= 0x80) {
            // The slot id is byte 2 without its high bit: 0x83 gives timer 3.
            int timerId = (data[2] & 0xff) - 0x80;
            int mode = data[3] & 0xff;
            boolean onoff = false;
            // The high bit of byte 3 is the on/off flag: 0x87 gives mode 7 with onoff true, and
            // 0x07 gives mode 7 with onoff false.
            if ((mode & 0x80) == 0x80) {
                mode -= 0x80;
                onoff = true;
            }
            // Bytes 5 and 6 hold the hour and minute and bytes 8 and 9 the two levels; bytes 4 and
            // 7 are not read.
            int hour = data[5] & 0xff;
            int minute = data[6] & 0xff;
            int warmLevel= data[8] & 0xff;
            int coolLevel= data[9] & 0xff;
            TimerDB timerDB = new TimerDB();
            timerDB.repeatMode = mode;
            timerDB.timerId = timerId;
            timerDB.hour = hour;
            timerDB.minute = minute;
            timerDB.onoff = onoff;
            timerDB.groupId = 0;
            timerDB.y=warmLevel;
            timerDB.w=coolLevel;
            // The hidden flag is checked again just before the adapter is changed.
            if (hidden) return;
            timerAdapter.addData(timerDB);
        }
    }

}
