/*
 * Lets the user add a class-time disable entry, or edit or delete one, then sends the whole
 * updated list through ClassDisablePresenter. The caller passes the list, a mode and, for editing,
 * an index; onCreate reads these and fills the time wheels, repeat switch and day marks from
 * defaults or from the edited entry. Every wheel, switch or day change rebuilds the single reused
 * mClassDisableItem. In modify mode it enables Save only when that item differs from the original.
 * Save validates the item, splices it into the list and posts the list as JSON; setSucceed then
 * records whether the device is now in class time and returns the list, while setFailure puts the
 * list back.
 */
package cn.lorlemex.watch.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.lorlemex.watch.AppApplication;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.TimeSelectorHelper;
import cn.lorlemex.watch.model.ClassDisableItem;
import cn.lorlemex.watch.model.Device;
import cn.lorlemex.watch.ui.base.BaseNavTitleActivity;
import cn.lorlemex.watch.ui.presenter.ClassDisablePresenter;
import cn.lorlemex.watch.ui.view.IClassDisableView;
import cn.lorlemex.watch.ui.widget.DialogHelper;
import cn.lorlemex.watch.ui.widget.TimeWheelView;
import cn.lorlemex.watch.util.IsOpenUtil;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.ToastUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 编辑上课禁用Activity
 */
public class ModifyClassDisableActivity extends BaseNavTitleActivity implements IClassDisableView {

    /**
     * These fields stay package-private because the generated ViewBinder assigns them directly.
     * They are valid from ButterKnife.bind in onCreate until unbind in onDestroy.
     */
    @Bind(R.id.wheel_view_left_hour)
    TimeWheelView mWheelViewLeftHour;
    @Bind(R.id.wheel_view_left_minute)
    TimeWheelView mWheelViewLeftMinute;
    @Bind(R.id.wheel_view_right_hour)
    TimeWheelView mWheelViewRightHour;
    @Bind(R.id.wheel_view_right_minute)
    TimeWheelView mWheelViewRightMinute;
    /**
     * Each day's image doubles as its selection state: getWeekString counts a day as chosen
     * exactly when its image is VISIBLE, and onClick toggles that visibility.
     */
    @Bind(R.id.iv_monday)
    ImageView mIvMonday;
    @Bind(R.id.iv_tuesday)
    ImageView mIvTuesday;
    @Bind(R.id.iv_wednesday)
    ImageView mIvWednesday;
    @Bind(R.id.iv_thursday)
    ImageView mIvThursday;
    @Bind(R.id.iv_friday)
    ImageView mIvFriday;
    @Bind(R.id.iv_saturday)
    ImageView mIvSaturday;
    @Bind(R.id.iv_sunday)
    ImageView mIvSunday;
    @Bind(R.id.tv_delete)
    TextView mTvDelete;
    @Bind(R.id.ll_week)
    LinearLayout mLlWeek;
    @Bind(R.id.switch_compat_repeat)
    SwitchCompat mSwitchCompatRepeat;

    public static final String EXTRA_KEY_TYPE = "type";
    public static final String EXTRA_KEY_DATAS = "datas";
    public static final String EXTRA_MODIFY_INDEX = "modifyIndex";
    /**
     * Read from the intent in onCreate, falling back to TYPE_ADD when the extra is missing. set()
     * and changeRunable branch on it.
     */
    private int mCurrentType;    // 类型
    public static final int TYPE_ADD = 10001;    // 添加
    public static final int TYPE_MODIFY = 10002;  // 修改

