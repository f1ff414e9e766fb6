/*
 * Offers create-account, sign-in or skip, and finishes with a result code (SkipButtonPressed,
 * CreateAccountBtnPressed or SignInBtnPressed) that the caller reads. Creating an account or
 * signing in needs a network. If isNetworkConnected is false, the screen launches the network
 * screen and records the choice in accountSetupAction. onActivityResult then replays that choice
 * when the network screen returns WIFI_CONNECTED. onResume re-enables the controls so the user can
 * choose again after coming back.
 */
package com.melrolia.InfocusSetupWizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class DropBoxAccountIntro extends BaseActivity implements View.OnClickListener {

    private TextView mSkipText;
    private Button mCreateAccountButton;
    private Button mSignInButton;

    /**
     * 0 means nothing is pending. It is set to CREATE_ACTION or SIGN_IN_ACTION only when the
     * network screen is launched.
     */
    private int accountSetupAction = 0;

    private final int SIGN_IN_ACTION = 2;
    private final int CREATE_ACTION = 1;

    /**
     * Result codes expected from the network screen (request ForceConnectNetwork).
     */
    private final int WIFI_CONNECTED = RESULT_OK;
    private final int WIFI_NOT_SETUP = RESULT_CANCELED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard", "onCreate!!");

        setContentView(R.layout.dropbox_account_intro);
        mCreateAccountButton = (Button) findViewById(R.id.add_dropbox_btn);
        mCreateAccountButton.setOnClickListener(this);

        mSignInButton = (Button) findViewById(R.id.sign_in_dropbox_btn);
        mSignInButton.setOnClickListener(this);

        mSkipText = (TextView) findViewById(R.id.skip_dropbox_setup);
        mSkipText.setOnClickListener(this);
        
        initProgressIndicatorBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // should enable button and text every time when user back to activity
        Log.d("SetupWizard", "onResume()");
        // A button disabled by an earlier tap would otherwise block every click, because onClick
        // requires all three controls to be active.
        mCreateAccountButton.setEnabled(true);
        mSignInButton.setEnabled(true);
        mSkipText.setClickable(true);
    }

    @Override
    public void onClick(View v) {
        Log.d("SetupWizard", "onClick()");
        // A single disabled or unclickable control blocks all three actions, which limits the user
        // to one choice per visit.
        if (mCreateAccountButton.isEnabled() && mSignInButton.isEnabled() && mSkipText.isClickable()) {
            switch (v.getId()) {
                case R.id.skip_dropbox_setup:
                    mSkipText.setClickable(false);
                    setResult(SkipButtonPressed);
                    finish();
                    break;
                case R.id.add_dropbox_btn:
                    mCreateAccountButton.setEnabled(false);
                    if (isNetworkConnected()) {
                        setResult(CreateAccountBtnPressed);
                        finish();
                    } else {
                        // Records which action to replay when the network screen reports back.
                        launchForceConnectNetwork();
                        accountSetupAction = CREATE_ACTION;
                    }
                    break;
                case R.id.sign_in_dropbox_btn:
                    mSignInButton.setEnabled(false);
                    if (isNetworkConnected()) {
                        setResult(SignInBtnPressed);
                        finish();
                    } else {
                        launchForceConnectNetwork();
                        accountSetupAction = SIGN_IN_ACTION;
                    }
                    break;
                default:
                    Log.e("SetupWizard", "Unknown resource id passed in onClick() !!");
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SetupWizard", "onActivityResult(" + requestCode + ", " + resultCode + ")");
        switch (requestCode) {
            case ForceConnectNetwork:
                // WIFI_CONNECTED is RESULT_OK. If no action is pending, the activity still
                // finishes, with no result set here.
                if (resultCode == WIFI_CONNECTED) {
                    if (accountSetupAction == CREATE_ACTION) {
                        setResult(CreateAccountBtnPressed);
                    } else if (accountSetupAction == SIGN_IN_ACTION) {
                        setResult(SignInBtnPressed);
                    }
                    finish();
                } else if (resultCode == WIFI_NOT_SETUP) {
                    // Wi-Fi not set up; forget the pending action.
                    accountSetupAction = 0;
                }
                // Result codes other than these two leave accountSetupAction unchanged and keep
                // the screen open.
                Log.d("SetupWizard", "resultCode : " + resultCode);
                break;

            default:
                // A new RuntimeException is passed only so the log carries a stack trace. Nothing
                // is thrown.
                Log.e("SetupWizard", "onActivityResult() is called "
                        + "with unsupported requestCode. "
                        + "requestCode: " + requestCode
                        + " resultCode: " + resultCode
                        + " data: " + data, new RuntimeException());
                break;
        }
    }

}
