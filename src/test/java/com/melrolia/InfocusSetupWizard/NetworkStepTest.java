/*
 * Tests the network step. WiFiPickerHandler may offer mobile data or Wi-Fi, start the system Wi-Fi
 * picker with setup extras, warn when the picker leaves no network, or send a SIM-less device
 * through NoSimCardActivity first. setUp installs an activity for the picker action and marks both
 * mobile and Wi-Fi disconnected, so each test connects only what it needs. The last two tests
 * drive the shutdown dialog that NoSimCardDialogService shows.
 */
package com.melrolia.InfocusSetupWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkStepTest {

    private static final String PICKER = "com.android.net.wifi.SETUP_WIFI_NETWORK";

    @Before
    public void setUp() throws Exception {
        WizardTestSupport.newProcess();
        // Installing an activity for the picker action lets the handler's implicit intent resolve.
        WizardTestSupport.install("com.android.settings", "com.android.settings.wifi.WifiSetupActivity", PICKER);
        connect(ConnectivityManager.TYPE_MOBILE, false);
        connect(ConnectivityManager.TYPE_WIFI, false);
    }

    /**
     * Stores a NetworkInfo for the one type, either CONNECTED or DISCONNECTED in both detailed and
     * coarse state, and always marked available.
     */
    private static void connect(int type, boolean connected) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static void simState(int state) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimState(state);
    }

    /**
     * Presses a button on the newest dialog, then idles the looper so work the click posted runs
     * before the caller checks results.
     */
    private static AlertDialog click(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void mobileDataConnectedOffersMobileOrWifi() {
        simState(TelephonyManager.SIM_STATE_READY);
        connect(ConnectivityManager.TYPE_MOBILE, true);
        WiFiPickerHandler network = WizardTestSupport.open(WiFiPickerHandler.class);
        assertEquals("Wi-Fi", ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        click(DialogInterface.BUTTON_NEGATIVE);
        ShadowActivity.IntentForResult picker = shadowOf(network).getNextStartedActivityForResult();
        assertEquals(PICKER, picker.intent.getAction());
        assertFalse(picker.intent.getBooleanExtra("wifi_enable_next_on_connect", true));

        WiFiPickerHandler again = WizardTestSupport.open(WiFiPickerHandler.class);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(DateTimeSetupHandler.class.getName(), WizardTestSupport.nextScreen(again));
    }

    @Test
    public void pickerGoesOutWithItsExtrasAndAConnectionGoesOn() {
        BaseActivity.isGMSExist = true;
        simState(TelephonyManager.SIM_STATE_READY);
        WiFiPickerHandler network = WizardTestSupport.open(WiFiPickerHandler.class);

        ShadowActivity.IntentForResult picker = shadowOf(network).getNextStartedActivityForResult();
        assertEquals(PICKER, picker.intent.getAction());
        assertEquals(1012, picker.requestCode);
        assertTrue(picker.intent.getBooleanExtra("only_access_points", false));
        assertTrue(picker.intent.getBooleanExtra("extra_prefs_show_button_bar", false));
        assertEquals("", picker.intent.getStringExtra("extra_prefs_set_back_text"));
        assertTrue(picker.intent.getBooleanExtra("extra_prefs_show_skip", false));
        assertTrue(picker.intent.getBooleanExtra("wifi_enable_next_on_connect", false));
        assertTrue(picker.intent.getBooleanExtra("firstRun", false));

        connect(ConnectivityManager.TYPE_WIFI, true);
        shadowOf(network).receiveResult(picker.intent, Activity.RESULT_OK, null);
        assertEquals(AddGoogleAccountHandler.class.getName(), WizardTestSupport.nextScreen(network));
    }

    @Test
    public void withoutANetworkTheWarningOffersRetryAndSkip() {
        BaseActivity.isLocationInfoSettingNeed = true;
        simState(TelephonyManager.SIM_STATE_READY);
        WiFiPickerHandler network = WizardTestSupport.open(WiFiPickerHandler.class);
        ShadowActivity.IntentForResult picker = shadowOf(network).getNextStartedActivityForResult();

        shadowOf(network).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1012, shadowOf(network).getNextStartedActivityForResult().requestCode);

        shadowOf(network).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, BaseActivity.page_progress_count);
        assertEquals(LocationInfoSettingActivity.class.getName(), WizardTestSupport.nextScreen(network));
    }

    @Test
    public void noSimOpensNoSimCardAndItsSkipReturnsToThePicker() {
        simState(TelephonyManager.SIM_STATE_ABSENT);
        WiFiPickerHandler network = WizardTestSupport.open(WiFiPickerHandler.class);
        ShadowActivity.IntentForResult noSim = shadowOf(network).getNextStartedActivityForResult();
        assertEquals(NoSimCardActivity.class.getName(), noSim.intent.getComponent().getClassName());
        assertEquals(1003, noSim.requestCode);

        NoSimCardActivity screen = Robolectric.buildActivity(NoSimCardActivity.class, noSim.intent).setup().get();
        screen.findViewById(R.id.skip_button).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());

        shadowOf(network).receiveResult(noSim.intent, Activity.RESULT_CANCELED, null);
        assertEquals(PICKER, shadowOf(network).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void tryAgainStartsTheShutdownDialogService() {
        NoSimCardActivity screen = WizardTestSupport.open(NoSimCardActivity.class);
        screen.findViewById(R.id.try_again_button).performClick();
        Intent started = shadowOf(screen).getNextStartedService();
        assertEquals(NoSimCardDialogService.class.getName(), started.getComponent().getClassName());

        NoSimCardDialogService service = Robolectric.buildService(NoSimCardDialogService.class, started).create().get();
        AlertDialog dialog = click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Turn off", shadowOf(dialog).getTitle().toString());
        Intent shutdown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.intent.action.ACTION_REQUEST_SHUTDOWN", shutdown.getAction());
        assertFalse(shutdown.getBooleanExtra("android.intent.extra.KEY_CONFIRM", true));
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void cancelOrBackStopsTheShutdownDialogService() {
        ServiceController<NoSimCardDialogService> controller = Robolectric.buildService(NoSimCardDialogService.class).create();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        NoSimCardDialogService service = Robolectric.buildService(NoSimCardDialogService.class).create().get();
        ShadowAlertDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
