/*
 * Shows a progress screen and checks once a second, on the main-thread Handler, whether SIM state
 * and operator codes are readable. The first check runs one second after onCreate. Polling stops
 * when waitIsRequired returns false or 60 seconds have passed since mWaitStartTime, and the screen
 * then calls executeNextActivity(DeviceCheckingComponent). isMultiSimEnabled, set in onCreate,
 * decides whether the checks use the dual-slot adaptor on slots 0 and 1 or the standard
 * TelephonyManager. simStateUnknown caches the SIM states that waitIsRequired then reads.
 * onDestroy cancels any pending check.
 */
package com.melrolia.InfocusSetupWizard;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrolia.telephony.TelephonyManagerFihAdaptorDual;

/**
 * Splash step that polls once a second until SIM and operator data are ready or 60 seconds pass,
 * then hands off through executeNextActivity(DeviceCheckingComponent).
 */
public class DeviceChecking extends BaseActivity {
    private ProgressBar mCheckingBar;
    private TextView    mTitleView;

    /**
     * SIM states for slots 0 and 1 in dual mode. Only simStateUnknown writes them.
     */
    private int mSIMState1;
    private int mSIMState2;
    /**
     * SIM state in single-SIM mode. Like the slot fields, only simStateUnknown writes it.
     */
    private int mSIMState;
    private String mSIM1_MCCMNC;
    private String mSIM2_MCCMNC;

    /**
     * Baseline from System.nanoTime, which is monotonic, so changing the wall clock does not
     * shorten or extend the timeout.
     */
    private long mWaitStartTime;
    /**
     * Cleared just before the hand-off so the next-step call happens once and no further check is
     * posted.
     */
    private boolean mWaiting;
    private final int WAITING_MODE_PERIOD = 1000;
    /**
     * 60,000,000,000 ns is 60 s, so at a 1000 ms period this allows about 60 checks.
     */
    private final long WAITING_MODE_TIMEOUT_NANOS = 60000000000L;
    private Handler mHandler = new Handler();

    /**
     * Read once, when the class loads, rather than on each onCreate.
     */
    private static final String simConfig = SystemProperties.get("persist.multisim.config");
    protected static boolean isMultiSimEnabled = false;
    private final TelephonyManagerFihAdaptorDual dualTeleMgr = TelephonyManagerFihAdaptorDual.getDefault();

