/*
 * Intro step with one button that, on its first press, disables itself and finishes the activity
 * with result code 301 for the caller.
 */
package com.melrolia.InfocusSetupWizard;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class UploadAgentIntro extends BaseActivity implements View.OnClickListener
{
    private Button mAddAccountButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard","onCreate!!");
        setContentView(R.layout.upload_agent_intro);
        
        // Despite the field name, this is the next_button view; it is the only button handled.
        mAddAccountButton = (Button)findViewById(R.id.next_button);
        mAddAccountButton.setOnClickListener(this);
        
        initProgressIndicatorBar();
    }
    
    @Override
    public void onClick(View v)
    {
        Log.d("SetupWizard","onClick()");
        // Once the first press has disabled the button, further taps do nothing before finish
        // takes effect.
        if (mAddAccountButton.isEnabled())
        {
            switch (v.getId())
            {
                case R.id.next_button:
                mAddAccountButton.setEnabled(false);
                setResult(301);
                finish();
                break;
                
                default:
                    Log.e("SetupWizard","Unknown resource id passed in onClick() !!");
                break;
            }           
        }
    }


}
