/*
 * Shows add-account and skip buttons. Each one finishes the activity with a literal result code:
 * 301 for add and 302 for skip.
 */
package com.melrolia.InfocusSetupWizard;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class InfocusAccountIntro extends BaseActivity implements View.OnClickListener {

    private Button mAddAccountButton;
    private Button mSkipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard", "onCreate!!");

        setContentView(R.layout.cloud_service_account_intro);
        mAddAccountButton = (Button) findViewById(R.id.add_account_btn);
        mAddAccountButton.setOnClickListener(this);

        mSkipButton = (Button) findViewById(R.id.skip_button);
        mSkipButton.setOnClickListener(this);
        
        initProgressIndicatorBar();

    }

    @Override
    public void onClick(View v) {
        Log.d("SetupWizard", "onClick()");
        // Both buttons must still be enabled. The pressed one is disabled at once, so a second tap
        // before finish is ignored.
        if (mAddAccountButton.isEnabled() && mSkipButton.isEnabled()) {
            switch (v.getId()) {
                case R.id.skip_button:
                    mSkipButton.setEnabled(false);
                    // The caller must match these literal codes, because no named constant ties
                    // them together.
                    setResult(302);
                    finish();
                    break;
                case R.id.add_account_btn:
                    mAddAccountButton.setEnabled(false);
                    setResult(301);
                    finish();
                    break;
                default:
                    Log.e("SetupWizard", "Unknown resource id passed in onClick() !!");
                    break;
            }
        }
    }

}
