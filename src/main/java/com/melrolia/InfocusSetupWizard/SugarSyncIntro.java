/*
 * Account introduction step with three buttons: add account, use an existing account, and skip.
 * Each finishes the activity with its own result code, so the caller decides the next step. The
 * existing-account button is hidden when isAccountCreated finds no account of the given type.
 */
package com.melrolia.InfocusSetupWizard;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class SugarSyncIntro extends BaseActivity implements View.OnClickListener
{
    private Button mAddAccountButton,mSkipButton,mUseInfocusAccountButton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard","onCreate!!");
        setContentView(R.layout.sugarsync_intro);
        
        mUseInfocusAccountButton = (Button)findViewById(R.id.use_another_account_btn);
        mUseInfocusAccountButton.setOnClickListener(this);
        
        mAddAccountButton = (Button)findViewById(R.id.add_account_btn);
        mAddAccountButton.setOnClickListener(this);
        
        if(!isAccountCreated("com.melrolia.account")){
            // INVISIBLE keeps the button's space in the layout; the button stays enabled, so the
            // guard in onClick still passes while it is hidden.
            mUseInfocusAccountButton.setVisibility(View.INVISIBLE);
        }
        
        mSkipButton = (Button)findViewById(R.id.skip_button);
        mSkipButton.setOnClickListener(this);
        
        initProgressIndicatorBar();
    }
    
    @Override
    public void onClick(View v)
    {
        Log.d("SetupWizard","onClick()");
        // All three buttons must be enabled; the pressed button is disabled before finish, so any
        // later tap on any button is ignored.
        if (mAddAccountButton.isEnabled()&&
            mSkipButton.isEnabled()&&
            mUseInfocusAccountButton.isEnabled())
        {
            switch (v.getId())
            {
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
                
                case R.id.use_another_account_btn:
                mUseInfocusAccountButton.setEnabled(false);
                setResult(UseInfocusAccountButtonPressed);
                finish();
                break;
                
                default:
                    Log.e("SetupWizard","Unknown resource id passed in onClick() !!");
                break;
            }           
        }
    }
}
