/*
 * Chains the upload agent setup screens from an invisible handler activity: each screen is started
 * for a result, and onActivityResult picks the next one. The intro reports the user's choice
 * through its result code. The settings page reports through a "result" string extra, and its
 * result code is not read.
 */
package com.melrolia.InfocusSetupWizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * Invisible handler for the upload agent: intro, optional settings page, then UploadAgentComponent.
 */
public class AddUploadAgentHandler extends BaseActivity {
	/**
	 * Request code for the intro. It must differ from the inherited UploadAgentDone, or the switch
	 * would not compile.
	 */
	protected final int UploadAgentIntro = 2006;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SetupWizard", "onCreate!!");
        setContentView(R.layout.handler_layout);
        
        // Counts this stage as one progress step before the intro opens.
        current_progress_indicator += 1;
        
        launchUploadAgentUI();
    }
    
    private void launchUploadAgentSetting() {
        Log.d("SetupWizard", "Add Cloud Service account!!");
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.AprUploadService", "com.melrolia.AprUploadService.activity.SetupWizardSettingPage");
        startActivityForResult(intent, UploadAgentDone);
    }
    
    protected void launchUploadAgentUI()
    {
        Log.d("SetupWizard", "start Upload Agent !!");
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.UploadAgentIntro");
        startActivityForResult(intent, UploadAgentIntro);
    }
   
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("SetupWizard", "onActivityResult(" + requestCode + ", " + resultCode + ")");
        switch (requestCode)
        {
        case UploadAgentIntro:
	            // 301 opens the settings page and 302 skips straight to UploadAgentComponent. Any
	            // other result code launches nothing.
	            if (resultCode == 301)
	                    launchUploadAgentSetting();
	            else if (resultCode == 302)
	                    executeNextActivity(UploadAgentComponent);
	            break;
	    case UploadAgentDone:
	            // The settings page may finish without returning any extras
	            String str = (data != null && data.getExtras() != null) ? data.getExtras().getString("result") : null;
	            Log.i("SetupWizard", "data getExtras result is " + str);
	            // "OK" moves on and "NG" returns to the intro to choose again. A null or any other
	            // string is only logged, and nothing further is launched. Calling equals on the
	            // literal keeps a null str from throwing.
	            if ("OK".equals(str)) {
	                            executeNextActivity(UploadAgentComponent);
	            }
	            else if ("NG".equals(str)) {	            		
	            	            launchUploadAgentUI();                      
                }else {
                    Log.i("SetupWizard", "No compatiable result");
                }
	            break;
        default:
            Log.e("SetupWizard", "onActivityResult() is called with unsupported requestCode. requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data,
                    new RuntimeException());
            break;
        }
    }
}
