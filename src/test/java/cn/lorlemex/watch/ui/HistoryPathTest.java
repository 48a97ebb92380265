/*
 * Drives the history-track screen opened from the main screen's func_item2 tile. It feeds reports
 * into the service's history store and checks the title, the daily distance, the map markers, the
 * point list, the point pager and the calendar. Map taps can't be made under Robolectric, so the
 * AMap listener methods the activity implements are called directly, and markers are read by
 * reflection from the activity's historyOverlay through SafeAreaTest.get. Report times are built
 * from DateUtil's day index, so each lands a chosen number of seconds after local midnight. page,
 * month and cell find what the pagers and the calendar show by layout position and date text.
 */
package cn.lorlemex.watch.ui;

import static cn.lorlemex.watch.ui.SafeAreaTest.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.lorlemex.watch.AppTestBase;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.ui.adapter.CalendarGVAdapter;
import cn.lorlemex.watch.ui.widget.CommonTitleBar;
import cn.lorlemex.watch.util.DateUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Job 12: a day's track of the watch, from the lishiguiji tile. AMap draws nothing here, so the
 * tests read the markers the app puts on the map.
 */
public class HistoryPathTest extends AppTestBase {

    /**
     * Seconds in a day; report times are Unix seconds, so every time built from milliseconds is
     * divided by 1000.
     */
    private static final long DAY = 24 * 60 * 60;

    @Test
    public void dayTrackIsShownOnTheMapListAndCalendar() throws Exception {
        String imei = "861100000000101";
        Activity main = logInWithWatch("13800110101", imei);
        service.safeAreas.add(imei, "home", "家", 39.9087, 116.3975, 300);
        // calculateDayIndex gives today's index and getCalendarByDaysNum turns it back into a
        // Calendar at the start of that day, so midnight is today's first second.
        long midnight = DateUtil.getCalendarByDaysNum(DateUtil.calculateDayIndex(Calendar.getInstance())).getTimeInMillis() / 1000;
        // Today gets reports at 00:10, 00:30 and 00:40 (600, 1800 and 2400 s after midnight). The
        // last report falls at yesterday's noon (midnight - 43200), so it is kept off today's map
        // and is yesterday's only marker later.
        service.history.report(imei, 39.9087, 116.3975, "东长安街", midnight + 600);
        service.history.report(imei, 39.9163, 116.3972, "景山前街", midnight + 1800);
        service.history.report(imei, 39.9028, 116.4273, "北京站", midnight + 2400);
        service.history.report(imei, 39.99, 116.31, "颐和园路", midnight - DAY / 2);

        click(main, R.id.func_item2);
        Activity history = next(main);
        assertEquals("历史轨迹 " + DateUtil.format(new Date(), "yyyy.MM.dd"), text(history, R.id.title_bar_title));
        // Only the whole kilometres are fixed; the decimals after "3." may be any digits.
        assertTrue(text(history, R.id.tv_path_daily_distance).matches("轨迹里程：3\\.\\d+ 公里"));
        List<?> markers = markers(history);
        assertEquals(3, markers.size());
        // Markers follow report order, so index 1 is the second report.
        assertEquals(39.9163, ((Marker) markers.get(1)).getPosition().latitude, 1e-6);
        // The list puts the longest stay first.
        RecyclerView list = (RecyclerView) history.findViewById(R.id.recycler_view_path_point);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("东长安街", text(list.getChildAt(0), R.id.tv_position));
        // The first point's stay runs from its own time to the next report: 1800 - 600 = 1200 s,
        // shown as 20 minutes starting at 00:10.
        assertEquals("00:10  停留20分钟", text(list.getChildAt(0), R.id.tv_stay_time));
        assertEquals("景山前街", text(list.getChildAt(1), R.id.tv_position));

        // A row, then a marker, brings its point to the pager.
        ViewPager pager = (ViewPager) history.findViewById(R.id.vp_path_point);
        // Tapping the second row must move the point pager to item 1.
        list.getChildAt(1).performClick();
        settle();
        assertEquals(1, pager.getCurrentItem());
        ((AMap.OnMarkerClickListener) history).onMarkerClick((Marker) markers.get(0));
        settle();
        assertEquals(View.VISIBLE, history.findViewById(R.id.rl_path_point).getVisibility());
        assertEquals("东长安街", page(pager));
        View info = ((AMap.InfoWindowAdapter) history).getInfoWindow((Marker) markers.get(0));
        // The first point has the same coordinates as the home area added above with a 300 m
        // radius, so its info window reports the near-home text.
        assertEquals("宝贝在家附近", text(info, R.id.tv_title_map_info));
        assertEquals("停留20分钟", text(info, R.id.tv_stay_time));

        ((CommonTitleBar) history.findViewById(R.id.title_bar)).getRightArea().performClick();
        settle();
        CalendarGVAdapter month = month(history);
        // Today has reports and shows the dot; three days back has none and keeps it invisible.
        assertEquals(View.VISIBLE, cell(month, DateUtil.format(new Date(), "yyyyMMdd")).findViewById(R.id.iv_indicator_dot).getVisibility());
        assertEquals(View.INVISIBLE, cell(month, DateUtil.format(new Date((midnight - 3 * DAY) * 1000), "yyyyMMdd"))
                .findViewById(R.id.iv_indicator_dot).getVisibility());

        // The day arrows step to yesterday and back; there is no day after today.
        ((CommonTitleBar) history.findViewById(R.id.title_bar)).getRightArea().performClick();
        ((AMap.OnMapClickListener) history).onMapClick(new LatLng(30, 120));
        assertEquals(View.INVISIBLE, history.findViewById(R.id.iv_recode_page_right).getVisibility());
        click(history, R.id.iv_recode_page_left);
        assertEquals("历史轨迹 " + DateUtil.format(new Date((midnight - DAY) * 1000), "yyyy.MM.dd"), text(history, R.id.title_bar_title));
        // Yesterday shows only the report from its noon.
        assertEquals(1, markers(history).size());
        assertEquals(View.VISIBLE, history.findViewById(R.id.iv_recode_page_right).getVisibility());
        ((AMap.OnMarkerClickListener) history).onMarkerClick((Marker) markers(history).get(0));
        settle();
        assertEquals("颐和园路", page(pager));
        ((AMap.OnMapClickListener) history).onMapClick(new LatLng(30, 120));
        click(history, R.id.iv_recode_page_right);
        // Stepping back to today brings back all three markers and hides the right arrow again.
        assertEquals(3, markers(history).size());
        assertEquals(View.INVISIBLE, history.findViewById(R.id.iv_recode_page_right).getVisibility());
    }

