/*
 * Shows a ticking clock and the timers stored for one group, and lets the user add, edit or remove
 * them. newInstance passes the group id in the arguments bundle, and onCreate reads it back.
 * onCreateView binds the views and starts a one-second clock subscription, which onDestroyView
 * disposes. timerList is the one list the adapter shows: getTimerList refills it from the TimerDB
 * table and notifies the adapter, and each SetTimerDialog gets it as its listener. A new timer
 * takes the lowest free timer id from 0 to 9, and a removal sends a remove command as a
 * ControlEvent over EventBus and deletes the row.
 */
package com.jallalor.brilliant.control.timer;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.antheroiot.mesh.CommandFactory;
import com.jallalor.brilliant.R;
import com.jallalor.brilliant.control.ControlEvent;
import com.kongzue.dialog.v2.Notification;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class TimerFragment extends Fragment {

    @BindView(R.id.frameTx)
    TextView frameTx;
    @BindView(R.id.timeTx)
    TextView timeTx;
    @BindView(R.id.secondTx)
    TextView secondTx;
    @BindView(R.id.timerListView)
    RecyclerView timerListView;
    Unbinder unbinder;
    /**
     * Group whose timers are listed and commanded; stays 0 when no arguments were set.
     */
    int groupId;
    /**
     * The adapter receives this same instance, so it must be cleared and refilled, never replaced.
     */
    List<TimerDB> timerList = new ArrayList<>();
    TimerAdapter timerAdapter;
    /**
     * Kept so onDestroyView can stop the per-second updates once the views are unbound.
     */
    Disposable updateTimeDisposable;

    /**
     * Arguments in a Bundle are restored when Android recreates the fragment, unlike constructor
     * parameters.
     */
    public static TimerFragment newInstance(int groupId) {
        TimerFragment timerFragment = new TimerFragment();
        Bundle args = new Bundle();
        args.putInt("groupId", groupId);
        timerFragment.setArguments(args);
        return timerFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupId = getArguments().getInt("groupId");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timer, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Started only after binding, because each tick writes to frameTx, timeTx and secondTx.
        updateTime();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before getTimerList runs, since that calls notifyDataSetChanged
        // on it.
        timerAdapter = new TimerAdapter(R.layout.item_timer, timerList);

        timerListView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        timerListView.setAdapter(timerAdapter);
        getTimerList();

        timerAdapter.setOnItemClickListener((adapter, view1, position) -> {
            // Editing passes the tapped timer's existing id; the dialog's listener reloads the
            // list from the database.
            SetTimerDialog timerDialog = SetTimerDialog.newInstance(timerList.get(position).timerId, groupId);
            timerDialog.show(getChildFragmentManager(), "");
            timerDialog.setOnTimerListener(this::getTimerList);
        });

        timerAdapter.setOnItemChildClickListener((adapter, view1, position) -> {
            TimerDB timerDB = timerList.get(position);
            // The remove command goes out over EventBus; the TimerDB row is deleted and the item
            // removed from the adapter.
            byte[] data = CommandFactory.removeTimer(groupId, timerDB.timerId).getData(false);
            EventBus.getDefault().post(new ControlEvent(data));
            FlowManager.getModelAdapter(TimerDB.class).delete(timerDB);
            timerAdapter.remove(position);
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Without disposing, the interval keeps firing after unbind has set the text views to
        // null.
        if (updateTimeDisposable != null && !updateTimeDisposable.isDisposed()) {
            updateTimeDisposable.dispose();
        }
    }

    @OnClick(R.id.addTimerFab)
    public void onViewClicked() {
        // getNoExistTimerId gives 0–9, or -1 when all ten are taken; the range check sends -1 to
        // the out-of-limit notice.
        int timerId = getNoExistTimerId();
        if (timerId >= 0 && timerId < 10) {
            SetTimerDialog timerDialog = SetTimerDialog.newInstance(timerId, groupId);
            timerDialog.show(getChildFragmentManager(), "");
            timerDialog.setOnTimerListener(this::getTimerList);
        } else {
            Notification.show(getContext(),
                    0,
                    getString(R.string.out_of_limit),
                    3);
        }
    }

    void updateTime() {
        // interval emits on a background scheduler, so observeOn moves the view updates to the
        // main thread; the first update comes one second after start.
        updateTimeDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    Calendar calendar = Calendar.getInstance();

                    int frame = calendar.get(Calendar.AM_PM);
                    // HOUR is the 12-hour field (0–11), so 12:05 PM shows as 00:05 with the PM
                    // label; AM_PM is 0 for AM.
                    int hour = calendar.get(Calendar.HOUR);
                    int minute = calendar.get(Calendar.MINUTE);
                    int second = calendar.get(Calendar.SECOND);

                    frameTx.setText(frame == 0 ? R.string.am : R.string.pm);
                    timeTx.setText(String.format("%02d:%02d", hour, minute));
                    secondTx.setText(String.format("%02d", second));
                });

    }

    void getTimerList() {
        // Refilled in place because the adapter holds this list; only rows whose groupId equals
        // this fragment's group are loaded.
        timerList.clear();
        List<TimerDB> timerDBList = SQLite.select()
                .from(TimerDB.class)
                .where(TimerDB_Table.groupId.eq(groupId))
                .queryList();
        timerList.addAll(timerDBList);
        timerAdapter.notifyDataSetChanged();
    }

    int getNoExistTimerId() {
        // Marks used timer ids 0–9, ignoring any outside that range, and returns the lowest
        // unmarked one; for example, ids {0, 1, 3} give 2, and all ten used give -1.
        int count = 10;
        boolean[] ids = new boolean[count];
        Arrays.fill(ids, false);
        for (TimerDB timerDB : timerList) {
            int id = timerDB.timerId;
            if (id >= 0 && id < count) {
                ids[id] = true;
            }
        }

        for (int i = 0; i < ids.length; i++) {
            if (!ids[i]) return i;
        }
        return -1;
    }
}
