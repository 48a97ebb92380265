/*
 * Drives the phone settings screen and the theme screen under Robolectric, clicking rows and
 * checking what each click leaves behind: a toast, a started activity, a dialog, a log line or
 * text on screen. Each test opens its screen with the base class's open helper and reads started
 * screens through next. The sharing and feedback services are observed through the log tags they
 * write. findWebView walks a page's view tree to find the WebView whose last loaded URL is
 * compared.
 */
package cn.lorlemex.watch.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorlemex.watch.AppTestBase;
import cn.lorlemex.watch.Constants;
import cn.lorlemex.watch.R;
import cn.lorlemex.watch.ui.activity.LoginActivity;
import cn.lorlemex.watch.ui.activity.MobilePhoneSetActivity;
import cn.lorlemex.watch.ui.activity.PeelingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the phone settings screen (left menu → settings) and the theme screen. */
public class PhoneSettingsTest extends AppTestBase {

    @Test
    public void duckThemeIsKeptAndTheLoginArtFollowsIt() {
        PeelingActivity peeling = open(PeelingActivity.class);
        click(peeling, R.id.tv_duck);
        // The duck choice is confirmed through the dialog's positive button, and settle runs the
        // queued main-looper work so both labels and the kept theme are updated before they are
        // read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(peeling.getString(R.string.in_use), ((TextView) peeling.findViewById(R.id.tv_duck)).getText());
        assertEquals(peeling.getString(R.string.use), ((TextView) peeling.findViewById(R.id.tv_panda)).getText());
        // The login screen is opened only after the choice, so its cartoon must come from the kept
        // theme, not from the theme screen's own state.
        LoginActivity login = open(LoginActivity.class);
        ImageView cartoon = (ImageView) login.findViewById(R.id.iv_cartoon);
        // getCreatedFromResId gives the resource the drawable was made from, so the picture is
        // compared without drawing it.
        assertEquals(R.mipmap.img_login_duck1, shadowOf(cartoon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareReachesTheShareServiceWithTheAppsLink() {
        MobilePhoneSetActivity settings = open(MobilePhoneSetActivity.class);
        click(settings, R.id.tv_share);
        // The share dialog's first item is tapped, and the text that reaches the share service is
        // then read from the first ShareAction log entry.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);

        // With no ShareAction entry the list is empty and get(0) throws IndexOutOfBoundsException
        // instead of failing an assertion.
        String shared = ShadowLog.getLogsForTag("ShareAction").get(0).msg;
        // The shared text is passed as each assertion's message, so a failure prints all of it.
        assertTrue(shared, shared.contains(settings.getString(R.string.share_text)));
        assertTrue(shared, shared.contains(Constants.URL_SHARE));
        assertTrue(shared, shared.contains("保障孩子安全"));
    }

    @Test
    public void feedbackOpensTheInitialisedFeedbackService() {
        MobilePhoneSetActivity settings = open(MobilePhoneSetActivity.class);
        click(settings, R.id.tv_feedback);

        // The first FeedbackAPI log entry must carry the key string the feedback service was set
        // up with.
        assertTrue(ShadowLog.getLogsForTag("FeedbackAPI").get(0).msg.contains("YOUR_FEEDBACK_APP_KEY"));
    }

    @Test
    public void ratingOpensTheMarketOrSaysThereIsNone() {
        MobilePhoneSetActivity settings = open(MobilePhoneSetActivity.class);
        // Nothing can handle the market intent yet, so the first click shows the no-app toast and
        // starts nothing.
        click(settings, R.id.tv_comment);
        assertEquals(settings.getString(R.string.comment_no_app), ShadowToast.getTextOfLatestToast());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cn.lorlemex.watch"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "market.app";
        store.activityInfo.name = "Store";
        // Registering a ResolveInfo for this intent makes the package manager report a market app,
        // so the second click on the same row starts an activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
        click(settings, R.id.tv_comment);
        // getNextStartedActivity returns the earliest started intent not yet read, and only its
        // data URI is compared with the market URI.
        assertEquals(market.getData(), shadowOf(settings).getNextStartedActivity().getData());
    }

    @Test
    public void buyFaqAndAgreementOpenTheirPages() {
        MobilePhoneSetActivity settings = open(MobilePhoneSetActivity.class);
        // rows and urls are parallel arrays: the i-th row must open the i-th URL, so both must
        // keep the same order and length.
        int[] rows = {R.id.tv_buy, R.id.tv_trouble_shooting, R.id.tv_user_agreement};
        String[] urls = {"http://watch.vendor.example/jump.html?type=buy", Constants.TROUBLE_SHOOTING_URL, Constants.EULA_URL};
        for (int i = 0; i < rows.length; i++) {
            click(settings, rows[i]);
            Activity page = next(settings);
            // The WebView is looked for from the decor view down, so the test does not depend on
            // where the page's layout puts it.
            WebView web = findWebView(page.getWindow().getDecorView());
            assertNotNull(web);
            // getLastLoadedUrl holds the URL of the page's latest loadUrl call.
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void screenShowsTheAppVersionAndTheAccountPhone() {
        // The account is stored with the MD5 of its password from StringUtil, while logIn is given
        // the plain password; it must exist before logging in so the settings screen has a phone
        // to show.
        service.accounts.addAccount("13700000012", cn.lorlemex.watch.util.StringUtil.string2MD5("pass123"));
        logIn("13700000012", "pass123");
        MobilePhoneSetActivity settings = open(MobilePhoneSetActivity.class);

        assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_version_code)).getText().toString());
        assertEquals("13700000012", ((TextView) settings.findViewById(R.id.tv_mobile_phone)).getText().toString());
    }

    /**
     * Depth-first search: a WebView is returned as it is; otherwise each child of a ViewGroup is
     * searched in order and the first match wins. Null comes back when the tree holds none, which
     * the assertNotNull above then reports.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }
}
