/*
 * Turns automatic date, time and time zone on when IsSimCardReady reports true, and off otherwise,
 * then runs the date and time screen as one wizard step. The settings are written before
 * launchDateTimeSetup starts DateTimeMain for a result. When isPackageExist reports no such
 * component, it moves on at once, and the returning result then calls executeNextActivity.
 */
package com.melrolia.InfocusSetupWizard;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

public class DateTimeSetupHandler extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.handler_layout);
		// AUTO_TIME and AUTO_TIME_ZONE live in Settings.Global from API 17 and in Settings.System
		// before that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Settings.Global.putInt(getContentResolver(), Settings.Global.AUTO_TIME, (IsSimCardReady(this)?1:0));
			Settings.Global.putInt(getContentResolver(), Settings.Global.AUTO_TIME_ZONE, (IsSimCardReady(this)?1:0));	
		} else {
			Settings.System.putInt(getContentResolver(), Settings.System.AUTO_TIME, (IsSimCardReady(this)?1:0));
			Settings.System.putInt(getContentResolver(), Settings.System.AUTO_TIME_ZONE, (IsSimCardReady(this)?1:0));
		}
		launchDateTimeSetup();
	}
	
	protected void launchDateTimeSetup() {
		Log.d("SetupWizard", "launch DateTimeSetup!!");
		Intent intent = new Intent();

		intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.DateTimeMain");

		if (isPackageExist(intent)) {
			Log.d("SetupWizard", "Find activity to process DateTimeSettings.");
			// DateTimeSetup marks this step. executeNextActivity gets it whether the screen returns or is
			// missing, so the wizard continues either way.
			startActivityForResult(intent, DateTimeSetup);
		} else {
			Log.e("SetupWizard", "Can't find activity to process DateTimeSettings.");
			executeNextActivity(DateTimeSetup);
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SetupWizard", "onActivityResult(" + requestCode + ", " + resultCode + ")");
		switch(requestCode) {
			case DateTimeSetup:
				// The result code is ignored, so the wizard advances whatever the screen returned.
				executeNextActivity(DateTimeSetup);
				break;
			default:
				// The new RuntimeException only attaches a stack trace to the log entry; nothing
				// is thrown.
				Log.e("SetupWizard", "onActivityResult() is called with unsupported requestCode. requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data, new RuntimeException());
				break;
		}
	}
}