    @Test
    public void daysAreBoundedByTheStartAndTodayAndAFailedDayIsRetried() throws Exception {
        String imei = "861100000000102";
        Activity main = logInWithWatch("13800110102", imei);
        click(main, R.id.func_item2);
        Activity history = next(main);
        ((CommonTitleBar) history.findViewById(R.id.title_bar)).getRightArea().performClick();
        // The calendar pager must scroll to its page before month reads which month page is
        // current.
        frames(history);
        String title = text(history, R.id.title_bar_title);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_YEAR, 1);
        // On a month's last day, tomorrow falls on the next month's page, cell returns null and
        // this check is skipped.
        View tomorrow = cell(month(history), DateUtil.format(later.getTime(), "yyyyMMdd"));
        if (null != tomorrow) {
            tomorrow.performClick();
            assertEquals("不能查看今天以后的日期", ShadowToast.getTextOfLatestToast());
            assertEquals(title, text(history, R.id.title_bar_title));
        }

        // The calendar's first day, 2015.01.01, has no day before it.
        ((ViewPager) history.findViewById(R.id.vp_calendar)).setCurrentItem(0);
        frames(history);
        cell(month(history), "20150101").performClick();
        settle();
        assertEquals("历史轨迹 2015.01.01", text(history, R.id.title_bar_title));
        assertEquals(View.INVISIBLE, history.findViewById(R.id.iv_recode_page_left).getVisibility());

