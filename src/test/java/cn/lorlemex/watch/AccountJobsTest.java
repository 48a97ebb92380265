/*
 * Drives the account screens through Robolectric against the service held by AppTestBase. It
 * covers registering from the first start, logging in from Splash and again after a restart, the
 * register and login input checks, resetting a forgotten password, and logging out from phone
 * settings. It also covers switching the service host in developer mode, going back online from
 * Login, and a session that the service ends. Each test types into views, clicks, then waits for
 * the next started activity or a toast. The helpers here wrap those steps, while start, open,
 * splash, next, logIn, logInWithWatch, settle and await are inherited from AppTestBase.
 */
package cn.lorlemex.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.lorlemex.netapi.model.NetCode;
import cn.lorlemex.watch.helper.DeveloperModeHelper;
import cn.lorlemex.watch.helper.DeviceManager;
import cn.lorlemex.watch.helper.LocalAccountHelper;
import cn.lorlemex.watch.helper.PreferenceManager;
import cn.lorlemex.watch.helper.UMPushHelper;
import cn.lorlemex.watch.ui.activity.EnvironmentSetActivity;
import cn.lorlemex.watch.ui.activity.LoginActivity;
import cn.lorlemex.watch.ui.activity.MainActivity;
import cn.lorlemex.watch.ui.activity.MobilePhoneSetActivity;
import cn.lorlemex.watch.ui.activity.RegisterActivity;
import cn.lorlemex.watch.ui.activity.RetrievePasswordActivity;
import cn.lorlemex.watch.ui.activity.SplashActivity;
import cn.lorlemex.watch.util.ResUtil;
import cn.lorlemex.watch.util.StringUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 1–4 and 46: register, log in, reset a password, log out, switch the service environment. */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void registerOnFirstStart() {
        // Splash left within its 3 s opens nothing; back on it, it goes on after 3 s
        ActivityController<SplashActivity> left = start(SplashActivity.class, new Intent()).pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        left.restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(RegisterActivity.class.getName(), shadowOf(left.get()).getNextStartedActivity().getComponent().getClassName());

        // A fresh Splash on first start, with no account stored, opens Register.
        Activity register = splash();
        assertEquals(RegisterActivity.class, register.getClass());
        type(register, R.id.et_phone, "13900000001");
        click(register, R.id.tv_get_sms_code);
        awaitToast(ResUtil.getString(R.string.send_success));
        // The code button stays disabled while its countdown runs; after 61 s of main-looper time
        // it is enabled again.
        TextView getCode = (TextView) register.findViewById(R.id.tv_get_sms_code);
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());

        type(register, R.id.et_sms_code, service.accounts.lastSmsCode("13900000001"));
        type(register, R.id.et_password, "secret1");
        Activity main = submit(register);

        assertEquals(MainActivity.class, main.getClass());
        // The stored user, the remembered username and the push alias all carry the id the service
        // gave this phone.
        String userId = String.valueOf(service.accounts.userId("13900000001"));
        assertEquals(userId, String.valueOf(LocalAccountHelper.getCurrentUserInfo().getUserId()));
        assertEquals("13900000001", LocalAccountHelper.getLocalUsername());
        assertTrue(aliases().contains(userId));
    }

    /** The register screen's checks, in their order, then the service refusing a phone taken. */
    @Test
    public void registerChecksAndTakenPhone() {
        RegisterActivity register = open(RegisterActivity.class);
        click(register, R.id.tv_get_sms_code);
        assertToast(R.string.phone_num_empty);
        // Each click fixes one more field, so each toast shows which check comes next: phone, SMS
        // code, password, then length. A 5-character password fails the length check.
        click(register, R.id.tv_login);
        assertToast(R.string.input_phone);
        type(register, R.id.et_phone, "13900000002");
        click(register, R.id.tv_login);
        assertToast(R.string.input_sms_code);
        type(register, R.id.et_sms_code, "123456");
        click(register, R.id.tv_login);
        assertToast(R.string.input_password1);
        type(register, R.id.et_password, "12345");
        click(register, R.id.tv_login);
        assertToast(R.string.password_short);

        // The phone is put straight into the service's accounts with an MD5 password, so
        // registering it again now meets a phone that is already taken.
        service.accounts.addAccount("13900000002", StringUtil.string2MD5("secret1"));
        click(register, R.id.tv_get_sms_code);
        type(register, R.id.et_sms_code, service.accounts.lastSmsCode("13900000002"));
        type(register, R.id.et_password, "secret2");
        click(register, R.id.tv_login);
        awaitToast("该手机号已注册");
        // A refused register opens no screen and stores no user.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(LocalAccountHelper.getCurrentUserInfo());
    }

    /** Splash sends a registered user with none stored to Login; once logged in, Splash goes on to Main. */
    @Test
    public void logInFromSplashThenAutoLogIn() {
        service.accounts.addAccount("13900000003", StringUtil.string2MD5("secret1"));
        // Marking the first start as done makes Splash choose Login instead of Register.
        PreferenceManager.getInstance().putSharedBoolean("First", false);
        Activity login = splash();
        assertEquals(LoginActivity.class, login.getClass());
        type(login, R.id.et_phone, "13900000003");
        type(login, R.id.et_password, "secret1");
        Activity main = submit(login);
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(aliases().contains(String.valueOf(service.accounts.userId("13900000003"))));

        // Clearing the in-memory user acts like a new process; Splash then goes to Main and the
        // user is loaded again with the same id.
        UserManager.mUserInfo = null; // a new start holds no user in memory
        assertEquals(MainActivity.class, splash().getClass());
        assertEquals(service.accounts.userId("13900000003"), UserManager.mUserInfo.getUserId());
    }

    /** Login prefills the stored account, shows the service's refusal and checks for empty fields. */
    @Test
    public void logInPrefillAndRefusals() {
        service.accounts.addAccount("13900000004", StringUtil.string2MD5("secret1"));
        // The stored username and password are filled in as they are, even a wrong password, so
        // the first click sends them and meets the refusal.
        LocalAccountHelper.saveUsernameAndPwd("13900000004", "wrong1");
        LoginActivity login = open(LoginActivity.class);
        assertEquals("13900000004", text(login, R.id.et_phone));
        assertEquals("wrong1", text(login, R.id.et_password));
        click(login, R.id.tv_login);
        awaitToast("密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());

        // An empty password and then an empty phone each give check_input, with no request sent.
        type(login, R.id.et_password, "");
        click(login, R.id.tv_login);
        assertToast(R.string.check_input);
        type(login, R.id.et_phone, "");
        type(login, R.id.et_password, "secret1");
        click(login, R.id.tv_login);
        assertToast(R.string.check_input);
    }

    @Test
    public void resetForgottenPassword() {
        service.accounts.addAccount("13900000005", StringUtil.string2MD5("oldpass"));
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_phone, "13900000005");
        click(login, R.id.tv_extra_enter);
        // The phone typed on Login is carried over into the reset screen.
        Activity retrieve = next(login);
        assertEquals(RetrievePasswordActivity.class, retrieve.getClass());
        assertEquals("13900000005", text(retrieve, R.id.et_phone));
        click(retrieve, R.id.tv_get_sms_code);
        type(retrieve, R.id.et_sms_code, service.accounts.lastSmsCode("13900000005"));
        type(retrieve, R.id.et_password, "newpass");
        assertEquals(MainActivity.class, submit(retrieve).getClass());

        // Logging off means the next Login checks the service afresh: the old password is refused
        // and the new one is accepted.
        MainActivity.logoff(null);
        LoginActivity again = open(LoginActivity.class);
        type(again, R.id.et_password, "oldpass");
        click(again, R.id.tv_login);
        awaitToast("密码错误");
        assertEquals(MainActivity.class, logIn("13900000005", "newpass").getClass());
    }

    @Test
    public void logOutFromPhoneSettings() {
        MainActivity main = logInWithWatch("13900000006", "860000000000006");
        String userId = String.valueOf(service.accounts.userId("13900000006"));
        Activity settings = openPhoneSettings(main);
        assertEquals("13900000006", text(settings, R.id.tv_mobile_phone));
        click(settings, R.id.tv_log_off);

        // Logging off opens Login and clears the stored user, the login state and the current
        // device. The push alias is removed later than that, so it is awaited.
        assertEquals(LoginActivity.class, next(settings).getClass());
        assertNull(LocalAccountHelper.getCurrentUserInfo());
        assertFalse(UserManager.isLogin());
        assertNull(DeviceManager.curDevice);
        await(() -> !aliases().contains(userId));
        assertFalse(aliases().contains(userId));
    }

    /** Developer mode from phone settings switches the host, logs off, and the host outlives a restart. */
    @Test
    public void switchEnvironmentInDeveloperMode() {
        MainActivity main = logInWithWatch("13900000007", "860000000000007");
        Activity settings = openPhoneSettings(main);
        // Five clicks on the phone row switch developer mode on.
        for (int i = 0; i < 5; i++) {
            click(settings, R.id.ll_mobile_phone);
        }
        assertToast(R.string.entry_developer_mode);
        click(settings, R.id.ll_developer_mode);
        Activity environment = next(settings);
        assertEquals(EnvironmentSetActivity.class, environment.getClass());
        // The host is typed as localhost with the service's port, and the IP field is checked on
        // its own: with it left empty, confirm is refused with please_complete_info.
        String host = service.host().replace("127.0.0.1", "localhost");
        type(environment, R.id.et_host, host);
        type(environment, R.id.et_host_ip, "");
        click(environment, R.id.tv_confirm);
        assertToast(R.string.please_complete_info);
        type(environment, R.id.et_host_ip, "127.0.0.1");
        click(environment, R.id.tv_confirm);

        assertEquals(LoginActivity.class, next(environment).getClass());
        assertFalse(UserManager.isLogin());
        assertEquals("http://" + host + "/s/api", NetCode.api());
        // Going online in memory and then running Application.onCreate again shows that the chosen
        // host is read back from storage, not kept from NetCode's statics.
        NetCode.openOnlineEnvironment();
        restartApp();
        assertEquals("http://" + host + "/s/api", NetCode.api());
        EnvironmentSetActivity reopened = open(EnvironmentSetActivity.class);
        assertEquals(host, text(reopened, R.id.et_host));
        assertEquals("127.0.0.1", text(reopened, R.id.et_host_ip));
        // After the switch and the restart, logging in still reaches the service.
        assertEquals(MainActivity.class, logIn("13900000007", "pass123").getClass());
    }

    /** Login's "切换到线上环境" outside the online environment goes online and logs off. */
    @Test
    public void loginSwitchesToOnline() {
        service.accounts.addAccount("13900000008", StringUtil.string2MD5("secret1"));
        assertEquals(MainActivity.class, logIn("13900000008", "secret1").getClass());
        LoginActivity login = open(LoginActivity.class);
        // Outside the online environment, Login offers the switch in its title bar; the Login
        // opened after the switch hides it.
        assertEquals("切换到线上环境", text(login, R.id.title_bar_right_txt));
        click(login, R.id.title_bar_right_area);
        assertTrue(DeveloperModeHelper.isOnline());
        assertEquals(NetCode.DEFAULT_HOST + "/s/api", NetCode.api());
        assertNull(LocalAccountHelper.getCurrentUserInfo());
        LoginActivity online = (LoginActivity) next(login);
        // The old Login finishes, so the online one takes its place.
        assertTrue(login.isFinishing());
        assertEquals(View.GONE, online.findViewById(R.id.title_bar_right_area).getVisibility());
    }

    /** The service ends the session: the next request reaches the token-expiry listener, which logs off. */
    @Test
    public void sessionLossLogsOff() {
        service.accounts.addAccount("13900000009", StringUtil.string2MD5("secret1"));
        PreferenceManager.getInstance().putSharedBoolean("First", false);
        logIn("13900000009", "secret1");
        // The stored login stays, but the service no longer accepts the session, so the first
        // request from Main meets the expiry.
        service.accounts.endSession("13900000009");
        Activity main = splash();
        assertEquals(MainActivity.class, main.getClass());
        // The expiry arrives through a service reply, so the test waits until Main has started
        // another activity.
        await(() -> null != shadowOf(main).peekNextStartedActivity());
        assertToast(R.string.login_expired);
        assertEquals(LoginActivity.class, next(main).getClass());
        assertFalse(UserManager.isLogin());
        assertNull(LocalAccountHelper.getCurrentUserInfo());
    }

    /** The process starts again: NetCode's statics are fresh and the Application starts up. */
    private static void restartApp() {
        // Only onCreate runs again; any activities already open are left as they are.
        RuntimeEnvironment.getApplication().onCreate();
    }

    private static Activity openPhoneSettings(MainActivity main) {
        main.findViewById(R.id.tv_setting).performClick();
        // settle lets the click's work finish before the started activity is read.
        settle();
        Activity settings = next(main);
        assertEquals(MobilePhoneSetActivity.class, settings.getClass());
        return settings;
    }

    /**
     * Register, Login and the reset screen all submit through tv_login. peek waits without taking
     * the intent, so next can still take it.
     */
    private static Activity submit(Activity screen) {
        click(screen, R.id.tv_login);
        await(() -> null != shadowOf(screen).peekNextStartedActivity());
        return next(screen);
    }

    /**
     * setText fires the field's text watchers but sends no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Only the latest toast is checked, so this suits checks whose toast appears at once, without
     * a service reply.
     */
    private static void assertToast(int resId) {
        assertEquals(ResUtil.getString(resId), ShadowToast.getTextOfLatestToast());
    }

    /** Waits for a toast the service's reply brings. */
    private static void awaitToast(String text) {
        // A toast that a reply brings appears only after the request returns, so it is awaited
        // before the assert.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    /**
     * These are the push agent's aliases of the user-id type, and whether they contain the user id
     * shows whether push is bound to that user.
     */
    private static java.util.List<String> aliases() {
        return UMPushHelper.getPushAgent().getAliases(UMPushHelper.AliasType);
    }
}
