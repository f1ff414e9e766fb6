package com.melrolia.InfocusSetupWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class WelcomeSetupWizardTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WizardTestSupport.newProcess();
    }

    /** The device starts the HOME activity that the package manager resolves. */
    private WelcomeSetupWizard firstBoot() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        home.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return Robolectric.buildActivity(WelcomeSetupWizard.class, home).setup().get();
    }

    private int executeMode() {
        return context.getSharedPreferences("INFOCUS_SETUP_WIZARD", Context.MODE_PRIVATE).getInt("EXECUTE_MODE", 0);
    }

    @Test
    public void unprovisionedShowsWelcomeAndStartOpensTermsOfService() {
        WelcomeSetupWizard welcome = firstBoot();

        assertEquals(1, executeMode());
        assertEquals("Welcome", ((TextView) welcome.findViewById(R.id.welcome_title)).getText().toString());
        assertEquals(1, WizardTestSupport.highlightedIndicator(welcome));
        welcome.findViewById(R.id.start_button).performClick();
        assertEquals(TermsOfServiceActivity.class.getName(), WizardTestSupport.nextScreen(welcome));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void withGmsStartOpensDeviceChecking() {
        WizardTestSupport.installGms();
        WelcomeSetupWizard welcome = firstBoot();

        assertEquals(4, BaseActivity.page_progress_count);
        Button start = welcome.findViewById(R.id.start_button);
        start.performClick();
        assertEquals(DeviceChecking.class.getName(), WizardTestSupport.nextScreen(welcome));
        assertTrue(!start.isEnabled());
    }

    @Test
    public void provisionedFinishesAtOnce() {
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 1);

        WelcomeSetupWizard welcome = firstBoot();

        assertEquals(2, executeMode());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, WelcomeSetupWizard.class)));
        assertTrue(welcome.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
