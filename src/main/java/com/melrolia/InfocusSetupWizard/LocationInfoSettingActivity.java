/*
 * On Next, turns the network location provider on or off and sets the global
 * wifi_scan_always_enabled flag to 1 or 0, following the two checkboxes, which start checked. When
 * network location is checked, it also inserts network_location_opt_in = 1 through putString. It
 * then calls executeNextActivity(LocationInfoSettingsComponent). Any exception from these writes
 * is logged and the step does not advance.
 */
package com.melrolia.InfocusSetupWizard;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class LocationInfoSettingActivity extends BaseActivity implements View.OnClickListener {

	CheckBox cbxLocation_NetWork;
	CheckBox cbxLocation_FOR_SERVICES;
	Button btnNext;
	private static int isFirstInit = 0;
	private static int isLocationChecked = 0;
	private static boolean isPopup = false;
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.google.settings/partner");
    private static final Uri GOOGLE_SETTINGS_CONTENT_URI
            = Uri.parse("content://com.google.settings/partner");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_info_settings);		
		cbxLocation_NetWork = (CheckBox)findViewById(R.id.cbxLocation_Network);
		cbxLocation_FOR_SERVICES = (CheckBox)findViewById(R.id.cbxLocation_FOR_SERVICES);
		cbxLocation_NetWork.setChecked(true);
		cbxLocation_FOR_SERVICES.setChecked(true);		
		btnNext = (Button)findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        // Advances the shared step counter before the bar is drawn.
        current_progress_indicator=current_progress_indicator+1;
        initProgressIndicatorBar();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onClick(View v) {

		if (btnNext.isEnabled()) {
			switch (v.getId()) {				
			case R.id.btnNext:				
				try {
				ContentResolver res = getContentResolver();
				boolean isLocationServiceChecked = cbxLocation_NetWork.isChecked();
				boolean isLocationSearchChecked = cbxLocation_FOR_SERVICES.isChecked();			
				Settings.Secure.isLocationProviderEnabled(res, LocationManager.NETWORK_PROVIDER);
				getUseLocationForServices(res);
				
				if(isLocationServiceChecked)
					{
             				// The opt-in row is written only when the box is checked. Unchecking
             				// it writes no "0".
             				putString(getContentResolver(),CONTENT_URI,
                                                "network_location_opt_in","1");
                                        // If this call throws, control jumps to the catch,
                                        // skipping the Wi-Fi setting and the move to the next
                                        // step.
                                        Settings.Secure.setLocationProviderEnabled(getContentResolver(),
                                                LocationManager.NETWORK_PROVIDER, true);
					}
				else
					{
					Settings.Secure.setLocationProviderEnabled(getContentResolver(),
                                                LocationManager.NETWORK_PROVIDER, false);
					}

				if(isLocationSearchChecked)
					{					 
					    Settings.Global.putInt(getContentResolver(),
                                                "wifi_scan_always_enabled", 1);
					}
				else
					{
					    Settings.Global.putInt(getContentResolver(),
                                                "wifi_scan_always_enabled", 0);
					}
				// Reached only if every settings write above succeeded.
				executeNextActivity(LocationInfoSettingsComponent);	
			}catch(Exception e){
				Log.d("SetupWizard","Unexpected exception in next button.",e);
			}	
			break;
			default:
			break;
			}
		}
    }

   /**
    * Reads the first row whose name is use_location_for_services from the settings provider and
    * parses its value. The result is 2 when there is no row, the value is null, the query throws a
    * RuntimeException, or the value is not an integer. Examples: "1" gives 1, and "abc" gives 2.
    */
   public static int getUseLocationForServices(ContentResolver CR) {
        final String SETTING = "use_location_for_services";
        int myvalue = 2;
        String value = null;
        try {
            Cursor c = CR.query(GOOGLE_SETTINGS_CONTENT_URI,
                    new String[]{ Settings.NameValueTable.VALUE },
                    Settings.NameValueTable.NAME + "=?",
                    new String[]{ SETTING },
                    null);
            try {
                if (c != null && c.moveToNext()) {
                    value = c.getString(0);
                }
            } finally {
                // Closes the cursor whether or not a row was read.
                if (c != null) c.close();
            }
        } catch (RuntimeException ex) {
            Log.e("SetupWizard", "Failed to get 'Use My Location' setting", ex);
        }
        try {
            myvalue = value == null ? 2 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        return myvalue;
    }

    /**
     * Inserts one name/value row into the given provider URI. It returns true once insert returns
     * and false on SQLException or IllegalArgumentException. Any other exception reaches the
     * caller.
     */
    public static boolean putString(ContentResolver resolver, Uri uri, String name, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put(Settings.NameValueTable.NAME, name);
            values.put(Settings.NameValueTable.VALUE, value);
            resolver.insert(uri, values);
            return true;
        } catch (SQLException e) {
            Log.e("SetupWizard", "Can't set key " + name + " in " + uri, e);
            return false;
        } catch (IllegalArgumentException e) {
            Log.e("SetupWizard", "Can't set key " + name + " in " + uri, e);
            return false;
        }
    }
}