    /**
     * set(), onDelete and restoreList all edit this list in place, and setSucceed hands it back in
     * the result intent.
     */
    private ArrayList<ClassDisableItem> mClassDisableItemList;    // 上课禁用列表集合
    /**
     * Defaults to 0 when the extra is missing. An index at or past the list's end leaves
     * mModifyClassDisableItem null.
     */
    private int mCurrentModifyIndex;    // 修改的index
    /**
     * The entry being edited, taken by index in onCreate. set() and onDelete remove it by equals,
     * and changeRunable compares the screen's item against it to decide whether Save is enabled.
     */
    private ClassDisableItem mModifyClassDisableItem;   // 待修改的ClassDisableItem
    /**
     * This one instance is reused. initClassDisableItem overwrites its fields on every wheel,
     * switch or day change, and set() inserts this same object into the list; restoreList takes
     * it out again when nothing was saved.
     */
    private ClassDisableItem mClassDisableItem = new ClassDisableItem();  // 设置的ClassDisableItem
    /**
     * Taken from DeviceManager.curDevice once at creation. isInClassTime does nothing when it is
     * null.
     */
    private Device mDevice;  // 设备

    /**
     * Does nothing when activity is null. The list travels as a Serializable extra, and no index
     * is sent.
     */
    public static void startAdd(Activity activity, ArrayList<ClassDisableItem> datas) {
        if (activity != null) {
            Intent intent = new Intent(activity, ModifyClassDisableActivity.class);
            intent.putExtra(EXTRA_KEY_TYPE, TYPE_ADD);
            intent.putExtra(EXTRA_KEY_DATAS, datas);
            activity.startActivity(intent);
        }
    }

    /**
     * modifyIndex should lie inside datas. An index at or past its size leaves nothing to edit,
     * and set() then refuses to save with a toast.
     */
    public static void startModify(Activity activity, ArrayList<ClassDisableItem> datas, int modifyIndex) {
        if (activity != null) {
            Intent intent = new Intent(activity, ModifyClassDisableActivity.class);
            intent.putExtra(EXTRA_KEY_TYPE, TYPE_MODIFY);
            intent.putExtra(EXTRA_KEY_DATAS, datas);
            intent.putExtra(EXTRA_MODIFY_INDEX, modifyIndex);
            activity.startActivity(intent);
        }
    }

