/*
 * Runs the Google account step of the setup wizard once per device. Completion is stored under
 * isExecuteComplete in the INFOCUS_SETUP_WIZARD preferences, and onCreate and onActivityResult do
 * nothing further once that flag is set or the device is already provisioned. The step shows the
 * intro, then the Google account flow, and after an account is added it either opens
 * RestoreActivity or completes. Two sources feed that choice: a receiver that records any
 * LOGIN_ACCOUNTS_CHANGED_ACTION, and a Handler timer that checks the top activity every second to
 * tell a newly created account from a sign-in to an existing one.
 */
package com.melrolia.InfocusSetupWizard;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import java.util.List;

public class AddGoogleAccountHandler extends BaseActivity {

	protected final int AddGoogleServiceIntro = 2001;
	/**
	 * Static so it outlives the activity instance that saved it; onRestoreInstanceState compares
	 * it with the current configuration, but only for logging.
	 */
	private static Configuration lastConfiguration = null;
	private boolean mExecuteComplete = false;
	private Handler mHandler = null;
	private boolean isCreateNewAccount = true;
	/**
	 * Latches once CreateAccountTask has been seen on top, so later ticks stop overwriting
	 * isCreateNewAccount until resetToDefault runs.
	 */
	private boolean isFoundAccountTask = false;
	/**
	 * Set by mAccountState and never cleared in this class; onActivityResult requires it before
	 * offering restore.
	 */
	private boolean isAccountAdd = false;
	private IntentFilter intentFilter = null;

