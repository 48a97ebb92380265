/*
 * Drives the alarm and class-disable screens under Robolectric and checks both what reaches the
 * watch's stored settings in service.settings and what the main screen's tiles show. Every test
 * first calls localNoonToday, then either seeds settings before logging in or adds items through
 * the edit screens. An edit screen is opened from the intent the list started last, with that
 * intent copied through a Parcel, and save feeds its result back to the list. Rows are read after
 * laying the RecyclerView out by hand, and watch fields are compared as the JSON text of one field
 * per stored item.
 */
package cn.lorlemex.watch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.lorlemex.watch.AppTestBase;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.model.AlarmClockItem;
import cn.lorlemex.watch.ui.widget.TimeWheelView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Jobs 20 and 21: the watch's alarm clocks and class-time disable periods, from the main screen's
 * tiles through the list and edit screens to the watch's stored settings and back to the tiles.
 * Each test first makes the local time about noon, whatever the machine's clock says.
 */
public class AlarmClockAndClassDisableTest extends AppTestBase {

    /**
     * JUnit 4 builds a new instance for each test, so this holds the default zone from before
     * localNoonToday replaced it.
     */
    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // Without this the fixed "noon" zone would stay the default for any later test run in the
        // same JVM.
        TimeZone.setDefault(mZone);
    }

    @Test
    public void alarmsAreAddedListedSortedSwitchedAndShownOnTheTile() {
        int today = localNoonToday();
        MainActivity main = logInWithWatch("13800010001", "860000000010001");
        View tile = main.findViewById(R.id.func_item5);
        assertEquals("闹钟", text(tile, R.id.tv_name_func));
        tile.performClick();
        AlarmClockActivity alarms = (AlarmClockActivity) next(main);

        // a repeating alarm at 07:00 today only (next week by now), then a one-shot at 13:30 today
        alarms.mRecyclerView.getEmptyView().findViewById(R.id.iv_add).performClick();
        saveAlarm(alarms, (ModifyAlarmClockActivity) edit(alarms), 7, 0, true);
        // The first alarm was added through the empty view's add button, and this second one
        // through the title bar's right area.
        click(alarms, R.id.title_bar_right_area);
        saveAlarm(alarms, (ModifyAlarmClockActivity) edit(alarms), 13, 30, false);

        RecyclerView list = alarms.mRecyclerView.getRecyclerView();
        // Sorted by next ring: at about 12:00 the 13:30 one-shot is about an hour and a half away,
        // while the 07:00 alarm repeating only on today's weekday next rings in about six days and
        // nineteen hours.
        assertEquals(List.of("13:30", "07:00"), rows(list, R.id.tv_time));
        // The one-shot's date reads 今天 and the repeating alarm's date reads its weekday, named by
        // weekday.
        assertEquals(List.of("今天", weekday(today)), rows(list, R.id.tv_date));
        // The tile's second line shows the time of the alarm that sorts first.
        assertEquals("13:30", text(main.findViewById(R.id.func_item5), R.id.tv_desc2));

        // the 07:00 alarm edited to 06:30
        row(list, 1).performClick();
        ModifyAlarmClockActivity edit = (ModifyAlarmClockActivity) edit(alarms);
        // The edit screen opens with the tapped row's alarm loaded, so its picker starts at hour
        // 7.
        assertEquals(7, (int) ((TimePicker) edit.findViewById(R.id.time_picker)).getCurrentHour());
        saveAlarm(alarms, edit, 6, 30, true);
        assertEquals(List.of("13:30", "06:30"), rows(list, R.id.tv_time));
        // onWatch keeps JSON quotes; "0" marks the one-shot and today's number the repeating
        // alarm, in the same order as the list rows.
        assertEquals("[\"0\", \"" + today + "\"]", onWatch("860000000010001", "MutiAlarm", "week"));
        // Only the end is compared, because a one-shot's stored time is not necessarily "13:30"
        // (the one-shot test further down stores epoch seconds).
        assertTrue(onWatch("860000000010001", "MutiAlarm", "time").endsWith(", \"06:30\"]"));

        // switched off and left: the watch gets the change, the tile the 06:30 alarm
        ((SwitchCompat) row(list, 0).findViewById(R.id.switch_compat)).setChecked(false);
        click(alarms, R.id.title_bar_left_area);
        // The save runs asynchronously, so the test waits until some stored isOpen is "0".
        await(() -> onWatch("860000000010001", "MutiAlarm", "isOpen").contains("\"0\""));
        // With 13:30 off, the tile moves to the next open alarm.
        assertEquals("06:30", text(main.findViewById(R.id.func_item5), R.id.tv_desc2));
    }

    @Test
    public void classPeriodsAreAddedListedSwitchedAndShownOnTheTile() {
        int today = localNoonToday();
        MainActivity main = logInWithWatch("13800010002", "860000000010002");
        View tile = main.findViewById(R.id.func_item1);
        assertEquals("上课禁用", text(tile, R.id.tv_name_func));
        // This is the icon shown while no period is stored.
        assertEquals(R.mipmap.btn_disable, icon(tile));
        tile.performClick();
        ClassDisableActivity periods = (ClassDisableActivity) next(main);

        // 09:30 to 16:00 on today, set on the wheels of the add screen
        periods.mRecyclerView.getEmptyView().findViewById(R.id.iv_add).performClick();
        ModifyClassDisableActivity add = (ModifyClassDisableActivity) edit(periods);
        // Sets the add screen's period to run from 09:30 to 16:00.
        wheels(add, 9, 30, 16, 0);
        save(periods, add);

        RecyclerView list = periods.mRecyclerView.getRecyclerView();
        assertEquals(List.of("09:30-16:00"), rows(list, R.id.tv_time));
        // The repeat days were left at their default, and the row shows today's weekday.
        assertEquals(List.of(weekday(today)), rows(list, R.id.tv_date));
        assertEquals("[\"09:30\"]", onWatch("860000000010002", "MutiClasstime", "from"));
        // Noon lies inside 09:30-16:00 on today, so the tile switches to the selected icon.
        assertEquals(R.mipmap.btn_disable_sel, icon(main.findViewById(R.id.func_item1)));

        // switched off and on again: each is saved at once, and the tile follows
        SwitchCompat period = row(list, 0).findViewById(R.id.switch_compat);
        period.setChecked(false);
        // Each switch change is sent to the watch on its own, without leaving the screen.
        await(() -> onWatch("860000000010002", "MutiClasstime", "isOpen").equals("[\"0\"]"));
        settle();
        assertEquals(R.mipmap.btn_disable, icon(main.findViewById(R.id.func_item1)));
        period.setChecked(true);
        await(() -> onWatch("860000000010002", "MutiClasstime", "isOpen").equals("[\"1\"]"));
        settle();
        assertEquals(R.mipmap.btn_disable_sel, icon(main.findViewById(R.id.func_item1)));
    }

    @Test
    public void theWatchsSettingsShowOnTheTilesAndBoundWhatTheScreensTake() {
        localNoonToday();
        String week = "\"week\":\"1,2,3,4,5,6,7\"";
        // Seeds one open 06:45 alarm on every day, before login reads it.
        service.settings.put("860000000010003", "MutiAlarm", "[{\"time\":\"06:45\",\"isOpen\":\"1\"," + week + "}]");
        // stored out of order; the list shows the five open ones by start, the closed one last
        service.settings.put("860000000010003", "MutiClasstime", "[" + period(7, "0", week) + "," + period(10, "1", week)
                + "," + period(8, "1", week) + "," + period(12, "1", week) + "," + period(9, "1", week) + ","
                + period(11, "1", week) + "]");
        MainActivity main = logInWithWatch("13800010003", "860000000010003");
        assertEquals("06:45", text(main.findViewById(R.id.func_item5), R.id.tv_desc2));
        assertEquals(R.mipmap.btn_disable_sel, icon(main.findViewById(R.id.func_item1)));

        main.findViewById(R.id.func_item1).performClick();
        ClassDisableActivity periods = (ClassDisableActivity) next(main);
        RecyclerView list = periods.mRecyclerView.getRecyclerView();
        // Stored order is 07(off), 10, 08, 12, 09, 11; the open ones sort by start to 08-12 and
        // the closed 07:00 goes last.
        assertEquals(List.of("08:00-09:00", "09:00-10:00", "10:00-11:00", "11:00-12:00", "12:00-13:00", "07:00-08:00"),
                rows(list, R.id.tv_time));

        // five are on: no sixth is switched on or added, and nothing is sent
        String stored = service.settings.get("860000000010003", "MutiClasstime").toString();
        ((SwitchCompat) row(list, 5).findViewById(R.id.switch_compat)).setChecked(true);
        // Lets the refusal run: the toast below and the switch turned back off.
        settle();
        assertEquals("最多只能同时打开5个禁用时段", ShadowToast.getTextOfLatestToast());
        assertFalse(((SwitchCompat) row(list, 5).findViewById(R.id.switch_compat)).isChecked());
        click(periods, R.id.title_bar_right_area);
        // With five open, the add button starts no edit screen.
        assertNull(shadowOf(periods).getNextStartedActivity());
        assertEquals(stored, service.settings.get("860000000010003", "MutiClasstime").toString());

        // with one switched off, a period may be added, but not a bad one or one already there
        ((SwitchCompat) row(list, 0).findViewById(R.id.switch_compat)).setChecked(false);
        // The watch receives the items in the list's order from before this change (08 now off,
        // 09, 10, 11, 12, 07 off), not in the seeded order.
        await(() -> onWatch("860000000010003", "MutiClasstime", "isOpen").equals("[\"0\", \"1\", \"1\", \"1\", \"1\", \"0\"]"));
        stored = service.settings.get("860000000010003", "MutiClasstime").toString();
        click(periods, R.id.title_bar_right_area);
        ModifyClassDisableActivity add = (ModifyClassDisableActivity) edit(periods);
        // A period that starts and ends at 14:00 is refused.
        wheels(add, 14, 0, 14, 0);
        assertEquals("开始时间和结束时间不能相同", refusal(add));
        wheels(add, 9, 0, 10, 0);
        days(add, 1, 2, 3, 4, 5, 6, 7);
        // 09:00-10:00 on all seven days matches the seeded 09:00 period exactly.
        assertEquals("该时间段已经添加过了，不能重复添加", refusal(add));
        // With no arguments, days unticks every day.
        days(add);
        assertEquals("请选择重复的日期", refusal(add));
        // None of the three refusals changed what the watch stores.
        assertEquals(stored, service.settings.get("860000000010003", "MutiClasstime").toString());
    }

    @Test
    public void periodsOverMidnightAreSavedAndTheOthersStillCountToday() {
        localNoonToday();
        String week = "\"week\":\"1,2,3,4,5,6,7\"";
        service.settings.put("860000000010004", "MutiClasstime", "[{\"from\":\"22:00\",\"to\":\"06:00\",\"isOpen\":\"1\","
                + week + "},{\"from\":\"11:00\",\"to\":\"13:00\",\"isOpen\":\"0\"," + week + "}]");
        MainActivity main = logInWithWatch("13800010004", "860000000010004");
        // At noon only the closed 11:00-13:00 period covers now, and 22:00-06:00 does not, so the
        // tile is unselected.
        assertEquals(R.mipmap.btn_disable, icon(main.findViewById(R.id.func_item1)));
        main.findViewById(R.id.func_item1).performClick();
        ClassDisableActivity periods = (ClassDisableActivity) next(main);
        RecyclerView list = periods.mRecyclerView.getRecyclerView();

        // 11:00 to 13:00 switched on, after the period over midnight: now, at noon, is class time
        ((SwitchCompat) row(list, 1).findViewById(R.id.switch_compat)).setChecked(true);
        // isOpen is listed in stored order: the midnight period first, then 11:00-13:00.
        await(() -> onWatch("860000000010004", "MutiClasstime", "isOpen").equals("[\"1\", \"1\"]"));
        settle();
        // Noon lies in 11:00-13:00, and the period before it, whose end is earlier than its start,
        // does not stop it from counting.
        assertEquals(R.mipmap.btn_disable_sel, icon(main.findViewById(R.id.func_item1)));

        // added over midnight: repeating 21:00 to 05:00, and once 23:00 to 01:00 the next day
        click(periods, R.id.title_bar_right_area);
        ModifyClassDisableActivity add = (ModifyClassDisableActivity) edit(periods);
        wheels(add, 21, 0, 5, 0);
        save(periods, add);
        // The new repeating period is appended after the stored ones, keeping its hh:mm text.
        assertEquals("[\"22:00\", \"11:00\", \"21:00\"]", onWatch("860000000010004", "MutiClasstime", "from"));
        assertEquals(R.mipmap.btn_disable_sel, icon(main.findViewById(R.id.func_item1)));
        click(periods, R.id.title_bar_right_area);
        add = (ModifyClassDisableActivity) edit(periods);
        ((SwitchCompat) add.findViewById(R.id.switch_compat_repeat)).setChecked(false);
        wheels(add, 23, 0, 1, 0);
        save(periods, add);
        JsonObject once = service.settings.get("860000000010004", "MutiClasstime").getAsJsonArray().get(3).getAsJsonObject();
        // The end is taken on the next day: 01:00 minus 23:00 gives 7200 seconds, where ending on
        // the same day would give -79200.
        assertEquals(2 * 3600, once.get("to").getAsLong() - once.get("from").getAsLong());
    }

    @Test
    public void aSaveTheServiceRefusedIsSavedWhenTriedAgain() {
        int today = localNoonToday();
        // A 09:00-10:00 period on today's weekday only.
        service.settings.put("860000000010005", "MutiClasstime", "[" + period(9, "1", "\"week\":\"" + today + "\"") + "]");
        MainActivity main = logInWithWatch("13800010005", "860000000010005");
        main.findViewById(R.id.func_item1).performClick();
        ClassDisableActivity periods = (ClassDisableActivity) next(main);
        row(periods.mRecyclerView.getRecyclerView(), 0).performClick();
        ModifyClassDisableActivity modify = (ModifyClassDisableActivity) edit(periods);
        // Edited to 09:00-11:00 on all days, before the user loses the watch.
        wheels(modify, 9, 0, 11, 0);
        days(modify, 1, 2, 3, 4, 5, 6, 7);

        // Removes the user's binding to the watch, so the next save is refused.
        service.devices.unbind("860000000010005", "13800010005");
        click(modify, R.id.title_bar_right_area);
        // The refusal arrives asynchronously as a toast, and the edit screen stays open.
        await(() -> "未获得该手表的授权".equals(ShadowToast.getTextOfLatestToast()));
        // Binds the user again so that the same screen's second save goes through.
        service.devices.addUser("860000000010005", "13800010005");
        save(periods, modify);
        assertEquals("[\"11:00\"]", onWatch("860000000010005", "MutiClasstime", "to"));
        assertEquals("[\"1,2,3,4,5,6,7\"]", onWatch("860000000010005", "MutiClasstime", "week"));
    }

    @Test
    public void oneShotsSwitchedOnAgainTakeTheirNextTime() {
        localNoonToday();
        String imei = "860000000010006";
        // Epoch seconds of 13:00 three days ago; at keeps the current seconds.
        long alarm = at(13, 0, -3) / 1000;
        // off since three days ago: a one-shot alarm at 13:00, one whose time is no number, a 09:00-10:00 period
        service.settings.put(imei, "MutiAlarm", "[{\"time\":\"" + alarm + "\",\"isOpen\":\"0\",\"week\":\"0\"},"
                + "{\"time\":\"07:00\",\"isOpen\":\"0\",\"week\":\"0\"}]");
        // A one-shot 09:00-10:00 period three days ago, also in epoch seconds.
        service.settings.put(imei, "MutiClasstime", "[{\"from\":\"" + at(9, 0, -3) / 1000 + "\",\"to\":\""
                + at(10, 0, -3) / 1000 + "\",\"isOpen\":\"0\",\"week\":\"0\"}]");
        MainActivity main = logInWithWatch("13800010006", imei);
        main.findViewById(R.id.func_item5).performClick();
        AlarmClockActivity alarms = (AlarmClockActivity) next(main);
        RecyclerView list = alarms.mRecyclerView.getRecyclerView();
        ((SwitchCompat) row(list, 0).findViewById(R.id.switch_compat)).setChecked(true);
        ((SwitchCompat) row(list, 1).findViewById(R.id.switch_compat)).setChecked(true);
        // bound again, the first rings today and stays on
        list.getAdapter().notifyDataSetChanged();
        // Rebinding shows the moved time: 13:00 today is still ahead, so 今天; the "07:00" one-shot,
        // whose time is not a number, gets no date.
        assertEquals(List.of("今天", ""), rows(list, R.id.tv_date));
        click(alarms, R.id.title_bar_left_area);
        // The zone has no daylight saving, so three days are exactly 3 * 86400 seconds; the
        // "07:00" entry is sent back unchanged.
        await(() -> onWatch(imei, "MutiAlarm", "time").equals("[\"" + (alarm + 3 * 86400) + "\", \"07:00\"]"));

        main.findViewById(R.id.func_item1).performClick();
        ClassDisableActivity periods = (ClassDisableActivity) next(main);
        RecyclerView periodList = periods.mRecyclerView.getRecyclerView();
        ((SwitchCompat) row(periodList, 0).findViewById(R.id.switch_compat)).setChecked(true);
        // 09:00 today has already passed at noon, so the period moves to tomorrow's 09:00, shown
        // as 明天.
        assertEquals(List.of("明天"), rows(periodList, R.id.tv_date));
        await(() -> onWatch(imei, "MutiClasstime", "isOpen").equals("[\"1\"]"));
        JsonObject period = service.settings.get(imei, "MutiClasstime").getAsJsonArray().get(0).getAsJsonObject();
        // The moved period still lasts one hour.
        assertEquals(3600, period.get("to").getAsLong() - period.get("from").getAsLong());
    }

    @Test
    public void alarmsGoByTheirNextRingAndExpiredOnesCloseAndGoLast() {
        int today = localNoonToday();
        String day = String.valueOf(today);
        // Maps 1..7 to the next day, so 7 (Sunday) becomes 1 (Monday).
        String tomorrow = String.valueOf(today % 7 + 1);
        AlarmClockActivity activity = new AlarmClockActivity();
        AlarmClockItem passedToday = alarm("11:00", day, "1");
        AlarmClockItem repeating = alarm("13:00", tomorrow + "," + day, "1");
        AlarmClockItem oneShot = alarm(String.valueOf(at(13, 0, 0) / 1000), "0", "1");
        AlarmClockItem expired = alarm(String.valueOf(at(11, 59, 0) / 1000), "0", "1");
        AlarmClockItem off = alarm("06:00", day, "0");

        // getNearestTime gives epoch minutes; 11:00 on today only has passed, so the next ring is
        // a week later.
        assertEquals(at(11, 0, 7) / 60000, activity.getNearestTime(passedToday));
        // Today's 13:00 is still ahead, so the repeating alarm rings today rather than tomorrow.
        assertEquals(at(13, 0, 0) / 60000, activity.getNearestTime(repeating));
        ArrayList<AlarmClockItem> items = new ArrayList<AlarmClockItem>(Arrays.asList(off, expired, passedToday, repeating, oneShot));
        activity.toSortList(items);
        // oneShot and repeating have the same next minute, yet oneShot is expected first; the
        // closed and expired items come after passedToday.
        assertEquals(List.of(oneShot, repeating, passedToday), items.subList(0, 3));
        // At 12:00 and some seconds, 11:59 today has passed, so sorting switches this one-shot
        // off.
        assertEquals("0", expired.isOpen);
    }

    // ---- the screens ----

    /** Sets the edit screen's time and repeat, saves, and hands its result back to the list. */
    private static void saveAlarm(Activity list, ModifyAlarmClockActivity modify, int hour, int minute, boolean repeat) {
        TimePicker picker = modify.findViewById(R.id.time_picker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        ((SwitchCompat) modify.findViewById(R.id.switch_compat_repeat)).setChecked(repeat);
        // Goes through save, so the list receives the result before the test checks it.
        save(list, modify);
    }

    private static void save(Activity list, Activity edit) {
        click(edit, R.id.title_bar_right_area);
        // The edit screen finishes only after its save has been handled, which can happen later,
        // so the test waits for it.
        await(edit::isFinishing);
        // Hands the edit screen's result to the list, with the result intent also passed through a
        // Parcel.
        shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), parceled(shadowOf(edit).getResultIntent()));
        settle();
    }

    /** The edit screen the list started last, its extras passed through a Parcel as between Android's activities. */
    private static Activity edit(Activity list) {
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Opens the activity class the intent names, using the copied intent.
        return open(shadowOf(intent).getIntentClass().asSubclass(Activity.class), parceled(intent));
    }

    private static Intent parceled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinds so createFromParcel reads from the start of what was just written.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The toast a save on the edit screen shows while it stays open. */
    private static String refusal(Activity edit) {
        click(edit, R.id.title_bar_right_area);
        // Checks that the refused save left the edit screen open.
        assertFalse(edit.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    private static void wheels(Activity edit, int fromHour, int fromMinute, int toHour, int toMinute) {
        int[] ids = {R.id.wheel_view_left_hour, R.id.wheel_view_left_minute, R.id.wheel_view_right_hour, R.id.wheel_view_right_minute};
        int[] values = {fromHour, fromMinute, toHour, toMinute};
        // Sets start hour, start minute, end hour and end minute, in that order.
        for (int i = 0; i < 4; i++) {
            ((TimeWheelView) edit.findViewById(ids[i])).setDefault(values[i]);
        }
    }

    /** Ticks exactly these days (1 = Monday) by tapping their rows. */
    private static void days(Activity edit, Integer... days) {
        int[] rows = {R.id.rl_monday, R.id.rl_tuesday, R.id.rl_wednesday, R.id.rl_thursday, R.id.rl_friday, R.id.rl_saturday, R.id.rl_sunday};
        int[] ticks = {R.id.iv_monday, R.id.iv_tuesday, R.id.iv_wednesday, R.id.iv_thursday, R.id.iv_friday, R.id.iv_saturday, R.id.iv_sunday};
        for (int i = 0; i < 7; i++) {
            // A tick's visibility shows whether that day is on.
            boolean ticked = View.VISIBLE == edit.findViewById(ticks[i]).getVisibility();
            // Tapping a row toggles its day, so only days whose state differs from the wanted set
            // are tapped.
            if (ticked != Arrays.asList(days).contains(i + 1)) {
                click(edit, rows[i]);
            }
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View tile) {
        // Compares the icon by the resource id its drawable was created from, such as
        // R.mipmap.btn_disable.
        return shadowOf(((ImageView) tile.findViewById(R.id.iv_func)).getDrawable()).getCreatedFromResId();
    }

    /** Lays the list out on its own, as a frame would. */
    private static RecyclerView laidOut(RecyclerView list) {
        // At 480 by 1600 px the test lists, up to six rows, are all bound; row fails on a position
        // that has no bound view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<String>();
        laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without this view are skipped; the rest are read top to bottom.
            View field = list.getChildAt(i).findViewById(id);
            if (null != field) {
                texts.add(((TextView) field).getText().toString());
            }
        }
        return texts;
    }

    // ---- the watch's settings and the clock ----

    /** One field of each item the watch holds, e.g. ["0", "3"]. */
    private static String onWatch(String imei, String type, String field) {
        List<String> values = new ArrayList<String>();
        // JsonElement.toString keeps string quotes and List.toString joins items with ", ", which
        // is the format the tests compare against.
        service.settings.get(imei, type).getAsJsonArray().forEach(item -> values.add(item.getAsJsonObject().get(field).toString()));
        return values.toString();
    }

    private static String period(int hour, String isOpen, String week) {
        // For example, period(9, "1", week) gives from "09:00", to "10:00", isOpen "1", then the
        // week field.
        return String.format("{\"from\":\"%02d:00\",\"to\":\"%02d:00\",\"isOpen\":\"%s\",%s}", hour, hour + 1, isOpen, week);
    }

    private static AlarmClockItem alarm(String time, String week, String isOpen) {
        AlarmClockItem item = new AlarmClockItem();
        item.time = time;
        item.week = week;
        item.isOpen = isOpen;
        // A week of "0" marks a one-shot, as in the seeded settings.
        item.isRepeat = "0".equals(week) ? 0 : 1;
        return item;
    }

    /** Makes the local time about noon, whatever the machine's clock; returns today, 1 = Monday. */
    private static int localNoonToday() {
        // Minute of the UTC day; the zone set below moves that minute to local minute 720, i.e.
        // 12:00 plus the current seconds.
        long minuteOfDay = System.currentTimeMillis() / 60000 % 1440;
        // The offset ranges from -719 to +720 minutes and has no daylight saving, so the local
        // date and weekday may differ from UTC.
        TimeZone.setDefault(new SimpleTimeZone((int) ((720 - minuteOfDay) * 60000), "noon"));
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1, so Monday 2 becomes 1 and Sunday becomes 7.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /** Milliseconds of hour:minute today, plus some days. */
    private static long at(int hour, int minute, int days) {
        // Uses the default zone set by localNoonToday; seconds and milliseconds keep the current
        // values.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTimeInMillis();
    }

    private static String weekday(int day) {
        // Day 1 is 周一 and day 7 is 周日.
        return new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"}[day - 1];
    }
}
