package com.melrolia.InfocusSetupWizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Setup step for Dropbox: the intro offers sign-up or login, and the step then advances with
 * DropBoxAccountComponent.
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
		// Create account selects sign-up and sign in login; the intro's result code is passed
		// straight in as the mode.
		if(pAccountAddMode == CreateAccountBtnPressed){
			addAccountAction = "com.dropbox.intent.action.SIGN_UP";
		} else if(pAccountAddMode == SignInBtnPressed){
			addAccountAction = "com.dropbox.intent.action.LOGIN";
		}
			
		Intent addAccount = new Intent(addAccountAction);
		addAccount.putExtra("FULL_SCREEN", true);
		startActivityForResult(addAccount, AddDropBoxServiceAccount);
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
		case AddDropBoxServiceAccount:
			// The result code is ignored; only an existing Dropbox account lets the step advance,
			// otherwise the intro is shown again.
			if (!isAccountCreated("com.dropbox.android.account")) {
				launchDropBoxAccountIntroUI();
			} else {
				executeNextActivity(DropBoxAccountComponent);
			}
			break;
		case AddDropBoxServiceIntro:
			// Skip moves on; every other result, including a cancel, goes on to
			// launchAddDropBoxAccount.
			if (resultCode == SkipButtonPressed) {
				executeNextActivity(DropBoxAccountComponent);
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
