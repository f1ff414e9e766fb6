/*
 * Shows the Baidu intro with an add-account button and a skip button, returns the choice to the
 * caller as the result code, then closes.
 */
package com.melrolia.InfocusSetupWizard;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class BaiduIntro extends BaseActivity implements View.OnClickListener
{
	private Button mAddAccountButton;
	private Button mSkipButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		Log.d("SetupWizard", "onCreate!!");
		//set content view
        setContentView(R.layout.baidu_intro);
        
        mAddAccountButton = (Button) findViewById(R.id.add_account_btn);
        mAddAccountButton.setOnClickListener(this);
        mSkipButton = (Button) findViewById(R.id.skip_button);
        mSkipButton.setOnClickListener(this);
        //initial indicator bar
        initProgressIndicatorBar();
	}
	
	@Override
	public void onClick(View v)
	{
		Log.d("SetupWizard", "onClick()");
		
		// Once either button has been disabled by a press, every later click is ignored. A second
		// tap before finish takes effect therefore cannot set a different result.
		if(!mAddAccountButton.isEnabled() || !mSkipButton.isEnabled())
			return;
		
        switch (v.getId())
        {
            case R.id.skip_button:
            	//Set mSkipButton disable
            	mSkipButton.setEnabled(false);
                // The result code is the only data returned; no intent is attached.
                setResult(SkipButtonPressed);
                finish();
                break;
                
            case R.id.add_account_btn:
            	//Set mAddAccountButton disable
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
