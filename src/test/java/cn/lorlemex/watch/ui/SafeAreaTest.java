/*
 * Drives the safe-area screen from the main screen's home tile and from the screen of all tiles,
 * then checks the title, the drawn circle, the records in the service's safe-area store and the
 * tile afterwards. Location fixes are pushed through the static listener in LocationHelper with
 * fix. A search result is picked by calling the map's info-window listeners, and the radius wheel
 * is moved with made-up touch events. Map objects are reached with the reflective get, which
 * HistoryPathTest also imports. Every press of the title's right button goes through save, which
 * keeps presses at least a second apart.
 */
package cn.lorlemex.watch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorlemex.watch.AppTestBase;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.map.BaseMapFragment;
import cn.lorlemex.watch.map.convert.LorleMexLocationListener;
import cn.lorlemex.watch.map.helper.LocationHelper;
import cn.lorlemex.watch.map.overlay.SafeGuardOverlay;
import cn.lorlemex.watch.model.Function;
import cn.lorlemex.watch.model.SafeGuard;
import cn.lorlemex.watch.ui.activity.MainActivity;
import cn.lorlemex.watch.ui.widget.CommonTitleBar;
import cn.lorlemex.watch.ui.widget.FunctionItem;
import cn.lorlemex.watch.ui.widget.WheelView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import standin.SafeAreas;

/**
 * Job 14: safe areas, from the main screen's home, school and custom tiles. AMap draws nothing
 * here, so the tests read what the app puts on the map.
 */
public class SafeAreaTest extends AppTestBase {

