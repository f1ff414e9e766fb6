/*
 * Shows a system alert dialog as soon as the service is created. The dialog lets the user either
 * request a device shutdown or dismiss it. The service itself is the button listener, so onClick
 * receives both button presses. The back key and the negative button end the service with
 * stopSelf, while the positive button starts the shutdown request.
 */
package com.melrolia.InfocusSetupWizard;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.WindowManager;

public class NoSimCardDialogService extends Service implements DialogInterface.OnClickListener
{
    private final String LOG_TAG = "SetupWizard";
    private final boolean isDebug = false;

    private ContextThemeWrapper themedContext;
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        // A Service has no theme of its own, so the dialog is built on a wrapper that applies the
        // light device default theme.
        this.themedContext = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light);
        AlertDialog dialog = new AlertDialog.Builder(themedContext)
            .setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    // Back stops the service and returns false so the dialog's own back handling
                    // still runs; every other key returns true and is swallowed.
                    if (keyCode == KeyEvent.KEYCODE_BACK) 
                    {
                        NoSimCardDialogService.this.stopSelf();
                        return false;
                    }       
                    return true;
                }
                
            })
            .setTitle(getResources().getString(R.string.shutdown_dialog_title))
            .setMessage(getResources().getString(R.string.shutdown_dialog_message))
            .setPositiveButton(getResources().getString(R.string.shutdown_dialog_positive_btn), this)
            .setNegativeButton(getResources().getString(R.string.shutdown_dialog_negitive_btn), this)
            .create();
        // A Service has no activity window to attach to, so the dialog window is made a system
        // alert in order to be shown.
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // Framework boolean resource
        if (!getResources().getBoolean(17891344))
        {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        }
        // Touches outside do not dismiss the dialog; only the buttons or back close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (which == DialogInterface.BUTTON_POSITIVE)
        {
            // The confirm extra set to false asks for shutdown without a second confirmation
            // prompt; NEW_TASK is required when starting an activity from a Service context.
            Intent intent = new Intent("android.intent.action.ACTION_REQUEST_SHUTDOWN");
            intent.putExtra("android.intent.extra.KEY_CONFIRM", false);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            stopSelf();
        }
    }
}
