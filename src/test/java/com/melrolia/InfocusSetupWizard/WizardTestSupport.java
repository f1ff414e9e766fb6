/*
 * Helpers shared by the wizard tests. newProcess must run before each test: it resets the static
 * state of BaseActivity and WelcomeSetupWizard, marks the device unprovisioned and clears the
 * multi-SIM config. install and installGms register other apps' activities with the shadow package
 * manager, which is where BaseActivity's checks look for them. open, openAfter and answer build
 * screens from intents the way the wizard starts them. nextScreen, statusBarFlags and
 * highlightedIndicator read back what a screen did.
 */
package com.melrolia.InfocusSetupWizard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatusBarManager;
import org.robolectric.shadows.ShadowSystemProperties;

import sun.misc.Unsafe;

import java.lang.reflect.Field;

/** What every wizard test shares: the process-wide statics cleared, other apps registered. */
final class WizardTestSupport {

    /**
     * Only static helpers, so no instances.
     */
    private WizardTestSupport() {
    }

    /** A fresh process: the statics a killed process would lose, and an unprovisioned device. */
    static void newProcess() throws Exception {
        BaseActivity.isImmediatelyDestroy = false;
        BaseActivity.isGMSExist = false;
        BaseActivity.isInfocusCloudExist = false;
        BaseActivity.isDropBoxExist = false;
        BaseActivity.isSugarSyncExist = false;
        BaseActivity.isBaiduExist = false;
        BaseActivity.isLauncherSwitchNeed = false;
        BaseActivity.isLocationInfoSettingNeed = false;
        BaseActivity.isDiagnosticSettingsNeed = false;
        BaseActivity.isUploadAgentNeed = false;
        BaseActivity.isSetupComplete = null;
        BaseActivity.isGoogleHandlerComplete = null;
        BaseActivity.mStatusBarManager = null;
        // 3 is the page count the tests expect when no other app or account is present.
        BaseActivity.page_progress_count = 3;
        BaseActivity.current_progress_indicator = 0;
        BaseActivity.mLauncherChoosed = 0;
        // These statics are private, so they are reset by reflection through setStatic.
        setStatic(WelcomeSetupWizard.class, "StartButtonLock", false);
        setStatic(WelcomeSetupWizard.class, "EmgCallButtonLock", false);
        // DEVICE_PROVISIONED set to 0 makes every test start on an unprovisioned device.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0);
        setMultiSimConfig("");
    }

    /**
     * persist.multisim.config, which DeviceChecking reads once, when its class loads; a device
     * sets it before. The class stays loaded between tests, so its copy is set here too.
     */
    static void setMultiSimConfig(String config) throws Exception {
        // The override covers later reads of the property. The class already loaded only sees it
        // through the field written below.
        ShadowSystemProperties.override("persist.multisim.config", config);
        // Forces DeviceChecking to initialize first, so its static initializer has already run and
        // cannot overwrite the value written below.
        Class.forName(DeviceChecking.class.getName(), true, DeviceChecking.class.getClassLoader());
        // The value is written straight to the field's memory at its static base and offset,
        // without the access and final checks that Field.set makes.
        Field unsafeField = Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Unsafe unsafe = (Unsafe) unsafeField.get(null);
        Field field = DeviceChecking.class.getDeclaredField("simConfig");
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field), config);
    }

    /** The screen a test opens, as the wizard opens it: by its class name in this package. */
    static <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent().setClassName("com.melrolia.InfocusSetupWizard", screen.getName());
        // setup() drives the activity through create, start and resume, and makes it visible.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Uses plain reflection, so this throws for a missing field and cannot write a static final
     * one.
     */
    static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Another app's activity, as the package manager would list it once that app is installed. */
    static ComponentName install(String pkg, String cls, String... actions) {
        ComponentName component = new ComponentName(pkg, cls);
        // addActivityIfNotPresent lets a test install the same component more than once without
        // duplicating it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            // The DEFAULT category is added because implicit intents passed to startActivity only
            // match filters that carry it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addIntentFilterForActivity(component, filter);
        }
        return component;
    }

    static void installGms() {
        install("com.google.android.gsf.login", "com.google.android.gsf.login.AccountIntroActivity");
    }

    /** The screen executeNextActivity opens after the given one, opened from its intent. */
    static <T extends Activity> T openAfter(int finished, Class<T> screen) {
        BaseActivity before = Robolectric.buildActivity(BaseActivity.class).create().get();
        before.executeNextActivity(finished);
        // If nothing was started, next is null and the name check below throws a
        // NullPointerException rather than the AssertionError.
        Intent next = shadowOf(before).getNextStartedActivity();
        if (!screen.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("started " + next);
        }
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Opens the screen the handler started for a result, taps the button and hands the screen's
     * result back to the handler; returns that result code.
     */
    static int answer(Activity handler, Class<? extends Activity> screen, int button) {
        // This takes the handler's most recent start-for-result, so the handler must already have
        // started the screen before this is called.
        ShadowActivity.IntentForResult started = shadowOf(handler).getNextStartedActivityForResult();
        if (!screen.getName().equals(started.intent.getComponent().getClassName())) {
            throw new AssertionError("started " + started.intent);
        }
        Activity opened = Robolectric.buildActivity(screen, started.intent).setup().get();
        opened.findViewById(button).performClick();
        if (!opened.isFinishing()) {
            throw new AssertionError(screen.getSimpleName() + " did not finish");
        }
        // The original intent is passed back so the shadow can match the request code and deliver
        // the result to the handler's onActivityResult.
        shadowOf(handler).receiveResult(started.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        return shadowOf(opened).getResultCode();
    }

    /** What the wizard's status bar manager has disabled. */
    static int statusBarFlags() {
        // This reads the shared static manager, so some screen must have opened and set it first.
        return ((ShadowStatusBarManager) Shadow.extract(BaseActivity.mStatusBarManager)).getDisableFlags();
    }

    /** The class name of the activity the screen started last, or null. */
    static String nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null covers both nothing started and an intent without an explicit component.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Which indicator of the progress bar is highlighted (1-based), checking there is one a page. */
    static int highlightedIndicator(Activity activity) {
        LinearLayout bar = activity.findViewById(R.id.progress_indicator_bar);
        // There must be one dot per counted page, so a count of 4 needs four children.
        if (bar.getChildCount() != BaseActivity.page_progress_count) {
            throw new AssertionError("indicators " + bar.getChildCount() + " for " + BaseActivity.page_progress_count + " pages");
        }
        int highlighted = 0;
        for (int i = 0; i < bar.getChildCount(); i++) {
            ImageView indicator = (ImageView) bar.getChildAt(i);
            // The last dot using the highlighted drawable wins. For three dots with only the
            // second highlighted, this returns 2; with none highlighted it returns 0.
            if (shadowOf(indicator.getDrawable()).getCreatedFromResId() == R.drawable.oobe__indicator_01) {
                highlighted = i + 1;
            }
        }
        return highlighted;
    }
}
