/*
 * Shows add-account and skip buttons. Each one finishes the activity with a result code
 * (AddAccountPressed or SkipButtonPressed) that the caller branches on.
 */
package com.melrolia.InfocusSetupWizard;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class GoogleAccountIntro extends BaseActivity implements View.OnClickListener {

    private Button mAddAccountButton;
    private Button mSkipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard", "onCreate!!");

        setContentView(R.layout.google_account_intro);
        mAddAccountButton = (Button) findViewById(R.id.add_account_btn);
        mAddAccountButton.setOnClickListener(this);

        mSkipButton = (Button) findViewById(R.id.skip_button);
        mSkipButton.setOnClickListener(this);
        
        // Unlike the diagnostic and location steps, this screen draws the bar without incrementing
        // current_progress_indicator.
        initProgressIndicatorBar();

    }

    @Override
    public void onClick(View v) {
        Log.d("SetupWizard", "onClick()");
        // The pressed button is disabled before finishing, and any disabled button blocks both
        // actions, so only the first tap counts.
        if (mAddAccountButton.isEnabled() && mSkipButton.isEnabled()) {
            switch (v.getId()) {
                case R.id.skip_button:
                    mSkipButton.setEnabled(false);
                    setResult(SkipButtonPressed);
                    finish();
                    break;
                case R.id.add_account_btn:
                    mAddAccountButton.setEnabled(false);
                    setResult(AddAccountPressed);
                    finish();
                    break;
                default:
                    Log.e("SetupWizard", "Unknown resource id passed in onClick() !!");
                    break;
            }
        }
    }

}
