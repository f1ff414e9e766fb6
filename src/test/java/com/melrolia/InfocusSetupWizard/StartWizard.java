/*
 * Boots the welcome screen as a device does at first boot and prints what the screen shows,
 * asserting nothing.
 */
package com.melrolia.InfocusSetupWizard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the wizard as a device does at first boot, with Robolectric as the host: the device is
 * unprovisioned, HOME resolves through the package manager, and that activity is started.
 * Prints what the welcome screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWizard {

    @Test
    public void firstBoot() {
        Context context = RuntimeEnvironment.getApplication();
        // Setting DEVICE_PROVISIONED to 0 marks the device as not yet set up; a provisioned device
        // would make the welcome screen finish at once.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // MATCH_DEFAULT_ONLY limits resolution to activities with the DEFAULT category; if nothing
        // resolves, info is null and the next line throws.
        ResolveInfo info = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
        // The resolved package and class make the intent explicit, so the activity receives the
        // same HOME intent that it was resolved from.
        home.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // ready to read.
        WelcomeSetupWizard welcome = Robolectric.buildActivity(WelcomeSetupWizard.class, home).setup().get();

        Spinner languages = welcome.findViewById(R.id.change_language_spinner);
        System.out.println("Started: " + info.activityInfo.name);
        System.out.println("Title: " + ((TextView) welcome.findViewById(R.id.welcome_title)).getText());
        System.out.println("Buttons: " + ((Button) welcome.findViewById(R.id.start_button)).getText()
                + " | " + ((Button) welcome.findViewById(R.id.emergency_call)).getText());
        // The selected item prints through its toString, and the count is the number of languages
        // the spinner holds.
        System.out.println("Language: " + languages.getSelectedItem() + " (" + languages.getCount() + " offered)");
    }
}
