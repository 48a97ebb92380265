/*
 * Adds, changes or deletes one alarm in a list passed in by the caller, then sends the whole list
 * to the watch. The alarm is built from the time picker, the repeat switch and seven weekday
 * ticks, merged into a copy of the list, and posted as JSON through AlarmClockPresenter. The
 * presenter answers through setSucceed or setFailure. On success the next ring time is stored with
 * DeviceManager and the list is returned as "data". A one-shot alarm keeps epoch seconds in time
 * and "0" in week; a repeating one keeps "HH:mm" and day numbers such as "1,3,5".
 */
package cn.lorlemex.watch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.lorlemex.watch.R;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.model.AlarmClockItem;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.ui.presenter.AlarmClockPresenter;
import cn.lorlemex.watch.ui.view.IAlarmClockView;
import cn.lorlemex.watch.util.IsOpenUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 编辑闹钟Activity：添加、修改或删除一个闹钟，保存整个列表后把它以 "data" 返回
 */
public class ModifyAlarmClockActivity extends BaseNavTitleActivity implements IAlarmClockView {

    public static final String EXTRA_KEY_TYPE = "type";
    public static final String EXTRA_KEY_DATAS = "datas";
    public static final String EXTRA_KEY_MODIFY_POSITION = "modifyIndex";
    public static final int TYPE_ADD = 1001;    // 添加
    public static final int TYPE_MODIFY = 1002;  // 修改

    /**
     * Both arrays run Monday to Sunday, so the same index pairs a row with its tick.
     */
    private static final int[] WEEK_ROW_IDS = {R.id.rl_monday, R.id.rl_tuesday, R.id.rl_wednesday, R.id.rl_thursday,
            R.id.rl_friday, R.id.rl_saturday, R.id.rl_sunday};
    private static final int[] WEEK_TICK_IDS = {R.id.iv_monday, R.id.iv_tuesday, R.id.iv_wednesday, R.id.iv_thursday,
            R.id.iv_friday, R.id.iv_saturday, R.id.iv_sunday};

    private TimePicker mTimePicker;
    private SwitchCompat mSwitchCompatRepeat;
    private LinearLayout mLlWeek;
    private TextView mTvDelete;
    /**
     * Index 0 is Monday and 6 is Sunday, so day number = index + 1.
     */
    private ImageView[] mIvWeeks = new ImageView[7];

