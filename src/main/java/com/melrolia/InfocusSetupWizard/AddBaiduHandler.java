/*
 * Runs the Baidu cloud step of the setup wizard as a chain of child activities: an intro screen,
 * then the Baidu login activity, then a wait for the login status broadcast. onActivityResult
 * routes each child's result by request code. After the login returns, two Handler runnables take
 * over: checkIntent polls every 300 ms for the broadcast, and runRemove ends the wait after 6
 * seconds. EventReceiver and both runnables share isReceiveintent and isBaiduLogin. A successful
 * login moves on with CloudStorageComponent, and a failure or timeout goes back to the intro.
 */
package com.melrolia.InfocusSetupWizard;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

/**
 * One setup step: shows the Baidu intro, then the Baidu login, then waits for a RegisterStatus
 * broadcast before advancing with CloudStorageComponent or looping back to the intro.
 */
public class AddBaiduHandler extends BaseActivity {
	/**
	 * Request code for the intro screen; it must differ from AddBaiduServiceAccount so
	 * onActivityResult can tell the two results apart.
	 */
	protected final int AddBaiduIntro = 2004;
	private ProgressDialog dialog;
	protected EventReceiver mReceiver;
	protected boolean isBaiduLogin = false;
	/**
	 * Set by EventReceiver and read by checkIntent and runRemove; all three run on the main
	 * thread, so no locking is used. It is cleared each time the intro is shown, so a status from
	 * an earlier attempt is ignored.
	 */
	private boolean isReceiveintent;
	private Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handler_layout);
		Log.d("SetupWizard", "onCreate!!");
		current_progress_indicator++;
		isReceiveintent = false;
		// Registered for the whole activity life, so a status sent while the login screen is still
		// open is already recorded when polling starts.
		mReceiver = new EventReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melrolia.cloudagent.RegisterStatus");
		registerReceiver(mReceiver, filter);
		launchBaiduIntroUI();
	}
	
	private void launchAddBaiduServiceAccount() {		
		Log.d("SetupWizard", "Add Baidu Cloud Storage account!!");
		Intent addAccount = new Intent();
		addAccount.setClassName("com.melrolia.cloudagent.baidulogin", "com.melrolia.cloudagent.baidu.baiduLogin");
		startActivityForResult(addAccount, AddBaiduServiceAccount);
	}
	
	protected void launchBaiduIntroUI() {						
		Log.d("SetupWizard", "start add Cloud Service !!");
		// Clearing the pending runnables keeps an older runRemove from relaunching the intro a
		// second time.
		isReceiveintent = false;
		handler.removeCallbacks(checkIntent);
		handler.removeCallbacks(runRemove);
		Intent addAccountIntro = new Intent();
		addAccountIntro.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.BaiduIntro");
		startActivityForResult(addAccountIntro, AddBaiduIntro);		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SetupWizard", "baidu-onActivityResult(" + requestCode + ", " + resultCode + ")");

		switch (requestCode) {
		case AddBaiduIntro:						
			// Add account goes to the login and skip moves on; any other result starts nothing.
			if (resultCode == AddAccountPressed) {
				launchAddBaiduServiceAccount();
			} else if(resultCode == SkipButtonPressed) {
				executeNextActivity(CloudStorageComponent);
			}								
			break;
		case AddBaiduServiceAccount:
			Log.d("SetupWizard", "account created?  " + isAccountCreated("com.melrolia.cloud.baidu"));
			Log.d("SetupWizard", "isLoginsuccess  " + isBaiduLogin);	

			Log.d("SetupWizard", "resultCode: " + resultCode);
			// Result 102 goes back to the intro at once. Any other result shows a spinner that
			// cannot be cancelled, while checkIntent runs immediately and runRemove ends the wait
			// after 6000 ms.
			if(resultCode == 102) {
				launchBaiduIntroUI();					
			} else {
				dialog = ProgressDialog.show(this,  "", 
						getResources().getString(R.string.baidu_progress_dialog_des));
				dialog.setCanceledOnTouchOutside(false);   
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);   
				dialog.setCancelable(false);			
				handler.postDelayed(checkIntent, 0);
				handler.postDelayed(runRemove, 6000);				
			}
			break;
		default:
			Log.e("SetupWizard",
					"onActivityResult() is called with unsupported requestCode. requestCode: "
							+ requestCode + " resultCode: " + resultCode
							+ " data: " + data, new RuntimeException());
			break;
		}
	}
	
	// Polls until the login status broadcast has arrived
	private Runnable checkIntent = new Runnable()
	{
		@Override
		public void run() { 		    	
			Log.d("SetupWizard", "CheckIntent");
			Log.d("SetupWizard", "isReceiveintent: " + isReceiveintent);
			// Reposts itself every 300 ms, so one 6-second wait polls about 20 times.
			if (!isReceiveintent) {								
				handler.postDelayed(this,300);						
			} else {			
				Log.d("SetupWizard", "Enter special case(Runnable) !!");		
				if(dialog != null)
					dialog.dismiss();
				// Only STATUS 0 moves on; a failure returns to the intro, which also cancels the
				// pending runRemove.
				if(isBaiduLogin) {
					executeNextActivity(CloudStorageComponent);
				} else {
					Log.d("SetupWizard", "baidu not login");
					isBaiduLogin = false;
					launchBaiduIntroUI();
				}										    		    			
			}
		}
	};
	
	// Stops waiting for the login status broadcast
	private Runnable runRemove = new Runnable()
	{
		@Override
		public void run() {
			Log.d("SetupWizard", "runRemove");
			if(dialog != null)
				dialog.dismiss();
			handler.removeCallbacks(checkIntent);		
			if (!isReceiveintent) { 
				Log.d("SetupWizard", "isReceiveintent: " + isReceiveintent);
				launchBaiduIntroUI();							
			}
		}
	};
	
	public class EventReceiver extends BroadcastReceiver 
	{
		  @Override
		  public void onReceive(Context context, Intent intent) 
		  {
			  isReceiveintent = false;
			  Log.d("SetupWizard", "Intent is: " + intent.getAction());
			  if (intent != null)
			  {		
				  isReceiveintent = true;
				  // A missing STATUS extra reads as -1 and so counts as a failed login.
				  int status = intent.getIntExtra("STATUS", -1);
				  Log.d("SetupWizard", "Baidu login status: " + status);
				  if(status == 0) {
					  isBaiduLogin = true;
				  } else {
					  Log.d("SetupWizard", "status: " + status);
					  isBaiduLogin = false;
				  }					  			
			  }
		  }
	}
	
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(checkIntent);
		handler.removeCallbacks(runRemove);
		unregisterReceiver(mReceiver);
		Log.d("SetupWizard","unregisterReceiver, mReceiver");
	}
}
