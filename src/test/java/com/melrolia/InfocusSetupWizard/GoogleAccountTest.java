/*
 * Tests the Google account step. AddGoogleAccountHandler shows GoogleAccountIntro, then either
 * skips or starts the account-add intent. Once an account is added, it opens RestoreActivity
 * before marking the step complete and moving on to LocationInfoSettingActivity. setUp installs
 * GMS and an activity for the AccountIntro action, and sets the static BaseActivity flags that
 * make this step and the location step apply. Completion is read from the wizard's own preference.
 */
package com.melrolia.InfocusSetupWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GoogleAccountTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        WizardTestSupport.newProcess();
        WizardTestSupport.installGms();
        WizardTestSupport.install("com.google.android.gsf.login", "com.google.android.gsf.login.AccountIntroUIActivity",
                "com.google.android.accounts.AccountIntro");
        // These flags are static, so they must be set after newProcess for the activities opened
        // later to see them.
        BaseActivity.isGMSExist = true;
        BaseActivity.isLocationInfoSettingNeed = true;
    }

    /**
     * This is false until the handler records the step as done.
     */
    private boolean stepComplete() {
        return context.getSharedPreferences("INFOCUS_SETUP_WIZARD", Context.MODE_PRIVATE).getBoolean("isExecuteComplete", false);
    }

    @Test
    public void skipCompletesTheStepAndGoesOnToLocation() {
        AddGoogleAccountHandler handler = WizardTestSupport.open(AddGoogleAccountHandler.class);
        // The intro's skip button answers 301. The handler then marks the step complete and moves
        // on.
        assertEquals(301, WizardTestSupport.answer(handler, GoogleAccountIntro.class, R.id.skip_button));

        assertTrue(stepComplete());
        assertEquals(LocationInfoSettingActivity.class.getName(), WizardTestSupport.nextScreen(handler));
        // Once the step is recorded complete, opening the handler again finishes it at once.
        assertTrue(WizardTestSupport.open(AddGoogleAccountHandler.class).isFinishing());
    }

    @Test
    public void addedAccountOpensRestoreThenCompletes() {
        AddGoogleAccountHandler handler = WizardTestSupport.open(AddGoogleAccountHandler.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The add button answers 302, and the handler starts the AccountIntro action with request
        // code 1004.
        assertEquals(302, WizardTestSupport.answer(handler, GoogleAccountIntro.class, R.id.add_account_btn));
        ShadowActivity.IntentForResult add = shadowOf(handler).getNextStartedActivityForResult();
        assertEquals("com.google.android.accounts.AccountIntro", add.intent.getAction());
        assertEquals(1004, add.requestCode);

        // The new Google account and the LOGIN_ACCOUNTS_CHANGED broadcast both arrive, and idling
        // delivers the broadcast, before RESULT_OK. Only then does the handler open
        // RestoreActivity with request code 1016.
        shadowOf(AccountManager.get(context)).addAccount(new Account("user@gmail.com", "com.google"));
        context.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(handler).receiveResult(add.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult restore = shadowOf(handler).getNextStartedActivityForResult();
        assertEquals(RestoreActivity.class.getName(), restore.intent.getComponent().getClassName());
        assertEquals(1016, restore.requestCode);

        // RESULT_OK from the restore screen completes the step and goes on to location.
        shadowOf(handler).receiveResult(restore.intent, Activity.RESULT_OK, null);
        assertTrue(stepComplete());
        assertEquals(LocationInfoSettingActivity.class.getName(), WizardTestSupport.nextScreen(handler));
    }

    @Test
    public void withoutTheAccountOrItsBroadcastTheIntroShowsAgain() {
        AddGoogleAccountHandler handler = WizardTestSupport.open(AddGoogleAccountHandler.class);
        assertEquals(302, WizardTestSupport.answer(handler, GoogleAccountIntro.class, R.id.add_account_btn));
        ShadowActivity.IntentForResult add = shadowOf(handler).getNextStartedActivityForResult();

        // A cancelled add brings the intro back.
        shadowOf(handler).receiveResult(add.intent, Activity.RESULT_CANCELED, null);
        assertEquals(GoogleAccountIntro.class.getName(), WizardTestSupport.nextScreen(handler));

        // An account with RESULT_OK is still not enough without the accounts-changed broadcast,
        // and the intro shows again.
        shadowOf(AccountManager.get(context)).addAccount(new Account("user@gmail.com", "com.google"));
        shadowOf(handler).receiveResult(add.intent, Activity.RESULT_OK, null);
        assertEquals(GoogleAccountIntro.class.getName(), WizardTestSupport.nextScreen(handler));
    }

    /**
     * Robolectric refuses every implicit service intent; the platform refuses them only for apps
     * that target Lollipop or later, and this one targets 19.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class TargetSdkServiceRule extends ShadowContextImpl {
        @Override
        protected void validateServiceIntent(Intent service) {
            // Deferring to the stricter check only from Lollipop on lets this app start the
            // implicit START_RESTORE service intent.
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
                super.validateServiceIntent(service);
            }
        }
    }

    @Test
    @Config(shadows = TargetSdkServiceRule.class)
    public void restoreStartsTheRestoreServiceOnlyWhenAgreed() {
        // The restore checkbox starts checked, so Next starts the START_RESTORE service.
        RestoreActivity restore = WizardTestSupport.open(RestoreActivity.class);
        assertTrue(((CheckBox) restore.findViewById(R.id.agree_restore)).isChecked());
        restore.findViewById(R.id.next_button).performClick();
        assertEquals("android.intent.action.START_RESTORE", shadowOf(restore).getNextStartedService().getAction());
        assertEquals(Activity.RESULT_OK, shadowOf(restore).getResultCode());
        assertTrue(restore.isFinishing());

        RestoreActivity declined = WizardTestSupport.open(RestoreActivity.class);
        ((CheckBox) declined.findViewById(R.id.agree_restore)).setChecked(false);
        declined.findViewById(R.id.next_button).performClick();
        assertNull(shadowOf(declined).getNextStartedService());
        assertEquals(Activity.RESULT_OK, shadowOf(declined).getResultCode());
    }
}
