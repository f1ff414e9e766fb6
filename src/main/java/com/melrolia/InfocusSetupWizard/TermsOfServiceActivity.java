/*
 * Terms step whose next button is enabled only while the agreement checkbox is checked.
 * isNextBtnEnabled mirrors the checkbox: onCreate and onResume set it from the checkbox, and each
 * checkbox click flips it. Next then disables itself and calls executeNextActivity with the terms
 * component.
 */
package com.melrolia.InfocusSetupWizard;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class TermsOfServiceActivity extends BaseActivity implements View.OnClickListener
{
    private Resources res;
    private Button mNextButton;
    private CheckBox mCheckBox;
    private boolean isNextBtnEnabled;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard","onCreate!!");
        setContentView(R.layout.terms_of_service);
        res = getResources();
        
        mCheckBox = (CheckBox)findViewById(R.id.terms_checkbox);
        mCheckBox.setOnClickListener(this);
        mCheckBox.setChecked(false);
        mNextButton = (Button) findViewById(R.id.next_btn);
        mNextButton.setOnClickListener(this);
        isNextBtnEnabled = mCheckBox.isChecked();
        mNextButton.setEnabled(isNextBtnEnabled);
        current_progress_indicator++;
        initProgressIndicatorBar();    
    }
    
    @Override
    protected void onResume()
    {
        Log.d("SetupWizard","onResume!!");
        // Resyncs from the checkbox on every resume, which also re-enables next if an earlier
        // press failed while the box was checked.
        isNextBtnEnabled = mCheckBox.isChecked();
        mNextButton.setEnabled(isNextBtnEnabled);
        super.onResume();
    }
    
    @Override
    public void onClick(View v)
    {
        Log.d("SetupWizard","onClick()");
        switch(v.getId())
        {
            case R.id.terms_checkbox:
            // The checkbox has already toggled itself when this runs, so flipping the flag keeps
            // it equal to the checked state.
            isNextBtnEnabled = !isNextBtnEnabled;
            mNextButton.setEnabled(isNextBtnEnabled);
            break;
            
            case R.id.next_btn:
                try
                {
                    // Disabling before the call blocks a second start. Any exception is printed
                    // and swallowed, leaving the button disabled until the next resume.
                    if (mNextButton.isEnabled())
                    {
                        mNextButton.setEnabled(false);
                        executeNextActivity(TermsOfServiceComponent);
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            break;
            
            default:
            break;
        }
    }
}
