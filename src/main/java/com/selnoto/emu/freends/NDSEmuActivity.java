/*
 * Runs a game. onCreate applies orientation, ads, the GL view and a speed overlay, then starts a
 * single static emulation thread. That thread's run() passes firmware and autosave settings to
 * NLoadJNI and stays inside NLoadJNI.irhwxjiyj until the game ends. Lifecycle and menu paths pair
 * NLoadJNI.bvqxhmdtijn (1 when pausing, 0 when resuming) with glView.onPause/onResume, and the
 * game menu reports back through onActivityResult with request code 4. Key, touch and joystick
 * input is matched against the settings and forwarded to NDSGlView. A handler loop refreshes
 * immersive flags and speed text every second, and on API 17+ a presentation follows the selected
 * live-video route. onDestroy sets exiting, stops the core and joins the thread only when the
 * activity is finishing.
 */
package com.selnoto.emu.freends;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Presentation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.MediaRouter;
import android.media.MediaRouter.RouteInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnoto.emu.freends.data.DeviceInfo;
import com.selnoto.emu.freends.data.EmulatorSettings;
import com.selnoto.emu.freends.data.RomLoadResult;
import com.selnoto.emu.freends.ui.EmuUtils;
import com.selnoto.emu.freends.ui.GameMenu;
import com.selnoto.emu.freends.ui.UiController;
import com.selnoto.emu.freends.ui.keymap.ICadeMapper;
import com.selnoto.free.dsemulator.R;
import com.selnoto.main.MainActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressLint("DefaultLocale")
public class NDSEmuActivity extends Activity implements Runnable{


	/**
	 * Static so that a recreated activity finds the running thread and does not start a second
	 * one. It is cleared only in onDestroy once the thread has been joined.
	 */
	private static Thread emuThread = null;

	/**
	 * Set in onCreate, so it points at the most recently created instance.
	 */
	public static NDSEmuActivity mDraEmu;

	/**
	 * loadMode, runFlags and runClockTime record the parameters run() last started the core with.
	 * loadMode is 0 for the RAM path and 1 for the cache path.
	 */
	private static int loadMode;
	private static int loadSlot;
	private static String gamePath;
	private static long runFlags;
	private static long runClockTime;
	
	private NDSGlView glView = null;
	/**
	 * Time of the last accepted menu request, for the 1000 ms debounce in pauseAndShowMenu.
	 * onCreate sets it to the current time, so the menu can't open in the first second.
	 */
	private long lastMenuTime;
	
	
	// State related to running the emulation thread.
	private boolean  initialized;
	private int pendingState;
	private int pendingSlot;
	private ImmersiveModeObserver settingsObserver;
	
	// Presentation shown on an external display, if one is selected.
	private Presentation presentation = null;
	private PresentationRouteCallback routeCallback = null;
	
	private UiController uiController;
	
	// Keyboard manager which translates key events.
	private ICadeMapper keyMapper;
	
	AlertDialog.Builder networkBuilder;
	AlertDialog networkDlg;
	
	/**
	 * Created in onCreate on the UI thread. Clearing all its callbacks on pause, focus loss or
	 * menu is what stops the repeating UiStateRunnable.
	 */
	private Handler handler;
	/**
	 * Mirrors the window focus. onResume only resumes GL rendering when it is true.
	 */
	private boolean hasFocus;
	/**
	 * Set by onDestroy before the core is stopped, so run() does not call finish() a second time
	 * when irhwxjiyj returns because of that stop.
	 */
	private boolean exiting;

	AdView av;
        
        ImageView offAd;
	
	private TextView speedText;
	/**
	 * Called by UiStateRunnable once per cycle. It queues the overlay update on the UI thread.
	 */
	private void postFrame() {
		handler.post(new CpuUsageUpdater(this));
	}

