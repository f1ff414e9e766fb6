/*
 * Picks which privacy statement text to show and gives the screen its own status-bar and back-key
 * behaviour. onCreate chooses between the wlan and wifi wording: the wifi one is used only when
 * isPackageExist reports the checked component and the locale is not zh_CN. The device model can
 * then override that choice. Back ends the screen with finish.
 */
package com.melrolia.InfocusSetupWizard;

import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Locale;

public class PrivacyStatementActivity extends BaseActivity
{

    private TextView txtPrivacyStatement;
    private boolean isGMSExist = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_statement);
        txtPrivacyStatement = (TextView)findViewById(R.id.txt_privacy_statement);
        if (txtPrivacyStatement != null)
        {
        	// Explicit intent naming one login activity; it is never started, only passed to
        	// isPackageExist to test for that component.
        	Intent intent = new Intent();
        	intent.setClassName("com.google.android.gsf.login", "com.google.android.gsf.login.AccountIntroActivity");
        	isGMSExist = isPackageExist(intent);
        	Log.d("SetupWizard", "is GMS exist: " + isGMSExist);
        	
        	if(isGMSExist){
                Locale locale = Locale.getDefault();
                if (locale != null)
                {
                    String Country = locale.getCountry();
                    String Language = locale.getLanguage();
                    if ((Country != null) && (Language != null))
                    {
                        Log.d("SetupWizard", "country: " + Country);
                        Log.d("SetupWizard", "language: " + Language);
                        // Example: zh_CN gets the wlan text, while zh_TW or en_US gets the wifi
                        // text. If country or language were null, the layout's own text would
                        // remain.
                        if (Country.equals("CN") && Language.equals("zh"))
                        {
                            txtPrivacyStatement.setText(R.string.privacy_statement_description_wlan);
                        }
                        else
                        {
                            txtPrivacyStatement.setText(R.string.privacy_statement_description_wifi);
                        }
                    }
                    else
                    {
                        Log.e("SetupWizard","country or language are null.");
                    }
                    
                }
                
        	}else{
        		txtPrivacyStatement.setText(R.string.privacy_statement_description_wlan);
        	}
        	
        	// Applied last, so on this model the wlan text wins over any locale-based choice
        	// above.
        	if(Build.MODEL.equals("IN610"))
        		txtPrivacyStatement.setText(R.string.privacy_statement_description_wlan);
        }
        else
        {
            Log.e("SetupWizard","TextView PrivacyStatement is null.");
        }
        
        // The progress bar is set up even when the TextView is missing.
        initProgressIndicatorBar();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    protected void initSystemUiProperty()
    {
        // The status bar manager is fetched on first use and reused on later calls.
        if (mStatusBarManager == null)
        {
            mStatusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
        }
        // Overrides the base implementation: the same disable mask, without the decor view's flag.
        mStatusBarManager.disable(mMask_disable_all_but_back);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back finishes the screen and returns true so the key goes no further; other keys
            // fall through to the base handling.
            case KeyEvent.KEYCODE_BACK:
                Log.d("SetupWizard","Privacy Statement Back key pressed!! Finish!!");
                this.finish();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        
        return true;
    }

}
