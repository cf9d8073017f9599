/*
 * Connects this code to a separately installed app through broadcasts and an explicit activity
 * launch. registerService attaches the inner receiver to one action, and the receiver splits each
 * colon-delimited EXTRA_TEXT payload into the public string fields. sendMessage broadcasts text on
 * a second action, and launchBAService starts the other app's main activity. Every method that
 * talks to Android goes through _context, which only the Context constructor sets, so that
 * constructor must be used before them. unregisterService detaches the same receiver instance that
 * registerService attached.
 */
package com.cylera.bella.plugin;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class BellaBroadcastReceiver {
   
	 // BEGIN: VARIABLES 
	private final String baBroadcastFilter ="com.spotsolution.bella.pepdata";
	private final String pluginBroadcastFilter ="com.spotsolution.bella.plugin";
	
	
 
	/**
	 * Static, so it is shared by all instances. The constructor, registerService and onReceive
	 * each overwrite it, so it holds only the latest of those steps.
	 */
	public static String text = "broadcast initial..." ;
	/**
	 * Stays null with the no-argument constructor.
	 */
	Context _context;
	
	
	
	// BEGIN: PLUGIN VARIABLES 
	
	public String PEPRowData = "this is Bella PEP data";
	/**
	 * Each field holds raw text from the latest message, never parsed as a number here. The
	 * defaults remain until a message with enough fields arrives.
	 */
	public String PEPData = "";
	public String Status = "";
		
	public String BreathCount = "0";
	public String BreathCountGood = "0";
	public String BreathIsGood = "0";
	
	public String SetCount = "0";
	public String SetCountGood = "0";
	public String SetIsGood = "0";
	
	public String SessionIsGood = "0";
	
	// PEP Session Settings
	public String Breaths = "15";
	public String Sets = "6";
	public String ExhalePressureMin = "10";
	public String ExhalePressureMax = "20";
	public String InhaleTimeMin = "2";
	public String InhaleTimeMax = "5";
	public String ExhaleTimeMin = "3";
	public String ExhaleTimeMax = "4";
	public String RestTimeMin = "60";
	public String RestTimeMax = "120";
	
	// Breath Analysis settings
	public String ExhalePressureThresholdMin = "2";
	public String ExhalePressureThresholdMax = "30";
	
	public String ExhaleTimeThreshold = "1";
	public String InhaleTimeThreshold = "1";
	
	public String TimeSensitivity = "0.1";
 
	// Session History
	public String LastSessionDateTime = "2014-09-24 15:40:20";
	public String LastSessionSuccessLevel = "0";
	public String SessionCount = "0";
	public String SessionSuccessLevelAvg = "0";
	
	// Session Targets
	public String BreathsMin = "12";
	public String BreathsTarget = "15";
	public String BreathsMax = "20";
	
	public String SetsMin = "6";
	public String SetsTarget = "6";
	public String SetsMax = "6";
	
	
	// END: PLUGIN VARIABLES
	
	public BellaBroadcastReceiver()
	{
		
	}
	
	public BellaBroadcastReceiver(Context context)
	{
		_context = context;
		
		text = "in contructor";
	}
	
	/**
	 * Returns the first field of the latest message, or "" before any message has arrived.
	 */
	public String getPEPData()
	{
		return PEPData;
	}
	
	/**
	 * Until this runs, onReceive is never called and every field keeps its default.
	 */
	public void registerService()
	{
		IntentFilter filter = new IntentFilter(baBroadcastFilter);
        _context.registerReceiver(myReceiver, filter);
        text = "register Service";
	}
	
	/**
	 * Returns "App launched." on success. Any failure, such as the target activity not being
	 * installed, comes back as the exception message instead of being thrown.
	 */
	public String launchBAService()
	{
		String ret ="";
		
		
		String mainActivity="com.cylera.bella.app.MainActivity";
		
		try {
			 Intent BAServiceIntent = new Intent(Intent.ACTION_MAIN);
			 BAServiceIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			 BAServiceIntent.setComponent(new ComponentName("com.cylera.bella.app",mainActivity));
		     // Needed because _context need not be an Activity, and starting an activity from a
		     // non-activity context requires a new task.
		     BAServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		     
		     _context.startActivity(BAServiceIntent);
		     
		     ret="App launched.";
	     } catch(Exception ex){
	    	 ret=ex.getMessage(); 
	     }
		
		return ret;
	}
	
	
	public String sendMessage(String message)
	{
		String ret = "";
		
		try
		{
			Intent sendIntent = new Intent();
			// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach apps in the stopped state,
			// which would otherwise be skipped.
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_INCLUDE_STOPPED_PACKAGES | Intent.FLAG_FROM_BACKGROUND);
			sendIntent.setAction(this.pluginBroadcastFilter);
			// EXTRA_TEXT is the same key that onReceive reads on the incoming action.
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
			
			_context.sendBroadcast(sendIntent);
			
			ret="Message sent.";
		}
		
		catch (Exception e){
			ret = e.getMessage();
		}
		
		return ret;
	}
	
	
	
	
	/**
	 * A single final instance, because unregisterReceiver must be given the same object that
	 * registerReceiver received.
	 */
	private final BroadcastReceiver myReceiver = new BroadcastReceiver(){
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        
	    	text = "broadcast onreceive";
	    	
	        if (intent.getAction().equalsIgnoreCase(baBroadcastFilter)) {
	        	PEPRowData = intent.getStringExtra(Intent.EXTRA_TEXT); 
	        	
	        	// A message without EXTRA_TEXT leaves every field unchanged.
	        	if (PEPRowData != null)
	        	{
	        		// split delimited string into separate parameters 
	        		String[] arrData = PEPRowData.split(":");
	        		
	        		// Fields are assigned in index order, so a short message updates only part of
	        		// them. For example, "a:b::" splits to two elements, because split drops
	        		// trailing empty strings. PEPData and Status change, then reading index 2
	        		// throws and the rest keep their old values.
	        		try {
	        			PEPData = arrData[0];
	        			
	        			Status = arrData[1];
	        			
	        			BreathCount = arrData[2];
	        			SetCount = arrData[3];
	        			
	        			BreathIsGood = arrData[4];
	        			BreathCountGood = arrData[5];
	        			
	        			SetIsGood = arrData[6];
	        			SetCountGood = arrData[7];
	        			
	        			SessionIsGood = arrData[8];
	        			
	        			Breaths = arrData[9];
	        			Sets = arrData[10];
	        			
	        			ExhalePressureMin = arrData[11];
	        			ExhalePressureMax = arrData[12];
	        			
	        			InhaleTimeMin = arrData[13];
	        			InhaleTimeMax = arrData[14];
	        			
	        			ExhaleTimeMin = arrData[15];
	        			ExhaleTimeMax = arrData[16];
	        			
	        			RestTimeMin = arrData[17];
	        			RestTimeMax = arrData[18];
	        			
	        			// advanced settings, only present in longer messages
	        			if (arrData.length > 19)
	        			{
		        			// This block needs 34 elements, indices 19 to 33. A length from 20 to
		        			// 33 updates some settings and then throws.
		        			ExhalePressureThresholdMin = arrData[19];
		        			ExhalePressureThresholdMax = arrData[20];
		        			
		        			ExhaleTimeThreshold = arrData[21];
		        			InhaleTimeThreshold = arrData[22];
		        			
		        			TimeSensitivity =  arrData[23];
		        			
		        			// commas stand in for the colons of the time part
		        			LastSessionDateTime = arrData[24].replace(',', ':');
		        			
		        			LastSessionSuccessLevel = arrData[25];
		        			SessionCount = arrData[26];
		        			SessionSuccessLevelAvg = arrData[27];
		        			
		        			BreathsMin = arrData[28];
		        			BreathsTarget = arrData[29];
		        			BreathsMax = arrData[30];
		        			
		        			SetsMin = arrData[31];
		        			SetsTarget = arrData[32];
		        			SetsMax = arrData[33];
	        			}
	        		}
	        		catch (Exception e)
	        		{
	        			// The failure is only printed. onReceive returns normally and keeps
	        			// whatever was assigned before the throw.
	        			e.printStackTrace();
	        		}
	        	 	
	        	}
	        }
	    }
	};
	
	
	/**
	 * The receiver must still be registered here: unregisterReceiver throws
	 * IllegalArgumentException otherwise, and this method does not catch it.
	 */
	public void unregisterService()
	{
		_context.unregisterReceiver(myReceiver);
	}
    
    
}
