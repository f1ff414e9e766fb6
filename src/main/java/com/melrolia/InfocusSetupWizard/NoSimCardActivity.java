/*
 * Shown when no SIM card is found. Try again starts NoSimCardDialogService, and skip finishes the
 * screen. The activity does not check for a SIM itself.
 */
package com.melrolia.InfocusSetupWizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class NoSimCardActivity extends BaseActivity implements View.OnClickListener {

    private Button mRetryButton;
    private Button mSkipButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.no_sim_card_activity);

        mRetryButton = (Button) findViewById(R.id.try_again_button);
        mRetryButton.setOnClickListener(this);

        mSkipButton = (Button) findViewById(R.id.skip_button);
        mSkipButton.setOnClickListener(this);
    }

    /**
     * Despite its name, this only starts NoSimCardDialogService by explicit class. What happens
     * next is up to that service.
     */
    private void requestPowerOff() {
        Intent it = new Intent();
        it.setClass(this, NoSimCardDialogService.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startService(it);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.try_again_button:
                Log.d("SetupWizard", "Start no SIM card dialog!");
                // The screen stays open, so the user can still press skip afterwards.
                requestPowerOff();
                break;
            case R.id.skip_button:
                // Finishes without calling setResult, so the caller gets no result code from this
                // screen.
                finish();
                break;
            default:
                break;
        }
    }

}