	@TargetApi(17)
	private void startPresentation() {
		// Presentation videos are only available in JB4.2.
		if (EmulatorSettings.extDisplayType == 0) {
			return;
		}
		
		MediaRouter mediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
		if (mediaRouter != null) {
			// Watch for display changes.
			routeCallback = new PresentationRouteCallback(this);
			mediaRouter.addCallback(MediaRouter.ROUTE_TYPE_LIVE_VIDEO, routeCallback);
		}

		RouteInfo route =  mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
		if (route != null && route.isEnabled()) {
			Display display = route.getPresentationDisplay();
			if (display != null) {
				// Only show presentation screen if we're enabled and valid!
				presentation = new ExtDisplayPresentation(this, this, display, android.R.style.Theme_Holo_NoActionBar_Fullscreen);
				presentation.show();
			}
		}
	}
	
	@TargetApi(17)
	private void stopPresentation() {
		// Presentation videos are only available in JB4.2.
		if (EmulatorSettings.extDisplayType == 0) {
			return;
		}

		if (routeCallback != null) {
			try {
				MediaRouter mediaRouter = (MediaRouter) getSystemService(Context.MEDIA_ROUTER_SERVICE);
				mediaRouter.removeCallback(routeCallback);
				routeCallback = null;
			} catch (Exception e) { /* invalid callback! */ }
		}
		
		if (presentation != null) {
			presentation.dismiss();
			presentation = null;
		}
	}