	private final BroadcastReceiver mAccountState = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("SetupWizard", "Receive AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION");
			isAccountAdd = true;
		}
	};

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Resources resources = getResources();
		lastConfiguration = new Configuration(resources.getConfiguration());
		mExecuteComplete = isHandlerTaskComplete();
		outState.putBoolean("isExecuteComplete", mExecuteComplete);
		super.onSaveInstanceState(outState);
		Log.d("SetupWizard", "AddGoogleAccountHandler onSaveInstanceState");
		Log.d("SetupWizard", "lastConfiguration : " + lastConfiguration.toString());
		Log.d("SetupWizard", "mExecuteComplete : " + mExecuteComplete + " !!! ");
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Resources resources = getResources();
		Log.d("SetupWizard", "onRestoreInstanceState");
		Log.d("SetupWizard", "lastConfiguration : " + lastConfiguration);
		Log.d("SetupWizard", "localResources.getConfiguration() : " + resources.getConfiguration().toString());
		if (lastConfiguration != null && lastConfiguration.equals(resources.getConfiguration())) {
			Log.d("SetupWizard", "Configuration not change !!! ");
		} else {
			Log.d("SetupWizard", "Configuration changed !!! ");
		}

		mExecuteComplete = isHandlerTaskComplete();

		if (!mExecuteComplete) {
			Log.d("SetupWizard", "AddGoogleAccountHandler relaunch after killed by system !!!");
		} else {
			Log.d("SetupWizard", "AddGoogleAccountHandler relaunch after setup wizard execution complete !!!");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SetupWizard", "onCreate!!");
		setContentView(R.layout.handler_layout);		
		// The one-second timer starts before the completion check, so it runs even when the
		// activity is about to finish; onDestroy stops it.
		setUpHandler();
		intentFilter = new IntentFilter();
		intentFilter.addAction(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION);
		if(mAccountState != null){
			Log.d("SetupWizard", "register acccount state");
			registerReceiver(mAccountState, intentFilter);
		}
		
		// Work happens only while the step is unfinished and the device is not yet provisioned. A
		// non-null savedInstanceState means the system recreated the activity, and no intro is
		// started then, so only the first creation counts toward the progress indicator and opens
		// the intro.
		if (!isHandlerTaskComplete() && !isDeviceProvisioned()) {
			if (savedInstanceState == null) {
				Log.d("SetupWizard", "AddGoogleAccountHandler create first time!!!");
				current_progress_indicator++;
				launchGoogleAccountIntroUI();
			} else {
				Log.e("SetupWizard", "AddGoogleAccountHandler re-launch , not finish!!!");
			}
		} else {
			Log.d("SetupWizard", "AddGoogleAccountHandler : isHandlerTaskComplete is " + isHandlerTaskComplete());
			Log.d("SetupWizard", "AddGoogleAccountHandler : isDeviceProvisioned is " + isDeviceProvisioned());
			Log.d("SetupWizard", "AddGoogleAccountHandler relaunch , do nothing and finifh!!");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("SetupWizard", "onDestroy AddGoogleAccountHandler");
		if(mHandler != null){
		    Log.d("SetupWizard", "Release handler.");
			// Nulling mHandler also stops a delayTimer run already under way from posting itself
			// again.
			mHandler.removeCallbacks(delayTimer);
			mHandler = null;
		}
		if(mAccountState != null){
			Log.d("SetupWizard", "unregister account state.");
			unregisterReceiver(mAccountState);
		}		
	}

	private void launchAddGoogleServiceAccount() {
		Log.d("SetupWizard", "Add Google Service account!!");
		Intent addAccount = new Intent("com.google.android.accounts.AccountIntro");
		addAccount.putExtra("needsCreditCard", true);
		addAccount.putExtra("termsOfServiceShown", true);
		addAccount.putExtra("addAccount", true);
		startActivityForResult(addAccount, AddGoogleServiceAccount);
	}

	protected void launchGoogleAccountIntroUI() {
		Log.d("SetupWizard", "Start add Google Service !!");
		Intent addAccountIntro = new Intent();
		addAccountIntro.setClassName("com.melrolia.InfocusSetupWizard",
		        "com.melrolia.InfocusSetupWizard.GoogleAccountIntro");
		startActivityForResult(addAccountIntro, AddGoogleServiceIntro);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SetupWizard", "onActivityResult(" + requestCode + ", " + resultCode + ")");
		// The same guard as onCreate: once the step is complete or the device is provisioned,
		// results are ignored.
		if (!isHandlerTaskComplete() && !isDeviceProvisioned()) {
			switch (requestCode) {
			case AddGoogleServiceIntro:
				if (resultCode == AddAccountPressed) {
					launchAddGoogleServiceAccount();
				} else if(resultCode == SkipButtonPressed){
					completeHandlerTask();
				}
				break;
			case AddGoogleServiceAccount:
				// It goes back to the intro when there is no com.google account on the device, or
				// when this activity has seen no account-change broadcast. A Google account that
				// already existed is not enough on its own to move on.
				if (!isAccountCreated("com.google")) {
					launchGoogleAccountIntroUI();
				} else {
					if(!isAccountAdd){
						Log.d("SetupWizard", "Is account add: " + isAccountAdd);
						launchGoogleAccountIntroUI();
					} else {
					    launchRestoreActivity();
					}
				}
				
				break;
			case SelectRestoreAction:
			    // The restore screen's result code is not checked; any return completes the step.
			    completeHandlerTask();
				break;
			default:
				Log.e("SetupWizard",
				        "onActivityResult() is called with unsupported requestCode. requestCode: "
				                + requestCode + " resultCode: " + resultCode + " data: " + data,
				        new RuntimeException());
				break;
			}
		} else {
			Log.d("SetupWizard", "AddGoogleAccountHandler relaunch , onActivityResult do nothing!!");

		}
	}

	protected void completeHandlerTask() {
		Log.d("SetupWizard", "completeHandlerTask() !!!");
		isGoogleHandlerComplete = getSharedPreferences("INFOCUS_SETUP_WIZARD", MODE_PRIVATE);

		// Store values between instances here
		SharedPreferences.Editor editor = isGoogleHandlerComplete.edit();
		// commit writes synchronously before the next step starts, so a relaunched instance that
		// calls isHandlerTaskComplete sees true.
		editor.putBoolean("isExecuteComplete", true);
		editor.commit(); // Commit to storage
		Log.d("SetupWizard", "Write mExecuteComplete:" + mExecuteComplete + " to SharedPreferences.");
		executeNextActivity(GoogleAccountComponent);
	}

	protected boolean isHandlerTaskComplete() {
		isGoogleHandlerComplete = getSharedPreferences("INFOCUS_SETUP_WIZARD", MODE_PRIVATE);
		return isGoogleHandlerComplete.getBoolean("isExecuteComplete", false);
	}

	protected boolean isDeviceProvisioned() {
		boolean isProvisioned = false;
		ContentResolver cr = this.getContentResolver();
		// Settings.Global holds the flag from API 17 (JELLY_BEAN_MR1) on, and Settings.Secure
		// before that. In both, a missing setting reads as 0, meaning not provisioned, and any
		// non-zero value means provisioned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			int provisioned = Settings.Global.getInt(cr, Settings.Global.DEVICE_PROVISIONED, 0);
			if (provisioned == 0) {
				isProvisioned = false;
			} else {
				isProvisioned = true;
			}
		} else {
			int provisioned = Settings.Secure.getInt(cr, Settings.Secure.DEVICE_PROVISIONED, 0);// empty setting defaults to 0
			if (provisioned == 0) {
				isProvisioned = false;
			} else {
				isProvisioned = true;
			}
		}
		return isProvisioned;
	}
	
	protected void launchRestoreActivity(){
	    Log.d("SetupWizard", "launch Restore Activity() !!! isCreateNewAccount: "+isCreateNewAccount);
	    // Restore is offered only when the timer saw no CreateAccountTask and exactly one Google
	    // account exists. For example, signing in to an existing account on a device with one
	    // account opens RestoreActivity, while having two accounts or creating a new account
	    // completes the step directly. isCreateNewAccount starts true, so if no timer tick has
	    // checked yet the step completes.
	    if(isCreateNewAccount == false && getAccountNumber("com.google") == 1){
	        Log.d("SetupWizard", "Launch restore settings");
	        Intent restoreAccountSettings = new Intent();
	        restoreAccountSettings.setClassName(
	                "com.melrolia.InfocusSetupWizard",
	                "com.melrolia.InfocusSetupWizard.RestoreActivity");
	        startActivityForResult(restoreAccountSettings, SelectRestoreAction);
	    } else {
	        completeHandlerTask();
	    }
	}
	
	   protected int getAccountNumber(String pType){
	        AccountManager accountmanager = AccountManager.get(this);
	        Account [] account = accountmanager.getAccountsByType(pType);
	        int size = 0;
	        // A null array is counted as zero accounts.
	        if(account != null){
	            size = account.length;
	            Log.d("SetupWizard", "There's " + size +" "+pType+" type account !!");        
	        } else {
	            Log.e("SetupWizard", "There's no "+pType+" type account !!");    
	        }
	        
	        return size;
	    }
	   
	private void setUpHandler(){
	  if(mHandler == null) mHandler = new Handler();
	  // The first tick runs one second after setup.
	  if(mHandler != null)  mHandler.postDelayed(delayTimer, 1000);
	}
	
	// Watches the top activity every second to detect whether a new account is being created
	private Runnable delayTimer = new Runnable() {
        @Override
        public void run(){
            // Seeing the account intro on top starts detection afresh, so backing out of a create
            // flow to the intro and then signing in is not counted as a new account.
            if(isFoundActivity("com.google.android.gsf.login.AccountIntroUIActivity")){
                resetToDefault();
            }
            
            if(isFoundAccountTask == false) {
                isCreateNewAccount = isFoundActivity("com.google.android.gsf.login.CreateAccountTask");
                if(isCreateNewAccount) {
                    Log.d("SetupWizard","Create Account");
                    isFoundAccountTask = true;
                }
            }
            
            // Keeps ticking every second until onDestroy sets mHandler to null.
            if(mHandler != null) mHandler.postDelayed(delayTimer, 1000);
        }
    };
    
    public void resetToDefault(){
        isCreateNewAccount = true;
        isFoundAccountTask = false;
    }
    
    public  boolean isFoundActivity(String className){
        boolean isFound = false;
        try{
            ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
            // Only the top activity of the most recent task is compared, by its full class name.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1); 
            if(taskInfo.size() < 1){
                Log.d("SetupWizard","Can't find the running tasks.");
                isFound = false;
            } else {
                if(className.equals(taskInfo.get(0).topActivity.getClassName())){
                    isFound = true;
                } else {
                    isFound = false;
                }
            }
        } catch(Exception e) {
            Log.e("SetupWizard","Unexpected exception in checking specific activity.", e);
        }
        
        return isFound;
    }
}
