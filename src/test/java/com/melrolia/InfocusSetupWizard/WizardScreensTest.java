/*
 * Robolectric tests for the setup wizard's screens and for the routing and page counting that
 * BaseActivity keeps in static fields. Each test starts from WizardTestSupport.newProcess, which
 * resets that shared state. A test then either opens a real screen and presses its buttons, or
 * sets BaseActivity's flags directly and calls a method on a bare BaseActivity. It checks what was
 * written to settings and which activity name was started next. The LocationProviderRequests
 * shadow stands in for Settings.Secure so the per-provider location requests can be checked.
 */
package com.melrolia.InfocusSetupWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WizardScreensTest {

    /**
     * Every screen in these tests writes through this application resolver, so its shadow's insert
     * statements and the Global settings can be read back here.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() throws Exception {
        WizardTestSupport.newProcess();
        // The map is static and outlives each test, so it is emptied here; otherwise an entry left
        // by an earlier test would break the exact Map equality checks.
        LocationProviderRequests.asked.clear();
    }

    @Test
    public void termsOfServiceNeedsTheBoxCheckedBeforeNext() {
        // The indicator is set to 1 before the screen opens, and the terms screen then highlights
        // dot 2, so the highlighted dot comes out one past this shared value.
        BaseActivity.current_progress_indicator = 1;
        TermsOfServiceActivity terms = WizardTestSupport.open(TermsOfServiceActivity.class);
        Button next = terms.findViewById(R.id.next_btn);

        assertEquals(2, WizardTestSupport.highlightedIndicator(terms));
        assertFalse(next.isEnabled());
        // Next stays disabled until the checkbox click below enables it.
        terms.findViewById(R.id.terms_checkbox).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        assertEquals(DeviceChecking.class.getName(), WizardTestSupport.nextScreen(terms));
    }

    /**
     * Records the provider requests: since Android 10 the platform's per-provider switch does
     * nothing, the SDK 35 framework answers them with a no-op.
     */
    @Implements(Settings.Secure.class)
    public static class LocationProviderRequests extends ShadowSettings.ShadowSecure {
        /**
         * This map is static because the shadowed method is static. It keeps only the last value
         * asked for each provider.
         */
        static final Map<String, Boolean> asked = new HashMap<>();

        @Implementation
        protected static void setLocationProviderEnabled(ContentResolver resolver, String provider, boolean enabled) {
            asked.put(provider, enabled);
        }
    }

    /**
     * The shadow is installed for this test only, so other tests get Robolectric's own
     * Settings.Secure shadow.
     */
    @Test
    @Config(shadows = LocationProviderRequests.class)
    public void locationNextAppliesBothChoicesAndOpensDateAndTime() {
        LocationInfoSettingActivity location = WizardTestSupport.open(LocationInfoSettingActivity.class);
        location.findViewById(R.id.btnNext).performClick();

        // get(0) throws if nothing was inserted, so that case fails the test with an exception
        // rather than a failed assertion.
        ShadowContentResolver.InsertStatement optIn = shadowOf(resolver).getInsertStatements().get(0);
        assertEquals("content://com.google.settings/partner", optIn.getUri().toString());
        assertEquals("network_location_opt_in", optIn.getContentValues().getAsString(Settings.NameValueTable.NAME));
        assertEquals("1", optIn.getContentValues().getAsString(Settings.NameValueTable.VALUE));
        // With exact map equality, network must be the only provider requested; any request for
        // another provider would fail this.
        assertEquals(Map.of(LocationManager.NETWORK_PROVIDER, true), LocationProviderRequests.asked);
        // The default of -1 tells a setting that was never written apart from one written as 0.
        assertEquals(1, Settings.Global.getInt(resolver, "wifi_scan_always_enabled", -1));
        assertEquals(DateTimeSetupHandler.class.getName(), WizardTestSupport.nextScreen(location));
    }

    @Test
    @Config(shadows = LocationProviderRequests.class)
    public void locationUncheckedTurnsBothOff() {
        // The test above presses Next without touching the boxes and gets opt-in "1", so both
        // boxes start checked and are cleared here.
        LocationInfoSettingActivity location = WizardTestSupport.open(LocationInfoSettingActivity.class);
        ((CheckBox) location.findViewById(R.id.cbxLocation_Network)).setChecked(false);
        ((CheckBox) location.findViewById(R.id.cbxLocation_FOR_SERVICES)).setChecked(false);
        location.findViewById(R.id.btnNext).performClick();

        // Unchecked, the partner opt-in row is not written at all, while the provider request and
        // the Global setting below are still written, with false and 0.
        assertTrue(shadowOf(resolver).getInsertStatements().isEmpty());
        assertEquals(Map.of(LocationManager.NETWORK_PROVIDER, false), LocationProviderRequests.asked);
        assertEquals(0, Settings.Global.getInt(resolver, "wifi_scan_always_enabled", -1));
        assertEquals(DateTimeSetupHandler.class.getName(), WizardTestSupport.nextScreen(location));
    }

    /**
     * Builds the activity with create() only and runs the two checks, which set BaseActivity's
     * static page count and flags; the returned screen is not needed by the callers.
     */
    private static BaseActivity countPages() {
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).create().get();
        screen.checkAdditionalAccountIsExisted();
        screen.checkDiagnosticApplicationIsExisted();
        return screen;
    }

    @Test
    public void pageCountFollowsInstalledAppsAndAccounts() {
        // This is the base of 3 pages that newProcess sets, before any other app is installed.
        assertEquals(3, BaseActivity.page_progress_count);
        WizardTestSupport.installGms();
        WizardTestSupport.install("com.dropbox.android", "com.dropbox.android.activity.LoginOrNewAcctActivity");
        WizardTestSupport.install("com.melrolia.AprUploadService", "com.melrolia.AprUploadService.activity.SetupWizardSettingPage");
        WizardTestSupport.install("com.melrolia.cloudagent.baidulogin", "com.melrolia.cloudagent.baidu.CloudStorageForBaidu");
        // GMS, Dropbox, the upload service and Baidu take the count from 3 to 6. The flags
        // asserted next show Baidu is not counted while GMS is present.
        countPages();
        assertEquals(6, BaseActivity.page_progress_count);
        assertTrue(BaseActivity.isLocationInfoSettingNeed && BaseActivity.isDropBoxExist && BaseActivity.isUploadAgentNeed);
        assertFalse(BaseActivity.isBaiduExist);

        // The count goes back to the base so this round's total stands alone. The apps installed
        // above stay installed, so 10 is the total with every app present.
        BaseActivity.page_progress_count = 3;
        WizardTestSupport.install("com.melrolia.C2DMProxy_Infocus", "com.melrolia.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity");
        WizardTestSupport.install("com.melrolia.cloudagent.sugarsync", "com.melrolia.cloudagent.sugarsync.SugarSyncMainActivity");
        WizardTestSupport.install("com.melrolia.automachine", "com.melrolia.automachine.APRSettingActivity");
        WizardTestSupport.install("com.melrolia.launcher.feeluxhome", "com.melrolia.launcher.feeluxhome.activity.FeelUxHome");
        WizardTestSupport.install("com.melrolia.foxlauncher", "com.melrolia.foxlauncher.Launcher");
        countPages();
        assertEquals(10, BaseActivity.page_progress_count);

        BaseActivity.page_progress_count = 3;
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAccount(new Account("user", "com.melrolia.account"));
        shadowOf(accounts).addAccount(new Account("user", "com.melrolia.cloud.sugarsync"));
        // The apps stay installed, and only these two accounts differ from the round above. The
        // count drops from 10 to 8, so each existing account removes one page.
        countPages();
        assertEquals(8, BaseActivity.page_progress_count);
    }

    @Test
    public void withoutGmsBaiduCountsAndSugarSyncDoesNot() {
        WizardTestSupport.install("com.melrolia.cloudagent.sugarsync", "com.melrolia.cloudagent.sugarsync.SugarSyncMainActivity");
        WizardTestSupport.install("com.melrolia.cloudagent.baidulogin", "com.melrolia.cloudagent.baidu.CloudStorageForBaidu");
        // Without GMS, Baidu adds one page (3 to 4) and SugarSync adds none; the location page is
        // not needed either.
        countPages();

        assertEquals(4, BaseActivity.page_progress_count);
        assertTrue(BaseActivity.isBaiduExist);
        assertFalse(BaseActivity.isSugarSyncExist);
        assertFalse(BaseActivity.isLocationInfoSettingNeed);
    }

    /** Which screen executeNextActivity opens after the given one. */
    private static String after(int finished) {
        // Only create() runs, so the started intent comes solely from executeNextActivity. The
        // assertion below also holds for a code that starts nothing, as 4242 shows.
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).create().get();
        screen.executeNextActivity(finished);
        assertTrue(screen.isFinishing());
        return WizardTestSupport.nextScreen(screen);
    }

    @Test
    public void firstChainRoutesWithAndWithoutGms() {
        assertEquals(TermsOfServiceActivity.class.getName(), after(1008));
        assertEquals(DeviceChecking.class.getName(), after(1009));
        assertEquals(WiFiPickerHandler.class.getName(), after(1013));
        assertEquals(DateTimeSetupHandler.class.getName(), after(1019));
        assertEquals(DateTimeSetupHandler.class.getName(), after(1005));

        // With GMS present and the location page needed, the terms screen is skipped. The Google
        // account and location screens then take their places in the chain.
        BaseActivity.isGMSExist = true;
        BaseActivity.isLocationInfoSettingNeed = true;
        assertEquals(DeviceChecking.class.getName(), after(1008));
        assertEquals(AddGoogleAccountHandler.class.getName(), after(1019));
        assertEquals(LocationInfoSettingActivity.class.getName(), after(1005));
        assertEquals(DateTimeSetupHandler.class.getName(), after(1014));
        // An unknown code still finishes the screen but starts nothing, so nextScreen gives null.
        assertNull(after(4242));
    }

    @Test
    public void secondChainSkipsEachPageThatIsNotNeeded() {
        List<String> shown = new ArrayList<>();
        // With every flag on and no accounts, each code leads to its direct successor. Turning a
        // flag off, as below, skips that page.
        BaseActivity.isInfocusCloudExist = true;
        BaseActivity.isGMSExist = true;
        BaseActivity.isSugarSyncExist = true;
        BaseActivity.isDropBoxExist = true;
        BaseActivity.isLauncherSwitchNeed = true;
        BaseActivity.isUploadAgentNeed = true;
        BaseActivity.isDiagnosticSettingsNeed = true;
        shown.add(after(1002));
        shown.add(after(1006));
        shown.add(after(1017));
        shown.add(after(1007));
        shown.add(after(1010));
        // With the upload agent off, the code that led to AddUploadAgentHandler now goes straight
        // to DiagnosticSettingActivity.
        BaseActivity.isUploadAgentNeed = false;
        shown.add(after(1010));
        shown.add(after(1018));
        assertEquals(List.of(AddInfocusAccountHandler.class.getName(), AddSugarSyncHandler.class.getName(),
                AddDropBoxHandler.class.getName(), ChooseLauncherActivity.class.getName(),
                AddUploadAgentHandler.class.getName(), DiagnosticSettingActivity.class.getName(),
                SetupCompleteActivity.class.getName()), shown);

        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // Once an account of this type exists, the Infocus account page is skipped. Adding the
        // SugarSync account next skips that page too.
        shadowOf(accounts).addAccount(new Account("user", "com.melrolia.account"));
        assertEquals(AddSugarSyncHandler.class.getName(), after(1002));
        shadowOf(accounts).addAccount(new Account("user", "com.melrolia.cloud.sugarsync"));
        assertEquals(AddDropBoxHandler.class.getName(), after(1002));
        // Without GMS, the code that led to SugarSync leads to Baidu instead when Baidu is
        // present.
        BaseActivity.isGMSExist = false;
        BaseActivity.isBaiduExist = true;
        assertEquals(AddBaiduHandler.class.getName(), after(1006));
        BaseActivity.isBaiduExist = false;
        BaseActivity.isDropBoxExist = false;
        BaseActivity.isLauncherSwitchNeed = false;
        BaseActivity.isDiagnosticSettingsNeed = false;
        // With both accounts present and every remaining flag off, the chain goes from 1002
        // straight to the completion screen.
        assertEquals(SetupCompleteActivity.class.getName(), after(1002));
    }

    @Test
    public void backIsConsumedAndTheStatusBarStaysRestricted() {
        TermsOfServiceActivity terms = WizardTestSupport.open(TermsOfServiceActivity.class);

        // Back is consumed: onKeyDown returns true and the screen does not finish.
        assertTrue(terms.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(terms.isFinishing());
        assertEquals(0x03250000, WizardTestSupport.statusBarFlags());
        // The shared manager is cleared by hand, so the check that follows proves that opening
        // another screen applies the same flags again.
        BaseActivity.mStatusBarManager.disable(0);
        WizardTestSupport.open(NoSimCardActivity.class);
        assertEquals(0x03250000, WizardTestSupport.statusBarFlags());
    }

    @Test
    public void touchesOlderThanTheLastResumeAreDropped() {
        TermsOfServiceActivity terms = WizardTestSupport.open(TermsOfServiceActivity.class);
        List<MotionEvent> received = new ArrayList<>();
        View screen = terms.findViewById(android.R.id.content);
        screen.setOnTouchListener((view, event) -> received.add(event));
        // resumeTime is recorded by the screen when it resumes, and touch events are compared
        // against it.
        long resumed = terms.resumeTime;

        // An event stamped one millisecond before the resume never reaches the content view's
        // listener.
        terms.dispatchTouchEvent(MotionEvent.obtain(resumed - 10, resumed - 1, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(received.isEmpty());
        // The sleep moves Robolectric's clock forward, so the new event's time is later than
        // resumeTime and the event is delivered.
        SystemClock.sleep(5);
        long now = SystemClock.uptimeMillis();
        terms.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(1, received.size());
    }
}
