/*
 * Offers to restore data through a checkbox that starts checked. When it is checked, the restore
 * service is started first. The step then ends with RESULT_OK whether or not restore was chosen.
 */
package com.melrolia.InfocusSetupWizard;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class RestoreActivity extends BaseActivity implements View.OnClickListener
{
    private Button mNextButton;
    private CheckBox agree_restore;
    private static final Intent RESTORE_INTENT = new Intent("android.intent.action.START_RESTORE");
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_activity);
        mNextButton = (Button) findViewById(R.id.next_button);
        mNextButton.setOnClickListener(this);
        agree_restore = (CheckBox) findViewById(R.id.agree_restore);
        agree_restore.setChecked(true);
    }

    @Override
    public void onClick(View v)
    {
        // The button is disabled on its first press, so this guard ignores repeat taps before
        // finish takes effect.
        if (mNextButton.isEnabled())
        {
            switch (v.getId())
            {
                case R.id.next_button:
                mNextButton.setEnabled(false);
                if (agree_restore.isChecked() == true)
                {
                    Log.d("SetupWizard", "starting to restore.");
                    restore();
                }
                setResult(RESULT_OK);
                finish();
                break;

                default:
                break;
            }
        }
    }

    private void restore()
    {
        // startService returns null when no service matches the action; this is only logged, and
        // the step still finishes.
        ComponentName re = this.startService(RESTORE_INTENT);
        if(re == null)
        	Log.d("SetupWizard","start restore service ==null");
    }
}