    /**
     * Runs before each test, so every location request in these screens is made with both location
     * permissions already granted.
     */
    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void homeAreaFoundBySearchIsSavedAndShownOnTheTile() throws Exception {
        String imei = "861100000000001";
        MainActivity main = logInWithWatch("13800110001", imei);
        // The report is timestamped now, so it is the watch's latest position when the home tile
        // is lit later.
        service.history.report(imei, 39.9080, 116.3970, "东长安街", System.currentTimeMillis() / 1000);

        click(main, R.id.func_item3);
        Activity area = next(main);
        assertEquals("添加安全区", title(area));
        // A new home area starts named 家 and shows the waiting text until a fix arrives.
        assertEquals("家", text(area, R.id.et_name));
        assertEquals("正在定位…", text(area, R.id.tv_location));
        // The first fix sets the circle's centre, and the radius starts at 500.
        fix(39.9042, 116.4074, "北京市东城区正义路", "北京市");
        assertEquals("北京市东城区正义路", text(area, R.id.tv_location));
        SafeGuard circle = circle(area);
        assertEquals(39.9042, circle.getLat(), 1e-6);
        assertEquals(500, circle.radius, 0);

        click(area, R.id.tv_location);
        // fix is called again after the location tap, before the search screen is read.
        fix(39.9042, 116.4074, "北京市东城区正义路", "北京市");
        Activity search = next(area);
        AutoCompleteTextView box = (AutoCompleteTextView) search.findViewById(R.id.et_search_box);
        box.setText("天安门");
        settle();
        // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key, and settle lets
        // the results reach the map.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // Reads the search fragment's poiOverlay and its markerList; the search must give exactly
        // one result.
        List<?> markers = (List<?>) get(get(fragment(search), "poiOverlay"), "markerList");
        assertEquals(1, markers.size());
        // The fragment's mMap field is the map whose listeners are called; picking the result's
        // info window closes the search and hands its name and coordinates back to the area
        // screen.
        tapInfoWindow(get(fragment(search), "mMap"), (Marker) markers.get(0));
        settle();
        assertTrue(search.isFinishing());
        assertEquals("天安门", text(area, R.id.tv_location));
        assertEquals(39.908692, circle(area).getLat(), 1e-6);

        click(area, R.id.tv_radius);
        // One row up on the wheel moves the radius from 500 to 800 once confirmed.
        drag((WheelView) area.findViewById(R.id.wheel_radius), 1);
        click(area, R.id.tv_confirm);
        assertEquals("800米", text(area, R.id.tv_radius));
        assertEquals(800, circle(area).radius, 0);

        save(area);
        assertEquals("安全区“家”保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(area.isFinishing());
        // get(0) is the watch's first and only area here; its centre and description come from the
        // search result, not from the first fix.
        SafeAreas.Guard home = service.safeAreas.areas(imei).get(0);
        assertEquals("home", home.category);
        assertEquals("天安门", home.desc);
        assertEquals(800, home.radius, 0);
        assertEquals(116.397477, home.lon, 1e-6);
        // The watch's last position lies in the new area: the home tile lights up.
        FunctionItem tile = (FunctionItem) main.findViewById(R.id.func_item3);
        // The tile's icon is compared by the resource it was made from.
        assertEquals(R.mipmap.btn_home_sel, shadowOf(((ImageView) tile.findViewById(R.id.iv_func)).getDrawable())
                .getCreatedFromResId());
    }

    @Test
    public void homeAreaIsEditedThenClearedAfterConfirming() throws Exception {
        String imei = "861100000000002";
        // The area is added before logging in, so the main screen loads it along with the watch.
        service.safeAreas.add(imei, "home", "家", 39.9, 116.4, 500);
        MainActivity main = logInWithWatch("13800110002", imei);

        click(main, R.id.func_item3);
        Activity area = next(main);
        assertEquals("修改安全区", title(area));
        // The right button reads 清除 while nothing has changed and 保存 after an edit, so the same
        // save call clears or saves depending on the screen's state.
        assertEquals("清除", rightButton(area));
        ((EditText) area.findViewById(R.id.et_name)).setText("外婆家");
        assertEquals("保存", rightButton(area));
        // The area also grows: the main map draws it anew and takes its old marker off.
        Marker drawn = mainOverlay(main).getMarker();
        click(area, R.id.tv_radius);
        drag((WheelView) area.findViewById(R.id.wheel_radius), 1);
        click(area, R.id.tv_confirm);
        save(area);
        assertEquals("外婆家", service.safeAreas.areas(imei).get(0).name);
        // The main map's circle is read from the overlay's circle field and must show the new 800
        // radius.
        assertEquals(800, ((Circle) get(mainOverlay(main), "circle")).getRadius(), 0);
        assertTrue(drawn.isRemoved());
        assertEquals("外婆家", ((FunctionItem) main.findViewById(R.id.func_item3)).getFunction().displayName);

        click(main, R.id.func_item3);
        area = next(main);
        assertEquals("外婆家", text(area, R.id.et_name));
        // Nothing has changed on this opening, so the right button clears, and a confirmation
        // dialog comes first.
        save(area);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定清除这个安全区吗?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        // The negative button leaves the one stored area in place.
        assertEquals(1, service.safeAreas.areas(imei).size());
        save(area);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(area.isFinishing());
        assertTrue(service.safeAreas.areas(imei).isEmpty());
        Function tile = ((FunctionItem) main.findViewById(R.id.func_item3)).getFunction();
        assertEquals("家", tile.displayName);
        // After clearing, the tile falls back to the name 家 and carries no extra info.
        assertNull(tile.getExtInfo());
    }

    @Test
    public void customAreaIsAddedNewUpToThree() throws Exception {
        String imei = "861100000000003";
        // Two custom areas exist already, so one more reaches the limit of three.
        service.safeAreas.add(imei, "other", "公园", 39.9, 116.4, 300);
        service.safeAreas.add(imei, "other", "球场", 39.95, 116.4, 300);
        MainActivity main = logInWithWatch("13800110003", imei);

        click(main, R.id.root_func_menu);
        Activity functions = next(main);
        Activity area = openTile(functions, "球场");
        assertEquals("修改安全区", title(area));
        // On an existing area, tv_add_new shows a toast, finishes the screen and starts a fresh
        // add screen, which is read from the finished one.
        click(area, R.id.tv_add_new);
        assertEquals("请设置新的安全区", ShadowToast.getTextOfLatestToast());
        assertTrue(area.isFinishing());
        area = next(area);
        assertEquals("添加安全区", title(area));
        // Without a name the screen saves nothing; before a fix it has no location.
        save(area);
        assertEquals(2, service.safeAreas.areas(imei).size());
        ((EditText) area.findViewById(R.id.et_name)).setText("学校旁");
        save(area);
        // With a name but no fix, the save is refused with a toast and nothing is stored.
        assertEquals("安全区地址没获取到", ShadowToast.getTextOfLatestToast());
        assertEquals(2, service.safeAreas.areas(imei).size());
        fix(39.97, 116.35, "北京市海淀区", "北京市");
        save(area);
        List<SafeAreas.Guard> areas = service.safeAreas.areas(imei);
        assertEquals(3, areas.size());
        // The new area is stored after the two old ones, under the other category.
        assertEquals("other", areas.get(2).category);
        assertEquals("学校旁", areas.get(2).name);

        area = openTile(functions, "学校旁");
        click(area, R.id.tv_add_new);
        // A fourth custom area is refused and the screen stays open.
        assertEquals("最多只能添加3个额外的安全区", ShadowToast.getTextOfLatestToast());
        assertFalse(area.isFinishing());
    }

    /** Opens the tile of that name on the screen of all tiles. */
    private static Activity openTile(Activity functions, String name) {
        RecyclerView grid = (RecyclerView) functions.findViewById(R.id.recycler_view);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and settled first, so findViewHolderForAdapterPosition
            // finds a bound holder to read.
            grid.scrollToPosition(i);
            settle();
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (name.equals(((TextView) holder.itemView.findViewById(R.id.tv_name_func)).getText().toString())) {
                holder.itemView.findViewById(R.id.iv_func).performClick();
                settle();
                return next(functions);
            }
        }
        // No tile carries that name, so the test fails here with the name in the message.
        throw new AssertionError("no tile " + name);
    }

