/*
 * Keeps one invisible activity on the back stack that starts each SugarSync screen for a result
 * and picks the next step from the request code. The login outcome also arrives on a second
 * channel. A broadcast receiver, registered in onCreate and unregistered in onDestroy, sets
 * isSugarSyncLoginFail, and the next login result reads and clears that flag. When no failure was
 * flagged, the login screen's result code is not read. Instead, whether a SugarSync account exists
 * on the device decides between showing the intro again and moving on to CloudStorageComponent.
 */
package com.melrolia.InfocusSetupWizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

/**
 * Invisible handler that runs the SugarSync steps: intro, then login or account creation, then
 * CloudStorageComponent. It stays underneath while those screens run and routes on their results.
 */
public class AddSugarSyncHandler  extends BaseActivity{
    /**
     * Request code for the intro screen. As a switch case constant it must differ from the
     * inherited AddSugarSyncAccount, or onActivityResult would not compile.
     */
    protected final int AddSugarSyncIntro = 2005;
    protected EventReceiver mReceiver;
    /**
     * Set by EventReceiver, whose onReceive runs on the main thread, and read in onActivityResult.
     * It stays false until a status broadcast arrives.
     */
    protected boolean  isSugarSyncLoginFail = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SetupWizard","onCreate!!");
        setContentView(R.layout.handler_layout);
        // Advances the inherited progress counter one step for this stage before the first screen
        // opens.
        current_progress_indicator += 1;
		launchSugarSyncIntroUI();
		mReceiver = new EventReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.melrolia.cloudagent.RegisterStatus");
        // Registered for the whole life of this activity and paired with unregisterReceiver in
        // onDestroy. Status broadcasts can therefore still reach it while the login screens cover
        // this handler.
        registerReceiver(mReceiver, intentFilter);
        
	}
	
	private void launchAddSugarSyncAccount(){
		Log.d("SetupWizard", "launchAddSugarSyncAccount!!");
		Intent intent = new Intent();
		intent.setClassName("com.melrolia.cloudagent.sugarsync", "com.melrolia.cloudagent.sugarsync.SugarSyncMainActivity");
		// Uses request code AddSugarSyncAccount, the same as useInfocusAccountLogin, so both login
		// paths share one result branch.
		startActivityForResult(intent, AddSugarSyncAccount);
	}
	
	protected void launchSugarSyncIntroUI() {
		Log.d("SetupWizard", "start add Cloud Service !!");
		Intent intent = new Intent();
		intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.SugarSyncIntro");
		startActivityForResult(intent, AddSugarSyncIntro);	
	}
	
	protected void useInfocusAccountLogin() {
	    Log.d("SetupWizard", "start login use InfocusAccount !!");
	    Intent intent = new Intent();
	    intent.setClassName("com.melrolia.cloudagent.sugarsync", "com.melrolia.cloudagent.sugarsync.CloudStorageForSugarSync");
	    startActivityForResult(intent, AddSugarSyncAccount);   
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SetupWizard", "onActivityResult(" + requestCode + ", " + resultCode + ")");
		switch (requestCode) {
	        case AddSugarSyncAccount:
	            // A flagged failure sends the user back to the intro and clears the flag, so the
	            // next login attempt starts from false. The result code is not consulted on this
	            // branch.
	            if (isSugarSyncLoginFail) {
	                Log.d("SetupWizard", "Enter special case, sugarsync fail !!");
                    launchSugarSyncIntroUI();
	                isSugarSyncLoginFail = false;
	            } else {
	                Log.d("SetupWizard", "isAccountCreated" + isAccountCreated("com.melrolia.cloud.sugarsync"));
    	            // Without a flagged failure, the account check decides. If no account of type
    	            // "com.melrolia.cloud.sugarsync" exists, the intro is shown again.
    	            if(!isAccountCreated("com.melrolia.cloud.sugarsync")){
    	            	Log.d("SetupWizard", "no account");
    	            	launchSugarSyncIntroUI();
    	            }else{
    	            	Log.d("SetupWizard", "have account");
    	            	executeNextActivity(CloudStorageComponent);
    	            }
	            }
	            break;
	        case AddSugarSyncIntro:
	        	// Add account, skip, or log in with the Infocus account. Any other code
	        	// launches nothing.
	        	if(resultCode == AddAccountPressed)
	        		launchAddSugarSyncAccount();
	        	else if(resultCode == SkipButtonPressed)
	        		executeNextActivity(CloudStorageComponent);
	        	else if (resultCode == UseInfocusAccountButtonPressed)
	        	    useInfocusAccountLogin();
	        	break;
			default:
		        // The new exception is attached so the log carries a stack trace for the
		        // unexpected request code; nothing is launched.
		        Log.e("SetupWizard", "onActivityResult() is called with unsupported requestCode. requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data,
		                new RuntimeException());
		        break;
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver call in onCreate so the receiver does not outlive this
        // activity.
        unregisterReceiver(mReceiver);
        Log.d("SetupWizard", "unregisterReceiver, mReceiver");
    }

    public class EventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent) {
                // A missing STATUS extra yields -1. Only 0 counts as success, so -1 or any other
                // value marks the login as failed.
                int status = intent.getIntExtra("STATUS", -1);
                Log.d("SetupWizard", "SugarSyncLogin: " + status);
                if (status == 0) {
                    isSugarSyncLoginFail = false;
                } else {
                    isSugarSyncLoginFail = true;
                }
            }
        }
    }
}
