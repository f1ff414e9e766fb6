/*
 * Final wizard step: pressing the complete button sets the default launcher when one is needed,
 * then calls Finish_done.
 */
package com.melrolia.InfocusSetupWizard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class SetupCompleteActivity extends BaseActivity implements View.OnClickListener
{
    private Button mCompleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_complete);
        mCompleteButton = (Button)findViewById(R.id.complete_button);
        mCompleteButton.setOnClickListener(this);
        // Advances the shared step counter before initProgressIndicatorBar runs, so the bar is
        // built with this step counted.
        current_progress_indicator++;
        initProgressIndicatorBar();    
    }
    
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.complete_button:
                SetDefaultLauncher(SetupCompleteActivity.this);
                Finish_done();
                break;
            default:
                break;
        }   
    }

    private void SetDefaultLauncher(Context context)
    {        
        // Nothing changes unless CommFunc reports a launcher is needed and the config file holds a
        // non-empty value for the launcher key. Each of the two known values enables its own
        // launcher constant; any other value passes 0.
        if (CommFunc.isNeedToSetDefaultLauncher(context))
        {
            String mDefaultLauncher = CommFunc.ReadExternalDefaultCfgFile(context, "/system/etc/InfocusSetupWizardCfg.xml", "setupwizard_default_launcher"); 
            if (mDefaultLauncher != null && !mDefaultLauncher.isEmpty())
            {                
                if (mDefaultLauncher.equals("Launcher_FIH"))
                {
                    enableChoosedLauncher(chooseSharpLauncher);
                }
                else if (mDefaultLauncher.equals("Launcher_Other"))
                {
                    enableChoosedLauncher(chooseTelecomLauncher);
                }
                else
                {
                    enableChoosedLauncher(0);
                }                
            }
        }
    }
}
