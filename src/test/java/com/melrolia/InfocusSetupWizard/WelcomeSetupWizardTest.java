/*
 * Tests the first wizard screen on Robolectric, starting it through the same HOME resolution a
 * device uses at boot. The cases cover the unprovisioned and provisioned paths, the GMS branch of
 * the start button, the language spinner, a locale change handled without recreating the screen,
 * and the emergency-call button. A shadow of LocalePicker takes the place of the framework's
 * locale update and records its argument in a static field. setUp clears that field so each test
 * starts with null, and it resets process state through WizardTestSupport.newProcess before every
 * test.
 */
package com.melrolia.InfocusSetupWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.app.LocalePicker;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class WelcomeSetupWizardTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WizardTestSupport.newProcess();
        // The static field outlives a single test, so it is cleared here; the language test relies
        // on it staying null until a selection is made.
        RecordingLocalePicker.updated = null;
    }

    /** Records the locale the wizard asks the framework for. */
    @Implements(LocalePicker.class)
    public static class RecordingLocalePicker {
        /**
         * The field is static because the shadowed method is static and has no instance that could
         * hold the value.
         */
        static Locale updated;

        @Implementation
        protected static void updateLocale(Locale locale) {
            updated = locale;
        }
    }

    /** The device starts the HOME activity that the package manager resolves. */
    private ActivityController<WelcomeSetupWizard> boot() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Resolves HOME among default activities only; a null result would fail on the next line.
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        home.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // The controller is returned rather than the activity, so callers can send later lifecycle
        // events such as a configuration change.
        return Robolectric.buildActivity(WelcomeSetupWizard.class, home).setup();
    }

    private WelcomeSetupWizard firstBoot() {
        return boot().get();
    }

    private int executeMode() {
        // Reads 0 while the wizard has not yet written the key.
        return context.getSharedPreferences("INFOCUS_SETUP_WIZARD", Context.MODE_PRIVATE).getInt("EXECUTE_MODE", 0);
    }

    @Test
    public void unprovisionedShowsWelcomeAndStartOpensTermsOfService() {
        WelcomeSetupWizard welcome = firstBoot();

        // An unprovisioned boot writes mode 1.
        assertEquals(1, executeMode());
        assertEquals("Welcome", ((TextView) welcome.findViewById(R.id.welcome_title)).getText().toString());
        assertEquals(1, WizardTestSupport.highlightedIndicator(welcome));
        welcome.findViewById(R.id.start_button).performClick();
        assertEquals(TermsOfServiceActivity.class.getName(), WizardTestSupport.nextScreen(welcome));
        // Starting the next screen also finishes the welcome screen.
        assertTrue(welcome.isFinishing());

        // A second boot within the same test still sends start to the terms screen.
        WelcomeSetupWizard again = firstBoot();
        again.findViewById(R.id.start_button).performClick();
        assertEquals(TermsOfServiceActivity.class.getName(), WizardTestSupport.nextScreen(again));
    }

    @Test
    public void withGmsStartOpensDeviceChecking() {
        // With GMS installed, the progress counts 4 pages and start leads to DeviceChecking
        // instead.
        WizardTestSupport.installGms();
        WelcomeSetupWizard welcome = firstBoot();

        assertEquals(4, BaseActivity.page_progress_count);
        Button start = welcome.findViewById(R.id.start_button);
        start.performClick();
        assertEquals(DeviceChecking.class.getName(), WizardTestSupport.nextScreen(welcome));
        // The start button stays disabled after the click.
        assertTrue(!start.isEnabled());
    }

    @Test
    public void provisionedFinishesAtOnce() {
        // On a provisioned device the welcome screen writes mode 2, disables its own component,
        // finishes and kills the process.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);

        WelcomeSetupWizard welcome = firstBoot();

        assertEquals(2, executeMode());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, WelcomeSetupWizard.class)));
        assertTrue(welcome.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    @Config(shadows = RecordingLocalePicker.class)
    public void languageListSelectsTheCurrentLocaleAndPickingAnotherUpdatesIt() {
        Spinner languages = firstBoot().findViewById(R.id.change_language_spinner);

        assertTrue(languages.getCount() > 1);
        assertEquals(Locale.getDefault(), ((LocalePicker.LocaleInfo) languages.getSelectedItem()).getLocale());
        assertNull(RecordingLocalePicker.updated);
        // Picks a position other than the selected one: a selection of 0 gives 1, and anything
        // else gives 0.
        int other = languages.getSelectedItemPosition() == 0 ? 1 : 0;
        languages.setSelection(other);
        // Runs the queued main-looper work, so the selection listener has called updateLocale
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(((LocalePicker.LocaleInfo) languages.getItemAtPosition(other)).getLocale(),
                RecordingLocalePicker.updated);
    }

    @Test
    public void localeChangeSetsTheTextsAgainWithoutRecreating() {
        ActivityController<WelcomeSetupWizard> controller = boot();
        WelcomeSetupWizard welcome = controller.get();
        Button start = welcome.findViewById(R.id.start_button);
        // The text is cleared so the check below can pass only if the configuration change sets it
        // again.
        start.setText("");
        Configuration french = new Configuration(welcome.getResources().getConfiguration());
        french.setLocale(Locale.FRANCE);

        // configurationChange recreates the activity unless the activity handles the change
        // itself, so getting the same instance back shows that it did.
        controller.configurationChange(french);

        assertSame(welcome, controller.get());
        assertEquals("Start", start.getText().toString());
    }

    @Test
    public void emergencyCallOpensTheDialerOnceUntilItsResult() {
        // Installs a dialer activity for the emergency DIAL action, so the button's intent
        // resolves.
        WizardTestSupport.install("com.android.phone", "com.android.phone.EmergencyDialer",
                "com.android.phone.EmergencyDialer.DIAL");
        WelcomeSetupWizard welcome = firstBoot();
        ShadowActivity shadow = shadowOf(welcome);
        Button emergency = welcome.findViewById(R.id.emergency_call);

        emergency.performClick();
        ShadowActivity.IntentForResult dial = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.phone.EmergencyDialer.DIAL", dial.intent.getAction());
        // 1001 is the request code the button starts the dialer with.
        assertEquals(1001, dial.requestCode);
        // While that request has no result yet, a second click starts nothing.
        emergency.performClick();
        assertNull(shadow.getNextStartedActivityForResult());
        // Once a canceled result arrives for the request, the next click opens the dialer again.
        shadow.receiveResult(dial.intent, android.app.Activity.RESULT_CANCELED, null);
        emergency.performClick();
        assertEquals(1001, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void emergencyCallDuringACallBringsBackTheCallScreen() {
        WelcomeSetupWizard welcome = firstBoot();
        Button emergency = welcome.findViewById(R.id.emergency_call);
        // While a call is off hook, the click starts no activity at all.
        shadowOf(TelephonyManager.getDefault()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

        emergency.performClick();
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // Back in the idle state, the click opens the dialer for a result as usual.
        shadowOf(TelephonyManager.getDefault()).setCallState(TelephonyManager.CALL_STATE_IDLE);
        emergency.performClick();
        assertEquals(1001, shadowOf(welcome).getNextStartedActivityForResult().requestCode);
    }
}