        // The user is unbound on another phone: the next day's track can't be had and offers a retry.
        service.devices.unbind(imei, "13800110102");
        click(history, R.id.iv_recode_page_right);
        assertEquals(View.VISIBLE, history.findViewById(R.id.tv_path_daily_no_data).getVisibility());
        assertEquals(0, markers(history).size());
        service.devices.addUser(imei, "13800110102");
        // Both reports use day index 1, the day the arrow moved to, at 01:00 and 02:00 of it.
        service.history.report(imei, 39.9, 116.4, "天安门", DateUtil.getCalendarByDaysNum(1).getTimeInMillis() / 1000 + 3600);
        service.history.report(imei, 39.89, 116.4, "前门", DateUtil.getCalendarByDaysNum(1).getTimeInMillis() / 1000 + 7200);
        // Tapping the no-data text asks for the day again, and the rebound user now gets its two
        // points.
        click(history, R.id.tv_path_daily_no_data);
        assertEquals(View.GONE, history.findViewById(R.id.tv_path_daily_no_data).getVisibility());
        assertEquals(2, markers(history).size());
        // Due south: the first point's arrow is turned to 180 degrees.
        assertEquals(180, ((Marker) markers(history).get(0)).getRotateAngle(), 0);
    }

    @Test
    public void aDayFetchedAnewBringsItsNewPointsToThePager() throws Exception {
        String imei = "861100000000103";
        Activity main = logInWithWatch("13800110103", imei);
        long midnight = DateUtil.getCalendarByDaysNum(DateUtil.calculateDayIndex(Calendar.getInstance())).getTimeInMillis() / 1000;
        service.history.report(imei, 39.9087, 116.3975, "东长安街", midnight + 600);
        click(main, R.id.func_item2);
        Activity history = next(main);
        ViewPager pager = (ViewPager) history.findViewById(R.id.vp_path_point);
        ((AMap.OnMarkerClickListener) history).onMarkerClick((Marker) markers(history).get(0));
        settle();
        assertEquals("东长安街", page(pager));

        // The watch reports again; the user looks at yesterday and back once the app's copy of today (30 s) is old.
        service.history.report(imei, 39.9163, 116.3972, "景山前街", midnight + 1800);
        // The wait must reach the 30 s age named above; only then does going to yesterday and back
        // fetch today again with the second report.
        Thread.sleep(30000);
        ((AMap.OnMapClickListener) history).onMapClick(new LatLng(30, 120));
        click(history, R.id.iv_recode_page_left);
        click(history, R.id.iv_recode_page_right);
        assertEquals(2, markers(history).size());
        ((AMap.OnMarkerClickListener) history).onMarkerClick((Marker) markers(history).get(1));
        settle();
        assertEquals("景山前街", page(pager));
    }

    /** The point shown on the pager's current page. */
    private static String page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pager children are not kept in page order, so the current page is the child whose
            // left edge equals currentItem times the pager width; on a 1080 px pager, item 2
            // starts at 2160.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return text(page, R.id.tv_details_location);
            }
        }
        return null;
    }

    private static List<?> markers(Activity history) throws Exception {
        // Reads the activity's historyOverlay field and then that overlay's markerList; both field
        // names must match the app's classes.
        return (List<?>) get(get(history, "historyOverlay"), "markerList");
    }

    /** A second of frames: the calendar pager scrolls as it would when drawn. */
    private static void frames(Activity history) {
        // Sixty 16 ms steps give about 0.96 s of main-looper time, and computeScroll on each step
        // moves the pager's scroll forward, since nothing is drawn.
        ViewPager pager = (ViewPager) history.findViewById(R.id.vp_calendar);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    /** The calendar's month page on screen. */
    private static CalendarGVAdapter month(Activity history) {
        ViewPager pager = (ViewPager) history.findViewById(R.id.vp_calendar);
        // The month on screen is the calendar's start month plus the pager's current item, e.g.
        // item 0 is the start month.
        Calendar month = DateUtil.getStartCalendar();
        month.add(Calendar.MONTH, pager.getCurrentItem());
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.gv_calendar);
            // A page's eleventh cell always lies in its own month.
            if (null != grid && ((CalendarGVAdapter) grid.getAdapter()).getItem(10).showDate
                    .startsWith(DateUtil.format(month.getTime(), "yyyyMM"))) {
                return (CalendarGVAdapter) grid.getAdapter();
            }
        }
        return null;
    }

    /** The month page's cell of the day (yyyyMMdd), as the grid shows it; null when the page has none. */
    private static View cell(CalendarGVAdapter month, String day) {
        for (int i = 0; i < month.getCount(); i++) {
            if (day.equals(month.getItem(i).showDate)) {
                // getView with no convertView and no parent builds a new cell for that day rather
                // than returning the one on screen.
                return month.getView(i, null, null);
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        // A missing id or a view that is not a TextView makes the lookup throw instead of
        // returning text.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
