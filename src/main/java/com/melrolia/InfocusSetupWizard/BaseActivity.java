/*
 * Runs the shared behaviour behind each page of a first-run setup wizard. While a page shows, it
 * locks the status bar, ignores the back key and drops touches that were queued before the page
 * resumed. checkAdditionalAccountIsExisted and checkDiagnosticApplicationIsExisted probe for
 * optional apps and accounts and fill static flags and the static page_progress_count.
 * executeNextActivity and initProgressIndicatorBar read those values, so the checks must run
 * before a page is routed or its indicator is drawn. The static fields are shared by every
 * subclass page in the process and keep their values as one page finishes and the next starts.
 * Finish_done ends the flow: it applies the chosen launcher, disables the wizard's own components,
 * marks the device provisioned and returns to the home screen.
 */
package com.melrolia.InfocusSetupWizard;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrolia.telephony.TelephonyManagerFihAdaptorDual;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class  BaseActivity extends Activity{
    /**
     * When true, Finish_done turns on the activity manager's always-finish setting before leaving.
     * It is a boxed Boolean, so it is unboxed at that check.
     */
    protected static Boolean isImmediatelyDestroy = false;

    /**
     * checkAdditionalAccountIsExisted and checkCdaForLauncherPreview set these presence flags, and
     * executeNextActivity reads them to decide which pages to skip. Being static, they keep their
     * values across every page of the wizard in the same process.
     */
    protected static boolean isGMSExist = false;
    protected static boolean isInfocusCloudExist = false;
    protected static boolean isDropBoxExist = false;
    protected static boolean isSugarSyncExist = false;
    protected static boolean isBaiduExist = false;
    protected static boolean isLauncherSwitchNeed = false;

    /**
     * isSetupComplete must already hold a SharedPreferences before Finish_done runs, because that
     * method writes EXECUTE_MODE into it.
     */
    protected static SharedPreferences isSetupComplete, isGoogleHandlerComplete;
    /**
     * initSystemUiProperty caches this on first use and every page shares it. Finish_done uses it
     * to lift the disable mask.
     */
    protected static StatusBarManager mStatusBarManager;

    /**
     * Launcher choice codes for enableChoosedLauncher and mLauncherChoosed. Zero is not among them
     * and means that no choice was made.
     */
    protected final int chooseFeelUX = 1, chooseLauncher2 = 2, chooseSharpLauncher = 3, AddSugarSyncAccount = 4,
            AddBaiduServiceAccount = 5, chooseTelecomLauncher = 9001;
    protected final int UploadAgentDone = 6;
    protected final int LAUNCH_EMERGENCY_CALL = 1001;
    protected final int DateTimeSetup = 1002;
    protected final int NoSimCardDetected = 1003;
    protected final int AddInfocusServiceAccount = 0;
    protected final int AddGoogleServiceAccount = 1004;
    protected final int AddDropBoxServiceAccount = 1012;

    /**
     * Resolves to the runtime subclass name, so each page gets its own tag. The logging in this
     * class uses the literal "SetupWizard" instead.
     */
    protected final String TAG = this.getClass().getName();

    /**
     * initSystemUiProperty applies this mask to the status bar, and Finish_done replaces it with
     * mMask_enable, which disables nothing.
     */
    protected final int mMask_disable_all_but_back = 0x03250000;
    protected final int mMask_enable = StatusBarManager.DISABLE_NONE;

    /**
     * Account types handed to isAccountCreated. A page for one of these types counts as needed
     * only while no account of that type exists.
     */
    protected final String INFOCUS_ACCOUNT_TYPE = "com.melrolia.account";
    protected final String GOOGLE_ACCOUNT_TYPE = "com.google";
    protected final String DROPBOX_ACCOUNT_TYPE = "com.dropbox.android.account";
    protected final String SUGARSYNC_ACCOUNT_TYPE = "com.melrolia.cloud.sugarsync";
    protected final String BAIDU_ACCOUNT_TYPE = "com.melrolia.cloud.baidu";

    /**
     * Step ids passed to executeNextActivity to say which page just finished. Because they are
     * constant variables, the switch there can use them as case labels.
     */
    protected final int GoogleAccountComponent = 1005, InfocusAccountComponent = 1006,
            DropBoxAccountComponent = 1007, WelcomeScreenComponent = 1008, TermsOfServiceComponent = 1009,
            LauncherSwitchComponent = 1010, AddDropBoxAccount = 1011, SkipButtonPressed = 0x012d,
            AddAccountPressed = 0x012e, CreateAccountBtnPressed = 0x012f, SignInBtnPressed = 0x0130,
            CloudStorageComponent = 1017, UseInfocusAccountButtonPressed = 0x0131, ForceConnectNetwork = 1012,
            DeviceCheckingComponent = 1013, WifiPickerComponent = 1019, LocationInfoSettingsComponent = 1014,
            DiagnosticSettingsComponent = 1015, UploadAgentComponent = 1018, SelectRestoreAction = 1016;

    /**
     * The launcher picked by the chooser page. Finish_done applies it only when it is non-zero.
     */
    protected static int mLauncherChoosed = 0;
    // To indicate the resume time while onResume of this base activity in UI thread
    protected long resumeTime = 0;
    @Override
    protected void onResume() {
        Log.d("SetupWizard", "BaseActivity onResume");
        super.onResume();
        // SystemClock.uptimeMillis uses the same time base as MotionEvent.getEventTime, so
        // dispatchTouchEvent can compare the two directly.
        resumeTime = SystemClock.uptimeMillis();
    }

    // record the event time and resume time(when onResume() be performed),
    // then invoke dispatchTouchEvent only if the event time later than onResume time.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        long eventTime = ev.getEventTime();
        boolean result = false;
        // A touch queued before the page resumed is consumed by returning true and never reaches a
        // view. For example, an event stamped 49980 against a resumeTime of 50000 is dropped, so a
        // tap made on the previous page cannot land on this one.
        if (eventTime < resumeTime) {
            Log.d("SetupWizard", "Discarded touch event with time earlier than onResume()");
            result = true;
        } else {
            Log.d("SetupWizard", "Touch event pass with time later than onResume()");
            result = super.dispatchTouchEvent(ev);
        }
        return result;
    }
    @Override
    protected void onCreate(Bundle icicle){
        super.onCreate(icicle);
        // Runs each time a page is created, so every page re-applies the status-bar lock itself.
        initSystemUiProperty();
    }
    /**
     * Number of indicator dots. It starts at 3, and each optional page found by the check methods
     * adds one without any reset, so running a check twice in one process counts its pages twice.
     */
    protected static int page_progress_count = 3;
    /**
     * One-based position of the highlighted dot in initProgressIndicatorBar. With 0, no dot is
     * highlighted.
     */
    protected static int current_progress_indicator = 0; //pageCount = current page
    protected static boolean isLocationInfoSettingNeed = false;
    protected static  boolean isDiagnosticSettingsNeed = false;
    protected static  boolean isUploadAgentNeed = false;
    protected void initSystemUiProperty() {

        // The manager is fetched once per process, and later pages reuse the static instance.
        if(mStatusBarManager ==null){
            mStatusBarManager=(StatusBarManager)getSystemService(Context.STATUS_BAR_SERVICE);
        }
        mStatusBarManager.disable(mMask_disable_all_but_back);

        // Sets a visibility flag on this window's decor view, in addition to the service-wide
        // disable above.
        getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_DISABLE_BACK);
    }

    protected void launchForceConnectNetwork() {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // Wi-Fi is switched on first so that the network picker opened next can scan.
        if (!wm.isWifiEnabled()) {
            wm.setWifiEnabled(true);
        }

        Intent intentFindWifi = new Intent("com.android.net.wifi.SETUP_WIFI_NETWORK");
        intentFindWifi.putExtra("only_access_points", true);
        intentFindWifi.putExtra("extra_prefs_show_button_bar", true);
        intentFindWifi.putExtra("extra_prefs_set_back_text", "");
        intentFindWifi.putExtra("extra_prefs_show_skip", false);
        intentFindWifi.putExtra("wifi_enable_next_on_connect", true);
        intentFindWifi.putExtra("firstRun", true);

        // Started for a result, so the calling page's onActivityResult receives
        // ForceConnectNetwork as the request code.
        startActivityForResult(intentFindWifi, ForceConnectNetwork);
    }

    /**
     * Each launch method below starts one wizard page by explicit class name in this package and
     * returns at once. executeNextActivity then finishes the calling page.
     */
    protected void launchTermsOfService() {
        Log.d("SetupWizard", "start Terms of Service");
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.TermsOfServiceActivity");
        startActivity(intent);
    }
    protected void gotoSetupComplete() {
        Log.d("SetupWizard", "Go to SetupComplete !!");
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.SetupCompleteActivity");
        startActivity(intent);
    }

    protected void launchNoSimCard() {
        Log.d("SetupWizard", "start no SIM card !");
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.NoSimCardActivity");
        // Unlike most page launches, this one asks for a result, which arrives with request code
        // NoSimCardDetected (1003).
        startActivityForResult(intent, NoSimCardDetected);
    }

    protected void launchDateTimeSetupHandler() {
        Log.d("SetupWizard", "start set date & time !!");
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.DateTimeSetupHandler");
        startActivity(intent);
    }

    protected void launchDeviceChecking() {
        Log.d("SetupWizard", "start Device Checking !!");
        Log.d("SetupWizard", this.getClass().toString() + " start Device Checking. !!");
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.DeviceChecking");
        startActivity(intent);
    }

    protected void launchInfocusAccountIntroHandler() {
        Log.d("SetupWizard", "start Cloud Service !!");
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.AddInfocusAccountHandler");
        startActivity(intent);
    }

    protected void launchDropBoxAccountIntroHandler() {
        Log.d("SetupWizard", "Start add DropBox Service !!");
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.AddDropBoxHandler");
        startActivity(intent);
    }

    protected void launchLocationInfoSettings() {
        Log.d("SetupWizard", "Start location info settings!!");
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.LocationInfoSettingActivity");
        startActivity(intent);
    }

    protected void launchDiagnosticSettings() {
        Log.d("SetupWizard", "Start diagnostic settings!!");
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.DiagnosticSettingActivity");
        startActivity(intent);
    }

    protected void launchUploadAgentSettings() {
        Log.d("SetupWizard", "Start UploadAgent settings!!");
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.AddUploadAgentHandler");
        startActivity(intent);
    }

    protected void launchGoogleAccountIntroHandler() {
        Log.d("SetupWizard", "Start add Google Service !!");
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.AddGoogleAccountHandler");
        startActivity(intent);
    }

    protected void launchChooseLauncher() {
        Log.d("SetupWizard", "Start choose launcher!!");
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.ChooseLauncherActivity");
        startActivity(intent);
    }

    protected void launchSugarSyncIntroHandler() {
        Log.d("SetupWizard", "start SugarSync Cloud Storage Service !!");
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.AddSugarSyncHandler");
        startActivity(intent);
    }

    protected void launchBaiduIntroHandler() {
        Log.d("SetupWizard", "start Baidu Cloud Storage Service !!");
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.AddBaiduHandler");
        startActivity(intent);
    }

    protected void launchWiFiPickerHandler() {
        Log.d("SetupWizard", "start wifi picker !!");
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.WiFiPickerHandler");
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        switch (keyCode) {
            // Back is swallowed on every page, so the user moves only through the wizard's own
            // controls. All other keys get default handling.
            case KeyEvent.KEYCODE_BACK: {
                Log.d("SetupWizard", "Back key pressed but do nothing!!");
                return true;
            }
            default:
                return super.onKeyDown(keyCode, msg);
        }
    }

    /**
     * Returns true when at least one SIM card is present. It reads two slots or one, depending on
     * the multisim property.
     */
    protected boolean IsSimCardReady(Context context) {
        boolean simCardReady = false;
        boolean isMultiSimEnabled = false;

        // Only "dsds" or "dsda" select the two-slot path. Any other value, including an empty one,
        // falls to the single TelephonyManager check.
        String simConfig = SystemProperties.get("persist.multisim.config");
        Log.i("SetupWizard","simConfig = "+simConfig);
        if(simConfig.equals("dsds") || simConfig.equals("dsda"))
        {
            isMultiSimEnabled = true;
        }else
        {
            isMultiSimEnabled = false;
        }
        if (isMultiSimEnabled) {
            TelephonyManagerFihAdaptorDual telephonyDual = TelephonyManagerFihAdaptorDual.getDefault();
            // With no adaptor, simCardReady stays false and the device is treated as having no
            // card.
            if (telephonyDual == null){
                Log.d("SetupWizard", "TelephonyManagerFihAdaptorDual : " + null);
            }
            else {
                Log.d("SetupWizard", "TelephonyManagerFihAdaptorDual getSIM1 state : " + telephonyDual.getSimState(0));
                Log.d("SetupWizard", "TelephonyManagerFihAdaptorDual getSIM2 state : " + telephonyDual.getSimState(1));

                // A card that still asks for a PIN or PUK counts as ready, just like an unlocked
                // one. Either slot is enough: an empty slot 0 with a locked card in slot 1 returns
                // true.
                if (telephonyDual.getSimState(0) == TelephonyManager.SIM_STATE_READY ||
                        telephonyDual.getSimState(0) == TelephonyManager.SIM_STATE_PIN_REQUIRED ||
                        telephonyDual.getSimState(0) == TelephonyManager.SIM_STATE_PUK_REQUIRED ||

                        telephonyDual.getSimState(1) == TelephonyManager.SIM_STATE_READY ||
                        telephonyDual.getSimState(1) == TelephonyManager.SIM_STATE_PIN_REQUIRED ||
                        telephonyDual.getSimState(1) == TelephonyManager.SIM_STATE_PUK_REQUIRED ) {
                    simCardReady = true;
                    Log.d("SetupWizard", "SIM Card is ready");
                } else {
                    simCardReady = false;
                }

            }
        } else {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // If the telephony service is absent, the result stays false.
            if (telephony != null) {
                if (telephony.getSimState() == TelephonyManager.SIM_STATE_READY ||
                        telephony.getSimState() == TelephonyManager.SIM_STATE_PIN_REQUIRED ||
                        telephony.getSimState() == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
                    simCardReady = true;
                    Log.d("SetupWizard", "SIM Card is ready");
                } else {
                    simCardReady = false;
                }
            }
        }

        return simCardReady;
    }

    protected boolean isNetworkConnected() {
        boolean connected = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Gives true only when an active network exists and is connected. No active network, or
        // one that is still connecting, gives false.
        if (null == connectivityManager) {
            connected = false;
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                connected = true;
            }
        }
        return connected;
    }

    protected boolean isPackageExist(Intent intent) {
        boolean isExist = false;

        PackageManager packageManager = getPackageManager();
        try {
            // With an explicit class name set on the intent, the list is non-empty only when that
            // named activity resolves. Any exception from the query is logged and leads to false.
            List<ResolveInfo> infoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (infoList == null || infoList.isEmpty()) {
                isExist = false;
            } else {
                isExist = true;
            }
        } catch (Exception e) {
            Log.d("SetupWizard", "isPackageExist exception");
            e.printStackTrace();
        }

        return isExist;

    }

    /**
     * Makes one home activity the preferred home and disables one other launcher package. It
     * returns true only for chooseFeelUX, chooseLauncher2 or chooseSharpLauncher (both foxlauncher)
     * or chooseTelecomLauncher when both foxlauncher and telecom.mdesk resolve.
     */
    protected boolean enableChoosedLauncher(int mLauncherChoosed) {
        // Starts as true and becomes false only in the default case or when the launcher packages
        // do not both resolve.
        boolean result = true;

        Intent mFeeluxPackage = new Intent();
        Intent mTelecomLauncherPackage = new Intent();
        Intent mSharpLauncherPackage = new Intent();
        int bestMatch = 0 ;
        ComponentName[] set = null  ;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_HOME);
        Intent mHomeIntent = new Intent(Intent.ACTION_MAIN, null);
        mHomeIntent.addCategory(Intent.CATEGORY_DEFAULT);
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);
        mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Lists every activity that can act as home. The list supplies both the candidate set and
        // the packages whose old preferences are cleared.
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(
                mHomeIntent, PackageManager.MATCH_DEFAULT_ONLY);
        int defaultNum = 0;
        // This block runs before the presence check below, so the preferred-activity settings of
        // every home package are cleared even when the method then returns false.
        if (filter != null) {
            // Collect all home activities and clear their preferred settings
            defaultNum = list.size();

            set        = new ComponentName[defaultNum];
            for (int i=0; i<defaultNum; i++) {
                ResolveInfo candidate = list.get(i);
                set[i] = new ComponentName(candidate.activityInfo.packageName,
                        candidate.activityInfo.name);
                // bestMatch ends as the highest match value among the candidates, and
                // addPreferredActivity receives it together with the full candidate set.
                if (candidate.match > bestMatch){
                    bestMatch=candidate.match;
                }
                getPackageManager().clearPackagePreferredActivities(candidate.activityInfo.packageName);
            }
        }

        mFeeluxPackage.setClassName("com.melrolia.launcher.feeluxhome",
                "com.melrolia.launcher.feeluxhome.activity.FeelUxHome");
        mSharpLauncherPackage.setClassName("com.melrolia.foxlauncher",
                "com.melrolia.foxlauncher.Launcher");
        mTelecomLauncherPackage.setClassName("telecom.mdesk",
                "telecom.mdesk.Launcher");

        // The FeelUX package is not checked before it is made preferred.
        if (isPackageExist(mSharpLauncherPackage) && isPackageExist(mTelecomLauncherPackage)) {

            ComponentName mFeelUxComponent = new ComponentName("com.melrolia.launcher.feeluxhome",
                    "com.melrolia.launcher.feeluxhome.activity.FeelUxHome");
            ComponentName mSharpLauncherComponent = new ComponentName("com.melrolia.foxlauncher",
                    "com.melrolia.foxlauncher.Launcher");
            ComponentName mTelecomLauncherComponent = new ComponentName("telecom.mdesk",
                    "telecom.mdesk.Launcher");

            //get package manager
            PackageManager pm = getPackageManager();

            // Each case makes one component the preferred home and disables another whole package
            // with flags 0. For example, chooseTelecomLauncher prefers telecom.mdesk and disables
            // the foxlauncher package.
            switch (mLauncherChoosed) {
                case chooseFeelUX: {

                    pm.addPreferredActivity(filter, bestMatch, set, mFeelUxComponent);

                    // disable other launcher
                    pm.setApplicationEnabledSetting(mSharpLauncherComponent.getPackageName(),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                    break;
                }
                case chooseLauncher2:
                case chooseSharpLauncher: {

                    pm.addPreferredActivity(filter, bestMatch, set, mSharpLauncherComponent);

                    // disable other launcher
                    pm.setApplicationEnabledSetting(mTelecomLauncherComponent.getPackageName(),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                    break;
                }
                case chooseTelecomLauncher: {
                    pm.addPreferredActivity(filter, bestMatch, set, mTelecomLauncherComponent);

                    // disable other launcher
                    pm.setApplicationEnabledSetting(mSharpLauncherComponent.getPackageName(),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
                    break;
                }
                default: {
                    result = false;
                    Log.e("SetupWizard", "Wrong parameter !! mode : " + mLauncherChoosed);
                }
            }

        } else {
            Log.d("SetupWizard", "Does Launcher2 exist? : " + isPackageExist(mSharpLauncherPackage));
            Log.d("SetupWizard", "Does telecom mdesk exist? : " + isPackageExist(mTelecomLauncherPackage));
            result = false;
        }

        return result;
    }
    
    protected  void checkCdaForLauncherPreview() {

        // Check whether the custom default application is already set or not.
        ComponentName mFeelUxComponent       = new ComponentName("com.melrolia.launcher.feeluxhome",
                "com.melrolia.launcher.feeluxhome.activity.FeelUxHome");
        ComponentName mSharpLauncherComponent  = new ComponentName("com.melrolia.foxlauncher",
                "com.melrolia.foxlauncher.Launcher");

        // A read-only system property that can name a launcher package to apply without asking. It
        // is read with an empty default.
        String mChooseLauncherProp = "ro.setupwizard.launcherswitch";
        String mChooseLauncherDefault = "";

        String mSettingDefaultLauncher = SystemProperties.get(mChooseLauncherProp,mChooseLauncherDefault);

        if(mSettingDefaultLauncher!=null){
            Log.d("SetupWizard", "mSettingDefaultLauncher: " + mSettingDefaultLauncher);
        }
        
        Intent mIntent = new Intent();
        mIntent.setClassName("com.melrolia.launcher.feeluxhome", "com.melrolia.launcher.feeluxhome.activity.FeelUxHome");
        Boolean isFeelUXExist = isPackageExist(mIntent);
        mIntent.setClassName("com.melrolia.foxlauncher", "com.melrolia.foxlauncher.Launcher");
        Boolean isSharpLauncherExist = isPackageExist(mIntent);

        Log.d("SetupWizard", "FeelUX exist ?: " + isFeelUXExist+" Lanucher2 exist ?: " + isSharpLauncherExist);

        // Without a preset, the chooser page is needed only when both the FeelUX and foxlauncher
        // activities resolve. With one or none of them, there is nothing to choose.
        if(mSettingDefaultLauncher == mChooseLauncherDefault){
            if (isFeelUXExist && isSharpLauncherExist) {
                isLauncherSwitchNeed = true;
            }
            else {
                isLauncherSwitchNeed = false;
            }
        }
        else {
           
            // With a preset, a launcher is applied at once and no chooser page is counted. A
            // preset naming an absent or unknown package falls back to chooseLauncher2.
            // enableChoosedLauncher sets no new preference unless foxlauncher and telecom.mdesk
            // both resolve.
            if (mSettingDefaultLauncher.equals(mFeelUxComponent.getPackageName()) && isFeelUXExist) {
                Log.d("SetupWizard", "choose FeelUX lanucher");
                enableChoosedLauncher(chooseFeelUX);
            } 
            else if (mSettingDefaultLauncher.equals(mSharpLauncherComponent.getPackageName()) && isSharpLauncherExist) {
                Log.d("SetupWizard", "choose android default lanucher");
                enableChoosedLauncher(chooseLauncher2);
            } 
            else {
                Log.d("SetupWizard", "can't find package equals to FeelUX or Launcher2, use android default launcher");
                enableChoosedLauncher(chooseLauncher2);
            }        
            isLauncherSwitchNeed = false;
        }
        Log.d("SetupWizard", "isLauncherSwitchNeed : " + isLauncherSwitchNeed);
    }
    
    /**
     * Any number of accounts above zero counts as created, and both outcomes are logged at error
     * level.
     */
    protected boolean isAccountCreated(String accountType) {
        boolean isExist = false;
        AccountManager accMan = AccountManager.get(this);
        Account[] accounts = accMan.getAccountsByType(accountType);
        int accountNum = accounts.length;

        if (accountNum > 0) {
            isExist = true;
            Log.e("SetupWizard", accountType + " type account has been created !!");
        } else {
            Log.e("SetupWizard", "There's no " + accountType + " type account !!");
        }
        return isExist;
    }

    /**
     * Worked example: starting from 3, a device where only the GMS intro activity, the DropBox
     * login activity and the upload-agent page resolve ends with page_progress_count at 6, one
     * more for each.
     */
    protected void checkAdditionalAccountIsExisted() {

        // One Intent is reused, and each setClassName replaces its component before the next
        // probe.
        Intent mIntent = new Intent();

        mIntent.setClassName("com.google.android.gsf.login", "com.google.android.gsf.login.AccountIntroActivity");
        isGMSExist = isPackageExist(mIntent);
        Log.d("SetupWizard", "isGMSExist : " + isGMSExist);
        // isLocationInfoSettingNeed is set only here, alongside isGMSExist. The package's own
        // SetupWizardActivity is then disabled with DONT_KILL_APP, and a failure there is only
        // logged, after the count has already risen.
        if (isGMSExist) {
            page_progress_count++;
            isLocationInfoSettingNeed = true;

            try {
                PackageManager pm = getPackageManager();
                ComponentName componentName = new ComponentName("com.google.android.setupwizard", "com.google.android.setupwizard.SetupWizardActivity");
                pm.setComponentEnabledSetting(componentName,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } catch (Exception e) {

                Log.e("SetupWizard", "isGMSExist exception :");
                e.printStackTrace();
            }

        }

        mIntent.setClassName("com.melrolia.C2DMProxy_Infocus", "com.melrolia.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity");
        isInfocusCloudExist = isPackageExist(mIntent);
        Log.d("SetupWizard", "isInfocusCloudExist : " + isInfocusCloudExist);
        // The page counts only while no account of INFOCUS_ACCOUNT_TYPE exists, which is the same
        // test executeNextActivity makes before showing it.
        if (isInfocusCloudExist) {
            if (!isAccountCreated(INFOCUS_ACCOUNT_TYPE)) {
                page_progress_count++;
            }
        }

        mIntent.setClassName("com.dropbox.android", "com.dropbox.android.activity.LoginOrNewAcctActivity");
        isDropBoxExist = isPackageExist(mIntent);
        Log.d("SetupWizard", "isDropBoxExist : " + isDropBoxExist);
        if (isDropBoxExist) {
            page_progress_count++;
        }

        //Check for LauncherSwitch
        checkCdaForLauncherPreview();

        // checkCdaForLauncherPreview, called just above, sets isLauncherSwitchNeed, so it must run
        // before this test.
        if (isLauncherSwitchNeed) {
            page_progress_count++;
        }

        // Only one of the two cloud agents is probed: SugarSync when isGMSExist is true, Baidu
        // otherwise. The flag for the other agent keeps whatever value it had.
        if (isGMSExist) {
            mIntent.setClassName("com.melrolia.cloudagent.sugarsync", "com.melrolia.cloudagent.sugarsync.SugarSyncMainActivity");
            isSugarSyncExist = isPackageExist(mIntent);
            if (isSugarSyncExist) {
                if (!isAccountCreated(SUGARSYNC_ACCOUNT_TYPE)) {
                    page_progress_count++;
                }
            }
        } else {
            mIntent.setClassName("com.melrolia.cloudagent.baidulogin", "com.melrolia.cloudagent.baidu.CloudStorageForBaidu");
            isBaiduExist = isPackageExist(mIntent);
            if (isBaiduExist) {
                if (!isAccountCreated(BAIDU_ACCOUNT_TYPE)) {
                    page_progress_count++;
                }
            }
        }

        mIntent.setClassName("com.melrolia.AprUploadService", "com.melrolia.AprUploadService.activity.SetupWizardSettingPage");
        isUploadAgentNeed = isPackageExist(mIntent);
        Log.d("SetupWizard", "isUploadAgentNeed : " + isUploadAgentNeed);
        if (isUploadAgentNeed) {
            page_progress_count++;
        }
    }

    @SuppressWarnings("unused")
    protected void checkDiagnosticApplicationIsExisted() {
        // Adds one indicator dot when the diagnostic settings activity resolves.
        // executeNextActivity shows that page only when isUploadAgentNeed is false.
        Intent mIntent = new Intent();
        mIntent.setClassName("com.melrolia.automachine", "com.melrolia.automachine.APRSettingActivity");
        isDiagnosticSettingsNeed = isPackageExist(mIntent);
        Log.d("SetupWizard", "isDiagnosticSettingsNeed : " + isDiagnosticSettingsNeed);
        if (isDiagnosticSettingsNeed) {
            page_progress_count++;
        }
    }

    // Cases fall through on purpose: each step is skipped when it is not needed.
    protected void executeNextActivity(int currentWizardAct) {

        // Cases fall through until a needed page is launched and a break ends the step. The first
        // chain runs from DateTimeSetup through the Infocus account, the SugarSync or Baidu
        // handler, DropBox, the launcher chooser, and upload agent or diagnostics to setup
        // complete. The second runs from the Wi-Fi picker through the GMS account page and
        // location info to the date/time handler. The third runs from the welcome screen through
        // terms and device checking to the Wi-Fi picker.
        switch (currentWizardAct) {

            case DateTimeSetup: {
                // The Infocus page is shown only while no account of that type exists, matching
                // how checkAdditionalAccountIsExisted counted it.
                if (isInfocusCloudExist) {
                    if (!isAccountCreated(INFOCUS_ACCOUNT_TYPE)) {

                        Log.d("SetupWizard", this.getClass().toString() + " do launchInfocusAccountIntroHandler(). !!");
                        launchInfocusAccountIntroHandler();

                        break;
                    }
                }
            }

            // Worked example: entered with isGMSExist true, isSugarSyncExist false, isDropBoxExist
            // false and isLauncherSwitchNeed true. Nothing fires here, CloudStorageComponent falls
            // through, and DropBoxAccountComponent launches the launcher chooser and breaks.
            case InfocusAccountComponent: {
                if (isGMSExist) {
                    if (isSugarSyncExist) {

                        if (!isAccountCreated(SUGARSYNC_ACCOUNT_TYPE)) {

                            Log.d("SetupWizard", this.getClass().toString() + " do launchSugarSyncIntroHandler(). !!");
                            launchSugarSyncIntroHandler();

                            break;
                        }


                    }
                } else {
                    if (isBaiduExist) {

                        if (!isAccountCreated(BAIDU_ACCOUNT_TYPE)) {

                            Log.d("SetupWizard", this.getClass().toString() + " do launchBaiduIntroHandler(). !!");
                            launchBaiduIntroHandler();

                            break;
                        }


                    }
                }
            }

            case CloudStorageComponent: {
                if (isDropBoxExist) {

                    Log.d("SetupWizard", this.getClass().toString() + " do launchDropBoxAccountIntroHandler(). !!");
                    launchDropBoxAccountIntroHandler();

                    break;
                }
            }

            case DropBoxAccountComponent: {
                if (isLauncherSwitchNeed) {

                    Log.d("SetupWizard", this.getClass().toString() + " do launchChooseLauncher(). !!");
                    launchChooseLauncher();

                    break;
                }
            }

            // The upload agent page takes precedence. The diagnostic page runs only when
            // isUploadAgentNeed is false, and with neither flag set the flow drops into setup
            // complete.
            case LauncherSwitchComponent: {
                if (isUploadAgentNeed) {

                    Log.d("SetupWizard", this.getClass().toString() + " do launchUploadAgentSettings(). !!");
                    launchUploadAgentSettings();

                    break;
                } else if (isDiagnosticSettingsNeed) {

                    Log.d("SetupWizard", this.getClass().toString() + " do DiagnosticSettings(). !!");
                    launchDiagnosticSettings();

                    break;
                }
            }

            // Every path into this case stops at its break, so control never runs on into the
            // Wi-Fi picker cases listed after it.
            case UploadAgentComponent: {

                Log.d("SetupWizard", this.getClass().toString() + " do gotoSetupComplete(). !!");
                gotoSetupComplete();

                break;

            }

            case WifiPickerComponent: {
                if (isGMSExist) {

                    Log.d("SetupWizard", this.getClass().toString() + " do launchGoogleAccountIntroHandler(). !!");
                    launchGoogleAccountIntroHandler();

                    break;
                }

            }

            case GoogleAccountComponent: {
                if (isLocationInfoSettingNeed) {

                    Log.d("SetupWizard", this.getClass().toString() + " do launchLocationInfoSettings(). !!");
                    launchLocationInfoSettings();

                    break;
                }
            }

            // Reached directly, or by falling through when neither the GMS account page nor the
            // location page is needed. It always opens the date/time handler.
            case LocationInfoSettingsComponent: {

                Log.d("SetupWizard", this.getClass().toString() + " do gotoSetupComplete(). !!");
                launchDateTimeSetupHandler();

                break;
            }

            case WelcomeScreenComponent: {
                if (!isGMSExist) {
                    Log.d("SetupWizard", this.getClass().toString() + " do launchTermsOfService(). !!");
                    launchTermsOfService();

                    break;
                }
            }

            // On a device where isGMSExist is true, the welcome screen skips the terms page and
            // lands here.
            case TermsOfServiceComponent: {

                Log.d("SetupWizard", this.getClass().toString() + " do launchDeviceChecking(). !!");
                launchDeviceChecking();
                break;
            }

            case DeviceCheckingComponent: {

                Log.d("SetupWizard", this.getClass().toString() + " do launchDateTimeSetupHandler(). !!");
                launchWiFiPickerHandler();

                break;
            }
            // An unknown id only logs. The finish() below still closes the current page, with no
            // next page started.
            default: {
                Log.e("SetupWizard", "Unknown current activity passed in executeNextActivity() !!");
                break;
            }
        }
        // Runs for every id, including unknown ones, so the page that asked for the next step
        // always closes.
        finish();
    }
    @Override
    protected void onDestroy() {
        Log.d("SetupWizard", this.getClass().toString() + " onDestroy!!");

        super.onDestroy();
    }
    /**
     * Draws one dot per counted page, with the current page highlighted.
     */
    protected void initProgressIndicatorBar() {
        int marginToPix;
        LinearLayout.LayoutParams params;
        // The current layout must contain progress_indicator_bar. The bar is left invisible here.
        LinearLayout mProgressBar = (LinearLayout) findViewById(R.id.progress_indicator_bar);
        mProgressBar.setVisibility(View.INVISIBLE);
        getResources().getDrawable(R.drawable.oobe__indicator_01);
        getResources().getDrawable(R.drawable.oobe__indicator_02);
        // Half the margin goes on each side of every dot, so two neighbours are separated by the
        // full width. For example, a 20 px dimension gives 10 px per side and 20 px between dots.
        marginToPix = getResources().getDimensionPixelSize(R.dimen.indicator_margin_width) / 2;

        // Every dot takes the pixel size of indicator_01, whichever image it shows.
        Bitmap indicator = readBitMap(this, R.drawable.oobe__indicator_01);
        int picture_width = indicator.getWidth();
        int picture_height = indicator.getHeight();

        params = new LinearLayout.LayoutParams(picture_width,
                picture_height);
        params.setMargins(marginToPix, 0, marginToPix, 0);

        // Example: with page_progress_count 5 and current_progress_indicator 2, dot 2 shows
        // indicator_01 and dots 1, 3, 4 and 5 show indicator_02. Each call appends new views, so
        // calling twice on the same bar doubles the dots.
        for (int i = 1; i <= page_progress_count; i++) {
            if (i == current_progress_indicator) {
                ImageView mProgressIndicator = new ImageView(this);
                mProgressIndicator.setImageResource(R.drawable.oobe__indicator_01);
                mProgressIndicator.setLayoutParams(params);
                mProgressIndicator.setScaleType(ImageView.ScaleType.FIT_START);
                mProgressBar.addView(mProgressIndicator);
            } else {
                ImageView mProgressIndicator = new ImageView(this);
                mProgressIndicator.setImageResource(R.drawable.oobe__indicator_02);
                mProgressIndicator.setLayoutParams(params);
                mProgressIndicator.setScaleType(ImageView.ScaleType.FIT_START);
                mProgressBar.addView(mProgressIndicator);
            }
        }
    }
    /**
     * Decodes a drawable resource at reduced colour depth. It is static, so any Context can supply
     * the resources.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and has no alpha channel, which halves memory
        // compared with ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // Get the image resources
        InputStream is = context.getResources().openRawResource(resId);
        // decodeStream returns null when the resource cannot be decoded. The stream is closed
        // afterwards, and a failure to close it is ignored.
        Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
        try {
            is.close();
        } catch (IOException e) {
        }
        return bitmap;
    }

    // Function to finish setupwizard UX
    protected void Finish_done(){

        try{
            // Prepare to disable and enable the component
            boolean mDeviceProvisioned = false;
            boolean mUserSetupCompleted = false;
	
            // Enable choosed launcher. 0 means the chooser page never ran, so the launcher that a
            // preset or the config file already made preferred stays.
            if (mLauncherChoosed != 0)
                enableChoosedLauncher(mLauncherChoosed);

            PackageManager pm = getPackageManager();

            // These pages are disabled with DONT_KILL_APP so the process survives until this
            // method reaches its own exit. Once disabled, they no longer resolve.
            pm.setComponentEnabledSetting(new ComponentName(this, WelcomeSetupWizard.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(this, DeviceChecking.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(this, AddInfocusAccountHandler.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(this, AddGoogleAccountHandler.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(this, ChooseLauncherActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(this, ChooseLauncherPreview.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(this, DateTimeSetupHandler.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(this, NoSimCardActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(this, TermsOfServiceActivity.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(this, InfocusAccountIntro.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(this, LocationInfoSettingActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(this, DiagnosticSettingActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(this, PrivacyStatementActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            // Before JELLY_BEAN_MR1, only DEVICE_PROVISIONED is written, under Secure, and
            // mUserSetupCompleted stays false in the log below. On later releases, each read-back
            // confirms its write.
            ContentResolver cr = getContentResolver();
            // Set provision_done + user_setup_completed and setup wizard needs to disable
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Settings.Global.putInt(cr, Settings.Global.DEVICE_PROVISIONED, 1);
                mDeviceProvisioned = Settings.Global.getInt(cr, Settings.Global.DEVICE_PROVISIONED, 0) != 0;
                Settings.Secure.putInt(cr, Settings.Secure.USER_SETUP_COMPLETE, 1);
                mUserSetupCompleted = Settings.Secure.getInt(cr, Settings.Secure.USER_SETUP_COMPLETE, 0) != 0;
            } else {
                Settings.Secure.putInt(cr, Settings.Secure.DEVICE_PROVISIONED, 1);
                mDeviceProvisioned = Settings.Secure.getInt(cr, Settings.Secure.DEVICE_PROVISIONED, 0) != 0;
            }
            Log.d("SetupWizard", "Check mUserSetupCompleted: " + mUserSetupCompleted);
            Log.d("SetupWizard", "Check mDeviceProvisioned: " + mDeviceProvisioned);

            // commit writes synchronously, so EXECUTE_MODE reaches storage before the process is
            // killed below. An asynchronous apply might not finish in time.
            SharedPreferences.Editor edit = isSetupComplete.edit();
            edit.putInt("EXECUTE_MODE",2);
            edit.commit();

            // Setup Complete, and restart Launcher
            Log.e("SetupWizard","SetupComplete  ,set EXECUTE_MODE = 2  !!!");

            // A RemoteException from the activity manager is ignored and the exit continues.
            if(isImmediatelyDestroy){
                try {
                    ActivityManagerNative.getDefault().setAlwaysFinish(true);
                } catch (RemoteException e) {

                }
            }
            Log.e("SetupWizard","ro.setupwizard.mode : "+SystemProperties.get("ro.setupwizard.mode", "NOT_INITIALIZED"));
            // Restore StatusBarManager
            mStatusBarManager.disable( mMask_enable );
            // Kill process
            // get the default Launch Intent
            Intent homeIntent = new Intent(Intent.ACTION_MAIN, null);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // The launcher preference applied at the top of this method decides which home screen
            // this opens, and the status-bar lock was lifted just before.
            startActivity(homeIntent);
            finish();
            // Killing the process ends every wizard page and drops all the static state above, so
            // a later start reads fresh values. The log after this line is not expected to run.
            android.os.Process.killProcess(android.os.Process.myPid());
            Log.e("SetupWizard", "Process killed , this log should not occur !!");
        }catch (Exception e) {
            // Any exception lands here, such as an unset isSetupComplete or mStatusBarManager. The
            // page is only finished, so home is not launched and the process keeps running, while
            // any settings already written stay.
            Log.e("SetupWizard", "Expection on "+"Finish_done");
            e.printStackTrace();

            try {
                finish();
            } catch (Exception e1) {
            }
        }
    }
}