    /**
     * Receives this activity as its IClassDisableView, whose setSucceed and setFailure below end a
     * pending post.
     */
    private ClassDisablePresenter mClassDisablePersenter = new ClassDisablePresenter(this);
    /**
     * Built in initView. toModifyType writes wheel defaults through it, so it must run after
     * initView.
     */
    private TimeSelectorHelper mTimeSelectorHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_modify_class_disable);
        // Binding must come first because initTitleView, initView and addListener all use the
        // bound views.
        ButterKnife.bind(this);
        mDevice = DeviceManager.curDevice;
        initTitleView();
        initView();
        // Listeners are attached before the mode is applied, so the setChecked(false) in
        // toModifyType for a one-off entry already triggers onChange.
        addListener();


        mCurrentType = getIntent().getIntExtra(EXTRA_KEY_TYPE, TYPE_ADD);
        // A caller that passes no list leaves this null.
        mClassDisableItemList = (ArrayList<ClassDisableItem>) getIntent().getSerializableExtra(EXTRA_KEY_DATAS);
        // In add mode this falls back to 0 as well, so with a non-empty list the first entry
        // becomes mModifyClassDisableItem. Only onDelete uses it there, and its button is hidden
        // in add mode.
        mCurrentModifyIndex = getIntent().getIntExtra(EXTRA_MODIFY_INDEX, 0);
        // When the list is missing or the index is out of range, the item stays null: toModifyType
        // then only sets the title, and set() refuses to save.
        if (mClassDisableItemList != null && mCurrentModifyIndex < mClassDisableItemList.size()) {
            mModifyClassDisableItem = mClassDisableItemList.get(mCurrentModifyIndex);
        }
        // Any type other than the two constants applies neither setup and keeps the defaults from
        // initView.
        switch (mCurrentType) {
            case TYPE_ADD:
                toAddType();
                break;
            case TYPE_MODIFY:
                toModifyType();
                break;
        }
    }


    /**
     * 修改的操作
     */
    private void toModifyType() {

        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.modify_class_disable));
        if (mModifyClassDisableItem != null) {
            // Save starts disabled and dimmed. changeRunable enables it once the screen differs
            // from the original item.
            mTitleLayout.getRightArea().setEnabled(false);
            mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.color_66FFFFFF));
            if (mModifyClassDisableItem.isRepeat == 0) {
                // Calendar numbers Sunday 1 to Saturday 7. Mapping 1 to 8 and subtracting one
                // gives the Monday 1 to Sunday 7 numbering of showWeekView and getWeekString:
                // Sunday goes 1 to 8 to 7, and Wednesday goes 4 to 3. Today's mark is offered as
                // the default day if repeat is switched on.
                Calendar calendar = Calendar.getInstance();
                int week = calendar.get(Calendar.DAY_OF_WEEK);
                if (week == 1) {
                    week = 8;
                }
                mLlWeek.setVisibility(View.VISIBLE);
                showWeekView(String.valueOf(week - 1));
            } else {
                // week is a comma list such as "1,3,5", and each piece marks its day. Pieces
                // outside 1 to 7 are ignored by showWeekView.
                String[] weeks = mModifyClassDisableItem.week.split(",");
                Arrays.sort(weeks);

                for (String item : weeks) {
                    showWeekView(item);
                }
            }
            // This runs after the day marks are placed, so for a one-off entry the week row, shown
            // above to place today's mark, is hidden again.
            if (mModifyClassDisableItem.isRepeat == 0) {
                mSwitchCompatRepeat.setChecked(false);
                mLlWeek.setVisibility(View.GONE);
            } else {
                mSwitchCompatRepeat.setChecked(true);
                mLlWeek.setVisibility(View.VISIBLE);
            }

            // from and to come in two forms: epoch seconds for one-off entries, as written by
            // initClassDisableItem, and hour:minute for repeating ones. Long.valueOf throws on a
            // value like "8:30", which sends control to the hour:minute parse below.
            try {
                // 时间戳形式
                Long fromLong = Long.valueOf(mModifyClassDisableItem.from);
                Calendar calendar = Calendar.getInstance();
                // Seconds times 1000 gives milliseconds. Only the local hour and minute are kept,
                // so the wheels show the clock times and the date is dropped.
                calendar.setTimeInMillis(fromLong * 1000);
                int fromHour = calendar.get(Calendar.HOUR_OF_DAY);
                int fromMinute = calendar.get(Calendar.MINUTE);
                mTimeSelectorHelper.setLeftHourDefault(fromHour);
                mTimeSelectorHelper.setLeftMinuteDefault(fromMinute);

                Long toLong = Long.valueOf(mModifyClassDisableItem.to);
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(toLong * 1000);
                int toHour = calendar.get(Calendar.HOUR_OF_DAY);
                int toMinute = calendar.get(Calendar.MINUTE);
                mTimeSelectorHelper.setRightHourDefault(toHour);
                mTimeSelectorHelper.setRightMinuteDefault(toMinute);

            } catch (Exception e) {
                // 小时:分钟的形式
                try {
                    // split(":") on "8:5" gives ["8","5"]. If a piece is not a number, the parse
                    // throws, and every wheel not yet set keeps its current value.
                    String[] fromTimes = mModifyClassDisableItem.from.split(":");
                    if (fromTimes.length > 0) {
                        mTimeSelectorHelper.setLeftHourDefault(Integer.valueOf(fromTimes[0]));
                    }
                    if (fromTimes.length > 1) {
                        mTimeSelectorHelper.setLeftMinuteDefault(Integer.valueOf(fromTimes[1]));
                    }

                    String[] toTimes = mModifyClassDisableItem.to.split(":");
                    if (toTimes.length > 0) {
                        mTimeSelectorHelper.setRightHourDefault(Integer.valueOf(toTimes[0]));
                    }
                    if (toTimes.length > 1) {
                        mTimeSelectorHelper.setRightMinuteDefault(Integer.valueOf(toTimes[1]));
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }

            }

        }
    }


    /**
     * 添加的操作
     */
    private void toAddType() {
        mTitleLayout.setTitleTxt(ResUtil.getString(R.string.add_class_disable));

        // A new entry starts at 8:00 to 17:00, repeating on today's day only. Here the wheels are
        // set directly, not through mTimeSelectorHelper.
        mWheelViewLeftHour.setDefault(8);
        mWheelViewLeftMinute.setDefault(0);
        mWheelViewRightHour.setDefault(17);
        mWheelViewRightMinute.setDefault(0);
        int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (week == 1) {
            week = 8;
        }
        mLlWeek.setVisibility(View.VISIBLE);
        showWeekView(String.valueOf(week - 1));
        mSwitchCompatRepeat.setChecked(true);
        // Delete is hidden because there is no stored entry to remove.
        mTvDelete.setVisibility(View.GONE);


    }

    /**
     * 标题头部
     */
    private void initTitleView() {
        // This only sets the label; the click handler is attached in addListener.
        mTitleLayout.setRightTxtBtn(ResUtil.getString(R.string.save));
    }


    /**
     * Builds the item from the screen, validates it, merges it into the list and posts the whole
     * list. Each failed check shows a toast and saves nothing. Only a one-off range is checked for
     * order, its epoch seconds compared as strings; a repeating one whose end comes before its start
     * runs over midnight.
     */
    private void set() {
        // Rebuilds mClassDisableItem from the current screen, and every check below reads that
        // fresh state.
        initClassDisableItem();

        // Equal strings mean the start and end are the same time, for example a repeating "9:0" to
        // "9:0".
        if (mClassDisableItem.to != null && mClassDisableItem.to.equals(mClassDisableItem.from)) {
            ToastUtil.shortToast(ResUtil.getString(R.string.error1));
            return;
        }
        if (mClassDisableItem.isRepeat == 0 && mClassDisableItem.to != null && mClassDisableItem.to.compareTo(mClassDisableItem.from) <= 0) {
            ToastUtil.shortToast(ResUtil.getString(R.string.error2));
            return;
        }

        // In modify mode with no entry found at the index, nothing is saved.
        if (mCurrentType == TYPE_MODIFY && mModifyClassDisableItem == null) {
            ToastUtil.shortToast(R.string.please_select_class_disable);
            return;
        }
        // A repeating item needs at least one marked day, and getWeekString returns "" when none
        // is visible.
        if (mClassDisableItem.isRepeat == 1 && TextUtils.isEmpty(mClassDisableItem.week)) {
            ToastUtil.shortToast(R.string.alarm_clock_repeat_error);
            return;

        }

        // With no list, nothing past validation runs and nothing is posted.
        if (mClassDisableItemList != null) {

            //修改
            if (mCurrentType == TYPE_MODIFY) {
                // The original leaves first so that a re-saved edit is not refused as a duplicate
                // of itself. The contains check below uses ClassDisableItem.equals, the same
                // comparison changeRunable uses, so an item equal to any other stored entry is
                // refused.
                mClassDisableItemList.remove(mModifyClassDisableItem);
            }

            //判断是否包含已创建的ClassDisableItem
            if (mClassDisableItemList.contains(mClassDisableItem)) {
                ToastUtil.shortToast("该时间段已经添加过了，不能重复添加");

            } else {
                // In modify mode the new item takes the original's slot. Editing index 2 of 4
                // leaves size 3 after removal, and the item goes back in at 2. Editing index 3 of
                // 4 gives 3 < 3 false, so the item is appended, which again puts it at 3.
                if (mCurrentType == TYPE_MODIFY && mCurrentModifyIndex < mClassDisableItemList.size()) {
                    mClassDisableItemList.add(mCurrentModifyIndex, mClassDisableItem);
                } else {
                    mClassDisableItemList.add(mClassDisableItem);
                }
                mClassDisableItem.isOpen = "1";

                // The tally includes the item just added, which initClassDisableItem marked open.
                int isOpenCount = 0;
                for (ClassDisableItem item : mClassDisableItemList) {
                    if (IsOpenUtil.isOpen(item.isOpen)) {
                        isOpenCount++;
                    }
                }

                // With more than five open entries, add mode asks whether to save the new item
                // closed, and modify mode saves it closed without asking. isOpen "0" is set on the
                // same object that sits in the list, so the posted JSON carries it.
                if (isOpenCount > 5) {

                    //添加
                    if (mCurrentType == TYPE_ADD) {
                        DialogHelper.showChooseHintDialog(this, ResUtil.getString(R.string.add_open_class_disable_item_out_size), new DialogHelper.OnChooseListener() {
                            @Override
                            public void onChooseConfirm() {
                                mClassDisableItem.isOpen = "0";
                                // Only fields marked @Expose on the items go into the JSON.
                                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                post(gson.toJson(mClassDisableItemList));
                            }

                            @Override
                            public void onChooseCancel() {
                                // Cancel takes the item back out, and in modify mode reinserts the
                                // original, so the list matches what was last stored.
                                restoreList();
                            }
                        }, false, false);
                    } else {

                        mClassDisableItem.isOpen = "0";
                        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                        post(gson.toJson(mClassDisableItemList));
                    }

                } else {
                    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                    post(gson.toJson(mClassDisableItemList));
                }
            }
        }
    }

    /**
     * Guards against overlapping requests: while one is pending, the JSON is dropped rather than
     * queued, and only a toast is shown.
     */
    private void post(String result) {
        if (isRunningSet) {
            ToastUtil.shortToast(R.string.changing);
        } else {
            // The dialog stays up until setSucceed or setFailure dismisses it.
            showFinishableDialog();
            mClassDisablePersenter.set(result);
            isRunningSet = true;
        }
    }

    @Override
    public void setFailure() {
        // The flag is cleared and the list restored so that Save can be tried again.
        isRunningSet = false;
        restoreList();
        dismissDialog();
    }

    /**
     * Undoes what set() or onDelete did to the list when nothing was saved: this screen's item
     * comes out again and, in modify mode, the entry it stood for goes back at its index, so Save
     * can be tried again.
     */
    private void restoreList() {
        // With no list there is nothing to undo.
        if (mClassDisableItemList == null) {
            return;
        }
        // Removes by identity, not equals, so a separately stored entry that is merely equal
        // stays. The loop walks backwards so a removal does not shift indexes not yet visited.
        for (int i = mClassDisableItemList.size() - 1; i >= 0; i--) {
            if (mClassDisableItemList.get(i) == mClassDisableItem) {
                mClassDisableItemList.remove(i);
            }
        }
        // The contains check avoids a second copy of the original. Math.min keeps the index valid
        // if the list shrank, so index 3 in a list of size 2 goes in at 2.
        if (mCurrentType == TYPE_MODIFY && mModifyClassDisableItem != null && !mClassDisableItemList.contains(mModifyClassDisableItem)) {
            mClassDisableItemList.add(Math.min(mCurrentModifyIndex, mClassDisableItemList.size()), mModifyClassDisableItem);
        }
    }

    @Override
    public void setSucceed() {

        //判断当前是否在上课时间
        isInClassTime();

        // The class-time state is computed above, before finishing, so it reflects the list just
        // saved.
        dismissDialog();
        isRunningSet = false;
        Intent intent = new Intent();
        // The edited list goes back under the key "data" as the activity result.
        intent.putExtra("data", mClassDisableItemList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * 判断当前是否在上课时间
     */
    private void isInClassTime() {
        // Any parse failure, such as a repeating entry whose time has no ":" part, is caught here,
        // and the device state is left unchanged.
        try {
            Calendar calendar = Calendar.getInstance();
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            if (week == 1) {
                week = 8;
            }
            // Same Sunday 1 to 7 mapping as in toModifyType, giving Monday 1 through Sunday 7.
            week = week - 1;
            if (mDevice != null) {
                if (mClassDisableItemList == null) {
                    // With no list there is nothing to block, so the device is marked as out of
                    // class time.
                    DeviceManager.setIsInClassTime(mDevice.deviceId, false);
                } else {
                    boolean isInClassTime = false;

                    // Closed entries are skipped. One open entry covering the current minute is
                    // enough to set the flag.
                    for (ClassDisableItem classDisableItem : mClassDisableItemList) {
                        if (IsOpenUtil.isOpen(classDisableItem.isOpen)) {
                            if (classDisableItem.isRepeat == 0) {

                                // One-off times are epoch seconds, compared in whole minutes with
                                // exclusive bounds. A from of 36000 s is minute 600, so the
                                // current minute must be 601 or later.
                                long to = Long.valueOf(classDisableItem.to) / 60;
                                long from = Long.valueOf(classDisableItem.from) / 60;
                                if (from < System.currentTimeMillis() / 60000 && System.currentTimeMillis() / 60000 < to) {
                                    isInClassTime = true;
                                }
                            } else {
                                // Each day is a single digit, so a contains check on the comma
                                // string finds it. Day 3 is found in "1,3,5".
                                if (classDisableItem.week.contains(String.valueOf(week))) {
                                    String[] fromTimes = classDisableItem.from.split(":");
                                    // Each entry starts from today again.
                                    calendar.setTimeInMillis(System.currentTimeMillis());
                                    calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(fromTimes[0]));
                                    calendar.set(Calendar.MINUTE, Integer.valueOf(fromTimes[1]));
                                    // Seconds and milliseconds come from the current time, and
                                    // dividing by 60000 drops them.
                                    long fromTime = calendar.getTimeInMillis() / 60000;

                                    // An end earlier than the start (as strings) means the range
                                    // crosses midnight, so the end moves to the next day. The
                                    // calendar is shared, so fromTime must be read before this
                                    // shift, and the next entry sets it back to today.
                                    if (classDisableItem.to.compareTo(classDisableItem.from) < 0) {
                                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                                    }
                                    String[] toTimes = classDisableItem.to.split(":");
                                    calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(toTimes[0]));
                                    calendar.set(Calendar.MINUTE, Integer.valueOf(toTimes[1]));
                                    long toTime = calendar.getTimeInMillis() / 60000;

                                    if (fromTime < System.currentTimeMillis() / 60000 && System.currentTimeMillis() / 60000 < toTime) {
                                        isInClassTime = true;
                                    }
                                }
                            }
                        }
                    }
                    // Written once, after all entries have been checked.
                    DeviceManager.setIsInClassTime(mDevice.deviceId, isInClassTime);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除
     */
    @OnClick(R.id.tv_delete)
    public void onDelete(View v) {

        // Removes the original by equals and posts the shortened list. On failure, restoreList
        // puts it back at its index. With no list or no item to edit, the click does nothing.
        if (mClassDisableItemList != null && mModifyClassDisableItem != null) {

            mClassDisableItemList.remove(mModifyClassDisableItem);
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            post(gson.toJson(mClassDisableItemList));
        }
    }


    /**
     * True from a post until setSucceed or setFailure. Only post reads it.
     */
    private boolean isRunningSet = false;

    /**
     * Every wheel, switch and day change funnels into the single changeRunable.
     */
    private void onChange() {
        AppApplication.runUiThread(changeRunable);
    }

    private Runnable changeRunable = new Runnable() {
        @Override
        public void run() {
            // Only modify mode tracks changes, so in add mode Save stays enabled throughout.
            if (mCurrentType == TYPE_MODIFY) {
                // This overwrites the shared item, so it always reflects the last change on
                // screen, not the last save.
                initClassDisableItem();
                // The same dimmed color as in toModifyType marks Save as disabled while the screen
                // matches the original.
                if (mModifyClassDisableItem != null && mModifyClassDisableItem.equals(mClassDisableItem)) {
                    mTitleLayout.getRightArea().setEnabled(false);
                    mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.color_66FFFFFF));
                } else {
                    mTitleLayout.getRightArea().setEnabled(true);
                    mTitleLayout.getRightButton().setTextColor(ResUtil.getColor(R.color.white));
                }
            }
        }
    };


    /**
     * Repeating items store from and to as the helper's hour and minute joined by ":". One-off
     * items replace them with epoch seconds on a concrete day, and the string comparison of to and
     * from decides whether the range crosses midnight.
     */
    private void initClassDisableItem() {
        final String from = mTimeSelectorHelper.getLeftHour() + ":" + mTimeSelectorHelper.getLeftMinute();
        final String to = mTimeSelectorHelper.getRightHour() + ":" + mTimeSelectorHelper.getRightMinute();

        Calendar calendar = Calendar.getInstance();


        // For a repeating item, the day list is read from the marks even while they sit in a
        // hidden row.
        if (mSwitchCompatRepeat.isChecked()) {
            mClassDisableItem.week = getWeekString();
            mClassDisableItem.isRepeat = 1;
            mClassDisableItem.from = from;
            mClassDisableItem.to = to;
            mClassDisableItem.isOpen = "1";
        } else {
            mClassDisableItem.week = "0";
            mClassDisableItem.isRepeat = 0;

            // If to is not before from as strings, the range stays within one day. For example,
            // 9:10 to 9:40 saved at 10:00 has its end already passed, so the end moves to
            // tomorrow.
            if (to.compareTo(from) >= 0) {
                // 没有经过次日0点，如果结束时间在当前时间之前，应该将结束时间的day+1
                // 结束时间
                calendar.set(Calendar.HOUR_OF_DAY, mWheelViewRightHour.getSelected());
                calendar.set(Calendar.MINUTE, mWheelViewRightMinute.getSelected());
                // Compared in whole minutes, so an end equal to the current minute counts as
                // passed.
                if (System.currentTimeMillis() / 60000 >= calendar.getTimeInMillis() / 60000) {
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }
                // Only hour and minute are set, so the seconds and milliseconds of
                // Calendar.getInstance() remain in the stored value.
                mClassDisableItem.to = String.valueOf(calendar.getTimeInMillis() / 1000);
                // 开始时间
                calendar.set(Calendar.HOUR_OF_DAY, mWheelViewLeftHour.getSelected());
                calendar.set(Calendar.MINUTE, mWheelViewLeftMinute.getSelected());
                mClassDisableItem.from = String.valueOf(calendar.getTimeInMillis() / 1000);
                mClassDisableItem.isOpen = "1";
            } else {
                // 经过了次日0点，开始时间取当天，结束时间取次日
                // 开始时间
                calendar.set(Calendar.HOUR_OF_DAY, mWheelViewLeftHour.getSelected());
                calendar.set(Calendar.MINUTE, mWheelViewLeftMinute.getSelected());
                mClassDisableItem.from = String.valueOf(calendar.getTimeInMillis() / 1000);
                // 结束时间
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                calendar.set(Calendar.HOUR_OF_DAY, mWheelViewRightHour.getSelected());
                calendar.set(Calendar.MINUTE, mWheelViewRightMinute.getSelected());
                mClassDisableItem.to = String.valueOf(calendar.getTimeInMillis() / 1000);
                mClassDisableItem.isOpen = "1";
            }
        }

    }

    /**
     * Lists the marked days in Monday to Sunday order, comma-separated with no trailing comma.
     */
    @NonNull
    private String getWeekString() {
        final StringBuilder weekSb = new StringBuilder();
        if (mIvMonday.getVisibility() == View.VISIBLE) {
            weekSb.append("1,");
        }
        if (mIvTuesday.getVisibility() == View.VISIBLE) {
            weekSb.append("2,");
        }
        if (mIvWednesday.getVisibility() == View.VISIBLE) {
            weekSb.append("3,");
        }
        if (mIvThursday.getVisibility() == View.VISIBLE) {
            weekSb.append("4,");
        }
        if (mIvFriday.getVisibility() == View.VISIBLE) {
            weekSb.append("5,");
        }
        if (mIvSaturday.getVisibility() == View.VISIBLE) {
            weekSb.append("6,");
        }
        if (mIvSunday.getVisibility() == View.VISIBLE) {
            weekSb.append("7,");
        }
        // Monday and Friday give "1,5". With no days marked it returns "" rather than cutting an
        // empty builder.
        return weekSb.length() == 0 ? "" : weekSb.substring(0, weekSb.length() - 1);
    }


    /**
     * Only shows marks and never hides one, so successive calls add to what is already shown.
     */
    private void showWeekView(String item) {

        // Strings other than "1" to "7" match no case and change nothing.
        switch (item) {
            case "1":
                mIvMonday.setVisibility(View.VISIBLE);
                break;
            case "2":
                mIvTuesday.setVisibility(View.VISIBLE);
                break;
            case "3":
                mIvWednesday.setVisibility(View.VISIBLE);
                break;
            case "4":
                mIvThursday.setVisibility(View.VISIBLE);
                break;
            case "5":
                mIvFriday.setVisibility(View.VISIBLE);
                break;
            case "6":
                mIvSaturday.setVisibility(View.VISIBLE);
                break;
            case "7":
                mIvSunday.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * 初始化View
     */
    private void initView() {
        // The helper takes the wheels in the order start hour, start minute, end hour, end minute.
        mTimeSelectorHelper = new TimeSelectorHelper(mWheelViewLeftHour, mWheelViewLeftMinute, mWheelViewRightHour, mWheelViewRightMinute);
        mTimeSelectorHelper.setItemNumber(5);

        // Repeat starts on, so the week row is offered by default. toModifyType turns it off for
        // one-off entries.
        mSwitchCompatRepeat.setChecked(true);

    }

    private void addListener() {


        // Hiding the week row keeps the day marks, so turning repeat back on restores the earlier
        // choice.
        mSwitchCompatRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    mLlWeek.setVisibility(View.VISIBLE);
                } else {
                    mLlWeek.setVisibility(View.GONE);
                }
                onChange();

            }
        });


        // Only endSelect reacts, so Save is re-evaluated once a wheel settles, not while it
        // scrolls.
        mWheelViewLeftHour.setOnSelectListener(new TimeWheelView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                onChange();
            }
        });
        mWheelViewLeftMinute.setOnSelectListener(new TimeWheelView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                onChange();
            }
        });
        mWheelViewRightHour.setOnSelectListener(new TimeWheelView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                onChange();
            }
        });
        mWheelViewRightMinute.setOnSelectListener(new TimeWheelView.OnSelectListener() {
            @Override
            public void selecting(int id, String text) {

            }

            @Override
            public void endSelect(int id, String text) {
                onChange();
            }
        });
        // Save runs set() in both modes.
        mTitleLayout.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set();
            }
        });
    }

    /**
     * Each day row toggles the visibility of its ImageView children, and that visibility is the
     * day's selected state read by getWeekString.
     */
    @OnClick({R.id.rl_monday, R.id.rl_thursday, R.id.rl_tuesday, R.id.rl_wednesday, R.id.rl_friday, R.id.rl_saturday, R.id.rl_sunday})
    public void onClick(View v) {
        // A click on a view that is not a ViewGroup, or one with no image child, toggles nothing
        // but still calls onChange.
        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = ((ViewGroup) v);
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                if (viewGroup.getChildAt(i) instanceof ImageView) {
                    ImageView childView = ((ImageView) viewGroup.getChildAt(i));
                    if (childView.getVisibility() == View.VISIBLE) {
                        childView.setVisibility(View.GONE);
                    } else {
                        childView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        onChange();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields through the generated ViewBinder's unbind.
        ButterKnife.unbind(this);
    }
}