    private int mCurrentType;
    /**
     * A copy of the caller's list; the caller gets the saved list back only through the result.
     */
    private ArrayList<AlarmClockItem> mAlarmClockItemList;
    /**
     * Defaults to 0; modify uses it to remove and reinsert the alarm, and delete uses it to remove
     * it.
     */
    private int mCurrentModifyIndex;
    /**
     * Null when the index is outside the list, for example with an empty list; then a modify save
     * and delete do nothing.
     */
    private AlarmClockItem mModifyAlarmClockItem;
    /**
     * The list in flight, kept so that setSucceed returns exactly what was sent.
     */
    private ArrayList<AlarmClockItem> mPostList;
    private Device mDevice;
    /**
     * Blocks a second post until the presenter has answered with success or failure.
     */
    private boolean isRunningSet = false;
    private AlarmClockPresenter mAlarmClockPresenter = new AlarmClockPresenter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_modify_alarm_clock);
        mDevice = DeviceManager.curDevice;
        initView();

        // A missing type means adding.
        mCurrentType = getIntent().getIntExtra(EXTRA_KEY_TYPE, TYPE_ADD);
        ArrayList<AlarmClockItem> datas = (ArrayList<AlarmClockItem>) getIntent().getSerializableExtra(EXTRA_KEY_DATAS);
        mAlarmClockItemList = datas == null ? new ArrayList<AlarmClockItem>() : new ArrayList<AlarmClockItem>(datas);
        mCurrentModifyIndex = getIntent().getIntExtra(EXTRA_KEY_MODIFY_POSITION, 0);
        // Guards the lookup; an out-of-range index leaves mModifyAlarmClockItem null.
        if (mCurrentModifyIndex >= 0 && mCurrentModifyIndex < mAlarmClockItemList.size()) {
            mModifyAlarmClockItem = mAlarmClockItemList.get(mCurrentModifyIndex);
        }
        if (mCurrentType == TYPE_MODIFY) {
            toModifyType();
        } else {
            toAddType();
        }
    }

    private void initView() {
        mTimePicker = (TimePicker) findViewById(R.id.time_picker);
        mTimePicker.setIs24HourView(true);
        mSwitchCompatRepeat = (SwitchCompat) findViewById(R.id.switch_compat_repeat);
        mLlWeek = (LinearLayout) findViewById(R.id.ll_week);
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
        for (int i = 0; i < 7; i++) {
            final ImageView tick = (ImageView) findViewById(WEEK_TICK_IDS[i]);
            mIvWeeks[i] = tick;
            findViewById(WEEK_ROW_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tick's visibility is the selection itself; getWeekString reads it back.
                    tick.setVisibility(tick.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
        }
        mSwitchCompatRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mLlWeek.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        mTvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDelete();
            }
        });
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.save));
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set();
            }
        });
    }

    /**
     * 添加：默认重复，勾选今天
     */
    private void toAddType() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.add_alarm_clock));
        // A new alarm starts repeating, with today ticked.
        showWeekView(String.valueOf(getToday()));
        mSwitchCompatRepeat.setChecked(true);
        mLlWeek.setVisibility(View.VISIBLE);
        mTvDelete.setVisibility(View.GONE);
    }

    /**
     * 修改：一次性闹钟的 time 为秒数，重复闹钟的 time 为 "时:分"
     */
    private void toModifyType() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.modify_alarm_clock));
        if (mModifyAlarmClockItem == null) {
            return;
        }
        try {
            if (mModifyAlarmClockItem.isRepeat == 0) {
                Calendar calendar = Calendar.getInstance();
                // Seconds times 1000 give the millis Calendar needs, and the local hour and minute
                // go to the picker; a bad value lands in the catch and leaves the picker
                // unchanged.
                calendar.setTimeInMillis(Long.valueOf(mModifyAlarmClockItem.time) * 1000);
                mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
            } else {
                String[] times = mModifyAlarmClockItem.time.split(":");
                // "07:30" splits into hour 7 and minute 30.
                mTimePicker.setCurrentHour(Integer.valueOf(times[0]));
                mTimePicker.setCurrentMinute(Integer.valueOf(times[1]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mModifyAlarmClockItem.isRepeat == 0 || TextUtils.isEmpty(mModifyAlarmClockItem.week)) {
            // Today stays ticked, ready for when repeat is switched on.
            showWeekView(String.valueOf(getToday()));
            mSwitchCompatRepeat.setChecked(false);
            mLlWeek.setVisibility(View.GONE);
        } else {
            // Week "1, 5" ticks Monday and Friday; trim removes the spaces, and showWeekView skips
            // values outside 1 to 7.
            for (String item : mModifyAlarmClockItem.week.split(",")) {
                showWeekView(item.trim());
            }
            mSwitchCompatRepeat.setChecked(true);
            mLlWeek.setVisibility(View.VISIBLE);
        }
        mTvDelete.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the alarm from the screen, merges it into the list and posts the whole list.
     */
    private void set() {
        // Modify without a found alarm saves nothing.
        if (mCurrentType == TYPE_MODIFY && mModifyAlarmClockItem == null) {
            return;
        }
        AlarmClockItem alarmClockItem = buildAlarmClockItem();
        // A repeating alarm needs at least one ticked day.
        if (alarmClockItem.isRepeat == 1 && TextUtils.isEmpty(alarmClockItem.week)) {
            ToastUtil.shortToast(R.string.alarm_clock_repeat_error);
            return;
        }
        ArrayList<AlarmClockItem> list = new ArrayList<AlarmClockItem>(mAlarmClockItemList);
        // The edited alarm leaves the list first, so an unchanged one is no duplicate of itself.
        if (mCurrentType == TYPE_MODIFY) {
            // Removal is by index, so the alarm in that slot is the one replaced.
            list.remove(mCurrentModifyIndex);
        }
        // The duplicate test uses AlarmClockItem's equals against the rest of the list.
        if (list.contains(alarmClockItem)) {
            ToastUtil.shortToast(R.string.alarm_clock_repeat_exists);
            return;
        }
        if (mCurrentType == TYPE_MODIFY) {
            // Reinserting at the same index keeps the list order.
            list.add(mCurrentModifyIndex, alarmClockItem);
        } else {
            list.add(alarmClockItem);
        }
        // At most five alarms are on; a sixth one is saved switched off.
        int isOpenCount = 0;
        for (AlarmClockItem item : list) {
            if (IsOpenUtil.isOpen(item.isOpen)) {
                isOpenCount++;
            }
        }
        // Example: five alarms are open and a new open one is added, so the count is 6 and the new
        // alarm is saved with isOpen "0".
        if (isOpenCount > 5) {
            alarmClockItem.isOpen = "0";
            ToastUtil.shortToast(R.string.alarm_clock_open_item_out_size);
        }
        post(list);
    }

    private void onDelete() {
        if (mModifyAlarmClockItem != null) {
            ArrayList<AlarmClockItem> list = new ArrayList<AlarmClockItem>(mAlarmClockItemList);
            // The copy without the alarm is posted; nothing is returned to the caller until
            // setSucceed.
            list.remove(mCurrentModifyIndex);
            post(list);
        }
    }

    private void post(ArrayList<AlarmClockItem> list) {
        if (isRunningSet) {
            ToastUtil.shortToast(R.string.changing);
            return;
        }
        if (mDevice == null) {
            ToastUtil.shortToast(R.string.please_select_device);
            return;
        }
        // The list is kept before the request, so setSucceed can return it.
        mPostList = list;
        isRunningSet = true;
        showFinishableDialog();
        // Only fields marked @Expose go into the posted JSON.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        mAlarmClockPresenter.set(gson.toJson(list));
    }

    @Override
    public void setFailure() {
        isRunningSet = false;
        dismissDialog();
    }

    @Override
    public void setSucceed() {
        isRunningSet = false;
        dismissDialog();
        // mDevice is non-null here, because post refuses to send without a device.
        DeviceManager.setClockNextTime(mDevice.deviceId, getNextTimeInSecond(mPostList));
        Intent intent = new Intent();
        intent.putExtra("data", mPostList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private AlarmClockItem buildAlarmClockItem() {
        int hour = mTimePicker.getCurrentHour();
        int minute = mTimePicker.getCurrentMinute();
        AlarmClockItem item = new AlarmClockItem();
        // A built alarm always starts switched on; set may turn it off when too many are open.
        item.isOpen = "1";
        if (mSwitchCompatRepeat.isChecked()) {
            item.isRepeat = 1;
            item.week = getWeekString();
            item.time = String.format(Locale.US, "%02d:%02d", hour, minute);
        } else {
            // A one-shot alarm rings at the next such minute: today, or tomorrow once it has passed.
            item.isRepeat = 0;
            item.week = "0";
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Example: at 14:00, picking 13:30 gives today 13:30, which is already past, so the
            // alarm rings tomorrow at 13:30; picking 14:00 itself also moves to tomorrow, because
            // seconds are zeroed.
            if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            item.time = String.valueOf(calendar.getTimeInMillis() / 1000);
        }
        return item;
    }

    /**
     * Seconds since the epoch of the next ring among the open alarms, 0 when none is open.
     */
    private static long getNextTimeInSecond(List<AlarmClockItem> items) {
        // Works in millis and converts to seconds only on return.
        long now = System.currentTimeMillis();
        long next = 0;
        for (AlarmClockItem item : items) {
            if (!IsOpenUtil.isOpen(item.isOpen)) {
                continue;
            }
            try {
                if (item.isRepeat == 0) {
                    long time = Long.valueOf(item.time) * 1000;
                    // One-shot times already past are skipped.
                    if (time > now && (next == 0 || time < next)) {
                        next = time;
                    }
                } else {
                    String[] times = item.time.split(":");
                    for (String day : item.week.split(",")) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(times[0]));
                        calendar.set(Calendar.MINUTE, Integer.valueOf(times[1]));
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        // Days ahead to that weekday. Example: today Wednesday (3) and day 1
                        // (Monday) give (1 - 3 + 7) % 7 = 5; the same weekday gives 0, and a time
                        // already past today moves a week on.
                        calendar.add(Calendar.DAY_OF_YEAR, (Integer.valueOf(day.trim()) - getToday() + 7) % 7);
                        if (calendar.getTimeInMillis() <= now) {
                            calendar.add(Calendar.DAY_OF_YEAR, 7);
                        }
                        if (next == 0 || calendar.getTimeInMillis() < next) {
                            next = calendar.getTimeInMillis();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Millis become seconds; 0 stays 0 when no alarm is open.
        return next / 1000;
    }

    /**
     * Today's day number, Monday = 1 to Sunday = 7.
     */
    private static int getToday() {
        int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 and Monday 2, so Monday becomes 1, Saturday 6, and Sunday is
        // mapped to 7.
        return week == Calendar.SUNDAY ? 7 : week - 1;
    }

    private String getWeekString() {
        // Ascending day numbers joined by commas, e.g. "1,3,5"; no ticked day gives "".
        StringBuilder weekSb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (mIvWeeks[i].getVisibility() == View.VISIBLE) {
                if (weekSb.length() > 0) {
                    weekSb.append(",");
                }
                weekSb.append(i + 1);
            }
        }
        return weekSb.toString();
    }

    private void showWeekView(String item) {
        try {
            int day = Integer.valueOf(item);
            // Values outside 1 to 7 are ignored, and text that is not a number is caught below.
            if (day >= 1 && day <= 7) {
                mIvWeeks[day - 1].setVisibility(View.VISIBLE);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
