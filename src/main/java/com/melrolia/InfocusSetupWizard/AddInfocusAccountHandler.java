/*
 * Runs the Infocus account step of the setup wizard. It shows the intro and starts the account
 * authenticator activity when the intro asks for it. It moves on with InfocusAccountComponent once
 * a com.melrolia.account account exists or the intro is skipped.
 */
package com.melrolia.InfocusSetupWizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Setup step for the Infocus account: intro, then account login, then InfocusAccountComponent.
 */
public class AddInfocusAccountHandler extends BaseActivity {

	/**
	 * Request code for the intro; it differs from AddInfocusServiceAccount so that both results
	 * can share onActivityResult.
	 */
	protected final int AddInfocusServiceIntro = 2002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("SetupWizard", "onCreate!!");
		setContentView(R.layout.handler_layout);
		current_progress_indicator++;
		launchInfocusAccountIntroUI();
	}

	private void launchAddInfocusServiceAccount() {
		Log.d("SetupWizard", "Add Cloud Service account!!");
		Intent addAccount = new Intent();
		addAccount.setClassName("com.melrolia.C2DMProxy_Infocus",
		        "com.melrolia.C2DMProxy.c2dm.MelroliaAccountAuthenticatorActivity");
		startActivityForResult(addAccount, AddInfocusServiceAccount);
	}

	protected void launchInfocusAccountIntroUI() {
		Log.d("SetupWizard", "start add Cloud Service !!");
		Intent addAccountIntro = new Intent();
		addAccountIntro.setClassName("com.melrolia.InfocusSetupWizard",
		        "com.melrolia.InfocusSetupWizard.InfocusAccountIntro");
		startActivityForResult(addAccountIntro, AddInfocusServiceIntro);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("SetupWizard", "onActivityResult(" + requestCode + ", "
		        + resultCode + ")");

		switch (requestCode) {
		case AddInfocusServiceAccount:
			// The result code is ignored; without a com.melrolia.account account the intro is shown
			// again.
			if (!isAccountCreated("com.melrolia.account")) {
				launchInfocusAccountIntroUI();
			} else {
				executeNextActivity(InfocusAccountComponent);
			}
			break;
		case AddInfocusServiceIntro:
			// The intro returns 301 to sign in and 302 to skip. Any other result, such as a
			// cancel, starts nothing and leaves this step waiting with nothing launched.
			if (resultCode == 301) { 
				launchAddInfocusServiceAccount();
			} else if(resultCode == 302){
				executeNextActivity(InfocusAccountComponent);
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
