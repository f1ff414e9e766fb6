/*
 * Tests the later wizard steps, each opened by WizardTestSupport.openAfter with the request code
 * of the step before it. When no further step applies, a step hands on to SetupCompleteActivity.
 * The covered screens are date and time, Infocus account, SugarSync, Baidu, Dropbox, launcher
 * choice and preview, upload agent, diagnostics and the privacy statement. Tests that depend on
 * layout run on a fixed phone configuration with native graphics, so onScreen and tap work on real
 * measured positions. The SystemClock shadow records the time the wizard sets instead of changing
 * the clock.
 */
package com.melrolia.InfocusSetupWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SecondChainTest {

    private static final String SETUP_COMPLETE = SetupCompleteActivity.class.getName();
    /** A 720×1280 px phone. */
    private static final String PHONE = "w360dp-h640dp-xhdpi";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WizardTestSupport.newProcess();
        // This clears what a previous test's setTime left behind.
        SystemClock.set = 0;
    }

    /** Records what the wizard sets the system clock to. */
    @Implements(AlarmManager.class)
    public static class SystemClock extends ShadowAlarmManager {
        /**
         * This holds the last value passed to setTime. It is static because the shadow instance is
         * not at hand in the test.
         */
        static long set;

        @Implementation
        protected void setTime(long millis) {
            set = millis;
        }
    }

    private void addAccount(String type) {
        shadowOf(AccountManager.get(context)).addAccount(new Account("user", type));
    }

    /** Asserts that the view has a size and lies within the screen; gives where it lies. */
    private static int[] onScreen(View view) {
        // The view must have a positive size, and its on-screen rectangle must lie inside the root
        // view. For example, on a 720 px wide root, a view at x 600 that is 150 px wide fails,
        // because 600 + 150 > 720.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        View screen = view.getRootView();
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0);
        assertTrue(at[0] + view.getWidth() <= screen.getWidth() && at[1] + view.getHeight() <= screen.getHeight());
        return at;
    }

    /** A finger's tap in the middle of the view, on the window as the screen shows it. */
    private static void tap(View view) {
        // The events go to the root view at the view's centre, so hit testing must find the view
        // there, as it would for a finger. Idling then runs the click that ACTION_UP posts.
        int[] at = onScreen(view);
        long now = android.os.SystemClock.uptimeMillis();
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = PHONE, shadows = SystemClock.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dateAndTimeFollowTheSimAndNextSetsTheClock() {
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
        // With a ready SIM, opening the step after 1014 turns automatic time and time zone on. The
        // handler then starts DateTimeMain with request code 1002.
        DateTimeSetupHandler handler = WizardTestSupport.openAfter(1014, DateTimeSetupHandler.class);
        assertEquals(1, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, -1));
        assertEquals(1, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, -1));

        ShadowActivity.IntentForResult started = shadowOf(handler).getNextStartedActivityForResult();
        assertEquals(1002, started.requestCode);
        DateTimeMain screen = Robolectric.buildActivity(DateTimeMain.class, started.intent).setup().get();
        ((DatePicker) screen.findViewById(R.id.date_picker)).updateDate(2027, 0, 2);
        ((TimePicker) screen.findViewById(R.id.time_picker)).setHour(10);
        ((TimePicker) screen.findViewById(R.id.time_picker)).setMinute(20);
        onScreen(screen.findViewById(R.id.date_picker));
        onScreen(screen.findViewById(R.id.time_picker));
        tap(screen.findViewById(R.id.next_button));
        Calendar expected = Calendar.getInstance();
        // The expected value is built the same way DateTimeMain builds it, in the same default
        // zone. The check then compares exact milliseconds, 2 January 2027 10:20:00.000.
        expected.set(2027, 0, 2, 10, 20, 0);
        expected.set(Calendar.MILLISECOND, 0);
        assertEquals(expected.getTimeInMillis(), SystemClock.set);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());

        shadowOf(handler).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(SETUP_COMPLETE, WizardTestSupport.nextScreen(handler));

        // With the SIM absent, the step turns both automatic settings off.
        shadowOf(context.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        WizardTestSupport.openAfter(1014, DateTimeSetupHandler.class);
        assertEquals(0, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, -1));
        assertEquals(0, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, -1));
    }

    @Test
    public void infocusAccountStepGoesOnOnceTheAccountExists() {
        BaseActivity.isInfocusCloudExist = true;
        AddInfocusAccountHandler handler = WizardTestSupport.openAfter(1002, AddInfocusAccountHandler.class);
        assertEquals(301, WizardTestSupport.answer(handler, InfocusAccountIntro.class, R.id.add_account_btn));
        ShadowActivity.IntentForResult add = shadowOf(handler).getNextStartedActivityForResult();
        assertEquals("com.melrolia.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity", add.intent.getComponent().getClassName());
        assertEquals(0, add.requestCode);

        shadowOf(handler).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
        assertEquals(302, WizardTestSupport.answer(handler, InfocusAccountIntro.class, R.id.skip_button));
        assertEquals(SETUP_COMPLETE, WizardTestSupport.nextScreen(handler));

        addAccount("com.melrolia.account");
        shadowOf(handler).receiveResult(add.intent, Activity.RESULT_OK, null);
        assertEquals(SETUP_COMPLETE, WizardTestSupport.nextScreen(handler));
    }

    @Test
    public void sugarSyncStepRetriesAfterAFailedRegistration() {
        BaseActivity.isGMSExist = true;
        BaseActivity.isSugarSyncExist = true;
        AddSugarSyncHandler handler = WizardTestSupport.openAfter(1006, AddSugarSyncHandler.class);
        ShadowActivity.IntentForResult intro = shadowOf(handler).getNextStartedActivityForResult();
        SugarSyncIntro screen = Robolectric.buildActivity(SugarSyncIntro.class, intro.intent).setup().get();
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.use_another_account_btn).getVisibility());
        shadowOf(handler).receiveResult(intro.intent, 302, null);
        ShadowActivity.IntentForResult add = shadowOf(handler).getNextStartedActivityForResult();
        assertEquals("com.melrolia.cloudagent.sugarsync.SugarSyncMainActivity", add.intent.getComponent().getClassName());

        context.sendBroadcast(new Intent("com.melrolia.cloudagent.RegisterStatus").putExtra("STATUS", 3));
        shadowOf(Looper.getMainLooper()).idle();
        addAccount("com.melrolia.cloud.sugarsync");
        shadowOf(handler).receiveResult(add.intent, Activity.RESULT_OK, null);
        assertEquals(SugarSyncIntro.class.getName(), WizardTestSupport.nextScreen(handler));

        shadowOf(handler).receiveResult(add.intent, Activity.RESULT_OK, null);
        assertEquals(SETUP_COMPLETE, WizardTestSupport.nextScreen(handler));
    }

    @Test
    public void sugarSyncOffersTheInfocusAccountOnlyWhenOneExists() {
        addAccount("com.melrolia.account");
        BaseActivity.isGMSExist = true;
        BaseActivity.isSugarSyncExist = true;
        AddSugarSyncHandler handler = WizardTestSupport.openAfter(1006, AddSugarSyncHandler.class);
        assertEquals(305, WizardTestSupport.answer(handler, SugarSyncIntro.class, R.id.use_another_account_btn));
        assertEquals("com.melrolia.cloudagent.sugarsync.CloudStorageForSugarSync",
                shadowOf(handler).getNextStartedActivityForResult().intent.getComponent().getClassName());

        assertEquals(301, WizardTestSupport.answer(WizardTestSupport.openAfter(1006, AddSugarSyncHandler.class),
                SugarSyncIntro.class, R.id.skip_button));
    }

    @Test
    public void baiduLoginWaitsForItsRegistrationStatus() {
        BaseActivity.isBaiduExist = true;
        AddBaiduHandler handler = WizardTestSupport.openAfter(1006, AddBaiduHandler.class);
        assertEquals(302, WizardTestSupport.answer(handler, BaiduIntro.class, R.id.add_account_btn));
        ShadowActivity.IntentForResult login = shadowOf(handler).getNextStartedActivityForResult();
        assertEquals("com.melrolia.cloudagent.baidu.baiduLogin", login.intent.getComponent().getClassName());
        assertEquals(5, login.requestCode);

        shadowOf(handler).receiveResult(login.intent, 102, null);
        assertEquals(BaiduIntro.class.getName(), WizardTestSupport.nextScreen(handler));

        shadowOf(handler).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        context.sendBroadcast(new Intent("com.melrolia.cloudagent.RegisterStatus").putExtra("STATUS", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(BaiduIntro.class.getName(), WizardTestSupport.nextScreen(handler));

        shadowOf(handler).receiveResult(login.intent, Activity.RESULT_OK, null);
        context.sendBroadcast(new Intent("com.melrolia.cloudagent.RegisterStatus").putExtra("STATUS", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(SETUP_COMPLETE, WizardTestSupport.nextScreen(handler));
    }

    @Test
    public void baiduShowsTheIntroAgainWhenNoStatusComesWithinSixSeconds() {
        BaseActivity.isBaiduExist = true;
        AddBaiduHandler handler = WizardTestSupport.openAfter(1006, AddBaiduHandler.class);
        WizardTestSupport.answer(handler, BaiduIntro.class, R.id.add_account_btn);
        shadowOf(handler).receiveResult(shadowOf(handler).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Clearing earlier starts means the next-screen checks see only what the wait itself
        // starts. At 5900 ms nothing is started, and by 6000 ms the intro is back.
        shadowOf(handler).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5900));
        assertNull(WizardTestSupport.nextScreen(handler));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(BaiduIntro.class.getName(), WizardTestSupport.nextScreen(handler));

        AddBaiduHandler skipped = WizardTestSupport.openAfter(1006, AddBaiduHandler.class);
        assertEquals(301, WizardTestSupport.answer(skipped, BaiduIntro.class, R.id.skip_button));
        assertEquals(SETUP_COMPLETE, WizardTestSupport.nextScreen(skipped));
    }

    /**
     * This sets the active network to a connected Wi-Fi NetworkInfo, or to null for no network.
     */
    private static void connect(boolean connected) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void dropboxCreateAndSignInOpenDropboxWhenANetworkIsConnected() {
        connect(true);
        BaseActivity.isDropBoxExist = true;
        AddDropBoxHandler handler = WizardTestSupport.openAfter(1017, AddDropBoxHandler.class);
        assertEquals(303, WizardTestSupport.answer(handler, DropBoxAccountIntro.class, R.id.add_dropbox_btn));
        ShadowActivity.IntentForResult signUp = shadowOf(handler).getNextStartedActivityForResult();
        assertEquals("com.dropbox.intent.action.SIGN_UP", signUp.intent.getAction());
        assertEquals(1012, signUp.requestCode);
        shadowOf(handler).receiveResult(signUp.intent, Activity.RESULT_OK, null);

        assertEquals(304, WizardTestSupport.answer(handler, DropBoxAccountIntro.class, R.id.sign_in_dropbox_btn));
        ShadowActivity.IntentForResult login = shadowOf(handler).getNextStartedActivityForResult();
        assertEquals("com.dropbox.intent.action.LOGIN", login.intent.getAction());
        addAccount("com.dropbox.android.account");
        shadowOf(handler).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertEquals(SETUP_COMPLETE, WizardTestSupport.nextScreen(handler));

        AddDropBoxHandler skipped = WizardTestSupport.openAfter(1017, AddDropBoxHandler.class);
        assertEquals(301, WizardTestSupport.answer(skipped, DropBoxAccountIntro.class, R.id.skip_dropbox_setup));
        assertEquals(SETUP_COMPLETE, WizardTestSupport.nextScreen(skipped));
    }

    @Test
    public void dropboxWithoutANetworkOpensTheWifiPickerFirst() {
        connect(false);
        // Without a network, sign-in starts the Wi-Fi picker with 1012 first. Pausing and stopping
        // the controller delivers the result as it would arrive while the intro sits behind the
        // picker. A cancel leaves the intro open.
        ActivityController<DropBoxAccountIntro> controller = Robolectric.buildActivity(DropBoxAccountIntro.class).setup();
        DropBoxAccountIntro intro = controller.get();
        intro.findViewById(R.id.sign_in_dropbox_btn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals("com.android.net.wifi.SETUP_WIFI_NETWORK", picker.intent.getAction());
        assertEquals(1012, picker.requestCode);
        controller.pause().stop();
        shadowOf(intro).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        controller.restart().resume();
        assertFalse(intro.isFinishing());

        // The intro keeps track of which button sent it to the picker. After the picker returns
        // RESULT_OK, it finishes with add's code 303.
        intro.findViewById(R.id.add_dropbox_btn).performClick();
        controller.pause().stop();
        shadowOf(intro).receiveResult(shadowOf(intro).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(intro.isFinishing());
        assertEquals(303, shadowOf(intro).getResultCode());
    }

    @Test
    public void launcherChoiceRecordsTheLauncherOnceAndPreviews() {
        BaseActivity.isLauncherSwitchNeed = true;
        ChooseLauncherActivity choice = WizardTestSupport.openAfter(1007, ChooseLauncherActivity.class);
        choice.findViewById(R.id.sharp_preview_link).performClick();
        Intent preview = shadowOf(choice).getNextStartedActivity();
        assertEquals(ChooseLauncherPreview.class.getName(), preview.getComponent().getClassName());
        assertEquals("sharp", preview.getStringExtra("Type"));
        choice.findViewById(R.id.feelux_preview_link).performClick();
        assertEquals("feelux", shadowOf(choice).getNextStartedActivity().getStringExtra("Type"));

        choice.findViewById(R.id.sharp_button).performClick();
        assertEquals(3, BaseActivity.mLauncherChoosed);
        assertEquals(SETUP_COMPLETE, WizardTestSupport.nextScreen(choice));
        choice.findViewById(R.id.feelux_button).performClick();
        assertEquals(3, BaseActivity.mLauncherChoosed);
        assertNull(WizardTestSupport.nextScreen(choice));

        WizardTestSupport.open(ChooseLauncherActivity.class).findViewById(R.id.feelux_button).performClick();
        assertEquals(1, BaseActivity.mLauncherChoosed);
    }

    /**
     * Returns the index of the last indicator showing the active drawable, or -1 if none does.
     */
    private static int activeIndicator(ChooseLauncherPreview preview) {
        ViewGroup indicators = preview.findViewById(R.id.indicator_frame);
        int active = -1;
        for (int i = 0; i < indicators.getChildCount(); i++) {
            Drawable drawable = ((ImageView) indicators.getChildAt(i)).getDrawable();
            if (shadowOf(drawable).getCreatedFromResId() == R.drawable.music_indicator_active) {
                active = i;
            }
        }
        return active;
    }

    /**
     * Down and move share fromX, and up lands at toX, all at y 100 and the same time. Only the
     * horizontal distance from down to up varies.
     */
    private static void swipe(View view, int fromX, int toX) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, fromX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    @Config(qualifiers = PHONE)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewPagesMoveOnSwipesOverATenthOfTheWidth() {
        Intent sharp = new Intent().setClassName(context, ChooseLauncherPreview.class.getName()).putExtra("Type", "sharp");
        ChooseLauncherPreview preview = Robolectric.buildActivity(ChooseLauncherPreview.class, sharp).setup().get();
        onScreen(preview.findViewById(R.id.layer));
        ViewGroup indicators = preview.findViewById(R.id.indicator_frame);
        for (int i = 0; i < indicators.getChildCount(); i++) {
            onScreen(indicators.getChildAt(i));
        }
        assertEquals("Sharp preview", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        View pages = ((ViewGroup) preview.findViewById(R.id.layer)).getChildAt(0);
        // The first page image is the second child of the first page inside the scrolled
        // container.
        ImageView firstPage = (ImageView) ((ViewGroup) ((ViewGroup) pages).getChildAt(0)).getChildAt(1);
        onScreen(firstPage);
        assertTrue(firstPage.getDrawable() != null);
        // The PHONE display is 720 px wide, so a tenth is 72 px.
        int tenth = preview.getWindowManager().getDefaultDisplay().getWidth() / 10;

        // A 72 px drag, from 300 to 228, stays on page 0. A 73 px drag to 227 moves to page 1. A
        // 73 px drag the other way, from 500 to 573, returns to page 0. A tap with no drag stays
        // put.
        swipe(pages, 300, 300 - tenth);
        assertEquals(0, activeIndicator(preview));
        swipe(pages, 300, 300 - tenth - 1);
        assertEquals(1, activeIndicator(preview));
        swipe(pages, 500, 500 + tenth + 1);
        assertEquals(0, activeIndicator(preview));
        tap(pages);
        assertEquals(0, activeIndicator(preview));
        // A bare CustomHorizontalScrollView that is never attached to a window must also take a
        // swipe without throwing.
        swipe(new CustomHorizontalScrollView(preview), 300, 100);

        // Back is consumed and finishes the preview. A preview opened without a Type shows the
        // FeelUX title.
        assertTrue(preview.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(preview.isFinishing());
        ChooseLauncherPreview feelux = WizardTestSupport.open(ChooseLauncherPreview.class);
        assertEquals("FeelUX preview", ((TextView) feelux.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void uploadAgentGoesOnOnlyWhenItsSettingsPageSaysOk() {
        BaseActivity.isUploadAgentNeed = true;
        AddUploadAgentHandler handler = WizardTestSupport.openAfter(1010, AddUploadAgentHandler.class);
        assertEquals(301, WizardTestSupport.answer(handler, UploadAgentIntro.class, R.id.next_button));
        ShadowActivity.IntentForResult settings = shadowOf(handler).getNextStartedActivityForResult();
        assertEquals("com.melrolia.AprUploadService.activity.SetupWizardSettingPage", settings.intent.getComponent().getClassName());
        assertEquals(6, settings.requestCode);
        shadowOf(handler).clearNextStartedActivities();

        shadowOf(handler).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertNull(WizardTestSupport.nextScreen(handler));
        shadowOf(handler).receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("result", "NG"));
        assertEquals(UploadAgentIntro.class.getName(), WizardTestSupport.nextScreen(handler));
        shadowOf(handler).receiveResult(settings.intent, Activity.RESULT_OK, new Intent().putExtra("result", "OK"));
        assertEquals(SETUP_COMPLETE, WizardTestSupport.nextScreen(handler));
    }

    @Test
    public void diagnosticsBroadcastsTheUsersChoiceAndLinksThePrivacyStatement() {
        BaseActivity.isDiagnosticSettingsNeed = true;
        DiagnosticSettingActivity diagnostics = WizardTestSupport.openAfter(1010, DiagnosticSettingActivity.class);
        diagnostics.findViewById(R.id.tv_privacy_statement).performClick();
        assertEquals(PrivacyStatementActivity.class.getName(), WizardTestSupport.nextScreen(diagnostics));
        diagnostics.findViewById(R.id.btnNext).performClick();
        Intent agreed = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.melrolia.agree.userinfo", agreed.getAction());
        assertTrue(agreed.getBooleanExtra("User_Agree", false));
        assertEquals(SETUP_COMPLETE, WizardTestSupport.nextScreen(diagnostics));

        DiagnosticSettingActivity declined = WizardTestSupport.open(DiagnosticSettingActivity.class);
        ((CheckBox) declined.findViewById(R.id.cbx_diagnostic_confirmation)).setChecked(false);
        declined.findViewById(R.id.btnNext).performClick();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1).getBooleanExtra("User_Agree", true));
    }

    private static String privacyWording() {
        PrivacyStatementActivity privacy = WizardTestSupport.open(PrivacyStatementActivity.class);
        return ((TextView) privacy.findViewById(R.id.txt_privacy_statement)).getText().toString();
    }

    @Test
    public void privacyStatementWordingFollowsGmsLocaleAndModel() {
        String wifi = context.getString(R.string.privacy_statement_description_wifi);
        String wlan = context.getString(R.string.privacy_statement_description_wlan);
        assertEquals(wlan, privacyWording());
        WizardTestSupport.installGms();
        assertEquals(wifi, privacyWording());
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals(wlan, privacyWording());
        Locale.setDefault(Locale.US);
        ShadowBuild.setModel("IN610");
        assertEquals(wlan, privacyWording());

        PrivacyStatementActivity privacy = WizardTestSupport.open(PrivacyStatementActivity.class);
        assertTrue(privacy.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(privacy.isFinishing());
    }
}
