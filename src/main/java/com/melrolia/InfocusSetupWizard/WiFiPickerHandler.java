/*
 * Routes the network step of setup. On create it checks the SIM: with a SIM it either asks whether
 * to keep a connected mobile network or opens the system Wi-Fi setup screen, and without one it
 * launches the no-SIM screen. Results come back through onActivityResult. Under
 * ForceConnectNetwork it moves on when Wi-Fi or mobile data is connected, and otherwise shows a
 * warning offering retry or skip. Neither dialog can be cancelled, so each is left only through
 * one of its two buttons. isCarrierFET reads carrier data from named resource values and feeds the
 * choice of whether the Wi-Fi screen offers Skip.
 */
package com.melrolia.InfocusSetupWizard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class WiFiPickerHandler extends BaseActivity {

	/**
	 * Light device-default theme used for building both dialogs.
	 */
	private ContextThemeWrapper themedContext;
	// status bar disable flags: expand, alerts, home, back, recent, search
	protected final int mMask_disable_all = 0x03650000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Log.d("SetupWizard", "onCreate!!");
        
		setContentView(R.layout.wifipicker);
		
		themedContext = new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Light);
		// The mobile-data question is asked only with a ready SIM and a connected mobile network;
		// a ready SIM without one goes straight to Wi-Fi.
		if(IsSimCardReady(WiFiPickerHandler.this)){
		  if(isExistMobileNetwork())
		    show_connection_msg(); //mobile network have connected before, ask user used the current network or WiFi.
		  else
		    showWiFiPicker();
		}else{
		  launchNoSimCard();
		}
	}

	
    @Override
    protected void onResume() {
    
      super.onResume();
      // Reapplied on every resume, including each return from the Wi-Fi screen or the no-SIM
      // screen.
      mStatusBarManager.disable(mMask_disable_all);
    }
    
    private void show_connection_msg(){
      final AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
      builder.setTitle(R.string.wifi_picker_connection_title);
      builder.setMessage(R.string.wifi_picker_connection_des_text);
      
      builder.setPositiveButton(R.string.wifi_picker_connection_positive,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            
            // Keeping mobile data moves on with WifiPickerComponent, the same step taken after a
            // connected Wi-Fi result.
            executeNextActivity(WifiPickerComponent);
          }
        });
       
      // The negative label comes from getWifistring, so it may carry the extra text from
      // CommFunc.getWifiText.
      builder.setNegativeButton(getWifistring(), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            showWiFiPicker();
          }
       });
      
      AlertDialog mConfirmDialog = builder.create();
      mConfirmDialog.setCanceledOnTouchOutside(false);
      mConfirmDialog.setCancelable(false);
      mConfirmDialog.show();

      // The back key is hidden on the dialog's own window, in addition to the status bar flags set
      // on resume.
      mConfirmDialog.getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_DISABLE_BACK);
    }
    
    /**
     * Shown when the Wi-Fi screen returns and neither Wi-Fi nor mobile data is connected.
     */
    private void show_warning_msg(){
      final AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
      builder.setTitle(R.string.wifi_picker_warning_title);
      builder.setMessage(R.string.wifi_picker_warning_des_text);
      
      builder.setPositiveButton(R.string.wifi_picker_warning_positive,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            showWiFiPicker();
          }
        });
       
      builder.setNegativeButton(R.string.wifi_picker_warning_negative, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
           // Continue to next page on skip.
           page_progress_count--;  //decrease progress count for next update.
           // Skipping jumps to GoogleAccountComponent rather than WifiPickerComponent.
           executeNextActivity(GoogleAccountComponent);
          }
       });
      
      AlertDialog mConfirmDialog = builder.create();
      mConfirmDialog.setCanceledOnTouchOutside(false);
      mConfirmDialog.setCancelable(false);
      mConfirmDialog.show();
      mConfirmDialog.getWindow().getDecorView().setSystemUiVisibility(View.STATUS_BAR_DISABLE_BACK);
    }
    
    /**
     * getNetworkInfo returns null when the device has no mobile network type, which reads as
     * false. Only CONNECTED counts, so CONNECTING also returns false.
     */
    private boolean isExistMobileNetwork(){
      boolean isExistOK = false;
      
      ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null){
        NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        if (mobile == NetworkInfo.State.CONNECTED) 
          isExistOK = true;
      }else{
        isExistOK = false;
      }
      
      return isExistOK;
    }
    /**
     * Same test as isExistMobileNetwork, for the Wi-Fi network type.
     */
    private boolean isExistWifi(){
        boolean isExistOK = false;
        
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null){
        	NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
          if (wifi == NetworkInfo.State.CONNECTED) 
            isExistOK = true;
        }else{
          isExistOK = false;
        }
        
        return isExistOK;
      }
    /**
     * Both probes always run; either connection is enough.
     */
    private boolean haveNetwork(){
    	boolean have_wifi = isExistWifi();
    	boolean have_mobile = isExistMobileNetwork();
       return have_wifi||have_mobile;
    }

    protected void showWiFiPicker(){
      WifiManager wiFiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
      // Wi-Fi is switched on before the setup screen opens, so it can list access points.
      if(!wiFiManager.isWifiEnabled()){
        wiFiManager.setWifiEnabled(true);
      }
      Intent WiFiIntent = new Intent("com.android.net.wifi.SETUP_WIFI_NETWORK");
      WiFiIntent.putExtra("only_access_points", true);
      WiFiIntent.putExtra("extra_prefs_show_button_bar", true);
      WiFiIntent.putExtra("extra_prefs_set_back_text", "");
      // Skip is hidden only when the carrier check passes and CommFunc.getDevice returns one
      // specific device id; every other case shows it.
      if(isCarrierFET(WiFiPickerHandler.this)){
        if(CommFunc.getDevice().equals("MC2"))
        WiFiIntent.putExtra("extra_prefs_show_skip", false);
        else
        WiFiIntent.putExtra("extra_prefs_show_skip", true);
      }else
        WiFiIntent.putExtra("extra_prefs_show_skip", true);
      if(isExistMobileNetwork())
        WiFiIntent.putExtra("wifi_enable_next_on_connect", false); //mobile network had connected, not show next button  
      else
        WiFiIntent.putExtra("wifi_enable_next_on_connect", true);
      WiFiIntent.putExtra("firstRun", true); 
      // The result is handled under request ForceConnectNetwork in onActivityResult.
      startActivityForResult(WiFiIntent, ForceConnectNetwork);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SetupWizard", "onActivityResult(" + requestCode + ", " + resultCode + ")");
        
        switch (requestCode) {
          // The network state is re-read here regardless of the result code the Wi-Fi screen
          // returned.
          case ForceConnectNetwork:
            //check network connection state
            if(haveNetwork()){
              executeNextActivity(WifiPickerComponent);
            }else{
              show_warning_msg();
            }
            break;
          case NoSimCardDetected:
          	// The no-SIM screen's result reopens the Wi-Fi picker.
          	showWiFiPicker();
          	break;
          default:
            Log.e("SetupWizard", "onActivityResult() is called with unsupported requestCode. " +
                       "requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data,
                 new RuntimeException());
            break;
        }
    }
    
    /**
     * Builds the label for the dialog's Wi-Fi button.
     */
    public String getWifistring() {
    	String wifi_noworks_str = CommFunc.getWifiText(this);
    	String text_ret = "Err";
    	
    	// When getWifiText returns "Err", the plain string is used alone; any other value is
    	// appended after a space, for example "label text" plus " " plus that value.
    	if ("Err".equals(wifi_noworks_str)) {
    		text_ret = (String) getResources().getText(R.string.wifi_picker_connection_negative_ww);
    	} else {
    		text_ret = (String) getResources().getText(R.string.wifi_picker_connection_negative);
    		text_ret = text_ret+" "+CommFunc.getWifiText(this);
    	}
    	return text_ret;
    }
    
    /**
     * Returns true only when every lookup and parse below succeeds and the carrier text matches
     * exactly; any exception yields false.
     */
    public boolean isCarrierFET(Context context) { 
    	TypedValue tv = new TypedValue(); 
    	Resources res = context.getResources(); 
    	boolean isCarrier=false;

    	try{ 
    		// A missing resource name throws, which the outer catch turns into false.
    		res.getValue("@FIHCDAOneImage@isCDAValid", tv, false); 
    		CharSequence isCDAValid = tv.coerceToString(); 
    		if (isCDAValid.equals("true")) 
    		{ 
    			res.getValue("@FIHCDAOneImage@getProfileInfo",tv, false); 
    			String xmlstr = tv.coerceToString().toString(); 
    			Log.i(TAG, "@FIHCDAOneImage@getProfileInfo xmlstr:"+xmlstr); 
    			// An empty profile string skips parsing, and the result stays false.
    			if((xmlstr!= null) && (!xmlstr.equals("")))
    			{
    				DocumentBuilderFactory factory = 
    				DocumentBuilderFactory.newInstance(); 
    				DocumentBuilder builder = factory.newDocumentBuilder(); 
    				Document document = builder.parse(new InputSource(new StringReader(xmlstr))); 
    				Element root = document.getDocumentElement(); 
    				String mCarrier = "Unknown";
    				try { 
    					// Only the text of the first Carrier element is read. With no such
    					// element, item(0) is null, and the resulting exception is caught here,
    					// leaving false.
    					Node node = root.getElementsByTagName("Carrier").item(0).getFirstChild(); 
    					mCarrier = node.getNodeValue(); 
    					Log.i(TAG, "Carrier: "+mCarrier); 
    					// The comparison is exact and case-sensitive against one fixed carrier
    					// name.
    					if (mCarrier.equals("Far EasTone")) { 
    						isCarrier = true; 
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    					Log.e(TAG, "get Carrier value failed");
    				}
    			}
    		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	return isCarrier;
    	
    }
   
}
