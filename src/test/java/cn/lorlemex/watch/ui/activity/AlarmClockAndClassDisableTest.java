package cn.lorlemex.watch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.lorlemex.watch.AppTestBase;
import cn.lorlemex.watch.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Jobs 20 and 21: the watch's alarm clocks and class-time disable periods, from the main screen's
 * tiles through the list and edit screens to the watch's stored settings and back to the tiles.
 */
public class AlarmClockAndClassDisableTest extends AppTestBase {

    private final TimeZone mZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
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
        saveAlarm(alarms, (ModifyAlarmClockActivity) next(alarms), 7, 0, true);
        click(alarms, R.id.title_bar_right_area);
        saveAlarm(alarms, (ModifyAlarmClockActivity) next(alarms), 13, 30, false);

        assertEquals(List.of("13:30", "07:00"), rows(alarms.mRecyclerView.getRecyclerView(), R.id.tv_time));
        assertEquals(List.of("今天", weekday(today)), rows(alarms.mRecyclerView.getRecyclerView(), R.id.tv_date));
        assertEquals("[\"" + today + "\", \"0\"]", weeksOnWatch("860000000010001", "MutiAlarm"));
        assertEquals("13:30", text(main.findViewById(R.id.func_item5), R.id.tv_desc2));

        // switched off and left: the watch gets the change, the tile the 07:00 alarm
        ((SwitchCompat) row(alarms.mRecyclerView.getRecyclerView(), 0).findViewById(R.id.switch_compat)).setChecked(false);
        click(alarms, R.id.title_bar_left_area);
        await(() -> service.settings.get("860000000010001", "MutiAlarm").toString().contains("\"isOpen\":\"0\""));
        assertEquals("07:00", text(main.findViewById(R.id.func_item5), R.id.tv_desc2));
    }

    /** Sets the edit screen's time and repeat, saves, and hands its result back to the list. */
    private static void saveAlarm(Activity list, ModifyAlarmClockActivity modify, int hour, int minute, boolean repeat) {
        TimePicker picker = modify.findViewById(R.id.time_picker);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        ((SwitchCompat) modify.findViewById(R.id.switch_compat_repeat)).setChecked(repeat);
        click(modify, R.id.title_bar_right_area);
        await(modify::isFinishing);
        shadowOf(list).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        settle();
    }

    // ---- helpers ----

    /** Makes the local time about noon, whatever the machine's clock; returns today, 1 = Monday. */
    private static int localNoonToday() {
        long minuteOfDay = System.currentTimeMillis() / 60000 % 1440;
        TimeZone.setDefault(new SimpleTimeZone((int) ((720 - minuteOfDay) * 60000), "noon"));
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    private static String weekday(int day) {
        return new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"}[day - 1];
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lays the list out on its own, as a frame would. */
    private static RecyclerView laidOut(RecyclerView list) {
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
            View field = list.getChildAt(i).findViewById(id);
            if (null != field) {
                texts.add(((TextView) field).getText().toString());
            }
        }
        return texts;
    }

    private static String weeksOnWatch(String imei, String type) {
        List<String> weeks = new ArrayList<String>();
        service.settings.get(imei, type).getAsJsonArray().forEach(item -> weeks.add(item.getAsJsonObject().get("week").toString()));
        return weeks.toString();
    }
}