	public void pauseAndShowMenu()
	{
		// Debounce example: if the last accepted call was at 4400 ms and now is 5000 ms, the gap
		// is 600 < 1000 and the request is ignored.
		long now = System.currentTimeMillis();
		if (now - lastMenuTime < 1000)
		{
			// Too soon!
			return;
		}
		
		lastMenuTime = now;
		
		// Drops the queued speed-overlay loop while the menu is open. onResume posts it again.
		if( handler != null )
			handler.removeCallbacksAndMessages(null);

		// Immediately show the menu.
		glView.requestRenderRefresh();
		
		// Pause emulation and launch the game menu.
		NLoadJNI.bvqxhmdtijn(1);
		// The menu is started 30 ms later from the view's queue, after the render refresh and the
		// pause call above.
		glView.postDelayed(new OpenGameMenuRunnable(this, this), 30);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Map the key event before it is handled.
		event = keyMapper.translateKeyEvent(event);
		if (event != null)
		return super.dispatchKeyEvent(event);
		
		// If we don't have anything to map the key event, consume it.
		return true;
	}
		
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		// Only request 4, the game menu, is handled. The result code selects the action, and every
		// branch that does not finish resumes both the core call with 0 and the GL view.
		switch(requestCode)
		{
			case 4:
				switch(resultCode)
				{
					// Finishes this activity and passes 4097 to its caller instead of the menu's
					// code.
					case 4104:
						setResult(4097, getIntent());
						finish();
						return;
						
             // Finishes with the menu's own code passed through unchanged.
             case 4105:
                     setResult(4105, getIntent());
                     finish();
                     return;


	
					case 4102:
						// Clears the input state before emulation resumes.
						glView.resetInput();
						NLoadJNI.bvqxhmdtijn(0);
						glView.onResume();
						break;
						
					case 4107:
					{
						// Calls zsaeyymnxwjzqu(true) and resumes GL before resuming the core, the
						// reverse of the order in the other branches.
						NLoadJNI.zsaeyymnxwjzqu(true);
						glView.onResume();
						NLoadJNI.bvqxhmdtijn(0);
						break;
					}
					
					case 4098:
					{
						// Applies the same orientation rules as onCreate, since settings may have
						// changed in the menu. The new layout is set before rendering resumes.
						int layout = EmulatorSettings.getScreenLayout( getApplicationContext() );
						
						if( layout == 2 )
						{
							// This layout needs portrait orientation.
							setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
						}
						else
						{
							switch( EmulatorSettings.rotationMode )
							{
							case 1:
								setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
								break;
							case 2:
								setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
								break;
							default:
								setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
								break;
							}
						}
						
						glView.setScreenLayout(layout);
						
						glView.onResume();
						NLoadJNI.bvqxhmdtijn(0);
						
						break;
					}
					
					default:
						NLoadJNI.bvqxhmdtijn(0);
						glView.onResume();
						break;
				}
				break;
				
			default:
				break;
		}
	}
	
	public void GotoGP() {
		try {
			// Tries the store app's URI scheme first. If starting that intent throws, the same
			// page is opened as a web URL.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.promoapp"));
			startActivity(intent);
		} catch (Exception anfe) {
			 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.promoapp"));
			 startActivity(intent);
		}
	}
	
	public boolean isNetworkAvailable() {
		// Only checks that an active network exists, not whether it is connected.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	    if (networkInfo == null) {
	    	 return false;
	    }
	    return true;
	}
	
	public void OpenGP() {
		if (isNetworkAvailable()) {
			GotoGP();
	    } else {
	    	// Retry dismisses the dialog and calls OpenGP again, which repeats the check and
	    	// builds a new dialog if there is still no network.
	    	networkBuilder = new AlertDialog.Builder(this)
    		.setTitle("No network connection!")
    		.setMessage("No network connection. Please turn on your network and try again!")
    		.setPositiveButton("Retry", new DialogInterface.OnClickListener() {		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					OpenGP();
				}
			})
    		.setIcon(android.R.drawable.ic_dialog_alert);
    		networkDlg = networkBuilder.create();
    		networkDlg.show();
	    }

	}
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
		
		// Set fullscreen mode.
		getWindow().setFlags(
			WindowManager.LayoutParams.FLAG_FULLSCREEN,  
			WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Hide the title bar.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		
		// Set orientation from preferences.
		int layout = EmulatorSettings.getScreenLayout( getApplicationContext() );
		
		// Layout 2 forces portrait. Otherwise rotationMode 1 is landscape, 2 is reverse landscape
		// and any other value follows the sensor.
		if( layout == 2 )
		{
			// This layout needs portrait orientation.
			setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}
		else
		{
			switch( EmulatorSettings.rotationMode )
			{
			case 1:
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
				break;
			case 2:
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
				break;
			default:
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
				break;
			}
		}
		
		// Set up key mapping.
		keyMapper = ICadeMapper.getInstance();
		uiController = new UiController();
		// GameMenu's "change game" finishes this instance through mDraEmu.
		mDraEmu = this;
		hasFocus = false;
		exiting = false;
		
		// Comes after the window flags and requestWindowFeature above, because Android rejects
		// feature requests once content has been set.
		setContentView(R.layout.emuview);
		
		// The fallback image starts hidden, is shown when the banner ad fails to load, is hidden
		// again when an ad loads, and opens the store page when clicked.
		offAd = (ImageView) findViewById(R.id.offadView);
		offAd.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				OpenGP();	
			}
		});
		offAd.setVisibility(View.INVISIBLE);
				
		av = (AdView) findViewById(R.id.adView);
		av.setAdListener(new AdListener(){
			@Override
			public void onAdClosed() {
				
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				offAd.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdLeftApplication() {
				
			}

			@Override
			public void onAdOpened() {
				
			}

			@Override
			public void onAdLoaded() {
				offAd.setVisibility(View.INVISIBLE);
			}	
			
		});
		av.loadAd(new AdRequest.Builder().build());
		
		//emu view main screen
		glView = (NDSGlView) findViewById(R.id.glview);
		glView.setActivity(this);
		
		// Created before the observer below, which delivers onChange on this handler.
		handler = new Handler();
		
		// On KitKat and later, the observer watches every system setting and re-applies the
		// immersive flags on any change. If registering throws, it is skipped, and the unregister
		// in onDestroy is guarded the same way.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			glView.setSystemUiVisibility(
					   View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | 
					   View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY );
			
			// Watch for system settings changes.
			try {
				settingsObserver = new ImmersiveModeObserver(this, handler);
				ContentResolver resolver = getApplicationContext().getContentResolver();
				resolver.registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
			}
			catch( Exception e )
			{
			}
		}
            
        // The overlay is added on top of the main layout. Its placeholder text is replaced by
        // CpuUsageUpdater.
        speedText = new TextView(getApplicationContext());
        speedText.setText("000.0%%/000.0%%");
		speedText.setTextColor(Color.BLACK);
        addContentView(speedText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        	ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// Read the game path and the optional load slot.
		String extraData = getIntent().getExtras().getString("GAMEPATH");
		// Requires the launch intent to carry extras. Without GAMEPATH, the static gamePath and
		// loadSlot keep their values from the previous launch. Without LOADSLOT, loadSlot is -1.
		if (extraData != null)
		{
		   gamePath = extraData;
                
                // get load slot.
		   loadSlot = -1;
		   if (getIntent().getExtras().containsKey("LOADSLOT"))
		      loadSlot = getIntent().getExtras().getInt("LOADSLOT");
		}
		
		// Initialize it in advance...
		lastMenuTime = System.currentTimeMillis();

		initialized = false;
		
		pendingState = 0;
		pendingSlot = -1;
		
		// A thread is started only for a fresh creation with no thread running. A restored or
		// recreated instance leaves the existing thread to continue.
		if (savedInstanceState == null)
		{
			if( emuThread == null )
			{
				// Start a new emulation thread!
				emuThread = new Thread(this);
				emuThread.setUncaughtExceptionHandler( new NdsUncaughtExceptionHandler(this) );
				// Highest Java thread priority, so the emulation loop is favoured over the app's
				// other threads.
				emuThread.setPriority(Thread.MAX_PRIORITY);
				emuThread.start();
			}
		}

		// Check for presentation screen.
		if (EmuUtils.isJellyBeanMr1OrLater()) {
			startPresentation();
		}
	}

	
	 /**
	  * Order matters. External output and observers are detached and queued callbacks dropped
	  * first. Then, only when finishing, exiting is set, ilwndqxqug is called, the UI thread
	  * blocks in join() until run() returns, and fxwquoakxgwjs is called after the thread is gone.
	  * A non-finishing destroy leaves the thread running.
	  */
	 @Override
	  public void onDestroy() {
		 if (EmuUtils.isJellyBeanMr1OrLater()) {
			 stopPresentation();
		 }
		 
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			 try {
				 ContentResolver resolver = getApplicationContext().getContentResolver();
				 resolver.unregisterContentObserver(settingsObserver);
			 }
			 catch( Exception e )
			 {
			 }
		 }
		 
		 if( handler != null )
		 {
			 handler.removeCallbacksAndMessages(null);
		 }
		 
		 if( isFinishing() && emuThread != null )
		 {
			 exiting = true;
			 NLoadJNI.ilwndqxqug();
			 
			 try
			 {
				 emuThread.join();
			 }
			 catch (InterruptedException e)
			 {
			 }
			 
			 emuThread = null;
			 
			 NLoadJNI.fxwquoakxgwjs();
		 }

		 glView.release();
 
		 super.onDestroy();
	 }

	 /**
	  *  Handles joystick axis input.
	  */
	 @SuppressLint("NewApi")
	 @Override
	 public boolean onGenericMotionEvent (MotionEvent event)
	 {
		// The result is true only when analogTouch handled the event, so trigger-only input is
		// still passed on as unhandled.
		boolean success = false;
		 
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 )
		{
			// Analog stick input enabled?
			if( EmulatorSettings.analogTouch )
			{
				// Send input to DS core.				
				float leftX = event.getAxisValue(MotionEvent.AXIS_X);
				float leftY = event.getAxisValue(MotionEvent.AXIS_Y);
				// The right stick is read from Z/RZ. When both are exactly 0, RX/RY are used
				// instead, for controllers that report that stick there.
				float rightX = event.getAxisValue(MotionEvent.AXIS_Z);
				float rightY = event.getAxisValue(MotionEvent.AXIS_RZ);
				
				// If no values were sent, try the RX/RY axes.
				if( rightX == 0 && rightY == 0 )
				{
					rightX = event.getAxisValue(MotionEvent.AXIS_RX);
					rightY = event.getAxisValue(MotionEvent.AXIS_RY);
				}

				glView.onAnalogMove(leftX, leftY, rightX, rightY);
				
				// We consumed the event.
				success = true;
			}
			
			// Analog triggers enabled?
			if( EmulatorSettings.analogTriggers )
			{
				float leftTrigger = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
				float rightTrigger = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);

				glView.onStickMove(leftTrigger, rightTrigger);
			}
			
			// A 5 ms sleep after analog input limits how fast the UI thread forwards motion
			// events.
			if( EmulatorSettings.analogTouch || EmulatorSettings.analogTriggers )
			{
				try
				{
					Thread.sleep(5);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		 
		 return success;
	 }
	 
	 /**
	  * Handles key events in the game. Returns true if it handles a particular
	  * keyCode, or passes on handling to Android if not.
	 */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
		 // Repeats are consumed with no action. The first of the 28 activeKeyMap entries equal to
		 // the key code sends its index to the core as pressed. Unmapped BACK and MENU finish the
		 // activity or open the menu and then return false, unless they are disabled, in which
		 // case they are consumed. Other keys return false.
		 boolean bRet = true;	
		 
		 try
		 {
			 Thread.sleep(1);
		 }
		 catch( InterruptedException e )
		 {
		 }
	
		 if (event.getRepeatCount() <= 0)
		 {
			int dskey = event.getKeyCode();

			// Check key mapping!
			for( int i = 0; i < 28; i++ )
			{
				try
				{
					// If activeKeyMap has fewer than 28 entries, each missing index throws here
					// and is logged, and the scan continues.
					if( dskey == EmulatorSettings.activeKeyMap[i] )
					{
						// Notify core.
						glView.onButtonChanged( i, true );

						return bRet;
					}
				}
				catch( ArrayIndexOutOfBoundsException e )
				{
					e.printStackTrace();
				}
			}
			 
			switch( event.getKeyCode() )
			{
                            case KeyEvent.KEYCODE_BACK:
                   			 // intercept back-button
                   			if( !EmulatorSettings.disableBackButton ) {
                   			    finish();
                   			    break;
                   			}
                   			else {
                   			    return bRet;
                   			}

                            case KeyEvent.KEYCODE_MENU:
                    		   // Intercept menu button.
                    		   if( !EmulatorSettings.disableMenuButton ) {
                     		      pauseAndShowMenu();
                    		      break;
                    		   }
                    		   else {
                    			  return bRet;
                    		   }
        				default:
					return false;
			}
			return false;
		 }
		 
		 return bRet;
	 }
	 
	 /**
	  * Handles key-up events in the game.
	 */
	 @Override
	 public boolean onKeyUp(int keyCode, KeyEvent event)
	 {
		 // Mirrors onKeyDown for release: the first matching index is sent as not pressed, and
		 // unmapped keys return false.
		 boolean bRet = true;
			
		 try
		 {
			 Thread.sleep(1);
		 }
		 catch( InterruptedException e )
		 {
		 }
	
		 if( event.getRepeatCount() <= 0 )
		 {
			int dskey = event.getKeyCode();

			// Check key mapping!
			for( int i = 0; i < 28; i++ )
			{
				try
				{
					if( dskey == EmulatorSettings.activeKeyMap[i] )
					{
						// Notify core.
						glView.onButtonChanged( i, false );
						return bRet;
					}
				}
				catch( ArrayIndexOutOfBoundsException e )
				{
					e.printStackTrace();
				}
			}
			return false;
		}
		 
		 return bRet;
	 }
   
	 @Override
	 public void onLowMemory()
	 {
		 // The warning shows at most once per process through MainActivity.lowMemShown, and not at
		 // all once "Don't show again" has been chosen.
		 if (MainActivity.lowMemShown == true || EmulatorSettings.lowMemWarningDisabled == true)
			return;
		 
		 MainActivity.lowMemShown = true;
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	 int resId = R.string.str_err_lowmem;
    	 
    	 // Select the ZIP version of the warning instead?
    	 if( EmulatorSettings.lastGamePath.toLowerCase().endsWith(".zip") )
    		 resId = R.string.str_err_lowmem_zip;
    	 
         builder.setMessage( getResources().getString(resId))
                .setCancelable(false)
                .setPositiveButton("Close", new CancelDialogListener(this))
                .setNegativeButton("Don't show again", new AcceptDialogListener(this));
         AlertDialog alert = builder.create();
         alert.show();
	 }

	 /**
	  * The core call with 1 comes before glView.onPause(), so emulation is asked to stop before
	  * rendering is suspended.
	  */
	 @Override
	 public void onPause() {
		 // Request emulator thread to pause.
		 glView.requestRenderRefresh();
		 NLoadJNI.bvqxhmdtijn(1);
		 
		 // Suspend OpenGL/etc
		 glView.onPause();
       
		 if( handler != null )
			 handler.removeCallbacksAndMessages(null);
		 
       // Autosave on pause.
       if (EmulatorSettings.autosaveMode == 1)
    	   NLoadJNI.mjyyfodtn(9);
         super.onPause();
	 }
	
	 @Override
	 public void onRestart() {
		 super.onRestart();		 
	 }

	 /**
	  * Resumes emulation and, if the window has focus, OpenGL rendering.
	  */
	 @Override
	 public void onResume()
	 {
		 // Request emulator thread to resume.
		 super.onResume();
         // Posts UiStateRunnable, which then reschedules itself every 1000 ms.
         NLoadJNI.bvqxhmdtijn(0);
         handler.post(new UiStateRunnable(this));		 
		 
		 if( uiController != null )
			 uiController.onResume();
		 
		 // If we are in the game currently, then resume OpenGL.
		 if( hasFocus )
		 {
			 glView.onResume();
		 }
	 }
	
	 @Override
	 public boolean onTouchEvent(MotionEvent event)
	 {	
		 boolean success;
		 // The GL view decides whether the touch was used. The 5 ms sleep after it limits the rate
		 // of touch events.
		 success = glView.handleMotionEvent(event);
		 
		try
		{                
		   Thread.sleep(5);
		}
		catch( InterruptedException e )
		{
			                
		}

		 return success;
	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		this.hasFocus = hasFocus;
		if( hasFocus )
		{
			// Hides navigation immersively on KitKat and later, and only dims the system bars on
			// API 14 to 18.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				glView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
			else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				glView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			}
			
			// Force GL status to resume.
			glView.onResume();
		}
		else if( handler != null )
		{
			// Make sure we don't send continuous updates if the core is paused.
			handler.removeCallbacksAndMessages(null);
		}
	}
	 
	 /**
	  * The entry point for the emulator.
	  */
	 @Override
	 public void run()
	 {
		// Runs on emuThread. clockTime stays -1 unless the custom clock is on and both the date
		// and time values are nonzero, in which case their sum is passed.
		long clockTime = -1L;

		// Use the custom firmware clock, if selected.
		if (EmulatorSettings.customClockEnable && EmulatorSettings.customDate != 0 && EmulatorSettings.customTime != 0)
		{
			clockTime = EmulatorSettings.customDate + EmulatorSettings.customTime;
		}
	
        // Pass the firmware settings to the core.
		int firmwareConfig = (EmulatorSettings.firmwareLanguage & 0xFF) | ((EmulatorSettings.firmwareColor & 0xFF) << 8) |
			((EmulatorSettings.firmwareBdayMonth & 0xFF) << 16) | ((EmulatorSettings.firmwareBdayDay & 0xFF) << 24);
		NLoadJNI.pwccdgglyssbxpxjvgq(EmulatorSettings.firmwareNick, firmwareConfig);
		
		// Set the autosave interval in seconds.
		switch( EmulatorSettings.autosaveMode )
		{
		case 0:
		case 1:
			NLoadJNI.nlgxmazhnfowfsgojny(0);
			break;
		case 2:
			NLoadJNI.nlgxmazhnfowfsgojny(5*60);
			break;
		case 3:
			NLoadJNI.nlgxmazhnfowfsgojny(15*60);
			break;
		case 4:
			NLoadJNI.nlgxmazhnfowfsgojny(30*60);
			break;
		}

		// The two load paths differ only in loadMode and the boolean passed to irhwxjiyj. That
		// call returns only when the game ends.
		RomLoadResult result = DeviceInfo.checkRomLoad(this, gamePath);
		if (result == RomLoadResult.UseRam)
		{
			runFlags = EmulatorSettings.packFlags();
			runClockTime = clockTime;
			loadMode = 0;
			NLoadJNI.irhwxjiyj(EmulatorSettings.systemPath, gamePath, loadSlot, EmulatorSettings.packFlags(), 0, false, clockTime);
		
			// If we get here, we exited and want to quit.
			if (!exiting)
				finish();
			
		}
		else if (result == RomLoadResult.UseCache)
		{
			runFlags = EmulatorSettings.packFlags();
			runClockTime = clockTime;
			loadMode = 1;
			NLoadJNI.irhwxjiyj(EmulatorSettings.systemPath, gamePath, loadSlot, EmulatorSettings.packFlags(), 0, true, clockTime);
		
			// If we get here, we exited and want to quit.
			if (!exiting)
				finish();
		}
	
		else if (result == RomLoadResult.NoSpace)
		{
			// The toast is posted to the UI thread, while finish() is called directly from the
			// emulation thread.
			runOnUiThread(new NoSpaceToastRunnable(this));
			finish();
		}
		else
		{
			runOnUiThread(new RomErrorToastRunnable(this));
			
			// Finish the page.
			finish();
		}
	}
	
	/**
	 * Opens the game menu; its result comes back to onActivityResult as request 4.
	 */
	static class OpenGameMenuRunnable implements Runnable
	{
		final Context context;
		final NDSEmuActivity activity;
		
		OpenGameMenuRunnable(NDSEmuActivity context, NDSEmuActivity activity)
		{
			this.context = context;
			this.activity = activity;
		}
		
		@Override
		public void run()
		{
			// Request code 4 is the one onActivityResult handles.
			activity.startActivityForResult(new Intent(context, GameMenu.class), 4);
		}
	}
	
	/**
	 * Re-applies the immersive flags when a system setting changes.
	 */
	static class ImmersiveModeObserver extends ContentObserver
	{
		final NDSEmuActivity activity;
		
		ImmersiveModeObserver(NDSEmuActivity activity, Handler handler)
		{
			super(handler);
			this.activity = activity;
		}
		
		@Override
		public void onChange(boolean selfChange)
		{
			activity.applyImmersiveMode();
		}
	}
	
	/**
	 * Re-applies the immersive flags after a resume, then updates the speed overlay once a second
	 * until pausing, losing focus or opening the menu drops the queued callbacks.
	 */
	static class UiStateRunnable implements Runnable
	{
		final NDSEmuActivity activity;
		
		UiStateRunnable(NDSEmuActivity activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void run()
		{
			activity.applyImmersiveMode();
			activity.postFrame();
			activity.handler.postDelayed(this, 1000);
		}
	}
	
	private void applyImmersiveMode()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			glView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
	
	/**
	 * Shows the speed of the last frames in the overlay text.
	 */
	static class CpuUsageUpdater implements Runnable
	{
		final NDSEmuActivity activity;
		
		CpuUsageUpdater(NDSEmuActivity activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void run()
		{
			activity.glView.measureSpeed();
			// %05.1f zero-pads to five characters with one decimal. For example, 59.94 and 12.3
			// show as "059.9%/012.3%".
			activity.speedText.setText(String.format("%05.1f%%/%05.1f%%", activity.glView.getFps(), activity.glView.getTexUpdateTime()));
		}
	}
	
	/**
	 * An uncaught error on the emulation thread ends the game with the general ROM error.
	 */
	static class NdsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler
	{
		final NDSEmuActivity activity;
		
		NdsUncaughtExceptionHandler(NDSEmuActivity activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void uncaughtException(Thread thread, Throwable ex)
		{
			// Logs the failure, shows the general ROM error and finishes. emuThread stays set
			// until onDestroy clears it.
			Log.e("NDSEmuActivity", "emulation thread failed", ex);
			activity.runOnUiThread(new RomErrorToastRunnable(activity));
			activity.finish();
		}
	}
	
	/**
	 * "Close" on the low-memory warning.
	 */
	static class CancelDialogListener implements DialogInterface.OnClickListener
	{
		final NDSEmuActivity activity;
		
		CancelDialogListener(NDSEmuActivity activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}
	}
	
	/**
	 * "Don't show again" on the low-memory warning: the choice is saved with the settings.
	 */
	static class AcceptDialogListener implements DialogInterface.OnClickListener
	{
		final NDSEmuActivity activity;
		
		AcceptDialogListener(NDSEmuActivity activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Written to the static setting and saved at once, so later onLowMemory calls and
			// later launches skip the warning.
			EmulatorSettings.lowMemWarningDisabled = true;
			EmulatorSettings.saveSettings(activity.getApplicationContext());
			dialog.dismiss();
		}
	}
	
	static class NoSpaceToastRunnable implements Runnable
	{
		final NDSEmuActivity activity;
		
		NoSpaceToastRunnable(NDSEmuActivity activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void run()
		{
			Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.str_err_nospace), Toast.LENGTH_LONG).show();
		}
	}
	
	static class RomErrorToastRunnable implements Runnable
	{
		final NDSEmuActivity activity;
		
		RomErrorToastRunnable(NDSEmuActivity activity)
		{
			this.activity = activity;
		}
		
		@Override
		public void run()
		{
			Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.str_err_romgeneral), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Follows the selected live-video route: the presentation is dismissed and shown again on the
	 * route's current display, if it has one.
	 */
	@TargetApi(17)
	static class PresentationRouteCallback extends MediaRouter.SimpleCallback
	{
		final NDSEmuActivity activity;
		
		PresentationRouteCallback(NDSEmuActivity activity)
		{
			this.activity = activity;
		}
		
		private void update(MediaRouter router)
		{
			// Dismisses any current presentation first, so at most one exists. A new one is shown
			// only on an enabled route that has a display.
			if (activity.presentation != null) {
				activity.presentation.dismiss();
				activity.presentation = null;
			}
			
			RouteInfo route = router.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
			if (route != null && route.isEnabled() && route.getPresentationDisplay() != null) {
				activity.presentation = new ExtDisplayPresentation(activity, activity, route.getPresentationDisplay(), android.R.style.Theme_Holo_NoActionBar_Fullscreen);
				activity.presentation.show();
			}
		}
		
		@Override
		public void onRouteSelected(MediaRouter router, int type, RouteInfo info)
		{
			update(router);
		}
		
		@Override
		public void onRouteUnselected(MediaRouter router, int type, RouteInfo info)
		{
			update(router);
		}
		
		@Override
		public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo info)
		{
			update(router);
		}
	}
	
	/**
	 * The external display: one NDSExtGlView showing the screen chosen in the settings.
	 */
	@TargetApi(17)
	static class ExtDisplayPresentation extends Presentation
	{
		final NDSEmuActivity activity;
		
		/**
		 * The activity is used to read the screen-layout setting, and context becomes the
		 * presentation's context. The callers shown pass the same activity for both.
		 */
		ExtDisplayPresentation(NDSEmuActivity activity, Context context, Display display, int theme)
		{
			super(context, display, theme);
			this.activity = activity;
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.extdisplay);
			((NDSExtGlView) findViewById(R.id.extglview)).setScreenLayout(EmulatorSettings.getScreenLayout(activity.getApplicationContext()));
		}
	}
}
