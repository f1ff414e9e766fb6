/*
 * Lets the user pick one of two launchers and preview each one first. A preview link opens
 * ChooseLauncherPreview on top with a "Type" extra and leaves this screen in place. A choice
 * button records the pick in the inherited mLauncherChoosed, moves on to LauncherSwitchComponent
 * and closes this screen.
 */
package com.melrolia.InfocusSetupWizard;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ChooseLauncherActivity extends BaseActivity implements View.OnClickListener{

	private Button mFeelUXButton;
	private Button mSharpButton;
	private TextView mFeelUXPreviewLink;
	private TextView mSharpPreviewLink;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.choose_launcher_activity);
		
		mFeelUXPreviewLink = (TextView)findViewById(R.id.feelux_preview_link);
		mFeelUXPreviewLink.setOnClickListener(this);
		mFeelUXButton = (Button)findViewById(R.id.feelux_button);
		mFeelUXButton.setOnClickListener(this);
		mSharpPreviewLink = (TextView)findViewById(R.id.sharp_preview_link);
		mSharpPreviewLink.setOnClickListener(this);
		mSharpButton = (Button)findViewById(R.id.sharp_button);
		mSharpButton.setOnClickListener(this);
		
		// Counts this screen as one step of the progress bar before the bar is drawn.
		current_progress_indicator += 1;
        initProgressIndicatorBar();
	}

	private void launchFeelUXPreview()
	{
	    Log.d("SetupWizard", "Start FeelUX Preview");
	    Intent intent = new Intent();
	    // ChooseLauncherPreview reads this extra and switches to the Sharp image set only for
	    // "sharp".
	    intent.putExtra("Type", "feelux");
	    intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.ChooseLauncherPreview");
	    // Started without a result, so closing the preview simply shows this screen again.
	    startActivity(intent);
	}
	
	private void launchSharpPreview()
    {
        Log.d("SetupWizard", "Start Sharp Launcher Preview");
        Intent intent = new Intent();
        intent.putExtra("Type", "sharp");
        intent.setClassName("com.melrolia.InfocusSetupWizard", "com.melrolia.InfocusSetupWizard.ChooseLauncherPreview");
        startActivity(intent);
    }
	
	@Override
	public void onClick(View v) {
		// After either choice button is disabled, all clicks are ignored until the screen
		// finishes, preview links included.
		if(!mFeelUXButton.isEnabled() || !mSharpButton.isEnabled())
			return;
		
		switch(v.getId())
		{
			case R.id.feelux_preview_link:
			{
				launchFeelUXPreview();
				break;
			}
			case R.id.feelux_button:
			{
				// Both launcher branches go on from LauncherSwitchComponent, so this field is the only
				// thing that differs between them.
				mLauncherChoosed = chooseFeelUX;
				// Disabling the button trips the guard above, so a repeated tap cannot start
				// LauncherSwitchComponent twice.
				mFeelUXButton.setEnabled(false);
				executeNextActivity(LauncherSwitchComponent);
				finish();
				break;
			}
			case R.id.sharp_preview_link:
			{
				launchSharpPreview();
				break;
			}
			case R.id.sharp_button:
			{
				mLauncherChoosed = chooseSharpLauncher;
				mSharpButton.setEnabled(false);
				executeNextActivity(LauncherSwitchComponent);
				finish();
				break;
			}
			default :
				break;
		}
	}
	
}
