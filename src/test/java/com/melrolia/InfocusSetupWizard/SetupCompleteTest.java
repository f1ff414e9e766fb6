/*
 * Tests the last wizard step and the launcher choice on Robolectric. Every test starts with two
 * HOME launchers installed, and some tests add a third. A choice is applied from BaseActivity's
 * static choice fields, through enableChoosedLauncher, or from the ro.setupwizard.launcherswitch
 * system property. The results are read back from the package manager's preferred activities and
 * enabled settings, the global and secure settings, the wizard's shared preferences and the
 * shadowed process.
 */
package com.melrolia.InfocusSetupWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupCompleteTest {

    private static final String FEELUX = "com.melrolia.launcher.feeluxhome";
    private static final String FOX = "com.melrolia.foxlauncher";
    private static final String MDESK = "telecom.mdesk";
    private final Context context = RuntimeEnvironment.getApplication();
    private final PackageManager pm = context.getPackageManager();

    @Before
    public void setUp() throws Exception {
        WizardTestSupport.newProcess();
        // FEELUX and FOX are present in every test; MDESK is installed only where a test needs a
        // third launcher.
        installLauncher(FEELUX, FEELUX + ".activity.FeelUxHome");
        installLauncher(FOX, FOX + ".Launcher");
    }

    /** A launcher: a HOME activity. */
    private void installLauncher(String pkg, String cls) {
        // The HOME filter also carries the DEFAULT category, so the activity matches queries
        // limited to default activities, such as MATCH_DEFAULT_ONLY.
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        // install returns the component name, which the shadow package manager then binds to the
        // HOME filter.
        shadowOf(pm).addIntentFilterForActivity(WizardTestSupport.install(pkg, cls), home);
    }

    private List<ComponentName> preferredHomes() {
        List<ComponentName> homes = new ArrayList<>();
        // A null package name asks for the preferred activities of every package; the filter list
        // is filled but discarded, and the result is empty when no preferred home is set.
        pm.getPreferredActivities(new ArrayList<IntentFilter>(), homes, null);
        return homes;
    }

    private boolean disabled(String pkg) {
        // Only an explicit DISABLED state counts; DEFAULT and ENABLED both read as false.
        return pm.getApplicationEnabledSetting(pkg) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    @Test
    public void completeMakesTheChosenLauncherHomeAndProvisionsTheDevice() {
        installLauncher(MDESK, MDESK + ".Launcher");
        WizardTestSupport.open(WelcomeSetupWizard.class);
        // BaseActivity's static fields carry the wizard's state between screens: choice 1 is shown
        // below to select the FeelUX home, and indicator 2 is set before the completion screen
        // opens.
        BaseActivity.mLauncherChoosed = 1;
        BaseActivity.current_progress_indicator = 2;
        SetupCompleteActivity complete = WizardTestSupport.openAfter(1018, SetupCompleteActivity.class);
        // The completion screen highlights indicator 3, one past the value of 2 set above.
        assertEquals(3, WizardTestSupport.highlightedIndicator(complete));
        assertEquals(0x03250000, WizardTestSupport.statusBarFlags());

        complete.findViewById(R.id.complete_button).performClick();

        // Completing with choice 1 leaves exactly one preferred home, FeelUX, and disables the FOX
        // package.
        assertEquals(List.of(new ComponentName(FEELUX, FEELUX + ".activity.FeelUxHome")), preferredHomes());
        assertTrue(disabled(FOX));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(context, PrivacyStatementActivity.class)));
        assertEquals(1, Settings.Global.getInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0));
        assertEquals(1, Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.USER_SETUP_COMPLETE, 0));
        // After completion EXECUTE_MODE reads 2, the same value the welcome screen writes on a
        // provisioned device.
        assertEquals(2, context.getSharedPreferences("INFOCUS_SETUP_WIZARD", Context.MODE_PRIVATE).getInt("EXECUTE_MODE", 0));
        // The status bar flags that were set while the wizard ran are back to 0.
        assertEquals(0, WizardTestSupport.statusBarFlags());
        // Completion starts a HOME intent and kills the process.
        Intent home = shadowOf(complete).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void enableChoosedLauncherAnswersOnlyForTheThreeChoicesWithBothLaunchers() {
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).create().get();
        // With only FEELUX and FOX installed, choice 3 returns false and sets no preferred home.
        assertFalse(screen.enableChoosedLauncher(3));
        assertTrue(preferredHomes().isEmpty());

        installLauncher(MDESK, MDESK + ".Launcher");
        // Once MDESK exists, choice 3 makes FOX the home and disables MDESK.
        assertTrue(screen.enableChoosedLauncher(3));
        assertEquals(List.of(new ComponentName(FOX, FOX + ".Launcher")), preferredHomes());
        assertTrue(disabled(MDESK));
        // MDESK is enabled again because the previous call disabled it, and choice 9001 has to be
        // able to select it.
        pm.setApplicationEnabledSetting(MDESK, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        assertTrue(screen.enableChoosedLauncher(9001));
        assertEquals(List.of(new ComponentName(MDESK, MDESK + ".Launcher")), preferredHomes());
        assertTrue(disabled(FOX));

        // Choices 0 and 2 return false, and afterwards no preferred home remains, so the MDESK
        // preference set above is gone.
        assertFalse(screen.enableChoosedLauncher(0));
        assertFalse(screen.enableChoosedLauncher(2));
        assertTrue(preferredHomes().isEmpty());
    }

    @Test
    public void presetLauncherAppliesAtOnceAndHidesTheLauncherStep() {
        installLauncher(MDESK, MDESK + ".Launcher");
        BaseActivity screen = Robolectric.buildActivity(BaseActivity.class).create().get();
        // Without the ro.setupwizard.launcherswitch property, the launcher step is still needed.
        screen.checkCdaForLauncherPreview();
        assertTrue(BaseActivity.isLauncherSwitchNeed);

        // Naming a package in the property makes it home at once, disables FOX and clears
        // isLauncherSwitchNeed.
        ShadowSystemProperties.override("ro.setupwizard.launcherswitch", FEELUX);
        screen.checkCdaForLauncherPreview();
        assertFalse(BaseActivity.isLauncherSwitchNeed);
        assertEquals(List.of(new ComponentName(FEELUX, FEELUX + ".activity.FeelUxHome")), preferredHomes());
        assertTrue(disabled(FOX));

        // FOX is enabled again before it is named as the preset, because the FeelUX preset
        // disabled it.
        pm.setApplicationEnabledSetting(FOX, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        ShadowSystemProperties.override("ro.setupwizard.launcherswitch", FOX);
        WizardTestSupport.open(WelcomeSetupWizard.class);
        // With the FOX preset, completing the wizard makes FOX the home and disables MDESK.
        WizardTestSupport.openAfter(1018, SetupCompleteActivity.class).findViewById(R.id.complete_button).performClick();
        assertEquals(List.of(new ComponentName(FOX, FOX + ".Launcher")), preferredHomes());
        assertTrue(disabled(MDESK));
    }
}
