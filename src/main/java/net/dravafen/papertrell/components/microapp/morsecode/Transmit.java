/*
 * Plays a string of on/off units as Morse light, by blinking the screen between white and black or
 * by switching a flashlight, at 200 ms per unit. Two Runnables hand control to each other through
 * one Handler and share counter: each one sets its output state, moves counter on one unit, and
 * schedules whichever Runnable the next unit calls for. The intent supplies the units, the output
 * mode and the repeat flag. Without repeat, the last run calls onBackPressed, which removes both
 * callbacks and releases the flashlight.
 */
package net.dravafen.papertrell.components.microapp.morsecode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.LinearLayout;

import net.dravafen.papertrell.baselibrary.PapyrusConst;
import net.dravafen.papertrell.components.microapp.R;
import net.dravafen.papertrell.utils.DisplayUtils;
import net.dravafen.papertrell.utils.Utils;

public class Transmit extends Activity
{

	/**
	 * Every step of the blink sequence is a postDelayed on this Handler, so removing both
	 * callbacks stops the sequence.
	 */
	Handler handler = new Handler();
	/**
	 * Index into messageUnitsToTransmit shared by both updaters; starting at -1 makes the first
	 * run's increment land on 0, and it is reset to -1 to restart a repeated message.
	 */
	int counter = -1;
	boolean isEndLoop = false;
	LinearLayout llTransmitter = null;
	String messageUnitsToTransmit;
	public static String DEVICE_MOTOROLA = "MOTOROLA", DEVICE_HTC = "", DEVICE_SAMSUNG = "SAMSUNG";
	IFlashLight flashlight;
	boolean useScreen = true, isSetRepeat = false;
	
	int systemBrightness = 0;
	
	
	 /**
	  * MotoDroid when Build.MANUFACTURER equals MOTOROLA ignoring case, HTCSamsungLEDFlash for any
	  * other maker.
	  */
	 private IFlashLight getFlashLightObject()
	 {
		 return ((DEVICE_MOTOROLA.equalsIgnoreCase(android.os.Build.MANUFACTURER)) ? (IFlashLight)new MotoDroid() : (IFlashLight)new HTCSamsungLEDFlash());
	 }
	 
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// A non-null bundle means the activity is being recreated, so it closes instead of
		// resuming the sequence midway.
		if ( savedInstanceState != null )
		{
			 this.finish();
		}
		else
		{
			setContentView(R.layout.morsecodetransmit);
			DisplayUtils.setScreenConfiguration(this);
			Utils.setHardWareFlags(getWindow());
			
			Intent startinf = getIntent();
			systemBrightness = getBrightness();
			// With 255 the integer division in setBrightness yields 1, so the window runs at full
			// brightness while transmitting.
			if(getBrightness() < 255){
				setBrightness(255);
			}
			if (PapyrusConst.IS_KINDLE){
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			messageUnitsToTransmit = startinf.getStringExtra("MessageUnitsToTransmit");
			useScreen = startinf.getBooleanExtra("UseScreen", true);
			isSetRepeat = startinf.getBooleanExtra("RepeatTransmission",false);
			llTransmitter = (LinearLayout)findViewById(R.id.llTransmitter);
			// On Kindle no flashlight object is made, so flashlight mode leaves the light alone
			// there and only the timing runs.
			if(!PapyrusConst.IS_KINDLE){
				flashlight = this.getFlashLightObject();
			}
			// Seven off units form the pause between repetitions, 7 × 200 ms = 1.4 s.
			if(isSetRepeat){
				messageUnitsToTransmit += "0000000";
			}
			
			if (messageUnitsToTransmit != null)
			{
				// The sequence starts with the off updater after one second; it shows black first
				// and then reads unit 0.
				handler.postDelayed(uiBlackBackgroundUpdater, 1000);
			}
			
		}
		
	}
	private void setBrightness(int brightness) {

	    WindowManager.LayoutParams lp = getWindow().getAttributes();
	    lp.screenBrightness = brightness / 255;
	    getWindow().setAttributes(lp);

	}
	
	/**
	 * Reads the system brightness setting; returns 0 if the setting is absent.
	 */
	private int getBrightness() {
		
		int brightness = 0;

		try {
			brightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		return brightness;

	}

	/**
	 * Removes any pending updater so none runs after destruction, then frees the flashlight.
	 */
	protected void onDestroy() {
		
		super.onDestroy();
		
		handler.removeCallbacks(uiBlackBackgroundUpdater);
		handler.removeCallbacks(uiWhiteBackgroundUpdater);
		if (flashlight != null){
			flashlight.release();
		}
	}
		@Override
	public void onBackPressed() 
	{
		// Also reached when a non-repeating transmission ends; exceptions are swallowed so that
		// path cannot break the updater loop.
		try
		{
			super.onBackPressed();
			
			handler.removeCallbacks(uiBlackBackgroundUpdater);
			handler.removeCallbacks(uiWhiteBackgroundUpdater);
			if (flashlight != null){
				flashlight.release();
			}
			
		}
		catch ( IllegalStateException X)
		{
			//ignore
		}
		catch ( Exception X)
		{
			//ignore
		}

	}
	
	/**
	 * Any unit other than '0' keeps the output on; '0' hands over to the off updater. Past the end
	 * it always schedules the off updater, which then finishes or restarts.
	 */
	Runnable uiWhiteBackgroundUpdater = new Runnable()
	{
        public void run() 
        {
        	if (useScreen)
        	{
        		llTransmitter.setBackgroundColor(Color.WHITE);
        	}
        	else
        	{
        		if (flashlight != null)
        		{
        			flashlight.setOn();
        		}
        	}

        	counter++;

        	if (counter < messageUnitsToTransmit.length())
        	{
        		if (messageUnitsToTransmit.charAt(counter) != '0')
        		{
        			handler.postDelayed(uiWhiteBackgroundUpdater, 200);
        		}
        		else
        		{
        			handler.postDelayed(uiBlackBackgroundUpdater, 200);
        		}
        	}
        	else
        	{
        		if(isSetRepeat){
        			counter=-1;
        			handler.postDelayed(uiBlackBackgroundUpdater, 200);
        		}else{
        			handler.postDelayed(uiBlackBackgroundUpdater, 200);
        		}
        		
        	}
    	
        }	
	};
	
	/**
	 * Any unit other than '1' keeps the output off. Example "10": off at 1000 ms reads '1', on at
	 * 1200 ms reads '0', off at 1400 ms finds counter 2 past the end and, without repeat, closes
	 * the activity.
	 */
	Runnable uiBlackBackgroundUpdater = new Runnable()
	{
        public void run() 
        {

        	if (useScreen)
        	{
        		llTransmitter.setBackgroundColor(Color.BLACK);
        	}
        	else
        	{
        		if (flashlight != null)
        		{
        			flashlight.setOff();
        		}
        	}

        	counter++;

        	if (counter < messageUnitsToTransmit.length())
        	{
        		if (messageUnitsToTransmit.charAt(counter) != '1')
        		{
        			handler.postDelayed(uiBlackBackgroundUpdater, 200);
        		}
        		else
        		{
        			handler.postDelayed(uiWhiteBackgroundUpdater, 200);
        		}
        		
        	}
        	else
        	{
        		// Counter -1 makes the next off run read unit 0 again, so the message loops until
        		// the activity is closed.
        		if(isSetRepeat){
        			counter=-1;
        			handler.postDelayed(uiBlackBackgroundUpdater, 200);
        		}else{
        			onBackPressed();
        		}
    			
        	}

        }	
	};

}
