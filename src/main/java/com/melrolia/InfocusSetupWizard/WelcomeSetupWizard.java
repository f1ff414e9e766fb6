/*
 * Runs the first setup screen. On create it reconciles a stored execute mode with the system's
 * device-provisioned setting. If the device is already provisioned it finishes at once; otherwise
 * it shows a welcome layout with a language spinner, a Start button and an emergency-call button.
 * selectSpinner fills the spinner, and a pick that differs from the locale in force at fill time
 * changes the system locale, after which onConfigurationChanged reloads the texts and refills the
 * spinner. Start hands control on through executeNextActivity, and two static flags keep each
 * button from acting twice while its action is pending.
 */
package com.melrolia.InfocusSetupWizard;

import android.app.ActivityManagerNative;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.app.LocalePicker;
import com.android.internal.telephony.ITelephony;

import java.util.Locale;

/**
 * Acts as the listener for both buttons and the spinner, so onClick dispatches by view id and
 * onItemSelected by adapter position.
 */
public class WelcomeSetupWizard extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    
	/**
	 * Static, so the locks outlast this instance. A new copy of the activity sees the value the
	 * last one left, except StartButtonLock, which onCreate releases with the new Start button.
	 */
	private static boolean StartButtonLock = false;
	private static boolean EmgCallButtonLock = false;
    private Spinner mLanguageSpinner;
    private Button mStartButton;
    private Button mEmergencyButton;
    private TextView mWelcomeTitle;
    final String STATUS_BAR_SERVICE = "statusbar";
    /**
     * Holds the locale in force when the spinner was last filled; onItemSelected compares each
     * pick against it.
     */
    private Locale mInitialLocale;
    private ArrayAdapter<LocalePicker.LocaleInfo> mLocaleAdapter;
    private Handler mHandler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard", "onCreate!!");
        
        boolean mDeviceProvisioned;
        ContentResolver mContentResolver = this.getContentResolver();
        // EXECUTE_MODE lives in the private preferences file INFOCUS_SETUP_WIZARD across runs, and
        // a missing key reads as 0.
        isSetupComplete = this.getSharedPreferences("INFOCUS_SETUP_WIZARD", MODE_PRIVATE);
    	int execute_mode = isSetupComplete.getInt("EXECUTE_MODE", 0); //0: init or exited, 1: next activities, 2: don't care
    	
    	// isExecuteComplete is reset to false on every creation and written with commit, so it is
    	// stored before the branches below run.
    	SharedPreferences.Editor editor = isSetupComplete.edit();
        editor.putBoolean("isExecuteComplete", false);
        editor.commit();
        
        Log.d("SetupWizard", "SDK Version: " + Build.VERSION.SDK_INT);
        //first check android device_provisioned setting bit
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){            
            // Provisioned means a nonzero setting; an absent setting defaults to 0 and counts as
            // not provisioned. Below JELLY_BEAN_MR1 the same key is read from Settings.Secure.
            mDeviceProvisioned = Settings.Global.getInt(mContentResolver,Settings.Global.DEVICE_PROVISIONED, 0) != 0;
        }else{
            mDeviceProvisioned = Settings.Secure.getInt(mContentResolver, Settings.Global.DEVICE_PROVISIONED, 0) != 0;
        }
        Log.d("SetupWizard", "Check mDeviceProvisioned before writting: " + mDeviceProvisioned);
        // Mode 0 on an unprovisioned device writes 0 and advances to mode 1, mode 1 writes 0 on
        // every start, mode 2 writes nothing, and any other case stores mode 3. For example,
        // stored mode 0 with provisioned set to 1 fails the first test and lands in the last
        // branch, so the next start reads 3 and takes that branch again.
        if(execute_mode == 0 && mDeviceProvisioned == false){
            //write 0
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                Settings.Global.putInt(mContentResolver, Settings.Global.DEVICE_PROVISIONED,0);
            }else{
                Settings.Secure.putInt(mContentResolver, Settings.Global.DEVICE_PROVISIONED,0);
            }
            editor.putInt("EXECUTE_MODE", 1);
            editor.commit();
            Log.d("SetupWizard", "isSetupComplete : 0 ,set DEVICE_PROVISIONED = 0  !!!");
        }else if(execute_mode == 1){
            //write 0
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
                Settings.Global.putInt(mContentResolver, Settings.Global.DEVICE_PROVISIONED,0);
            }else{
                Settings.Secure.putInt(mContentResolver, Settings.Global.DEVICE_PROVISIONED,0);
            }
            Log.d("SetupWizard", "isSetupComplete : 1 ,set DEVICE_PROVISIONED = 0  !!!");
            
        }else if(execute_mode == 2){
            
            Log.d("SetupWizard", "isSetupComplete : 2 , Don't care !!!");
            //write nothing
        }else{
            editor.putInt("EXECUTE_MODE", 3);
            editor.commit();
            Log.d("SetupWizard", "isSetupComplete : 0 ,set DEVICE_PROVISIONED = 1  !!!");
            
        }
        //check settings always finish activity
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // When the always-finish-activities option is on, it is switched off through
            // ActivityManagerNative; a RemoteException is ignored and leaves the option as it was.
            isImmediatelyDestroy = Settings.Global.getInt(mContentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
        }else{
            isImmediatelyDestroy = Settings.System.getInt(mContentResolver, Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
        }
        
        if(isImmediatelyDestroy){
            try {
                ActivityManagerNative.getDefault().setAlwaysFinish(false);
            } catch (RemoteException e) {}
        }
        // The screen size is read only for the two log lines below.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int mScreenWidth  = size.x;
        int mScreenHeight = size.y;
        Log.d("SetupWizard", "display width: " + mScreenWidth);
        Log.d("SetupWizard", "display height: " + mScreenHeight);
        
        if(mDeviceProvisioned){
            Log.d("SetupWizard", "mDeviceProvisioned : 1 , disable InfocusSetupWizard !!");
            // A provisioned device never inflates the layout, so the button, spinner and title
            // fields stay null on this path.
            Finish_done();
        }else{
            Log.d("SetupWizard", "mDeviceProvisioned : 0 , continue executing InfocusSetupWizard !!");

            this.setContentView(R.layout.welcom_setupwizard);

            mStartButton = (Button) findViewById(R.id.start_button);
            mStartButton.setOnClickListener(this);
            // A new welcome screen has a new, enabled Start button, so the lock a finished one left
            // is released with it.
            StartButtonLock = false;
            
            mEmergencyButton = (Button) findViewById(R.id.emergency_call);
            mEmergencyButton.setOnClickListener(this);

            mLanguageSpinner = (Spinner) findViewById(R.id.change_language_spinner);

            mWelcomeTitle = (TextView)findViewById(R.id.welcome_title);
            // Must run after the spinner lookup, because selectSpinner does nothing while
            // mLanguageSpinner is null.
            selectSpinner();
            
            //first entry: start the progress indicator count
            if(current_progress_indicator == 0){
                // Moving the counter off 0 marks the first entry, so later creations skip the
                // account and diagnostic checks but still refresh the progress bar.
                current_progress_indicator++;
                // Need reset Additional Account icon
                checkAdditionalAccountIsExisted();
                // Need reset Diagnostic icon
                checkDiagnosticApplicationIsExisted();
            }

            //update progress bar count
            initProgressIndicatorBar();
        }
    }

    /**
     * Reads the LocaleInfo at the picked position and changes the system locale only when it
     * differs from mInitialLocale.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	Log.d("SetupWizard", "onItemSelected");
	    Log.d("SetupWizard", "onItemSelected paramInt :"+position);	
	    LocalePicker.LocaleInfo localeInfo = (LocalePicker.LocaleInfo) parent.getItemAtPosition(position);
	    Locale locale = localeInfo.getLocale();
	
	    // A null initial locale counts as different, so any pick is applied in that case.
	    if ((this.mInitialLocale == null) || (!this.mInitialLocale.equals(locale))) {
	      Log.d("SetupWizard", "onItemSelected updateLocale: " + locale);
	      LocalePicker.updateLocale(locale);
	    }
	}

    /**
     * Clearing the selection changes nothing; the last applied locale stays.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    
    }
  
    @Override
    public void onClick(View v) {
    	
    	Log.d("SetupWizard", "onClick()");

        switch (v.getId()) {
        case R.id.start_button:
        	
        	// The lock is set and the button disabled before executeNextActivity runs, so a
        	// repeated tap is ignored. If the call throws, the exception is only printed and both
        	// stay set until onCreate runs again.
        	if (StartButtonLock == false)
        	{	
       
	        	try {
	        		StartButtonLock = true;
	        		mStartButton.setEnabled(false);
	                executeNextActivity(WelcomeScreenComponent);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	     		}            
        	}
            break;
        case R.id.emergency_call:
        	
        		// Released in onActivityResult for request LAUNCH_EMERGENCY_CALL and after the call
        		// screen is shown again.
        		if (EmgCallButtonLock == false)
        		{
			        	try {
			        		EmgCallButtonLock = true;			        		
			        		takeEmergencyCallAction();
			        		            
			        	}	catch (Exception e) {
			        		e.printStackTrace();    		
			        }  
        		}
            break;

        default:
            break;
        }
    }

    
    
    @Override
    protected void onResume() {
    	
    	Log.d("SetupWizard", "onResume!!");
    	
    	super.onResume();
	}

    /**
     * Chooses between returning to a live call and opening the emergency dialer, based on the
     * current call state.
     */
    private void takeEmergencyCallAction() {
    	final TelephonyManager mTelephonyManager = TelephonyManager.getDefault();
        // OFFHOOK means a call is active or dialing, so the existing call screen is brought back
        // instead of a new dialer.
        if (mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            resumeCall();
        } else {
            launchEmergencyDialer();
        }
    }

    private void resumeCall() {
    	// checkService returns null when no phone service is registered. In that case nothing is
    	// shown and EmgCallButtonLock stays set; the ITelephony proxy serves only as this presence
    	// check.
    	ITelephony phone = ITelephony.Stub.asInterface(ServiceManager.checkService("phone"));
    	if (phone != null) {
    		try {
    			((TelecomManager) getSystemService(TELECOM_SERVICE)).showInCallScreen(false);
    			// Released here because showInCallScreen starts nothing for result. A
    			// SecurityException skips this line and leaves the lock set.
    			EmgCallButtonLock = false;
    		} catch (SecurityException e) {
    			Log.e("SetupWizard", "Error calling ITelephony service: " + e);
    		}
    	}
    }
    
    private void launchEmergencyDialer() {
    	final Intent intent = new Intent("com.android.phone.EmergencyDialer.DIAL");
    	// Request code LAUNCH_EMERGENCY_CALL must match the case in onActivityResult that releases
    	// the emergency lock.
    	startActivityForResult(intent, LAUNCH_EMERGENCY_CALL);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code for LAUNCH_EMERGENCY_CALL, including a cancel, releases the emergency
        // lock.
        Log.i("SetupWizard", "onActivityResult(" + requestCode + ", " + resultCode + ")");
        switch (requestCode) {
            case LAUNCH_EMERGENCY_CALL:
                EmgCallButtonLock = false;
            	Log.d("SetupWizard", "LAUNCH_EMERGENCY_CALL");
                break;
            default:
                // The new RuntimeException only attaches a stack trace to the log entry; nothing
                // is thrown.
                Log.e("SetupWizard", "onActivityResult() is called with unsupported requestCode. " +
                        "requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data,
                        new RuntimeException());
                break;
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	// Texts are set again from resource ids, so they take the strings of the new
    	// configuration, for example after updateLocale.
    	mStartButton.setText(R.string.start_button_label);
    	mEmergencyButton.setText(R.string.emergency_dial_message);
    	
    	mWelcomeTitle.setText(R.string.welcome_message);	
	
    	selectSpinner();
    	super.onConfigurationChanged(newConfig);
    	
   }
   /**
    * Rebuilds the locale adapter, re-registers this listener, records the current default locale,
    * and selects the matching entry.
    */
   private void selectSpinner() {
	     if (mLanguageSpinner != null) {
	      mLocaleAdapter = LocalePicker.constructAdapter(this, R.layout.custom_locale_picker_item, R.id.locale);
	      mLanguageSpinner.setAdapter(mLocaleAdapter);
	      mLanguageSpinner.setOnItemSelectedListener(this);
	      // Recorded before setSelection, so the selection event for the current locale matches it
	      // and triggers no updateLocale.
	      this.mInitialLocale = Locale.getDefault();
	      int suggestedIndex = 0;
	      // The loop runs one step past the last item, and that extra step applies the selection.
	      // For example, with 3 locales, k = 0 to 2 compare entries and k = 3 calls setSelection.
	      // With no match the index stays 0, and with several matches the last one wins.
	      for (int k = 0; k <= this.mLocaleAdapter.getCount(); ++k) {
	        if (k < this.mLocaleAdapter.getCount()) {
	          LocalePicker.LocaleInfo localeInfo = this.mLocaleAdapter.getItem(k);
	          if (localeInfo.getLocale().equals(this.mInitialLocale)) {
	            Log.d("SetupWizard", "initializing locale to " + localeInfo.getLocale() + " == " + this.mInitialLocale + " (" + k + " of " + this.mLocaleAdapter.getCount() + ")");
	            suggestedIndex = k;
	          }
	        } else {
	          Log.d("SetupWizard", "setSelection: " + suggestedIndex);
	          mLanguageSpinner.setSelection(suggestedIndex);
	        }
	      }
    }  
	}
}
