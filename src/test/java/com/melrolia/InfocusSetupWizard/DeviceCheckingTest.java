/*
 * Tests DeviceChecking, which polls the SIM state and operator codes on the main looper. It hands
 * on to WiFiPickerHandler once the SIM is absent, or is ready with both MCC and MNC known. The
 * paused main looper is advanced with idleFor, so each test decides how much polling happens
 * before it looks. The last test checks BaseActivity.IsSimCardReady for single and dual SIM.
 */
package com.melrolia.InfocusSetupWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DeviceCheckingTest {

    private ShadowTelephonyManager telephony;

    @Before
    public void setUp() throws Exception {
        WizardTestSupport.newProcess();
        telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
    }

    /**
     * Opens the screen, then runs every main-looper task due within the given time, including
     * polls posted with delays. It returns the screen so the caller can see what it started.
     */
    private DeviceChecking checkFor(Duration time) {
        DeviceChecking checking = WizardTestSupport.open(DeviceChecking.class);
        shadowOf(Looper.getMainLooper()).idleFor(time);
        return checking;
    }

    @Test
    public void readySimHandsOnToTheNetworkStepOnceMccAndMncAreKnown() {
        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        // With an MCC but no MNC, three seconds of polling start nothing. Once both are set, a
        // freshly opened screen hands on within one second.
        RuntimeEnvironment.setQualifiers("mcc310");
        assertNull(WizardTestSupport.nextScreen(checkFor(Duration.ofSeconds(3))));

        RuntimeEnvironment.setQualifiers("mcc310-mnc260");
        DeviceChecking checking = checkFor(Duration.ofSeconds(1));

        assertEquals(WiFiPickerHandler.class.getName(), WizardTestSupport.nextScreen(checking));
        assertTrue(checking.isFinishing());
    }

    @Test
    public void absentSimHandsOn() {
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);

        assertEquals(WiFiPickerHandler.class.getName(), WizardTestSupport.nextScreen(checkFor(Duration.ofSeconds(1))));
    }

    @Test
    public void keepsPollingWhileTheSimStateIsUnknown() {
        RuntimeEnvironment.setQualifiers("mcc310-mnc260");
        telephony.setSimState(TelephonyManager.SIM_STATE_UNKNOWN);
        DeviceChecking checking = checkFor(Duration.ofSeconds(5));
        assertNull(WizardTestSupport.nextScreen(checking));
        assertFalse(checking.isFinishing());

        telephony.setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(WiFiPickerHandler.class.getName(), WizardTestSupport.nextScreen(checking));
    }

    @Test
    public void dualSimWaitsForASlotWithMccAndMnc() throws Exception {
        WizardTestSupport.setMultiSimConfig("dsds");
        telephony.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        telephony.setSimState(1, TelephonyManager.SIM_STATE_READY);
        // The operator property holds one comma-separated entry per slot. Here slot 0 is empty and
        // slot 1 holds 46000, and nothing is started within three seconds. After the change to
        // 46003, one more second of polling hands on.
        ShadowSystemProperties.override("gsm.sim.operator.numeric", ",46000");
        DeviceChecking checking = checkFor(Duration.ofSeconds(3));
        assertNull(WizardTestSupport.nextScreen(checking));

        ShadowSystemProperties.override("gsm.sim.operator.numeric", ",46003");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(WiFiPickerHandler.class.getName(), WizardTestSupport.nextScreen(checking));
    }

    @Test
    public void dualSimWithBothSlotsAbsentHandsOn() throws Exception {
        WizardTestSupport.setMultiSimConfig("dsda");
        telephony.setSimState(0, TelephonyManager.SIM_STATE_ABSENT);
        telephony.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);

        assertEquals(WiFiPickerHandler.class.getName(), WizardTestSupport.nextScreen(checkFor(Duration.ofSeconds(1))));
    }

    @Test
    public void simCountsAsReadyWhenReadyOrLockedInEitherSlot() throws Exception {
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).create().get();
        int[] present = {TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_PIN_REQUIRED,
                TelephonyManager.SIM_STATE_PUK_REQUIRED};
        for (int state : present) {
            telephony.setSimState(state);
            assertTrue(screen.IsSimCardReady(screen));
        }
        telephony.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(screen.IsSimCardReady(screen));

        // In dual-SIM mode, slot 0 stays absent from the single-SIM part above. The answer then
        // follows slot 1 alone, false when absent and true for each present state.
        WizardTestSupport.setMultiSimConfig("dsds");
        telephony.setSimState(1, TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(screen.IsSimCardReady(screen));
        for (int state : present) {
            telephony.setSimState(1, state);
            assertTrue(screen.IsSimCardReady(screen));
        }
    }
}
