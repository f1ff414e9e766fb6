package com.melrolia.InfocusSetupWizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Setup step for Dropbox: the intro offers sign-up or login, and the step then advances to 1007.
 */
public class AddDropBoxHandler extends BaseActivity {

	protected final int AddDropBoxServiceIntro = 2003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handler_layout);
		Log.d("SetupWizard", "onCreate!!");
		current_progress_indicator++;
		launchDropBoxAccountIntroUI();
	}

	private void launchAddDropBoxAccount(int pAccountAddMode) {
		Log.d("SetupWizard", "Add DropBox Service account!!");
		String addAccountAction = "";
		// 303 selects sign-up and 304 login; the intro's result code is passed straight in as the
		// mode.
		if(pAccountAddMode == 303){
			addAccountAction = "com.dropbox.intent.action.SIGN_UP";
		} else if(pAccountAddMode == 304){
			addAccountAction = "com.dropbox.intent.action.LOGIN";
		}
			
		Intent addAccount = new Intent(addAccountAction);
		addAccount.putExtra("FULL_SCREEN", true);
		startActivityForResult(addAccount, 1012);
	}

	protected void launchDropBoxAccountIntroUI() {
		Log.d("SetupWizard", "Start add DropBox Service !!");
		Intent addAccountIntro = new Intent();
		addAccountIntro
				.setClassName("com.melrolia.InfocusSetupWizard",
						"com.melrolia.InfocusSetupWizard.DropBoxAccountIntro");
		startActivityForResult(addAccountIntro, AddDropBoxServiceIntro);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SetupWizard", "onActivityResult(" + requestCode + ", " + resultCode + ")");

		switch (requestCode) {
		case 1012:
			// The result code is ignored; only an existing Dropbox account lets the step advance,
			// otherwise the intro is shown again.
			if (!isAccountCreated("com.dropbox.android.account")) {
				launchDropBoxAccountIntroUI();
			} else {
				executeNextActivity(1007);
			}
			break;
		case AddDropBoxServiceIntro:
			// 301 skips ahead; every other result, including a cancel, goes on to
			// launchAddDropBoxAccount.
			if (resultCode == 301) {
				executeNextActivity(1007);
			} else {
				launchAddDropBoxAccount(resultCode);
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
}