    // Polls until the SIM information is available or the timeout has passed.
    private final Runnable mWaitingModePoll = new Runnable() {
        public void run() {
            // Hands off when SIM data is ready or time is up. Example: at the 5th check with no
            // SIM data, waitIsRequired is true and about 5 s have elapsed, so this is skipped and
            // the check is reposted.
            if (mWaiting && (!waitIsRequired() || System.nanoTime() > mWaitStartTime + WAITING_MODE_TIMEOUT_NANOS)) {
                mWaiting = false;
                // Drops any other queued check so none runs after the hand-off.
                mHandler.removeCallbacks(mWaitingModePoll);
                executeNextActivity(DeviceCheckingComponent);
                // These logs call waitIsRequired again, which queries telephony once more.
                Log.d("SetupWizard", "1. waitIsRequired : "+waitIsRequired());
                Log.d("SetupWizard", "2. mWaiting : "+mWaiting);
            }
            // Each run posts at most one successor, so only one chain of checks is active.
            if (mWaiting) {
                Log.d("SetupWizard", "waitIsRequired : "+waitIsRequired());
                mHandler.postDelayed(mWaitingModePoll, WAITING_MODE_PERIOD);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_checking_progress);
        Log.d("SetupWizard", "DeviceChecking OnCreate  !! ");
        mTitleView = (TextView) findViewById(R.id.device_checking_title);
        mCheckingBar = (ProgressBar) findViewById(R.id.progress_bar);
        Log.i("SetupWizard","simConfig = "+simConfig);
        // Only "dsds" or "dsda" select the dual-slot path. Any other value uses the single-SIM
        // path.
        isMultiSimEnabled = simConfig.equals("dsds") || simConfig.equals("dsda");
        // The baseline and the flag are set before the first post, so the first run sees mWaiting
        // true and measures from here.
        mWaitStartTime = System.nanoTime();
        mWaiting = true;
        mHandler.postDelayed(mWaitingModePoll, WAITING_MODE_PERIOD);
    }

    @Override
    protected void onDestroy() {
        Log.d("SetupWizard", "DeviceChecking onDestroy!!");
        // Without this, a queued check could still call executeNextActivity after the activity is
        // destroyed.
        mHandler.removeCallbacks(mWaitingModePoll);
        super.onDestroy();
    }

    /**
     * Returns false once SIM state is known and an operator code is present, or the SIM is absent
     * (SIM_STATE_ABSENT; both slots when dual). simStateUnknown() refreshes the cached
     * states, and it is called before mSIMState1/mSIMState2 or mSIMState are read.
     */
    private boolean waitIsRequired() {
        // Stays true unless one of the readiness conditions below sets it false.
        Boolean result = true;

        if (getSystemService(Context.CONNECTIVITY_SERVICE) == null){
            result = true;
        }
        if (getSystemService(Context.TELEPHONY_SERVICE) == null){
            result = true;
        }
        final Resources resources = getResources();

        // Check MCC MNC information
        if (isMultiSimEnabled){
            mSIM1_MCCMNC = dualTeleMgr.getSimOperator(0);
            mSIM2_MCCMNC = dualTeleMgr.getSimOperator(1);
            Log.d("SetupWizard", "mSIM1_MCCMNC : "+mSIM1_MCCMNC);
            Log.d("SetupWizard", "mSIM2_MCCMNC : "+mSIM2_MCCMNC);          

            // Ready when either slot has a known state with a nonzero MCC and MNC, or when both
            // slots are absent. The first simStateUnknown call always runs, so the slot states are
            // refreshed before the absent test reads them. Example: SIM1 "310260" with a known
            // state passes, even if SIM2 is null.
            if ((!simStateUnknown() && getmcc(mSIM1_MCCMNC) != 0 && getmnc(mSIM1_MCCMNC) != 0) ||
                    (!simStateUnknown() && getmcc(mSIM2_MCCMNC) != 0 && getmnc(mSIM2_MCCMNC) != 0) ||
                    mSIMState1 == TelephonyManager.SIM_STATE_ABSENT && mSIMState2 == TelephonyManager.SIM_STATE_ABSENT){
                Log.d("SetupWizard", "mSIMState1 : "+mSIMState1);
                Log.d("SetupWizard", "mSIMState2 : "+mSIMState2);
                Log.d("SetupWizard", "mSIM1_MCC : "+getmcc(mSIM1_MCCMNC)+",mSIM1_MNC: " +getmnc(mSIM1_MCCMNC));
                Log.d("SetupWizard", "mSIM2_MCC : "+getmcc(mSIM2_MCCMNC)+",mSIM2_MNC: " +getmnc(mSIM2_MCCMNC));
                result = false;
            }

        } else {
            // The single-SIM path takes MCC and MNC from the resource configuration rather than
            // the operator string. Both must be nonzero, unless the SIM is absent.
            if ((!simStateUnknown() && resources.getConfiguration().mnc != 0 && resources.getConfiguration().mcc != 0) || mSIMState == TelephonyManager.SIM_STATE_ABSENT){
                Log.d("SetupWizard", "mSIMState : "+mSIMState);
                result = false;
            }
        }
        Log.d("SetupWizard", "TelephonyManager.getConfiguration().mnc : "+resources.getConfiguration().mnc);
        Log.d("SetupWizard", "TelephonyManager.getConfiguration().mcc : "+resources.getConfiguration().mcc);

        return result;
    }

    /**
     * Returns true while the state is unknown (both slots unknown in dual mode) or while the
     * manager is null. Otherwise it caches the states and returns false. If one slot is known and
     * the other unknown, it still returns false.
     */
    protected boolean simStateUnknown() {
        boolean result = true;
        if (isMultiSimEnabled){
            if (dualTeleMgr == null){
                Log.d("SetupWizard", "TelephonyManagerFihAdaptorDual : null");
            } else {
                Log.d("SetupWizard", "TelephonyManagerFihAdaptorDual getSIM1 state : "+dualTeleMgr.getSimState(0));
                Log.d("SetupWizard", "TelephonyManagerFihAdaptorDual getSIM2 state : "+dualTeleMgr.getSimState(1));
                // Each getSimState call is a fresh query, so the cached values can differ from the
                // ones just logged.
                if (dualTeleMgr.getSimState(0) == TelephonyManager.SIM_STATE_UNKNOWN && dualTeleMgr.getSimState(1) == TelephonyManager.SIM_STATE_UNKNOWN) {
                    mSIMState2 = TelephonyManager.SIM_STATE_UNKNOWN;
                    mSIMState1 = TelephonyManager.SIM_STATE_UNKNOWN;
                } else {
                    mSIMState1 = dualTeleMgr.getSimState(0);
                    mSIMState2 = dualTeleMgr.getSimState(1);
                    result = false;
                }
            }
        } else {
            TelephonyManager mtelephonymgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            if (mtelephonymgr == null){
                Log.d("SetupWizard", "TelephonyManager : null");
            } else {
                Log.d("SetupWizard", "TelephonyManager.getSimState() : "+mtelephonymgr.getSimState());
                if (mtelephonymgr.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN){
                    mSIMState = TelephonyManager.SIM_STATE_UNKNOWN;
                } else {
                    mSIMState = mtelephonymgr.getSimState();
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * The first three characters of the operator code. Example: "310260" gives 310. A null or
     * empty code gives 0, which callers treat as missing.
     */
    private int getmcc(String mValue){
      if(mValue == null || "".equals(mValue))
          return 0;
      else
          return Integer.valueOf(mValue.substring(0, 3));
    }

    /**
     * Everything after the third character. Example: "310260" gives 260 and "23401" gives 1. An
     * MNC of all zeros parses to 0 and counts as missing.
     */
    private int getmnc(String mValue){
      if(mValue == null || "".equals(mValue))
          return 0;
      else
          return Integer.valueOf(mValue.substring(3));
    }

}