    private static String rightButton(Activity area) {
        return ((CommonTitleBar) area.findViewById(R.id.title_layout)).getRightButton().getText().toString();
    }

    // ---- helpers ----

    /** The screen's map fragment. */
    private static Object fragment(Activity activity) {
        // The first fragment is taken to be the map fragment; the screens used here put it first.
        return ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    /** What the main screen's map draws for the watch's one safe area. */
    private static SafeGuardOverlay mainOverlay(Activity main) throws Exception {
        for (Object fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseMapFragment) {
                // The watch has one safe area in these tests, so the main map's first overlay is
                // its drawing.
                return (SafeGuardOverlay) ((List<?>) get(fragment, "safeguardOverlayList")).get(0);
            }
        }
        return null;
    }

    /** The area the safe-area screen draws around its centre. */
    private static SafeGuard circle(Activity area) throws Exception {
        for (Object overlay : (List<?>) get(fragment(area), "safeguardOverlayList")) {
            // Of the safe-area screen's overlays, the one with a centre is the area being edited.
            if (((SafeGuardOverlay) overlay).hasCenter()) {
                return ((SafeGuardOverlay) overlay).getSafeGuard();
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String title(Activity activity) {
        return text(activity, R.id.title_bar_title);
    }

    /**
     * Time of the previous press, shared by all tests of the class; it starts at 0, so the first
     * press does not wait.
     */
    private static long lastSave;

    /** A tap on the title's right button, which takes one tap a second. */
    private static void save(Activity area) throws InterruptedException {
        // If the previous press was at 5000 ms and it is now 5300, the sleep is 700 ms; a gap
        // already over a second gives 0.
        Thread.sleep(Math.max(0, lastSave + 1000 - System.currentTimeMillis()));
        ((CommonTitleBar) area.findViewById(R.id.title_layout)).getRightArea().performClick();
        lastSave = System.currentTimeMillis();
        settle();
    }

    /** Drags the wheel up by rows and lets go. */
    private static void drag(WheelView wheel, int rows) {
        // A row is taken as a fifth of the wheel's height, so a 500 px wheel gives 100 px. A wheel
        // not yet laid out has height 0, and the drag then moves only the fixed 5 px.
        float row = wheel.getHeight() > 0 ? wheel.getHeight() / 5f : 0;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share one event time; the release lets the wheel settle on the row it
        // was dragged to.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 100 - rows * row - 5, 0));
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 - rows * row - 5, 0));
        settle();
    }

    /**
     * Walks the object's class and each superclass for a declared field of that name, makes it
     * accessible and returns its value. NoSuchFieldException with the name is thrown when no class
     * in the chain declares it. It is package-visible and static, so HistoryPathTest imports it.
     */
    static Object get(Object object, String name) throws Exception {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** A tap on a marker's info window: AMap 8.0.0 keeps the listeners in its delegate's listener manager. */
    private static void tapInfoWindow(Object map, Marker marker) throws Exception {
        // Reads the map's mapDelegate field and that delegate's field v, then calls v's method a
        // with the hash code of the OnInfoWindowClickListener class to get the registered
        // listeners; each one is then given the marker.
        Object manager = get(get(map, "mapDelegate"), "v");
        List<?> listeners = (List<?>) manager.getClass().getMethod("a", int.class)
                .invoke(manager, AMap.OnInfoWindowClickListener.class.hashCode());
        for (Object listener : listeners) {
            ((AMap.OnInfoWindowClickListener) listener).onInfoWindowClick(marker);
        }
    }

    /**
     * The phone's location service answers the app's request with a fix, as AMap's location
     * client would (it gets none under Robolectric).
     */
    static void fix(double lat, double lon, String address, String city) throws Exception {
        // The location is built with an empty provider name; only latitude, longitude, address and
        // city are set for the screens to read.
        AMapLocation location = new AMapLocation("");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAddress(address);
        location.setCity(city);
        // mBDLocationListener is static, so it is read with a null target; if no listener is set,
        // the call below throws NullPointerException.
        Field listener = LocationHelper.class.getDeclaredField("mBDLocationListener");
        listener.setAccessible(true);
        ((LorleMexLocationListener) listener.get(null)).onLocationChanged(location);
        // settle lets the screen show the new address and redraw its circle before the caller
        // reads them.
        settle();
    }
}
