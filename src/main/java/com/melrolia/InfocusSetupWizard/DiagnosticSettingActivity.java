/*
 * Asks the user to confirm sharing of diagnostics, with the checkbox checked by default, and
 * underlines the privacy statement so it reads as a link that opens PrivacyStatementActivity. On
 * Next it broadcasts the checkbox value under diagnostic_action, with a boolean extra keyed by
 * user_agree. It then moves on via executeNextActivity(UploadAgentComponent).
 */
package com.melrolia.InfocusSetupWizard;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

public class DiagnosticSettingActivity extends BaseActivity implements View.OnClickListener {

	CheckBox cbx_diagnostic_confirmation;
	TextView tvPrivacyStatement;
	Button btnNext;
	String diagnostic_action = "com.melrolia.agree.userinfo";
	String user_agree = "User_Agree";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.diagnostic_settings);

        cbx_diagnostic_confirmation = (CheckBox)findViewById(R.id.cbx_diagnostic_confirmation);
		cbx_diagnostic_confirmation.setChecked(true);

		tvPrivacyStatement = (TextView)findViewById(R.id.tv_privacy_statement);
		tvPrivacyStatement.setOnClickListener(this);

		try {
			String privacy_statement = String.valueOf(tvPrivacyStatement.getText());
			SpannableString privacy_statement_link = new SpannableString(privacy_statement);
			// The span runs from 0 to the text length, covering the whole statement.
			privacy_statement_link.setSpan(new UnderlineSpan(), 0, privacy_statement.length(), 0);
			tvPrivacyStatement.setText(privacy_statement_link);
		} catch (Exception e) {
			Log.e("SetupWizard", "Unexpected exception in adding underline.", e);
		}

        btnNext = (Button)findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        // The shared step counter goes up each time onCreate runs, before the bar is drawn.
        current_progress_indicator++;
        initProgressIndicatorBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onClick(View v) {

		// Both clicks are ignored once Next is disabled, so after Next is pressed the privacy link
		// stops responding too.
		if (btnNext.isEnabled()) {
			switch (v.getId()) {
				case R.id.tv_privacy_statement:
				try {
					Intent intent = new Intent("");
					intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.PrivacyStatementActivity");
					startActivity(intent);
				} catch (Exception e) {
					Log.e("SetupWizard", "Unexpected exception on click privacy statement.", e);
				}
				break;

				case R.id.btnNext:
				try {
					Intent intent = new Intent(diagnostic_action);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(user_agree, cbx_diagnostic_confirmation.isChecked());
					sendBroadcast(intent);
					Log.d("SetupWizard", "User's confirmation is : " + cbx_diagnostic_confirmation.isChecked());
					// Disabled before moving on, so repeated taps cannot send a second broadcast.
					btnNext.setEnabled(false);
					executeNextActivity(UploadAgentComponent);
				} catch (Exception e) {
					Log.e("SetupWizard", "Unexpected exception in next button.", e);
				}
				break;

				default:
				break;
			}
		}
    }

}
