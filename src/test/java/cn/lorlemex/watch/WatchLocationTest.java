/*
 * Checks where the app shows the watch: the main screen's last reported position and time, the
 * locate-now button, and the details screen with the phone's own fix and a navigation link. Each
 * test seeds a report for an IMEI on the service's location store, logs in, and waits for the
 * reported address to appear before checking the time title, the map marker or the started
 * intents. phoneFix stands in for the phone's GPS through Robolectric's LocationManager shadow,
 * and text reads a TextView of any screen.
 */
package cn.lorlemex.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorlemex.watch.map.overlay.PortraitOverlay;
import cn.lorlemex.watch.ui.activity.LocationShowActivity;
import cn.lorlemex.watch.ui.activity.MainActivity;

import com.amap.api.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** Jobs 9, 10 and 11: the watch's position on the main screen, locating it now, location details. */
public class WatchLocationTest extends AppTestBase {

    /**
     * The reported address doubles as the sign that a report has reached the screen: each test
     * waits for it before checking anything else.
     */
    private static final String PALACE = "北京市东城区景山前街4号";

    @Test
    public void theMainScreenShowsWhereTheWatchLastReported() {
        // Report times are seconds since the epoch, here five minutes ago; they are multiplied by
        // 1000 below for Date.
        long time = System.currentTimeMillis() / 1000 - 300;
        service.locations.report("865000000000901", 39.9163, 116.3972, PALACE, 80, time, "gps");
        MainActivity main = logInWithWatch("13800000901", "865000000000901");
        await(() -> PALACE.equals(text(main, R.id.tv_info_location)));

        // Formatted in the default time zone, as the screen is expected to show it, e.g. "14:05 宝贝
        // ".
        String hhmm = new SimpleDateFormat("HH:mm").format(new Date(time * 1000));
        assertEquals(hhmm + " 宝贝 ", text(main, R.id.tv_title_location));
        // The baby marker is read by reflection from the main content fragment's
        // babyPortraitOverlay field.
        PortraitOverlay marker = ReflectionHelpers.getField(
                main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content), "babyPortraitOverlay");
        assertEquals(new LatLng(39.9163, 116.3972), marker.getPortraitMarkerOptions().getPosition());
    }

    @Test
    public void locateNowShowsTheWatchsNewPositionOnceItsPushArrives() {
        service.locations.report("865000000000902", 39.9163, 116.3972, PALACE, 80, 1500000000, "gps");
        MainActivity main = logInWithWatch("13800000902", "865000000000902");
        await(() -> PALACE.equals(text(main, R.id.tv_info_location)));
        // moveTo changes where the watch reports next; the screen must not show it until the
        // locate tap.
        service.locations.moveTo("865000000000902", 39.9087, 116.3975, "北京市东城区天安门广场");

        click(main, R.id.iv_fix_watch_location);
        await(() -> "北京市东城区天安门广场".equals(text(main, R.id.tv_info_location)));

        String hhmm = new SimpleDateFormat("HH:mm").format(new Date());
        // Only the HH:mm prefix is checked, since the new report carries the time of the locate
        // request.
        assertTrue(text(main, R.id.tv_title_location).startsWith(hhmm));
    }

    @Test
    public void locationDetailsShowTheWatchAndThePhoneAndNavigateToTheWatch() {
        service.locations.report("865000000000903", 39.9163, 116.3972, PALACE, 80, 1500000000, "gps");
        MainActivity main = logInWithWatch("13800000903", "865000000000903");
        await(() -> PALACE.equals(text(main, R.id.tv_info_location)));
        click(main, R.id.v_bg_title_location);
        LocationShowActivity details = (LocationShowActivity) next(main);
        assertEquals(PALACE, text(details, R.id.tv_details_location));

        // The permissions are granted before the tap so the phone-locate button actually starts
        // the AMap client.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        click(details, R.id.iv_fix_phone_location);
        phoneFix(39.9000, 116.3900);
        ImageView phoneButton = details.findViewById(R.id.iv_fix_phone_location);
        // The button's image switches to btn_phone_fix once the phone has a fix.
        await(() -> R.mipmap.btn_phone_fix == shadowOf(phoneButton.getDrawable()).getCreatedFromResId());

        click(details, R.id.tv_be_there);
        // The navigation choice dialog offers AMap; its option builds the view intent checked
        // below.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_amap_navi).performClick();
        Intent navigation = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // No map app here: AMap's web page, from the phone's GCJ-02 fix to the watch.
        String uri = navigation.getDataString();
        // Only the prefix is checked because the converted latitude is not a round number.
        assertTrue(uri, uri.startsWith("http://m.amap.com/?from=39.901"));
        assertTrue(uri, uri.endsWith("&to=39.9163,116.3972(宝贝)"));
    }

    @Test
    public void navigatingNeedsTheWatchsAndThePhonesPosition() {
        MainActivity main = logInWithWatch("13800000904", "865000000000904");
        click(main, R.id.v_bg_title_location);
        LocationShowActivity details = (LocationShowActivity) next(main);
        click(details, R.id.tv_be_there);
        // With no report at all, navigating is refused for lack of a watch location.
        assertEquals(details.getString(R.string.no_watch_location), ShadowToast.getTextOfLatestToast());

        service.locations.report("865000000000904", 39.9163, 116.3972, PALACE, 80, 1500000000, "gps");
        click(details, R.id.iv_fix_watch_location);
        await(() -> PALACE.equals(text(details, R.id.tv_details_location)));
        click(details, R.id.tv_be_there);
        // With the watch located but no phone fix, the user is asked to turn on location.
        assertEquals(details.getString(R.string.remind_open_locate), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The phone's GPS gets a fix (WGS-84). AMap's client asks Android's LocationManager for GPS
     * fixes from its own thread, and takes one at most once per its 30 s interval, counted on the
     * phone's uptime.
     */
    private static void phoneFix(double lat, double lon) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Waits until the AMap client has registered a GPS request, since a fix sent before that
        // would reach no listener.
        await(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // Advancing 30 s of uptime lets the client's interval pass, so the fix below is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10);
        // The fix is stamped with the current wall-clock time.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
