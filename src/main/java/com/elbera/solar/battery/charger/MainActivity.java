/*
 * Shows a splash screen and then a charging screen whose battery animation loops while a text
 * shows a percentage. The percentage is computed from the last battery broadcast level plus
 * elapsed stopwatch minutes times a rate. onCreate posts message 0 to mHandler, which starts the
 * stopwatch and begins a self-reposting tick (message 2) every 100 ms. mBatInfoReceiver updates
 * battery_level and chargeRate in the meantime. Ticks show interstitial ads at set percentage
 * bands and stop at 100, where a dialog offers to exit; onDestroy clears pending ticks and
 * unregisters the listeners.
 */
package com.elbera.solar.battery.charger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class MainActivity extends Activity {
	
	 /**
	  * Stays null until onCreate builds it, which is why ShowInterstitial checks for null before
	  * anything else.
	  */
	 private InterstitialAd interstitial;
	
	
	RelativeLayout Splash;
	RelativeLayout chargerLayout;
	boolean splashClosed=false;
	/**
	 * Gate that makes each show band fire at most once per pass; the tick loop clears it on show
	 * and sets it again in the re-arm bands.
	 */
	boolean interstitialArmed=true;
	ImageView btry_img;
	ImageView main_img;
	TextView battery_level_text;
	TextView time_dur;
	Button btnStart;
	Stopwatch timer = new Stopwatch();
	int battery_level;
	protected int chargeRate=1;
	boolean showFirstLoad=true;

	/**
	 * EXTRA_LEVEL is used directly as a percentage without dividing by EXTRA_SCALE, and a missing
	 * extra gives 0.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			
			battery_level= level;
			// chargeRate is 3 for an even level and 4 for an odd one, and it changes on every battery
			// broadcast. Until the first broadcast arrives, chargeRate stays 1 and battery_level stays 0.
			if(battery_level%2==0)
				chargeRate=3;
			else
				chargeRate=4;
		

		}
	};
	/**
	 * Message 0 starts the stopwatch and the tick loop, 1 cancels queued ticks and stops the
	 * stopwatch, and 2 is one tick. The no-argument Handler runs these on the looper of the thread
	 * that constructs the activity.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			long second=-1;

			switch (msg.what) {
			case 0:
				timer.start();
				mHandler.sendEmptyMessage(2);
				break;
			case 1:
				mHandler.removeMessages(2);
				timer.stop();
				break;
			case 2:
				
				// Despite its name, second holds whole minutes here.
				second = timer.getElapsedTimeMin();

				// The shown level is the real level plus elapsed minutes times chargeRate. For example,
				// level 80 with chargeRate 3 reaches 101 after 7 minutes, which ends charging. The minute
				// count wraps to 0 every hour because of the % 60 in getElapsedTimeMin.
				if((battery_level+(second*chargeRate))>=100)
				{
					// Runs on the first tick that reaches 100: the animation is frozen on its last
					// frame image, and the dialog's OK leads to exitApplication.
					timer.stop();
					animation.stop();
					btry_img.setBackgroundResource(R.drawable.btry4);
					time_dur.setText("Charging stopped.");
					battery_level_text.setText("Battery Fully Charged");
					ShowInterstitial();
					show_dialog();
				
				}
				else
				{	
					// second is reused to hold the displayed percentage, e.g. level 62, 5 minutes,
					// rate 4 gives 82.
					second=battery_level+(second*chargeRate);
					if(second<100)
					{
					// Re-arm the interstitial in one band, show it in the next
					if(second>5 && second<10 && (!interstitialArmed))
					{
						interstitialArmed=true;
					}
					if(second>20 && second<25 && (!interstitialArmed))
					{
						interstitialArmed=true;
					}
					if(second>35 && second<40 && (!interstitialArmed))
					{
						interstitialArmed=true;
					}
					if(second>55 && second<60 && (!interstitialArmed))
					{
						interstitialArmed=true;
					}
					if(second>70 && second<75 && (!interstitialArmed))
					{
						interstitialArmed=true;
					}
					if(second>85 && second<90 && (!interstitialArmed))
					{
						interstitialArmed=true;
					}
					
					// interstitialArmed starts true, so the first interstitial can appear in the 11 to 14
					// band. After that, each show band needs the re-arm band before it to have
					// been seen. A jump over a band skips it.
					if(second>10 && second<15 && (interstitialArmed))
					{
						ShowInterstitial();
						interstitialArmed=false;
					}
					if(second>25 && second<30 && (interstitialArmed))
					{
						ShowInterstitial();
						interstitialArmed=false;
					}
					if(second>40 && second<45 && (interstitialArmed))
					{
						ShowInterstitial();
						interstitialArmed=false;
					}
					if(second>60 && second<65 && (interstitialArmed))
					{
						ShowInterstitial();
						interstitialArmed=false;
					}
					if(second>75 && second<80 && (interstitialArmed))
					{
						ShowInterstitial();
						interstitialArmed=false;
					}
					if(second>90 && second<95 && (interstitialArmed))
					{
						ShowInterstitial();
						interstitialArmed=false;
					}
					
					
					
					
					// Produces text such as "82 % Battery", and only for values below 100.
					battery_level_text.setText(second+" % Battery");
					}
					// The loop reposts itself every 100 ms only until the level reaches 100 or the
					// activity is destroyed. At 100 the branch above runs once and no further tick
					// is queued.
					mHandler.sendEmptyMessageDelayed(2,
							100L);
				}
				
				
				break;

			}
		}
	};
	/**
	 * Every getter returns 0 when not running. getElapsedTimeMili returns tenths of a second
	 * modulo 1000, so 12345 ms gives 123. getElapsedTimeSecs wraps every minute, getElapsedTimeMin
	 * every hour, and getElapsedTimeHour does not wrap.
	 */
	public class Stopwatch {
		private long startTime = 0, currentTime = 0;
		private boolean running = false;

		public long getElapsedTimeHour() {
			long result = 0L;
			if (running)
				result = (System.currentTimeMillis() - startTime) / 1000
						/ 60 / 60;
			return result;
		}

		public long getElapsedTimeMili() {
			long result = 0L;
			if (running)
				result = (System.currentTimeMillis() - startTime) / 100
						% 1000;
			return result;
		}

		public long getElapsedTimeMin() {
			long result = 0L;
			if (running)
				result = (System.currentTimeMillis() - startTime) / 1000
						/ 60 % 60;
			return result;
		}

		public long getElapsedTimeSecs() {
			long result = 0L;
			if (running)
				result = (System.currentTimeMillis() - startTime) / 1000 % 60;
			return result;
		}

		public void pause() {
			running = false;
			// Saves the elapsed time so resume can continue from it.
			currentTime = System.currentTimeMillis() - startTime;
		}

		public void resume() {
			running = true;
			// Shifts startTime back by the saved elapsed time, e.g. paused at 5000 ms, the getters
			// then count on from 5 seconds.
			startTime = System.currentTimeMillis() - currentTime;
		}

		public void start() {
			startTime = System.currentTimeMillis();
			running = true;
		}

		public void stop() {
			// Only clears the flag; unlike pause, it does not record elapsed time for resume.
			running = false;
		}
	}

	/**
	 * Filled with four frames in onCreate and shown as btry_img's background; the full-charge
	 * branch stops it and replaces the background.
	 */
	AnimationDrawable animation = new AnimationDrawable();

	SensorEventListener lightSensorEventListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
				float currentReading = event.values[0];
			}
		}

	};

	  /**
	   * splashClosed blocks every interstitial until the Start button has hidden the splash layout.
	   */
	  public void ShowInterstitial() {
	        if (interstitial != null && interstitial.isLoaded() && splashClosed)
	        {
	            interstitial.show();
	        }
	    }
	  
	  
	  /**
	   * super is not called, so back never closes the activity directly; the exit dialog opens and
	   * an interstitial may show over it.
	   */
	  @Override
	  public void onBackPressed() {
		    
		  show_exit();
		  ShowInterstitial();
		}
	  

	  /**
	   * Sends the task to the background, then ends this process; System.exit runs only if the
	   * kill has not already ended it.
	   */
	  public void exitApplication() {
		    moveTaskToBack(true);
		    Process.killProcess(Process.myPid());
		    System.exit(1);
		  }

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		btnStart=findViewById(R.id.Start);
		Splash=findViewById(R.id.Splash);
		chargerLayout=findViewById(R.id.relativeLayout1);
		// Until this click the splash covers the charger layout and ShowInterstitial does nothing,
		// though ticks already run behind it.
		btnStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Splash.setVisibility(RelativeLayout.GONE);
				chargerLayout.setVisibility(RelativeLayout.VISIBLE);
				splashClosed=true;
			}
		});
		main_img = findViewById(R.id.imageView1);

		time_dur = findViewById(R.id.textView1);
		battery_level_text = findViewById(R.id.textView2);
		btry_img = findViewById(R.id.imageView2);

		// Each frame lasts 1000 ms, so with setOneShot(false) one cycle through btry1 to btry4
		// takes 4 seconds.
		animation
				.addFrame(getResources().getDrawable(R.drawable.btry1), 1000);
		animation
				.addFrame(getResources().getDrawable(R.drawable.btry2), 1000);
		animation
		.addFrame(getResources().getDrawable(R.drawable.btry3), 1000);
		animation
		.addFrame(getResources().getDrawable(R.drawable.btry4), 1000);

		animation.setOneShot(false);
		btry_img.setBackgroundDrawable(animation);
		
		animation.start();

		SensorManager sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);

		Sensor lightSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_LIGHT);

		sensorMgr.registerListener(lightSensorEventListener, lightSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
	
		
		// Ticking starts before the battery receiver is registered, so the first ticks may run
		// with battery_level 0 and chargeRate 1.
		mHandler.sendEmptyMessage(0);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
		// soon after registering instead of waiting for a change.
		registerReceiver(mBatInfoReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		
		
		 AdView mAdView = findViewById(R.id.adView);
		 
		 
		 AdRequest adRequest = new AdRequest.Builder().build();
		 mAdView.loadAd(adRequest);
		 
		 
		 // The interstitial loads once here; its listener reloads after each close so a fresh ad
		 // is ready for the next ShowInterstitial.
		 interstitial = new InterstitialAd(MainActivity.this);
		
	        
	        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
	        
	       
	        
	   
	        interstitial.loadAd(new AdRequest.Builder().build());
	        interstitial.setAdListener(new AdListener() {
	            @Override
	            public void onAdLoaded() {
	            	// showFirstLoad makes only the first successful load show itself. Later loads wait for
	            	// an explicit ShowInterstitial call.
	            	if(showFirstLoad)
	            	{
	            	ShowInterstitial();
	            	showFirstLoad=false;
	            	}
	            }

	            @Override
	            public void onAdClosed() {
	    	        // Without this reload, isLoaded would stay false after the first close and no
	    	        // further interstitial could show.
	    	        interstitial.loadAd(new AdRequest.Builder().build());
	    	        

	            }

	        });
		
		
		
		List<Sensor> listSensors = sensorMgr
				.getSensorList(Sensor.TYPE_ALL);
		for (Sensor s : listSensors) {
		}

		if (lightSensor != null) {
			// Sensor is present!
			lightSensor.getMaximumRange();
			sensorMgr.registerListener(lightSensorEventListener, lightSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

	}

	/**
	 * Removing all messages ends the tick loop, since each tick only reposts itself. Unregistering
	 * balances the registerReceiver call in onCreate.
	 */
	@Override
	protected void onDestroy() {
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(lightSensorEventListener);
		mHandler.removeCallbacksAndMessages(null);
		unregisterReceiver(mBatInfoReceiver);
		super.onDestroy();
	}
	
	
	 /**
	  * Tapping OK tries an interstitial and then ends the process straight away.
	  */
	 public void show_dialog() 
	 {

			final AlertDialog alertDialog = new AlertDialog.Builder(
					MainActivity.this).create();
			alertDialog.setTitle("Battery Fully Charged");
			alertDialog.setMessage("Please close the application");

			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ShowInterstitial();
					dialog.dismiss();
					exitApplication();
				}
			});
			
			alertDialog.show();

		}
	
	
	/**
	 * Yes stops the stopwatch and exits. Cancel only dismisses after trying an interstitial, so
	 * the tick loop keeps running.
	 */
	public void show_exit() 
	 {

			final AlertDialog alertDialog = new AlertDialog.Builder(
					MainActivity.this).create();
			alertDialog.setTitle("Close the application.");
			alertDialog.setMessage("Are you sure to exit?");

			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					timer.stop();
					dialog.dismiss();
					exitApplication();
				}
			});
			
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					ShowInterstitial();
					dialog.dismiss();
				}
			});
			alertDialog.show();

		}
}
