/*
 * Loads a device profile into a private preferences file, reads setup options back from it, and
 * offers a few other setup helpers. checkCDAState reads two flags by name from resources. When
 * only the second flag is "true", loadFromProfile parses a brand, carrier and locale from a system
 * resource string. It matches them against the Profile-Info entries of R.xml.profile to get a
 * resource name, then copies each text element of that XML resource into "cda_prefs_file".
 * isNeedToSetDefaultLauncher runs that load before it reads its key. The other helpers read a
 * value from an XML file on disk, report the device name and fetch a label from the Settings app.
 */
package com.melrolia.InfocusSetupWizard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class CommFunc 
{
	/* Check CDA state */
	public static void checkCDAState(Context context)
	{
        // Check if need to load profile file
        TypedValue outValue = new TypedValue();
        // Flags are looked up by their full name through getValue, so no generated id is needed; a
        // missing name throws NotFoundException, which is caught below.
        Resources r = context.getResources();
        
        try{
        	r.getValue("@FIHCDA@isCDAValid", outValue, false);
        
        	// check CDA if is valid
        	if (!(outValue.coerceToString().equals("true"))) {
        		// check CDA One Image if is valid
        		r.getValue("@FIHCDAOneImage@isCDAValid", outValue, false);
        		// This point is reached only when the first flag is not "true", and the profile
        		// loads only if this second flag is "true"; when both flags are "true", nothing is
        		// loaded.
        		if(outValue.coerceToString().equals("true")) {
        			loadFromProfile(context);
        			Log.d("SetupWizard", "CDAOneImage finish!");
        		}
        	}
        }
        catch (Resources.NotFoundException e){
        	// The first missing name ends the check, so a missing first flag also skips the
        	// second.
        	Log.e("SetupWizard", "FIHCDA@isCDAUpdate Resources NotFound");
        }
    }
	
	/* CDA profile info */
	private static class CdaProfileInfo {
		public String strBrand;
		public String strCarrier;
		public String strLocale;
	};
	
	/* load profile */
	public static void loadFromProfile(Context context) {
		boolean mIsOneImage = false;
		TypedValue outValue = new TypedValue();
        // The flags are read from Resources.getSystem() here, while checkCDAState uses the
        // context's resources; the profile XML itself is looked up in the app's own resources
        // further down.
        Resources r = Resources.getSystem();
        CdaProfileInfo cdaProfInfo;
        
        // check CDA One Image if is valid
        r.getValue("@FIHCDAOneImage@isCDAValid", outValue, false);
        if (outValue.coerceToString().equals("true")) {
        	mIsOneImage = true;
        } else {
        	Log.w("SetupWizard", "Can't get CDA information....()");
        }
        
        // OneImage
		if (true == mIsOneImage) {
			r.getValue("@FIHCDAOneImage@getProfileInfo", outValue, false);
			cdaProfInfo = parserCDAProfileInfoWithPullParser(outValue.coerceToString().toString());
			
			// An empty name means no Profile-Info entry matched the parsed values.
			String fileName = getCDAProfileName(context, cdaProfInfo);
			Log.i("SetupWizard", "fileName() :" + fileName);
			
			Resources rLocal = context.getResources();
			// getIdentifier resolves the "package:xml/name" form and returns 0 when no such
			// resource exists, so the > 0 test skips parsing for a name with no XML file.
			int resXml = rLocal.getIdentifier(context.getPackageName()+":xml/" + fileName, null, null);
			if (resXml > 0) {
				parserProfile(context, resXml);
			}
		}
	}
	
	/* parser CDA profile info with pull parser */
	private static CdaProfileInfo parserCDAProfileInfoWithPullParser(String xmlstr) {
		// xmlText keeps the text of the most recent TEXT event, and each end tag named Brand,
		// Carrier or Locale (in any case) stores it; for example,
		// <Info><Brand>A</Brand><Carrier>B</Carrier></Info> gives strBrand "A", strCarrier "B" and
		// strLocale null.
		String xmlTag = "";
		String xmlText = "";
		CdaProfileInfo profileInfo = new CdaProfileInfo();
		 
		Log.i("SetupWizard","parserCDAProfileInfoWithPullParser() Begin");
		// A null string skips parsing and returns an info with all fields null, while any parse or
		// read failure returns null instead.
		if(xmlstr != null && "" != xmlstr)
		{
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				// Namespace awareness makes getName return the local tag name without any prefix.
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				 
				xpp.setInput(new StringReader(xmlstr));
				int eventType = xpp.getEventType();
				 
				while (eventType != XmlPullParser.END_DOCUMENT) {
				 	if(eventType == XmlPullParser.START_TAG) {
				 		Log.i("SetupWizard","Start tag "+ xpp.getName());
				 	} else if(eventType == XmlPullParser.END_TAG) {
				 		xmlTag = xpp.getName();
				 		Log.i("SetupWizard","End tag "+xpp.getName());
				 		if(xmlTag.compareToIgnoreCase("Brand")==0) {
				 			profileInfo.strBrand = xmlText;
				 		} else if (xmlTag.compareToIgnoreCase("Carrier")==0) {
				 			profileInfo.strCarrier = xmlText;
				 		} else if(xmlTag.compareToIgnoreCase("Locale")==0) {
				 			profileInfo.strLocale = xmlText;
				 		}
				 	} else if(eventType == XmlPullParser.TEXT) {
				 		Log.i("SetupWizard","Text "+xpp.getText());
				 		xmlText = xpp.getText();
				 	}
				 	eventType = xpp.next();
				}
			} catch (XmlPullParserException eParse) {
				Log.i("SetupWizard","parser exception:", eParse);
				return null;
			} catch (IOException eIO) {
				Log.i("SetupWizard","parser exception:", eIO);
				return null;
			} catch (Exception e) {
				Log.i("SetupWizard","parser exception:", e);
				return null;
			}
		}
		Log.i("SetupWizard","parserCDAProfileInfoWithPullParser() End");
		return profileInfo;
	}
	
	/* get CDA profile name */
	private static String getCDAProfileName(Context context, CdaProfileInfo profInfo) {
		// Walks R.xml.profile once: each Profile-Info start tag with at least three attributes
		// records its Brand, Carrier and Locale values, and the closing tag compares them
		// case-insensitively with profInfo. The first full match returns the element's text, so
		// <Profile-Info Brand="A" Carrier="B" Locale="en">prof_a</Profile-Info> with "a", "B",
		// "EN" gives "prof_a". "" means no match and null means a parse error.
		String strFileName = "";
		String xmlTag = "";
		String attrBrandVal = "";
		String attrCarrierVal = "";
		String attrLocalVal = "";
		String xmlText = "";
		 
		XmlResourceParser xrp = context.getResources().getXml(R.xml.profile);
		try {
			int eventType = xrp.getEventType();
			 
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					Log.d("SetupWizard","Start tag "+ xrp.getName());
					xmlTag = xrp.getName();
					// xmlTag keeps the last start tag name, so the end-tag test below fires for
					// the tag closing a Profile-Info element that has no child elements.
					if (xmlTag.compareToIgnoreCase("Profile-Info")==0)
					{
						Log.d("SetupWizard","Atri Count "+ xrp.getAttributeCount());
						if(xrp.getAttributeCount()>=3) {
							// A null namespace matches attributes written without a prefix.
							attrBrandVal = xrp.getAttributeValue(null, "Brand");
							attrCarrierVal = xrp.getAttributeValue(null, "Carrier");
							attrLocalVal = xrp.getAttributeValue(null, "Locale");
							Log.d("SetupWizard","attrBrandVal = "+attrBrandVal+" ,attrCarrierVal = "+attrCarrierVal+" ,attrLocalVal = "+attrLocalVal);
						}
					}
				} else if(eventType == XmlPullParser.END_TAG) {
					Log.d("SetupWizard","End tag "+xrp.getName());
					if (xmlTag.compareToIgnoreCase("Profile-Info")==0) {
						Log.d("SetupWizard","strBrand = "+profInfo.strBrand+" ,strCarrier = "+profInfo.strCarrier+" ,strLocale = "+profInfo.strLocale);
						if(profInfo.strBrand.compareToIgnoreCase(attrBrandVal)==0 &&
								profInfo.strCarrier.compareToIgnoreCase(attrCarrierVal)==0 &&
								profInfo.strLocale.compareToIgnoreCase(attrLocalVal)==0){
							strFileName = xmlText;
							// break leaves the loop at the first match, and the finally block
							// still closes the parser.
							break;
						}
					}
				} else if(eventType == XmlPullParser.TEXT) {
					Log.i("SetupWizard","Text "+xrp.getText());
					xmlText = xrp.getText();
				}
					eventType = xrp.next();
			}
		} catch (IOException eIO) {
			Log.e("SetupWizard","parser exception:", eIO);
			return null;
		} catch (Exception e) {
			Log.e("SetupWizard","parser exception:", e);
			return null;
		}
		finally{
			// Runs on every exit, including the early returns in the catch blocks.
			if(xrp!=null)
			{
				xrp.close();
			}
		}
		Log.d("SetupWizard","getCDAProfileName() End");
		return strFileName;
	}
	
	/* parser profile */
	private static void parserProfile(Context context, int resXml) {
		// Turns each non-empty text node into a preference whose key is the most recent start tag
		// name; for example, <Profile><SetDefaultLanucher>false</SetDefaultLanucher></Profile>
		// stores "false" under "SetDefaultLanucher". A parse error stops the walk, and entries
		// already written stay.
		String xmlTag = "";
		
		Log.i("SetupWizard","parserProfile() Begin");
		XmlResourceParser xrp = context.getResources().getXml(resXml);
		
		try {
			int eventType = xrp.getEventType();
			 
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if(eventType == XmlPullParser.START_TAG) {
					 Log.i("SetupWizard","Start tag "+ xrp.getName());
					 xmlTag = xrp.getName();
				} else if(eventType == XmlPullParser.END_TAG) {
					Log.i("SetupWizard","End tag "+xrp.getName());
				} else if(eventType == XmlPullParser.TEXT) {
					Log.i("SetupWizard","Text "+xrp.getText());
					String attrValueVal = xrp.getText();
					// Text seen before the first start tag has no key, so it is skipped.
					if(!TextUtils.isEmpty(xmlTag) && !TextUtils.isEmpty(attrValueVal)) {
						Log.i("SetupWizard","key :" + xmlTag + " ,value :" + attrValueVal);
						setValueToPreference(context, xmlTag, attrValueVal);
					}
				}
				eventType = xrp.next();
			}
		} catch (IOException eIO) {
			Log.i("SetupWizard","parser exception:", eIO);
			return;
		} catch (Exception e) {
			Log.i("SetupWizard","parser exception:", e);
			return;
		} 	
		finally{
			if(xrp!=null)
			{
				xrp.close();
			}
		}
		Log.i("SetupWizard","parserProfile() End");
	}
		
	/* set value to preferce */
	public static void setValueToPreference(Context context, String key, String value) {
		// Writes go to the same file name that getValueFromPreference reads, so the two names must
		// change together or stored values stop being found.
		SharedPreferences mSharedPreferences = context.getSharedPreferences("cda_prefs_file",Context.MODE_PRIVATE);

		SharedPreferences.Editor sharedPE = mSharedPreferences.edit();

		sharedPE.putString(key, value);

		// commit writes to storage before it returns, once per key; its success result is not
		// checked.
		sharedPE.commit();
	}

	/* get value from preference */
	public static String getValueFromPreference(Context context, String key){
		SharedPreferences settings = context.getSharedPreferences("cda_prefs_file",Context.MODE_PRIVATE);
		// Returns null when the key was never stored.
		return settings.getString(key, null);
	}
	
	/* check if need to set default lanuncher */
	public static boolean isNeedToSetDefaultLauncher(Context context) {
		Boolean result=false;
		checkCDAState(context);	// loads the CDA profile into preferences
		// Reads the key exactly as parserProfile stored it, under this spelling.
		String mValue = getValueFromPreference(context,"SetDefaultLanucher");

		// Only a missing value or the exact string "false" gives false; any other stored value,
		// such as "true" or "1", gives true.
		if(mValue!=null){
			if(mValue.equals("false")){
				Log.i("SetupWizard", "Not CT, no need to set default launcher");
			}
			else {
				Log.i("SetupWizard", "CT, need to set default launcher");
				result=true;
			}
		}
		return result;
	}
    
    
    /* get this device name */
    public static String getDevice()
    {
    	Log.i("SetupWizard", "Device: "+android.os.Build.DEVICE);
    	return android.os.Build.DEVICE;
    }
    
    /**
	* get the xml file
	* @param ConfigFile xml file path
	* @return Root Element
	*/ 
	public static Element  GetCfgXmlFile(String ConfigFile)
	{
		// Returns the root element, or null when the file is missing or cannot be parsed, so
		// callers must test for null.
		Element root=null;
		
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// keep external entities out of the parsed document
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			File xmlFile = new File(ConfigFile);
			// try-with-resources closes the stream even when parse throws.
			try (InputStream inputStream= new FileInputStream(xmlFile)) {
				Document xmldoc = builder.parse(inputStream);
				root = xmldoc.getDocumentElement();
			}
		}catch(FileNotFoundException e){
			//it's fine if the file is not exist!
			Log.i("SetupWizard","GetCfgXmlFile() [file not found]");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return root;
		
	}
	
	public static String ReadExternalDefaultCfgFile(android.content.Context ctx, String ConfigFile, String mKey) 
	{
		
		// The file is parsed again on every call, so reading several keys reads the file several
		// times.
		Element root = GetCfgXmlFile(ConfigFile);
		String mValue="";
		
		Log.i("SetupWizard","ReadExternalDefaultCfgFile()");
		if (root != null) {
			
			// Takes the text of the first element named mKey. When root is null, or no such
			// element holds text, the result stays "".
			Node mNode = root.getElementsByTagName(mKey).item(0);
			if (mNode != null && mNode.getFirstChild() != null)
				mValue=  mNode.getFirstChild().getNodeValue();
			
		}

		else 
		{
			Log.i("SetupWizard","ReadExternalDefaultCfgFile() [root ==null] ");
		}

		return mValue;
	}
	
	/*get the Wifi settings title text from the Settings app.*/
	public static String getWifiText(android.content.Context ctx)
    {
    	String s="Err";
    	try {
    		// getResourcesForApplication throws when the Settings package is absent, and getString
    		// throws when getIdentifier returns 0; both cases land in the catch and leave "Err".
    		Resources settingRes = ctx.getPackageManager().getResourcesForApplication("com.android.settings");

    		int resID=settingRes.getIdentifier("wifi_settings_title", "string", "com.android.settings");
    		s=settingRes.getString(resID);
    	}
    	catch (Exception e)
    	{
    		
    	}
    	
    	return s;
    		
    }
}
