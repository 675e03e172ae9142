/*
 * Runs as a background thread that carries '#'-separated text messages between the Android side
 * and a native engine loaded from the QCAR and lifepilot libraries. Java code queues outgoing
 * messages with respToCpp into a static vector. DoTick flushes that vector through envToCpp under
 * the iSurfaceHolder lock, then drains the native side's replies with readCpp and posts each one
 * to a handler that dispatches it through handleCppToEnv. The dispatcher reads the module from the
 * first field and the action from the second, and drives device helpers such as camera, sensors,
 * Bluetooth, Wi-Fi, audio, storage and sharing. Touch events become mouse codes queued as
 * browser#mouse strings. run() starts the native engine with device details, paces render requests
 * or direct ticks, then on exit stops every helper, shuts the native side down and finishes the
 * activity.
 */
package lt.quabetor.android.esvg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.SurfaceHolder;

import com.facebook.widget.FacebookDialog;
import com.qualcomm.QCAR.QCAR;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import lt.quabetor.android.lifepilot.LBSLocator;
import lt.quabetor.android.lifepilot.LPAccelerometer;
import lt.quabetor.android.lifepilot.LPAudioRecorder;
import lt.quabetor.android.lifepilot.LPBTProxy;
import lt.quabetor.android.lifepilot.LPCam;
import lt.quabetor.android.lifepilot.LPCompass;
import lt.quabetor.android.lifepilot.LPGimbal;
import lt.quabetor.android.lifepilot.LPGimbalProxy;
import lt.quabetor.android.lifepilot.LPGoogleAnalytics;
import lt.quabetor.android.lifepilot.LPMem;
import lt.quabetor.android.lifepilot.LPNFC;
import lt.quabetor.android.lifepilot.LPSensors;
import lt.quabetor.android.lifepilot.LPSound;
import lt.quabetor.android.lifepilot.LPStorage;
import lt.quabetor.android.lifepilot.LPVideoSound;
import lt.quabetor.android.lifepilot.LPWifi;
import lt.quabetor.android.lifepilot.LifePilotMain;
import lt.quabetor.android.lifepilot.LifePilotUI;
import lt.quabetor.android.lifepilot.ZipUtility;

@SuppressLint("NewApi")
public class eSVGThread extends Thread
{
	/**
	 * run() subtracts this from iDrawInterval to get each sleep. For example, a 40 ms interval
	 * with a 15 ms last draw gives a 25 ms sleep.
	 */
	public static volatile long lastDrawDur;
	
	/**
	 * Both libraries load once, when the class is initialised, so every native method below is
	 * bound before any instance can call it.
	 */
	static
	{
		System.loadLibrary("QCAR");
		System.loadLibrary("lifepilot");
		lastDrawDur = 0;
	}
	
	/**
	 * When false and no GUI element is showing, each pass of run() waits an extra second before
	 * doing its normal work.
	 */
	public volatile boolean iIsForeGround = true;
	
	
	/**
	 * A plain lock object, not the holder. It serialises native access from DoTick,
	 * handleGUICommand, doDealWithMenu, setSurfaceSize, handlePause and handleResume.
	 */
	public Object iSurfaceHolder = new Object();
	public Object iGLRenderWait = new Object();
	public Object iMessageHandlerSync = new Object();
	
	/**
	 * Set to 1 by run() after each sleep.
	 */
	public volatile int iGL_OkToDraw = 0;
	public Object iSynchDraw = new Object();
	
	/**
	 * The real holder handed in by either eSVGThreadInit.
	 */
	public SurfaceHolder iSurfaceHolderReal = null;
	
	private Context iContext = null;
	
	private Handler iHandler = null;
	public Vibrator iVibro = null;
	
	/**
	 * Non-null only while a piccam preview or picture session holds a camera; piccam unload and
	 * stopPreview and the end of run() stop it and reset it to null.
	 */
	LPCam iLPCam = null;
	/**
	 * Holds the whole piccam#preview message while a preview runs; every other piccam action
	 * except resumePreview clears it.
	 */
	public String iLPCamPreviewCmd = "";
	private LPWifi iLPWifi = null;
	private LPBTProxy iLPBtProxy = null;
	/**
	 * The read/write Bluetooth client; BT#connect shuts down any previous one before making a new
	 * one.
	 */
	private LPBTProxy iLPBtProxyRWClient = null;
	/**
	 * Created on demand by BTList#search and by BT#writeAsBytes and BT#connect; BTman#disable
	 * turns it off and drops it.
	 */
	private LPBTProxy iLPBtMan = null;
	
	public eSVGControl iESVGControl = null;
	public eSVGControlGL iESVGControlGL = null;
	
	/**
	 * Set only by the GL variant of eSVGThreadInit, which also gives the hidden window a
	 * back-reference to this thread.
	 */
	public eHiddenWnd iEHiddenWnd = null;
	
	/**
	 * When true, single-finger moves are sent as esvg#pan instead of mouse events.
	 * esvg#setNoMouseMove sets it, and any touch carrying a second pointer clears it.
	 */
	public boolean iNoMouseMove = false;
	/**
	 * Set and cleared by svg_video messages; while true, run() only idles one second per pass.
	 */
	public volatile boolean iSVGPlayingVideo = false;
	
	/**
	 * When set, the end of run() stops this draw thread and joins it.
	 */
	private eSVGDrawThreaded iSVGDrawThreaded = null;
	
	public static final int STATE_PAUSE = 0;
	public static final int STATE_RUNNING = 1;
	
	public static final boolean iBGR = true;
	public static final boolean oldCompassAccAndSensors = true;
	
	private volatile int iState = STATE_PAUSE;
	
	/**
	 * Loop flag for run(); cleared by setRunning(false) or by a kernel#exit message, which ends
	 * the loop after the current pass.
	 */
	volatile boolean iRun = false;
		
	public static final long KUIDrawInterval = 100;
	/**
	 * handlePause stores this in iSleepInterval; run() recomputes iSleepInterval on each pass.
	 */
	public static final long KPauseDrawInterval = 1000;
	public volatile boolean iNewFrameReady = false;
	
	/**
	 * True between a button-down and the matching button-up.
	 */
	public volatile boolean iProcessingMouse = false;
	private volatile boolean iMouseEventPending = false;
	
	public static final int BT_MAKE_DISCOVERABLE = 3011;
	public static final int BT_PAIR_DEVICE = 3012;
	
	
	
	/**
	 * Time of the last touch dropped while a popup list was showing. onTouchEvent2 drops further
	 * touches for 1000 ms after it.
	 */
	private volatile long iClosingPopupListLastTS = 0;
	
	/**
	 * Created on demand by audioRecorder record or play; audioRecorder unload shuts it down.
	 */
	private LPAudioRecorder iLPRec = null;

	private Object iMouseEvtWaiter = new Object();
	/**
	 * Any piccam message notifies this monitor before its action is handled.
	 */
	public Object iCamFrameWaiter = new Object();
	
	@SuppressLint("NewApi")
	Paint iPaint = null;
	
	/**
	 * Defaults used until Init or setSurfaceSize supply the real surface size.
	 */
	public int iWidth = 240;
	public int iHeight = 320;
	
	private static final int MIN_MOUSE_MOVE = 10;
	
	/**
	 * The platform SDK level. SDK 4 or lower takes the older motion-event helper and skips
	 * second-pointer data.
	 */
	public static int SWVersion = Build.VERSION.SDK_INT;
	
	private volatile boolean iDidOnce = false;
	/**
	 * Guards DoTick against overlapping calls. A call made while it is set returns false at once.
	 */
	private volatile boolean iDoTickBusy = false;
	/**
	 * Milliseconds run() waits on each pass. It is recomputed on every pass and clamped to at
	 * least 10.
	 */
	public volatile long iSleepInterval = 0;
	// the frame interval run() paces by, set by esvg#drawInterval#ms
	public volatile long iDrawInterval = 40;
	
	private float iInvDensity = 1;
	
	Object iMotionEvtSync = new Object();
	Vector<MotionEvent> iMouseMoves = new Vector<MotionEvent>();
	private long iMETSDiff = 0;
	
	/**
	 * Set by handlePause and cleared by handleResume, both under the iSurfaceHolder lock.
	 */
	public volatile boolean iPaused = false;
	
	/**
	 * Set by handleResume; DoTick clears it after the next tick has run.
	 */
	public volatile boolean iRedrawAfterPause = false;
	
	Bitmap iBmp = null;
	
	public LifePilotUI iUI = null;
	public LifePilotMain iLPMain = null;
	
	
	/**
	 * Non-empty while a popup list is showing. It blocks touches, and handleGUICommand appends it
	 * to the command and then clears it.
	 */
	public volatile String iCurrPopupListID = "";
	
	/**
	 * Location helper created by nokia_lbs#start and shut down by nokia_lbs#shutdown or the end of
	 * run().
	 */
	public LBSLocator iLBS = null;
	
	private LPAccelerometer iAcc = null;
	private LPCompass iCompass = null;
	private LPGimbal iGimbal = null;
	
	Canvas c = null;
	
	/**
	 * Values passed to flushSensorDataToCpp. ReadAcc chooses one from which of the compass and the
	 * accelerometer are active.
	 */
	private static final int SENSORS_DISPATCH_ALL = 0, SENSORS_DISPATCH_ACC = 1, SENSORS_DISPATCH_COMPASS = 2, SENSORS_DISPATCH_COMPASS_AND_ACC = 3;
	/**
	 * Latest primary pointer position. -1977 marks it as already consumed, which is the value
	 * ProcessMouseMove resets it to after queuing the event.
	 */
	private volatile int iMouseEvtX = 0;
	private volatile int iMouseEvtY = 0;	
	
	/**
	 * Second pointer position, filled only on SDK above 4. -1977 means no second pointer, which
	 * selects the single-pointer mouse path.
	 */
	private volatile int iMouseEvtX2 = 0;
	private volatile int iMouseEvtY2 = 0;	
	
	/**
	 * Last mouse code produced by onTouchEvent2; ProcessMouseMove reads it.
	 */
	private volatile int iMouseEvtAct = -1977;
	
	/**
	 * Set true once run() has completed its first pass.
	 */
	private volatile boolean iIsFullyStarted = false;
	
	/**
	 * Position of the last move; any other action resets it to 0,0.
	 */
	private int iPrevMouseX = 0;
	private int iPrevMouseY = 0;
	
	/**
	 * Time of the last move event, in milliseconds.
	 */
	private volatile long iPrevMMTS = 0;
	/**
	 * True while DoTick holds the iSurfaceHolder lock and talks to the native side.
	 */
	public volatile boolean iIsDrawing = false;
	/**
	 * While true, doDealWithMenu asks the native side nothing and leaves the menu untouched.
	 */
	private volatile boolean iAskingPopupList = false;
	
	private long iLastDrawTS = -1;
	/**
	 * -1 until the first tick. After that, DoTick calls readUsage only when more than 5000 ms have
	 * passed since this stamp.
	 */
	private long iLastMemTS = -1;
	
	/**
	 * Reported back verbatim inside quotes when the engine sends phone#is_charging.
	 */
	public String iBatteryStatus = "not_charging";
	private String iBatteryStatusCallback = "";
	
	/**
	 * JS callback name taken from qr#scan.
	 */
	public String iQRCallBack = "";
	
	/**
	 * Callback, result file name and optional size taken from native_cam or native_video messages.
	 */
	public String iNativeCamJSCallBack = "";
	public String iNativeCamResultFN = "";
	public String iNativeCamSz = "";
	
	/**
	 * Defaults to OnGimbal when the gimbal helper is first made; gimbalstart and gimbalcheck can
	 * replace it.
	 */
	public String iGimbalCallBack = "";
	
	private String iStr = "";
	
	/**
	 * Shared by the sensors, compass and accelerometer modules. It is stopped only when neither
	 * the compass nor the accelerometer still needs it.
	 */
	private LPSensors iLPSensors = null;
	private LPSound iLPSound = null;
	private LPVideoSound iLPVideoSound = null;
	
	/**
	 * Toggled by imageRecognition#start and imageRecognition#stop.
	 */
	public boolean iImageRecognition = false;
	
	/**
	 * Mouse codes produced by the GetMotionEvent helpers and sent as the action number in
	 * browser#mouse messages. TransferRespToCpp looks for the text "1979" to find move messages.
	 */
	public static final int WM_LBUTTONDOWN = 1977;
	public static final int WM_LBUTTONUP = 1978;
	public static final int WM_MOUSEMOVE = 1979;
	
	public static final int WM_KEYDOWN = 1980;
	public static final int WM_KEYUP = 1981;
	
	public static final int WM_LBUTTONDOWN2 = 1982;
	public static final int WM_LBUTTONUP2 = 1983;
	
	/**
	 * Handler() binds to the Looper of the thread that builds this object, so doDraw runs there
	 * and not on this thread.
	 */
	private Handler drawHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			LOGEmpty();
			doDraw();
			LOG("TickDraw 1");
		}
	};
	
	/**
	 * Stops the sound thread and waits for it to end. It clears the run flag and, if the thread is
	 * waiting on its own monitor, notifies it so it can see the flag. It then joins, retrying when
	 * the join is interrupted, and stops MP3 playback last. Callers must check that iLPSound is
	 * non-null first.
	 */
	private void shutDownSound()
	{
		boolean retry = true;
		
		iLPSound.setRunning(false);
        
        synchronized (iLPSound)
        {
        	if(iLPSound.iLPSoundIsWaiting)
        	{
        		iLPSound.notify();
        	}
        }
		
        // join can be interrupted; the loop repeats until the thread has actually ended.
        while(retry)
        {
        	try
        	{
        		iLPSound.join();
        		retry = false;
        	}
	        catch (Exception e)
	        {
	        	
	        }
        }		
		iLPSound.StopMP3();
		
		iLPSound = null;		
	}
	
	/**
	 * Same shutdown sequence as shutDownSound, for the video sound thread, but without an MP3 stop
	 * step.
	 */
	private void shutDownVideoSound()
	{
		boolean retry = true;		
		iLPVideoSound.setRunning(false);
		
		synchronized (iLPVideoSound)
        {
        	if(iLPVideoSound.iLPVideoSoundIsWaiting)
        	{
        		iLPVideoSound.notify();
        	}
        }
		
        while(retry)
        {
        	try
        	{
        		iLPVideoSound.join();
        		retry = false;
        	}
	        catch (Exception e)
	        {
	        	
	        }
        }
		
		iLPVideoSound = null;
	}	

	/**
	 * Copies the control's size. It needs iESVGControl, which both eSVGThreadInit variants set.
	 */
	public void Init()
	{
		iWidth = iESVGControl.iWidth;
		iHeight = iESVGControl.iHeight;		
	}
	
	/**
	 * Only queues the message, so delivery happens on the next DoTick. The returned string is
	 * always empty.
	 */
	public String SendEnvToCpp(String aMsg)
	{
		String resp = "";
		LOG("+SendEnvToCpp="+aMsg);
		respToCpp(aMsg);
		LOG("-SendEnvToCpp");
		return resp;
	}
	
	/**
	 * Sleeps up to aDelay ms on a private lock that this class never notifies, so in practice it
	 * waits the full delay. An interrupt is logged and ends the wait early. Object.wait(0) would
	 * wait without limit, which is why run() never passes less than 10.
	 */
	public void Idle(long aDelay) throws Exception
	{
		
		synchronized (iThreadSleepLock)
		{
			try
			{
		    	iThreadSleepLock.wait(aDelay);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private Object iThreadSleepLock = new Object();
	
	/**
	 * GL variant: takes the UI, main activity and non-GL control through the GL control, and links
	 * the hidden window back to this thread. The sound fields are reset so run() creates fresh
	 * sound threads.
	 */
	public void eSVGThreadInit(eSVGControlGL aCtrl, SurfaceHolder aSurfaceHolder, Context aContext, Handler aHandler)
	{
		
		iESVGControlGL = aCtrl;
		
		iUI = iESVGControlGL.iUI;
		iLPMain = iESVGControlGL.iLPMain;
		// run() takes the screen size and home directory from the activity's control
		iESVGControl = iLPMain.iESVGControl;

		iSurfaceHolderReal = aSurfaceHolder;
		iContext = aContext;
		iHandler = aHandler;
		iVibro = (Vibrator)iLPMain.getSystemService(iLPMain.VIBRATOR_SERVICE);
		
		iEHiddenWnd = iLPMain.iEHiddenWnd;
		iEHiddenWnd.iESVGThread = this;

		iLPSound = null;
		iLPVideoSound = null;
	}	
	
	/**
	 * Non-GL variant: the same wiring, but without a hidden window.
	 */
	public void eSVGThreadInit(eSVGControl aCtrl, SurfaceHolder aSurfaceHolder, Context aContext, Handler aHandler)
	{
		
		iESVGControl = aCtrl;
		
		iUI = iESVGControl.iUI;
		iLPMain = iESVGControl.iLPMain;

		iSurfaceHolderReal = aSurfaceHolder;
		iContext = aContext;
		iHandler = aHandler;
		iVibro = (Vibrator)iLPMain.getSystemService(iLPMain.VIBRATOR_SERVICE);
		
		iEHiddenWnd = null;

		iLPSound = null;
		iLPVideoSound = null;
	}

	/**
	 * Taken under the lock so a running DoTick never sees pause and resume state half-updated.
	 */
	public void handleResume()
	{
		synchronized (iSurfaceHolder)
		{
			LOG("handleResume. No delay");
			iSleepInterval = 0;
			iPaused = false;
			
			iRedrawAfterPause = true;
		}
	}
	
	/**
	 * Fills a menu from the native side's reply. The reply holds '#'-separated items, each
	 * "name|cmd_id|cascade_id". For example, "Open|12|0#More|0|5" adds item Open with id 12, then
	 * adds submenu "<More>" and fills it by asking for gui#menu#5. A reply with no valid items
	 * clears and closes the menu. A non-numeric id throws NumberFormatException.
	 */
	private void doDealWithMenu(Menu menu, int aMenuID, String aMenuPrefix)
	{
		if(!iAskingPopupList)
		{
			String askCppUI = "gui#menu#"+aMenuID;
			
			// Menu id 8 stands for the current popup list rather than a numbered menu.
			if(aMenuID == 8)
			{
				askCppUI = "gui#popup_list#"+iCurrPopupListID;
				iLPMain.iCurrMenu = 0;
			}
			
			String menuStr; 
			
			// Taken under the same lock as DoTick, so this native call cannot interleave with a
			// tick.
			synchronized (iSurfaceHolder)
			{
				menuStr = envToCpp(askCppUI);
			}
			
			// items are "name|cmd_id|cascade_id" separated by '#'
			if(menuStr.length()>0)
			{				
				String[] splt = menuStr.split("\\#");
				if(splt!=null)
				{
					int nonEmpty = 0;
					for(int i=0;i<splt.length;i++)
					{
						if(splt[i].length()>0)
						{
							String[] itemS = splt[i].split("\\|");
							if(itemS!=null)
							{
								// Items with fewer than three '|'-separated fields are skipped and
								// do not count as valid.
								if(itemS.length > 2)
								{
									nonEmpty++;									
									
									String name = itemS[0];
									
									int cmd_id = Integer.parseInt(itemS[1]);
									int cascade_id = Integer.parseInt(itemS[2]);
									if(cascade_id == 0)
									{
										MenuItem m = menu.add(0, cmd_id, 0, name);
										m.setTitleCondensed(name);
									}
									else
									{
										// The nested call adds to the submenu, so cascades can go
										// as deep as the native side's replies do.
										SubMenu subMenu = menu.addSubMenu("<"+name+">");
										subMenu.setHeaderTitle(name);
										
										doDealWithMenu(subMenu,cascade_id, "menu_cascade_");
									}
								}
							}
						}
					}
					// No valid item was found, so the list is marked as not shown and the menu is
					// closed instead of appearing empty.
					if(nonEmpty<=0)
					{
						iLPMain.iLPIsShowingList = false;
						menu.clear();
						menu.close();
					}
				}
			}
			
			
		}		
	
	}
	
	public void dealWithMenu(Menu menu,int aMenuID)
	{
		doDealWithMenu(menu, aMenuID,"");
	}
	
	/**
	 * Sets iSleepInterval directly; run() recomputes it on its next pass.
	 */
	public void setDrawInterval(long aDelay)
	{
		 iSleepInterval = aDelay;
	}
	
	public void handlePause()
	{
		synchronized (iSurfaceHolder)
		{
			iPaused = true;
			iSleepInterval = KPauseDrawInterval;
			LOG("handlePause. Will sleep each "+iSleepInterval+" ms");
		}
	}

	public synchronized void restoreState(Bundle savedState)
	{
	}
	
	/**
	 * Queues a command for the engine. While a popup list is showing, the list id is appended and
	 * then cleared. For example, command 7 with popup "p1" gives
	 * "browser#handleCmd#7#popup_list|p1".
	 */
	public void handleGUICommand(int aGUICmd)
	{
		String toCpp;
		
		synchronized (iSurfaceHolder)
		{
			LOG("handleGUICommand:iCurrPopupListID="+iCurrPopupListID);
			if(iCurrPopupListID.length()>0)
			{
				toCpp = "browser#handleCmd#"+aGUICmd+"#popup_list|"+iCurrPopupListID;
				LOG("iCurrPopupListID 3");		
				iCurrPopupListID = "";			
			}
			else
			{
				toCpp = "browser#handleCmd#"+aGUICmd;
			}
			LOG("toCpp="+toCpp);			
			respToCpp(toCpp);
		}	
	}
	
	/**
	 * Trackball events are read but trigger nothing.
	 */
	public void onTrackballEvent(MotionEvent evt)
	{
		int action = evt.getAction();
		
		switch (action)
		{
			default:
			{
				break;
			}
		}
	}
	
	/**
	 * Maps the action with the SDK-specific helper, discards the result, then lets onTouchEvent2
	 * do the work with a render request. It always reports the event as consumed.
	 */
	public boolean onTouchEvent(MotionEvent evt)
	{
		boolean ret = true;
		int action = evt.getAction();
		
		if(SWVersion <= 4)
		{
			GetMotionEvent16 e = new GetMotionEvent16();
			e.Get(action);
		}
		else
		{
			GetMotionEvent21 e = new GetMotionEvent21();
			e.Get(action, evt);
		}
		
		onTouchEvent2(evt, true);
		
		return ret;
	}
	
	/**
	 * Turns a touch into mouse state and queued messages. Touches are dropped while a popup shows
	 * and for a second after. The action is then mapped to a mouse code, the primary and second
	 * pointer positions are recorded, and the event goes out either as a pan message or through
	 * ProcessMouseMove. A GL render is requested when requestDraw is set and no frame is being
	 * drawn.
	 */
	public boolean onTouchEvent2(MotionEvent evt, boolean requestDraw)
	{
		int action;
		
		int x;
		int y;
		
		boolean ret = true;
		boolean propagateMMEvent = true;
		
		// Each dropped touch refreshes the timestamp, so the block lasts 1000 ms after the last
		// touch made while the list was up.
		if(iCurrPopupListID.length()>0)
		{
			LOG("no touch event, because showing popup");
			
			iClosingPopupListLastTS = System.currentTimeMillis();
			
			ret = true;
			
			return ret;
		}
		// touches stay blocked for a while after a popup list was shown
		{
			long currentTime = System.currentTimeMillis();
			if(currentTime - iClosingPopupListLastTS < 1000)
			{
				LOG("no touch event, still blocked by popup list");
				ret = true;
				
				return ret;
			}
		}
		
		action = evt.getAction();
				
		x = (int) evt.getX();
		y = (int) evt.getY();
		
		// Older SDKs only map the action; coordinates stay those of the primary pointer.
		if(SWVersion <= 4)
		{
			GetMotionEvent16 e = new GetMotionEvent16();
			action = e.Get(action);
		}
		else
		{
			GetMotionEvent21 e = new GetMotionEvent21();
			int[] details = e.Get(action, evt);
			action = details[0];
			// For second-pointer actions, the helper supplies the coordinates of the pointer that
			// changed.
			if(action != WM_LBUTTONUP && action != WM_LBUTTONDOWN && action != WM_MOUSEMOVE)
			{
				x = details[1];
				y = details[2];
			}
		}
		
		switch(action)
		{
			case WM_LBUTTONDOWN:
			{
				iProcessingMouse = true;
				break;
			}
			case WM_LBUTTONUP:
			{
				iProcessingMouse = false;
				break;
			}
			default:
				break;
		}
		
		if(action == WM_MOUSEMOVE)
		{
			iPrevMouseX = x;
			iPrevMouseY = y;
		}		
		else
		{
			iPrevMouseX = 0;
			iPrevMouseY = 0;
		}
		
		if(action == WM_MOUSEMOVE)
		{
			long currentTime = System.currentTimeMillis();			
			
			iPrevMMTS = currentTime;
		}
		
		if(propagateMMEvent)
		{
			iMouseEvtX = x;
			iMouseEvtY = y;
			
			
			// Second pointer data exists only above SDK 4. On older SDKs these fields keep
			// whatever ProcessMouseMove last reset them to.
			if (SWVersion > 4)
			{
				GetMotionEvent21 e = new GetMotionEvent21();
				int[] ans = e.GetX2Y2(evt);
				
				iMouseEvtX2 = ans[0];
				iMouseEvtY2 = ans[1];
			}
			
			iMouseEvtAct = action;
			
			
			// A second pointer turns pan mode off, so two-finger gestures reach the engine as
			// mouse2 events.
			if(iMouseEvtX2 != -1977)
			{
				iNoMouseMove = false;
			}
			
			// Single-finger move in pan mode: a move at 120,80 queues "esvg#pan#120#80" and skips
			// the mouse path.
			if(action == WM_MOUSEMOVE && iNoMouseMove && iMouseEvtX2 == -1977)
			{
				respToCpp("esvg#pan#"+x+"#"+y);
			}
			else
			{
				// Lifting the finger in pan mode sends end_pan first, then still passes the
				// button-up through ProcessMouseMove.
				if(iNoMouseMove && action == WM_LBUTTONUP)
				{
					respToCpp("esvg#end_pan#"+x+"#"+y);
				}
				
				ProcessMouseMove();
			}			
			
			
			if(action == WM_LBUTTONDOWN)
			{
				iProcessingMouse = true;
			}
			else if(action == WM_LBUTTONUP)
			{
				iProcessingMouse = false;
			}
			
			// Skipping the request while a frame is being drawn avoids stacking render requests.
			if(requestDraw && !iLPMain.iESVG_GL.iRenderer.iIsDrawingFrame)
			{
				iLPMain.iESVG_GL.requestRender();
			}
		}		
		
		return ret;
	}
	
	/**
	 * Queues the pending touch as text. A single pointer gives browser#mouse#code#x#y, for example
	 * "browser#mouse#1977#50#60". A two-pointer move, or a second-pointer down or up, gives
	 * browser#mouse2 with 'mouse2move', 'mouse2down' or 'mouse2up' and both points. All
	 * coordinates are then reset to -1977, so the same touch is never sent twice.
	 */
	private void ProcessMouseMove()
	{
		String act;
		
		int x = iMouseEvtX; 
		int y = iMouseEvtY;
		int action = iMouseEvtAct;
		
		// x equal to -1977 means the touch was already consumed, so only the reset below runs.
		if(x != -1977)
		{
			if(action != WM_LBUTTONUP2 && action != WM_LBUTTONDOWN2)
			{				
				if(iMouseEvtX2 == -1977)
				{					
					respToCpp("browser#mouse#"+action+"#"+x + "#"+y);
				}
				
				if(action == WM_MOUSEMOVE && iMouseEvtX2 != -1977)
				{
					act = "'mouse2move'";
					
					respToCpp("browser#mouse2#"+act+"#"+iMouseEvtX+"#"+iMouseEvtY+"#"+iMouseEvtX2+"#"+iMouseEvtY2);
				} 					
			}
			
			if(action == WM_LBUTTONUP2 || action == WM_LBUTTONDOWN2)
			{
				act = "'mouse2down'";
				if(action == WM_LBUTTONUP2)
					act = "'mouse2up'";
				
				respToCpp("browser#mouse2#"+act+"#"+iMouseEvtX+"#"+iMouseEvtY+"#"+iMouseEvtX2+"#"+iMouseEvtY2);
			}
		}		
		
		iMouseEvtX = -1977;
		iMouseEvtY = -1977;
		
		iMouseEvtX2 = -1977;
		iMouseEvtY2 = -1977;
	}	

	/**
	 * handleCppToEnv suppresses its usual logging for messages containing right_button.
	 */
	public void handleRightButton()
	{
		respToCpp("gui#right_button#rb");
	}
	
	/**
	 * Delivers the queued messages to the native side. It copies the queue and empties it under
	 * iRespSynch, so respToCpp callers wait only for the copy and not for native calls. Some move
	 * entries in a computed range are set to null and skipped. Each remaining mouse2move message
	 * gets "#k#n" appended, where k is its order and n the number of such messages; three
	 * survivors get "#1#3", "#2#3" and "#3#3".
	 */
	private void TransferRespToCpp()
	{
		Vector<String> cp = null;
		String el;
		
		int m2movefrom, m2moveto;
		m2movefrom = -1;
		m2moveto = -1;
		
		synchronized (iRespSynch)
		{
			// cp stays null when the queue is empty, so nothing below runs.
			if(iRespsToCpp.size()>0)
				cp = new Vector<String>();
			
			for(int i=0;i<iRespsToCpp.size();i++)
			{
				cp.add(new String(iRespsToCpp.elementAt(i)));
			}
			
			// Cleared inside the lock, so messages queued after the copy wait for the next call.
			iRespsToCpp.removeAllElements();
		}
		
		if(cp!=null)
		{
			for(int i=0;i<cp.size();i++)
			{
				el = cp.elementAt(i);
				if(el!=null)
				{
					// Scans for the first move message, then the first non-move after it.
					if(el.indexOf("mouse2move")!=-1 || el.indexOf("1979")!=-1)
					{
						if(m2movefrom==-1)
							m2movefrom=i;
					}
					else
					{
						if(m2movefrom!=-1)
						{
							if(m2moveto==-1)
							{
								m2moveto=i;								
								break;
							}
						}
					}
				}
			}
			
			// When any move was found, the end index is taken as size minus 2, replacing the value
			// from the scan.
			if(m2movefrom!=-1)
			{
				m2moveto = cp.size()-2;
			}
			
			// drop queued moves in between
			if(m2movefrom>-1 && m2movefrom>-1)
			{
				for(int i=m2movefrom+1;i<m2moveto-m2movefrom-1;i++)
				{
					if(cp.elementAt(i)!=null)
					{
						if(cp.elementAt(i).indexOf("mouse2move")!=-1 || cp.elementAt(i).indexOf("1979")!=-1)
						{
							cp.set(i, null);
						}
					}
				}
			}
			 
			int handled = 0;
			
			// First pass counts the surviving mouse2move messages, so the second pass can number
			// them against the total.
			int mouse2MoveCnt = 0;
			
			for(int i=0;i<cp.size();i++)
			{
				el = cp.elementAt(i);
				if(el!=null)
				{
					if(el.indexOf("mouse2move")!=-1)
					{
						mouse2MoveCnt++;
					}
				}
			}
			
			int reducedMouse2MoveCnt = 0;
			
			for(int i=0;i<cp.size();i++)
			{
				el = cp.elementAt(i);
				if(el!=null)
				{
					if(el.indexOf("mouse2move")!=-1)
					{
						reducedMouse2MoveCnt++;
						envToCpp(el+"#"+reducedMouse2MoveCnt+"#"+mouse2MoveCnt);
					}
					else
						envToCpp(el);	
					
					handled++;
				}
			}
			
			
			if(handled!=cp.size())
			{
				
			}
			
			cp.removeAllElements();
		}
	}
	
	
	/**
	 * Static, so every instance and every thread shares one outgoing queue and its lock.
	 */
	private static Vector<String> iRespsToCpp = new Vector<String>();
	private static Object iRespSynch = new Object();
	
	/**
	 * Static timestamps that let LOG print the gap since the previous LOG call.
	 */
	private static long lastUpdate = -1;
	private static long currentTime  = -1;
	
	public static void LOGEmpty()
	{
		
	}
	
	/**
	 * Prefixes each message with the milliseconds since the previous LOG call from any thread.
	 * Calls at 1000 and 1040 log "40ms: ...". The first call prints the current time plus one,
	 * because lastUpdate starts at -1.
	 */
	public static void LOG(String aMsg)
	{
		currentTime  = System.currentTimeMillis();
		long dff = currentTime - lastUpdate;
		lastUpdate = currentTime;
		
		Log.v("eSVGThread ", dff+"ms: "+ aMsg);
	}
	
	/**
	 * Can be called from any thread. The copy is delivered on the next DoTick.
	 */
	public static void respToCpp(String aMsg)
	{
		synchronized (iRespSynch)
		{
			iRespsToCpp.add(new String(aMsg));
		}
	}
	
	public Bundle saveState(Bundle map)
	{
		return map;
	}
	
	public void setRunning(boolean b)
	{
		iRun = b;
	}
	
	/**
	 * Taken under the lock so a tick never reads a new width with an old height.
	 */
	public void setSurfaceSize(int width, int height)
	{
		// synchronized to make sure these all change atomically
		synchronized (iSurfaceHolder)
		{
			iWidth = width;
			iHeight = height;
		}
	}	

	/**
	 * Returns false, so the key is left for other handlers.
	 */
	boolean doKeyDown(int keyCode, KeyEvent msg)
	{
		LOG("KEY DOWN");
		
		return false;
	}
	
	boolean doKeyUp(int keyCode, KeyEvent msg)
	{
		boolean handled = false;
		
		LOG("KEY UP");

		return handled;
	}

	public void doDraw()
	{
	}
	
	public void pause()
	{
	}	

	/**
	 * Handles messages DoTick read from the native side. Because Handler() binds to the Looper of
	 * the constructing thread, handleCppToEnv runs there later, outside DoTick's lock.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage( Message msg ) {
			
			String msgFromCpp;
			
			msgFromCpp = msg.getData().getString("msg");
			
			if (msgFromCpp != null) 
			{	
				handleCppToEnv(msgFromCpp);
			}
		}
	};
	
	/**
	 * Handles callEnv messages, with the module in field 1 and the action in field 2. The action
	 * is null when the message has only two fields. The GetBundleName, GetPhoneOSVersion and
	 * BLESupport branches use the action as an optional callback name.
	 */
	private void DispatchCallEnv(String[] splt)
	{
		String module = splt[1];
		String action = splt.length > 2 ? splt[2] : null;
		
		if(module.equals("gimbal"))
		{
			// The gimbal helper is built only on SDK 18 or newer, and only once.
			if(Build.VERSION.SDK_INT >= 18)
			{
				if(iGimbal==null)
				{
					iGimbal = new LPGimbal(this);
					iGimbalCallBack = "OnGimbal";
				}
				
				if(action.equals("gimbalstart"))
				{
					if(splt.length>3)
					{
						iGimbalCallBack = splt[3];
					}
					iGimbal.initializeProximity();
				}
				else if(action.equals("gimbalstop"))
				{
					iGimbal.serviceStoped();
				}
				else if(action.equals("gimbalcheck"))
				{
					if(splt.length>3)
					{
						iGimbalCallBack = splt[3];
					}
				}
			}
		}
		else if(module.equals("browser"))
		{
			if(action.equals("openInline"))
			{
				iLPMain.OpenBrowserInline(splt);
			}
			else if(action.equals("closeInline"))
			{
				iLPMain.CloseBrowserInline(false);
			}
		}
		else if(module.equals("gallery"))
		{
			if(action.equals("chooseVideo"))
			{
				// chooseVideo reads fields 3 and 4.
				iLPMain.ChooseVideoFromGallery(splt[3], splt[4]);
			}
		}
		else if(module.equals("GetBundleName"))
		{
			// For example, "callEnv#GetBundleName#cb" queues "callJS#cb('package.name')", with the
			// app's package name in place.
			String callb = "OnBundleName";
			if(action!=null)
			{
				callb = action;
			}
			String pn = iLPMain.getApplicationContext().getPackageName();
			respToCpp("callJS#"+callb+"('"+pn+"')");
		}
		else if(module.equals("GetPhoneOSVersion"))
		{
			String callb = "OnPhoneOSVersion";
			if(action!=null)
			{
				callb = action;
			}
			respToCpp("callJS#"+callb+"('"+SWVersion+"')");
		}
		else if(module.equals("BLESupport"))
		{
			// The support value stays "0" below SDK 18 and is passed unquoted to the callback.
			String callb = "OnBLESupport";
			String value = "0";
			if(action!=null)
			{
				callb = action;
			}
			LOG("BLESupport is SDK ok?");
			if(Build.VERSION.SDK_INT >= 18)
			{
				LOG("BLESupport SDK is ok");
				value = new LPGimbalProxy().SupportSBluetoothLE(iLPMain);
				LOG("BLESupport SDK is ok, value="+value);
			}
			respToCpp("callJS#"+callb+"("+value+")");
		}
	}
			
	/**
	 * Dispatches one message from the native side. It first refreshes iLPMain from whichever
	 * control exists, splits on '#', and needs at least two fields. Most replies go back through
	 * respToCpp rather than the return value. The returned string is empty except for compass or
	 * accelerometer check, when a new helper was started and the answer is "yes" or "no".
	 */
	public String handleCppToEnv(String aMsgFromCpp)
	{
		if(iESVGControl==null)
			iLPMain = iESVGControlGL.iLPMain;
		else
			iLPMain = iESVGControl.iLPMain;
		
		String resp = "";
		
		String module;
		String action;
		
		String[] splt = aMsgFromCpp.split("\\#");
		
		if(splt!=null)
		{
			if(splt.length>1)
			{
				module = splt[0];
				action = splt[1];
				
				if(aMsgFromCpp.indexOf("right_button")==-1)
					LOG("Action/module: "+aMsgFromCpp);
				
				if(module.equals("callEnv"))
				{
					DispatchCallEnv(splt);
				}
				else if(module.equals("kernel"))
				{
					// The loop in run() stops after its current pass.
					if(action.equals("exit"))
					{
						iRun = false;
					}
				}
				else if(module.equals("svg_video"))
				{
					if(action.equals("setIsPlaying"))
					{
						iSVGPlayingVideo = true;
					}
					else if(action.equals("setIsNotPlaying"))
					{
						iSVGPlayingVideo = false;
					}						
				}
				else if(module.equals("gallery"))
				{
					if(action.equals("choosePicture"))
					{						
						iLPMain.ChoosePictureFromGallery(splt[2], splt[3]);						
					}
				}
				else if(module.equals("native_video"))
				{
					// native_video#play needs four fields: callback in field 2, file in field 3.
					if(splt.length>3)
					{
						if(action.equals("play"))
						{
							iNativeCamResultFN = splt[3];
							iNativeCamJSCallBack = splt[2];
							
							iLPMain.PlayVideo(iNativeCamResultFN);
						}
					}
				}
				else if(module.equals("native_cam"))
				{
					// Callback in field 2, result file in field 3, optional size in field 4.
					// StartCam gets mode 1 for a picture and 2 for video.
					if(splt.length>3)
					{
						iNativeCamResultFN = splt[3];
						iNativeCamJSCallBack = splt[2];
						iNativeCamSz = "";
						if(splt.length>4)
							iNativeCamSz = splt[4];
						
						if(action.equals("take_pic"))
						{
							LOG("Call for camera app/pic="+iNativeCamJSCallBack);
							iLPMain.StartCam(1,iNativeCamResultFN);
						}
						else if(action.equals("capture_video"))
						{
							LOG("Call for camera app/video="+iNativeCamJSCallBack);
							
							iLPMain.StartCam(2,iNativeCamResultFN);
						}
					}
				}
				else if(module.equals("qr"))
				{
					if(splt.length>2)
					{
						if(action.equals("scan"))
						{
							iQRCallBack = splt[2];
							LOG("Call for QR code="+iQRCallBack);
							iLPMain.ScanQR();
						}
					}
				}
				else if(module.equals("ga"))
				{
					if(splt.length>2)
					{
						// create replaces any existing tracker. The interval defaults to "120" and
						// must parse as an int, so "ga#create#ID#60" uses 60.
						if(action.equals("create"))
						{
							if(iLPMain.iGA!=null)
							{
								iLPMain.iGA.Shutdown();
								iLPMain.iGA = null;
							}
							
							String id = splt[2];
							String interv = "120";
							
							if(splt.length>3)
							{
								interv = splt[3];
							}
							
							int intervInt = Integer.parseInt(interv);
							
							LOG("iLPMain.iGA = new LPGoogleAnalytics: " + id+","+interv);
							iLPMain.iGA = new LPGoogleAnalytics(iLPMain, id, intervInt);							
						}
						else if(action.equals("shutdown"))
						{
							LOG("iLPMain.iGA.Shutdown()");
							if(iLPMain.iGA!=null)
							{
								iLPMain.iGA.Shutdown();
								iLPMain.iGA = null;
							}
						}
						else if(action.equals("trackPageView"))
						{
							if(iLPMain.iGA!=null)
							{
								String msg = splt[2];
								LOG("iLPMain.iGA.trackPageView: " + msg);
								iLPMain.iGA.TrackString(msg);
							}
						}
						else if(action.equals("trackEvent"))
						{
							if(iLPMain.iGA!=null)
							{
								// trackEvent needs six fields, and its value must parse as an int.
								if(splt.length>5)
								{
									String category = splt[2];
									String eventAction = splt[3];
									String label = splt[4];
									String value = splt[5];
									
									LOG("iLPMain.iGA.trackEvent: " + category+","+eventAction+","+label+","+value);
									iLPMain.iGA.TrackEvent(category, eventAction, label, Integer.parseInt(value));
								}
							}
						}
					}
				}
				else if(module.equals("esvg"))
				{
					// For example, "esvg#drawInterval#33" makes run() sleep 33 ms minus the last
					// draw's duration, with a minimum of 10.
					if(action.equals("drawInterval"))
					{
						if(splt.length>2)
						{
							iDrawInterval = Integer.parseInt(splt[2]);
						}
					}
					else if(action.equals("setNoMouseMove") || action.equals("setMouseMove"))
					{
						if(splt[1].equals("setNoMouseMove"))
						{
							iNoMouseMove = true;
							LOG("iNoMouseMove = true;");
						}
						else if(splt[1].equals("setMouseMove"))
						{
							iNoMouseMove = false;
							LOG("iNoMouseMove = false;");
						}					
					}
					else if(action.equals("getStartupParams"))
					{
						// The startup string is wrapped in single quotes inside the callback call.
						if(splt.length>2)
						{
							String clb = splt[2]+"('"+iLPMain.iStartupParamString+"')"; 
							
							LOG("Startup params: "+clb);
							
							respToCpp("callJS#"+clb);
						}
					}
				}
				else if(module.equals("NFC"))
				{
					// NFC actions run only on SDK 10 or newer.
					if (Build.VERSION.SDK_INT >= 10)
					{
						if(action.equals("write"))
						{						
							if(splt.length>2)
							{
								LPNFC.getInstance().write(splt[2]);
							}							
						}
						else if(action.equals("abort"))
						{						
							LPNFC.getInstance().abortWritting();
						}					
					}					
				}
				else if(module.equals("facebook"))
				{
					if(action.equals("login"))
					{
						if(splt.length>2)
						{
							iLPMain.getFacebook().login(iLPMain,splt[2]);
						}
					}
					else if(action.equals("logout"))
					{
						iLPMain.getFacebook().logout(iLPMain.getApplicationContext());
					}
					else if(action.equals("checkAndAskPermissions"))
					{
						if(splt.length>3)
						{							
							String clb = splt[2];
							String permissions = splt[3];							
							
							List<String> pl = Arrays.asList(permissions.split(","));	
							
							iLPMain.getFacebook().CheckAndAskPermissions(clb, pl);		
						}
					}
					else if(action.equals("openFBPage"))
					{
						if(splt.length>4)
						{
							String clb = splt[2];
							String url = splt[3];
							String fbUrl = splt[4];
							
							iLPMain.OpenFBPage(clb,url,fbUrl);
						}
					}
					else if(action.equals("listLikes"))
					{
						String clb = splt[2];
						
						String pageID = null;
						
						if(splt.length>3)
						{
							pageID = splt[3];
						}
						
						iLPMain.getFacebook().ListLikes(clb,pageID);
					}
					else if(action.equals("publishToFeed"))
					{
						// publishToFeed needs eight fields: name, caption, description, link,
						// picture URL and callback.
						if(splt.length>7)
						{
							String name = splt[2];
							String caption = splt[3];
							String description = splt[4];
							String link=splt[5];
							
							String urlPicture = splt[6];
							String clb = splt[7];
							
							if (FacebookDialog.canPresentShareDialog(iLPMain.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) 
							{	
								iLPMain.getFacebook().shareDialog(iLPMain, name, caption, description, link, urlPicture, clb);
							} 
							else 
							{
								// fall back to the feed dialog
								iLPMain.getFacebook().publishFeedDialog(iLPMain, name, caption, description, link, urlPicture, clb);
							}
						}
					}else if(action.equals("like")){
				         	String callback=splt[2];
				         	String url=splt[3];
				         	iLPMain.getFacebook().Like(callback,url);
				         	
				         }else if(action.equals("postFeed"))
						{
							 // Fields after the caption are optional and default to empty strings.
							 if(splt.length>3){
							
								String name=splt[2];
								String caption=splt[3];
								String description=splt.length>4?splt[4]:"";
								String link=splt.length>5?splt[5]:"";
								
								String picture=splt.length>6?splt[6]:"";
								String source=splt.length>7?splt[7]:"";
								String cllbcall=splt.length>8?splt[8]:"";
								String cllbok=splt.length>9?splt[9]:"";
							
								iLPMain.getFacebook().PostFeed(cllbcall, null, link, picture, name, caption, description, null);
							 }
							
						}
						 else if(action.equals("getPostPrivacy"))
				         {
				                String postId=splt[2];
				                String callback=splt[3];
				                iLPMain.getFacebook().getPostPrivacyById(iLPMain, postId, callback);
				         }else if(action.equals("postPhoto"))
							{
								 if(splt.length>4){
								
									// Fields are file path, description and callback. A missing
									// file is only logged.
									File file= new File(splt[2]);
									String description=splt[3];
									String clb = splt[4];
									
									try {
										iLPMain.getFacebook().postImageToTimeline(file, description,clb);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
								}
							}
				}
				else if(module.equals("browser"))
				{
					if(action.equals("open"))
					{
						if(splt.length>2)
						{
							// Opens field 2 with whatever app handles ACTION_VIEW for that URI.
							Uri uri = Uri.parse(splt[2]);
							Intent myIntent = new Intent(Intent.ACTION_VIEW,uri);
							iLPMain.startActivity(myIntent);
						}
					}
				}
				else if(module.equals("phone"))
				{
					// Replies at once with the stored status. For example, callback cb gives
					// "phone#tell_is_charging#cb('not_charging')".
					if(action.equals("is_charging"))
					{
						LOG("From cpp is asking if is charging");
						if(splt.length>2)
						{
							iBatteryStatusCallback = splt[2];
							
							String clb = iBatteryStatusCallback+"('"+iBatteryStatus+"')";
							
							LOG("ENV: "+clb);
							
							respToCpp("phone#tell_is_charging#"+clb);
						}
					}
					else if(action.equals("getVolume"))
					{
						if(splt.length>2)
						{
							AudioManager iAudioMan = (AudioManager)iLPMain.getSystemService(iLPMain.AUDIO_SERVICE);
							
  							// Reads the music stream volume. A volume of 7 with callback cb queues
  							// "phone#tellVolume#cb(7)".
  							int vol = iAudioMan.getStreamVolume(AudioManager.STREAM_MUSIC);
							
							String clb = "phone#tellVolume#"+splt[2]+"("+vol+")";
											
							LOG(clb);
							respToCpp(clb);
						}
					}
					else if(action.equals("vibro"))
					{
						if(splt.length>2)
						{
							// Field 2 is the vibration length in milliseconds and must parse as a
							// long.
							long millis = Long.parseLong(splt[2]);
							if(iVibro!=null)
							{
								System.out.println("vibro:"+millis);
								iVibro.vibrate(millis);
							}							
						}
					}
					else if(action.equals("only_lock_keys"))
					{
						// Key lock and unlock messages are passed whole to the UI thread's
						// handler.
						Message m = new Message();
						Bundle b = new Bundle();
						
						b.putString("msg", aMsgFromCpp);
						
						m.setData(b);
						
						if(aMsgFromCpp.indexOf("right_button")==-1)
							LOG("Sending MSG to UI = "+aMsgFromCpp);
						
						iLPMain.iUIMsgHandler.sendMessage(m);
					}
					else if(action.equals("only_unlock_keys"))
					{
						Message m = new Message();
						Bundle b = new Bundle();
						
						b.putString("msg", aMsgFromCpp);
						
						m.setData(b);
						
						if(aMsgFromCpp.indexOf("right_button")==-1)
							LOG("Sending MSG to UI = "+aMsgFromCpp);
						
						iLPMain.iUIMsgHandler.sendMessage(m);
					}
					else if(action.equals("call"))
					{
						// Places the call directly with ACTION_CALL, using "tel:" plus the trimmed
						// number.
						String uri = "tel:"+splt[2].trim();
						
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse(uri));
						
						iLPMain.startActivity(intent);						
					}
					else if(action.equals("send_email"))
					{
						if(splt.length>4)
						{
							String emails = splt[2];
							
							String[] emailArr;
							
							// Addresses are separated by ';'. split drops trailing empty strings,
							// so an input made only of semicolons gives an empty array and the raw
							// string is used as the single address.
							String[] esplt = emails.split(";");
							if(esplt.length>0)
							{
								emailArr = new String[esplt.length];
								
								for(int i=0;i<esplt.length;i++)
								{								
									emailArr[i] = esplt[i];
								}
							}
							else
							{
								emailArr = new String[1];
								emailArr[0] = emails;
							}
								
							String subj = splt[3];							
							String text = splt[4];							
							
							Intent i = new Intent(Intent.ACTION_SEND);
							i.setType("message/rfc822");
							i.putExtra(Intent.EXTRA_EMAIL  , emailArr);
							i.putExtra(Intent.EXTRA_SUBJECT, subj);
							i.putExtra(Intent.EXTRA_TEXT   , text);
							iLPMain.startActivity(Intent.createChooser(i, "Send mail..."));							
						}
					}
				}
				else if(module.equals("BTList"))
				{
					LOG("BT list action="+action);
					LOG("BT list getSWVersion(): "+getSWVersion());
					// Bluetooth actions are refused on SDK 5 or lower.
					if(getSWVersion()<=5)
					{
						LOG("BT list not supported!");
					}
					else
					{
						if(action.equals("search"))
						{													
							// The manager is created first, then the scanning proxy, which scans
							// with the callback from field 2.
							if(iLPBtMan==null)
							{
								iLPBtMan = new LPBTProxy(this, true, true);
							}
							if(iLPBtMan!=null)
							{
								if(iLPBtProxy==null)
								{
									iLPBtProxy = new LPBTProxy(this);
								}
							
								if(splt.length>2)
								{
									String clb = splt[2];
									LOG("BT clb, when scanning="+clb);
									iLPBtProxy.Scan(clb);
								}
							}
						}
						else if(action.equals("destroy") || action.equals("stop"))
						{						
							if(iLPBtProxy!=null)
							{
								iLPBtProxy.Shutdown();
								iLPBtProxy = null;
							}
						}
					}
				}
				else if(module.equals("screenRecorder"))
				{
					// With a camera open, the next frame goes to the native side. Otherwise
					// screenRecorder#resume is queued at once so the engine does not wait.
					if(action.equals("takeScreenshot"))
					{
						if(iLPCam!=null)
						{
							iLPCam.transferNextFrameToCpp();
						}
						else
							respToCpp("screenRecorder#resume");
					}
					
				}
				else if(module.equals("storage"))
				{
					// Format is storage#internal|external#free|total#callback. Unknown kinds leave
					// the size at 0, and the reply is "storage#tell#callback('size')".
					String clb = splt[3];	
					{
						long sz = 0;
						if(action.equals("internal"))
						{
							if(splt[2].equals("free"))
							{
								sz = LPStorage.FreeInternalMemory();
							}
							else if(splt[2].equals("total"))
							{
								sz = LPStorage.TotalInternalMemory();
							} 
						}
						else if(action.equals("external"))
						{
							if(splt[2].equals("free"))
							{
								sz = LPStorage.FreeExternalMemory();
							}
							else if(splt[2].equals("total"))
							{
								sz = LPStorage.TotalExternalMemory();
							} 
						}
						
						respToCpp("storage#tell#"+clb+"('"+sz+"')");
					}
					
				}
				else if(module.equals("gzip"))
				{
					if(action.equals("zipDir"))
					{
						// Fields 2 to 4 go to ZipUtility, which works asynchronously, so this
						// returns before the archive is done.
						new ZipUtility(splt[2], splt[3], splt[4]).zipAsync();
					}
					else if(action.equals("extractDir"))
					{
						new ZipUtility(splt[2], splt[3], splt[4]).unzipAsync();							
					}
				}
				else if(module.equals("BTman"))
				{
					LOG("BTman action="+action);
					LOG("BTman getSWVersion(): "+getSWVersion());
					
					if(getSWVersion()<=5)
					{
						LOG("BTman not supported!");
					}					
					else
					{
						if(action.equals("disable"))
						{
							if(iLPBtMan!=null)
							{
								iLPBtMan.DisableBT();
								iLPBtMan = null;
							}
						}
					}
				}
				else if(module.equals("BT"))
				{
					LOG("BT action="+action);
					LOG("BT getSWVersion(): "+getSWVersion());
					
					if(getSWVersion()<=5)
					{
						LOG("BT not supported!");
					}
					else
					{
						if(action.equals("writeAsBytes"))
						{
							// Content in field 2, separator in field 3, callback in field 4.
							// Nothing is written unless a client was made by an earlier connect.
							if(iLPBtMan==null)
							{
								iLPBtMan = new LPBTProxy(this, true, true);
							}
							
							if(iLPBtProxyRWClient!=null)
							{
								if(splt.length>4)
								{
									String clb = splt[4];
									String cont = splt[2];
									String separ = splt[3];
									
									LOG("BT clb, when writing as bytes="+clb+", "+cont + ", "+ separ+", end");
									iLPBtProxyRWClient.BTSimpleRWClient_WriteAsBytes(clb, cont, separ);
								}
							}
							
						}
						else if(action.equals("connect"))
						{						
							// Any existing client is shut down first, so only one connection
							// exists. Fields 3 and 2 are passed in that order.
							if(iLPBtMan==null)
							{
								iLPBtMan = new LPBTProxy(this, true, true);
							}
							
							if(iLPBtProxyRWClient!=null)
							{
								iLPBtProxyRWClient.BTSimpleRWClient_Shutdown();
								iLPBtProxyRWClient = null;
							}
							
							if(iLPBtProxyRWClient==null)
							{
								if(splt.length>3)
								{
									iLPBtProxyRWClient = new LPBTProxy(this, true);
									iLPBtProxyRWClient.BTSimpleRWClient_Start(this, splt[3], splt[2]);
								}
							}
						}
						else if(action.equals("destroy") || action.equals("stop") || action.equals("disconnect"))
						{						
							if(iLPBtProxyRWClient!=null)
							{
								iLPBtProxyRWClient.BTSimpleRWClient_Shutdown();
								iLPBtProxyRWClient = null;
							}
						}
					}
				}
				else if(module.equals("wifi"))
				{
					LOG("Wifi action="+action);
					
					if(action.equals("list"))
					{
						if(iLPWifi==null)
						{
							iLPWifi = new LPWifi(this);
						}
						
						if(splt.length>2)
						{
							String clb = splt[2];
							LOG("Wifi clb, when scanning="+clb);
							iLPWifi.Scan(clb);
						}
					}
					else if(action.equals("is_scanning"))
					{
						if(iLPWifi==null)
						{
							iLPWifi = new LPWifi(this);
						}
						
						if(splt.length>2)
						{
							String clb = splt[2];
							LOG("Wifi clb, when asking state="+clb);
							iLPWifi.IsScanning(clb);
						}
					}
					else if(action.equals("destroy"))
					{						
						if(iLPWifi!=null)
						{
							iLPWifi.Shutdown();
							iLPWifi = null;
						}
					}
				}
				else if(module.equals("piccam"))
				{
					// Any piccam message wakes a thread waiting for a camera frame, before the
					// action itself is handled.
					synchronized (iCamFrameWaiter)
					{
						iCamFrameWaiter.notify();
					}
					
					if(action.equals("unload"))
					{
						iLPCamPreviewCmd = "";
						if(iLPCam!=null)
						{
							iLPCam.StopPreview();
							iLPCam = null;
						}						
					}					
					else if(action.equals("getPreviewSize"))
					{
						// Uses a short-lived camera only when none is open. The width is the
						// surface width, or 320 on SDK 4 or lower, and the height is three
						// quarters of it, so 480 asks for 480x360.
						iLPCamPreviewCmd = "";
						if(iLPCam==null)
						{
							iLPCam = new LPCam(this);
							
							int camW = iWidth;
							LOG("Cam getSWVersion(): "+getSWVersion());
							if(getSWVersion()<=4)
							{
								camW = 320;
							}
							String sz = iLPCam.getPreviewSize(camW,camW*3/4);
							
							if(splt.length>2)
							{
								String clb = splt[2];
								
								respToCpp("piccam#tellSize#"+clb+"('"+sz+"')");
							}
							
							iLPCam = null;
						}
					}
					else if(action.equals("preview"))
					{
						// Any open camera is stopped and a new one made. Field 2 may carry an
						// "x;y" position. A bad position is logged and the defaults stay. A start
						// failure is shown in a dialog.
						iLPCamPreviewCmd = aMsgFromCpp;
						
						if(iLPCam!=null)
						{
							iLPCam.StopPreview();
							iLPCam = null;
						}
						if(iLPCam==null)
						{
							iLPCam = new LPCam(this);							
							
							int camW = iWidth;
							LOG("Cam getSWVersion(): "+getSWVersion());
							
							if(getSWVersion()<=4)
							{
								camW = 320;
							}
							if(splt.length>2)
							{
								String sz = splt[2];
								LOG("sz="+sz);
								
								String[] szs = sz.split(";");
								
								try
								{
								
								iLPCam.iX = Integer.parseInt(szs[0]);
								iLPCam.iY = Integer.parseInt(szs[1]);
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}
							
							LOG("Cam asking width: "+camW);
							
							try
							{
								iLPCam.StartPreview(camW,camW*3/4);
							}
							catch (Exception f)
							{
								LOG("f: "+f.toString());
								iUI.NoteDialog("!", f.toString());
							}
						}
					}
					else if(action.equals("shoot"))
					{
						iLPCamPreviewCmd = "";
						if(iLPCam!=null)
						{
							if(splt.length>2)
							{								
								String fn = splt[2];
								
								iLPCam.TakePicture(fn);
							}
						}
					}
					else if(action.equals("resumePreview"))
					{
						if(iLPCam!=null)
						{							
							try
							{
								// Restarts with the size the camera itself recorded.
								iLPCam.StartPreview(iLPCam.iWidth,iLPCam.iHeight);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					else if(action.equals("pausePreview"))
					{
						iLPCamPreviewCmd = "";
						if(iLPCam!=null)
						{
							iLPCam.PausePreview();							
						}
					}
					else if(action.equals("stopPreview"))
					{
						iLPCamPreviewCmd = "";
						if(iLPCam!=null)
						{							
							iLPCam.StopPreview();
							iLPCam = null;
						}
					}
					else if(action.equals("load"))
					{
					}
				}
				
				else if(module.equals("audioRecorder"))
				{
					if(action.equals("unload"))
					{						
						if(iLPRec!=null)
						{
							iLPRec.Shutdown();
							iLPRec = null;
						}
					}										
					else if(action.equals("continue"))
					{
						if(iLPRec!=null)
						{
							// Resumes playback if it was paused; otherwise calls StartRecording
							// with no file name.
							if(iLPRec.isPlayingPaused())
								iLPRec.ResumePlaying();
							else
								iLPRec.StartRecording(null);
						}
					}
					else if(action.equals("record"))
					{						
						// The recorder is created on first use; field 2 is the output file.
						if(splt.length>2)
						{
							if(iLPRec==null)
							{
								iLPRec = new LPAudioRecorder(this);
							}
							String fn = splt[2];
							iLPRec.StartRecording(fn);							
						}
					}
					else if(action.equals("play"))
					{
						if(iLPRec==null)
						{
							iLPRec = new LPAudioRecorder(this);
						}
						
						String fn = "";
						String clb = "";
						
						if(splt.length>2)
						{
							fn = splt[2];
							if(splt.length>3)
							{
								clb = splt[3];
							}
						}
						
						iLPRec.Play(fn,clb);
					}
					else if(action.equals("pause"))
					{
						if(iLPRec!=null)
						{
							// Pauses whichever of playback or recording the recorder's state says
							// is active.
							if(iLPRec.iState == LPAudioRecorder.EPLAYING)
							{							
								iLPRec.PausePlaying();
							}
							else if(iLPRec.iState == LPAudioRecorder.ERECORDING)
							{
								iLPRec.PauseRecording();
							}
						}
					}
					else if(action.equals("stop"))
					{
						if(iLPRec!=null)
						{
							iLPRec.Stop();
						}						
					}
				}
				else if(module.equals("audioMixer"))
				{
					if(action.equals("event"))
					{
						{
							
							// Wakes the sound thread if it is waiting on its monitor.
							synchronized (iLPSound)
				            {
				                if(iLPSound.iLPSoundIsWaiting)
				                {
				                	iLPSound.notify();
				                }        
				            }
						}
					}				
				}
				else if(module.equals("videoAudio"))
				{
					if(action.equals("play"))
					{
						LOG("videoAudio: play");
						{
							
							// Wakes the video sound thread if it is waiting on its monitor.
							synchronized (iLPVideoSound)
				            {
					            LOG("videoAudio: play2");
					            
				                if(iLPVideoSound.iLPVideoSoundIsWaiting)
				                {
				                	LOG("videoAudio: play3");
				                	iLPVideoSound.notify();
				                	LOG("videoAudio: play4");
				                }
				                LOG("videoAudio: play5");
				            }
						}
						LOG("videoAudio: play6");
					}
				}
				else if(module.equals("imageRecognition"))
				{
					if(action.equals("start"))
					{
						iImageRecognition = true;
					}
					else if(action.equals("stop"))
					{
						iImageRecognition = false;
					}
				}
				else if(module.equals("audioPlayer"))
				{
					if(action.equals("playfile"))
					{
						if(splt.length>3)
						{							
							String fn = splt[2];														
							int loop = Integer.parseInt(splt[3]);
							
							boolean doLoop = false;
							
							// Loop values above 5 mean repeat. "audioPlayer#playfile#a.mp3#10"
							// loops, while "#1" plays once.
							if(loop > 5)
								doLoop = true;
							
							iLPSound.PlayMP3(fn, doLoop);							
						}
					}
					else if(action.equals("resume"))
					{
						iLPSound.ResumeMP3();
					}
					else if(action.equals("pause"))
					{
						iLPSound.PauseMP3();
					}
					else if(action.equals("stop"))
					{
						iLPSound.StopMP3();
					}
					else if(action.equals("volume"))
					{
						if(splt.length>2)
						{
							int v = Integer.parseInt(splt[2]);
							
							iLPSound.SetMP3Volume(v);
						}
					}
				}
				else if(module.equals("nokia_lbs"))
				{
					// Creates the location helper once. If the GPS provider is off, it queues
					// callJS#GPSIsOff() so the page can tell the user.
					if(action.equals("start"))
					{
						if(iLBS==null)
						{
							iLBS = new LBSLocator(this);
							
							
							LocationManager mlocManager = (LocationManager)iLPMain.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
							
							if(!mlocManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) 
							{
								respToCpp("callJS#GPSIsOff()");
							}
							
							
						}
					}
					else if(action.equals("shutdown"))
					{						
						if(iLBS!=null)
						{
							iLBS.shutDown();
							iLBS = null;
						}
					}
					
					try
					{
						LOG("SCREEN c: "+iESVGControl.getWidth()+" "+iESVGControl.getHeight() + " "+ iESVGControl.iWidth + " "+ iESVGControl.iHeight);
					}
					catch (Exception r)
					{
						
					}
				}
				else if(module.equals("sensors"))
				{
					// sensors#on starts the shared sensor helper with the callback from field 2;
					// sensors#off stops it.
					if(splt.length>2)
					{
						if(action.equals("on"))
						{
							if(iLPSensors==null)
							{
								iLPSensors = new LPSensors(this);
								iLPSensors.iJSCallBack = splt[2];
								iLPSensors.start();
							}
						}
						else if(action.equals("off"))
						{
							if(iLPSensors!=null)
							{
								iLPSensors.stop();
								iLPSensors = null;
							}
						}
					}
				}				
				else if(module.equals("compass"))
				{
					if(splt.length>1)
					{
						// Starts the compass and, if needed, the shared sensor helper with the
						// callback from field 2.
						if(action.equals("on"))
						{
							if(iCompass==null)
							{
								iCompass = new LPCompass(this);
								iCompass.start();
							}
							
							if(iLPSensors==null)
							{
								iLPSensors = new LPSensors(this);
								iLPSensors.iJSCallBack = splt[2];
								iLPSensors.start();
							}							
						}
						else if(action.equals("off"))
						{
							if(iCompass!=null)
							{
								iCompass.stop();
								iCompass = null;
							}
							
							// The shared helper is stopped only when the accelerometer is off too.
							if(iLPSensors!=null && iAcc==null)
							{
								iLPSensors.stop();
								iLPSensors = null;
							}
						} 
						else if(action.equals("check"))
						{
							// A new compass is started only when none exists. The JS callback
							// always gets the current iStarted state as 'yes' or 'no'.
							if(iCompass==null)
							{
								iCompass = new LPCompass(this);
								if(iCompass.start())
									resp = "yes";
								else
									resp = "no";
							}
							if(splt.length>2)
								respToCpp("callJS#"+splt[2]+"('"+(iCompass.iStarted?"yes":"no")+"')");
						}						
					}
				}
				else if(module.equals("accelerometer"))
				{
					// Same on, off and check pattern as the compass, keyed on the accelerometer.
					// check also starts the shared sensor helper.
					if(splt.length>2)
					{
						if(action.equals("on"))
						{
							if(iAcc==null)
							{
								iAcc = new LPAccelerometer(this);
								iAcc.start();
							}
							
							if(iLPSensors==null)
							{
								iLPSensors = new LPSensors(this);
								iLPSensors.iJSCallBack = splt[2];
								iLPSensors.start();
							}						
						}
						else if(action.equals("off"))
						{
							if(iAcc!=null)
							{
								iAcc.stop();
								iAcc = null;
							}
						
							if(iLPSensors!=null && iCompass==null)
							{
								iLPSensors.stop();
								iLPSensors = null;
							}
						}
						else if(action.equals("check"))
						{
							if(iAcc==null)
							{
								iAcc = new LPAccelerometer(this);
								if(iAcc.start())
									resp = "yes";
								else
									resp = "no";
							}
							respToCpp("callJS#"+splt[2]+"('"+(iAcc.iStarted?"yes":"no")+"')");
							
							if(iLPSensors==null)
							{
								iLPSensors = new LPSensors(this);
								iLPSensors.iJSCallBack = splt[2];
								iLPSensors.start();
							}	 							
						}
									
					}
				}
				else if(module.equals("gui"))
				{
					// gui messages with at least three fields are forwarded whole to the UI
					// thread's handler.
					if(splt.length>2)
					{
						Message m = new Message();
						Bundle b = new Bundle();
						
						b.putString("msg", aMsgFromCpp);
						
						m.setData(b);
						
						if(aMsgFromCpp.indexOf("right_button")==-1)
							LOG("Sending MSG to UI = "+aMsgFromCpp);
						
						iLPMain.iUIMsgHandler.sendMessage(m);
					}
				}
			}
		}
		
		return resp;
	}
	
	/**
	 * Flushes buffered sensor data to the native side while holding the sensor helper's monitor.
	 * Type 0 is passed when only the sensors module is on, with neither compass nor accelerometer.
	 */
	private void ReadAcc()
	{
		if(iLPSensors!=null)
		{
			synchronized (iLPSensors)
			{
				int type = 0;
				
				if(iCompass!=null && iAcc!=null)
				{
					type = SENSORS_DISPATCH_COMPASS_AND_ACC;
				}
				else if(iCompass!=null && iAcc==null)
				{
					type = SENSORS_DISPATCH_COMPASS;
				}
				else if(iCompass==null && iAcc!=null)
				{
					type = SENSORS_DISPATCH_ACC;
				}									
				
				flushSensorDataToCpp(type);
			}
		}
	}
	
	/**
	 * Previous memory reading, handed back to getMem on each call.
	 */
	private long iPrevMem = 0;
	/**
	 * Memory reading runs only above SDK 4, and DoTick calls it at most every 5 seconds.
	 */
	private void readUsage()
	{
		if(SWVersion > 4)
		{
			LPMem m = new LPMem();
			iPrevMem = m.getMem(iLPMain, this, iPrevMem);
		}
	}	
	
	public void Test(boolean aValue)
	{
		System.out.println("called from cpp:"+aValue);
	}
	
	public boolean DoTick(boolean aIsPaused) throws Exception
	{
		return DoTick(aIsPaused, false);
	}
	
	/**
	 * One engine step, run under the iSurfaceHolder lock. Queued outgoing messages go first.
	 * Native messages are then read and posted to the handler until an empty one appears. Sensors
	 * are flushed, then TickLP and TickESVG1 run, memory is sampled, and TickESVG2 draws unless
	 * aNoTickESVG2 is set. Returns whether TickESVG2 drew, or false when a tick was already
	 * running.
	 */
	public boolean DoTick(boolean aIsPaused, boolean aNoTickESVG2) throws Exception
	{
		boolean draw = false;
		
		if(!iDoTickBusy)
		{
			iDoTickBusy = true;
			
			synchronized (iSurfaceHolder)
			{
				TransferRespToCpp();
				iIsDrawing = true;
				
				// drain the messages queued by the native side, then tick
				int inx = 0;
				while(true)
				{
					// Indexes start at 0 and rise; the first empty string ends the drain.
					String msgFromCpp = readCpp(inx);
					inx++;
					
					if(msgFromCpp.length()>0)
					{
						Message m = handler.obtainMessage();
						Bundle b = new Bundle();
						b.putString("msg", msgFromCpp);
						m.setData(b);
						// Posting rather than calling directly means handleCppToEnv runs later,
						// after this lock is released.
						handler.sendMessage(m);
					}
					else
					{
						ReadAcc();
						TickLP();
						TickESVG1();
						
						long mts = System.currentTimeMillis();
						// The first tick only stamps the time, so the first memory reading comes
						// more than 5 s later.
						if(iLastMemTS == -1)
						{
							iLastMemTS = mts;
						}
						if(mts - iLastMemTS > 5000)
						{
							readUsage();
							iLastMemTS = mts;
						}
						
						boolean bgr = true;
						boolean i_is_paused = false;
						
						// run() passes true while the GL view is paused, so only messages, sensors
						// and the first two ticks run then.
						if(!aNoTickESVG2)
						{
							draw = TickESVG2(i_is_paused, null, bgr, null);
						}
						
						// The flag set by handleResume is cleared once a tick has run after it.
						if((!iPaused && draw || iRedrawAfterPause) && iRedrawAfterPause)
						{
							iRedrawAfterPause = false;
						}
						break;
					}
				}
			}
			
			// Reset after the lock is released, so the next tick can start.
			iMouseEventPending = false;
			iIsDrawing = false;
			iDoTickBusy = false;
		}
		
		return draw;
	}
	
	/**
	 * Receives a '|'-joined string of home dir, device id, language, model, density, external
	 * storage path and app data dir, plus the screen size.
	 */
	private native void nativeInit(String homeDir, int width,int height);
	
	public native static void TryGLTranspBuf(int[] buf, int width,int height,int color_format_GL, int pixel_format);

	public native static void SetGLBuf(int[] buf, int width,int height,int color_format_GL, int pixel_format);
	
	public native static void initGL(int aScreenWidth,int aScreenHeight,int aGLMode,float aWRatio,float aHRatio,float aAspectRatio);		

	public native static void onUpdateContentGL();
	public native static void onDrawFrameGL(boolean aDrawFrameWasCalled);
	public native static void onDestroyGL();
	
	public native static void onFrameStartGL();
	public native static void onFrameEndGL();
	public native static void onResumeGL();
	public native static void onPauseGL();
	
	public native static void pauseCpp(boolean aPause);
	
	public native static void sensorDataToCpp(char aSensorName, float x, float y, float z, double ts);
	public native static boolean sndBuf(short[] buffer, int length);
	public native static boolean getAudioBuf(short[] buffer, int length);
	public native static void transferCamBytes(byte[] buf, int width,int height,int color_format, int[] rgb, int aReqWidth, int aReqHeight);
	
	public native static void jjsensorDataToCpp(float nShowX, float nShowY, 
			float nCounter, 
			float nAngle0, 
			float nAngle1,
			float nAngle2,
			float nMagX,
			float nMagY,
			float nMagZ,
			float nAccX,
			float nAccY,
			float nAccZ,
			float nYRotate,
			float nZRotate,
			float nAvgX,
			float nAvgY);
	
	public native static void renderYUVBufferOnce(byte[] buf, int width,int height,int x, int y,int req_width,int req_height,int rotation);
	
	private native static void flushSensorDataToCpp(int type);
	
	public int getSWVersion()
	{
		return SWVersion;
	}
	
	/**
	 * Returns the message at the given index; DoTick treats an empty string as the end of the
	 * queue.
	 */
	private native static String readCpp(int aId);
	
	private native static void shutdown();

	private native static void onlyGetBuf(int[] aOnlyGetBuf, boolean aPaused);
	
	private native static void tick(int[] aOnlyGetBuf, boolean aPaused);
		
	/**
	 * Delivers one message and returns the native side's reply; doDealWithMenu parses that reply.
	 */
	private native static String envToCpp(String aBuf);
	
	private native static void TickESVG1();
	private native static boolean TickESVG2(boolean aIsFirstResume, int[] aBufToPass, boolean aPutPix, int[] buffer);
	private native static void TickLP();
	
	private native static void onresume();
	private native static void onpause();
	
	/**
	 * Thread body. It collects device details, starts the native engine, then loops until iRun is
	 * false. Each pass idles during video or in the background, requests a GL render or ticks
	 * directly while the renderer is paused, creates missing sound threads, and sleeps. Afterwards
	 * it stops every helper, waits for any frame in progress, calls the native shutdown and
	 * finishes the activity.
	 */
	@Override
	public void run()	
	{
		Locale loc = Locale.getDefault();
		// Three-letter ISO language code, such as "eng".
		String lang = loc.getISO3Language();
		System.out.println("Language: "+lang);		
		
		
		TelephonyManager telephonyManager = (TelephonyManager)iLPMain.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission and can return null, in which case "null"
		// is placed in the init string.
		String imei = telephonyManager.getDeviceId();
		String model = Build.MODEL;
		
		System.out.println("MODEL: "+model);
		System.out.println("IMEI: "+imei);
		
		System.out.println("SCREEN: "+iESVGControl.iWidth+" "+iESVGControl.iHeight);
		
		DisplayMetrics metrics = new DisplayMetrics();	
		
		iLPMain.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float dpi = metrics.scaledDensity;
		
		LOG("dpi="+dpi);
		
		String sdcard = "";
		String state = Environment.getExternalStorageState();
		String fd = "";
		
		LOG("Ext state="+state);
		
		// Paths are filled only when external storage is mounted; otherwise both stay empty in the
		// init string.
		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
			LOG("Ext state equals="+state);
			sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
			fd = sdcard+"/Android/data/"+iLPMain.getPackageName()+"/";		
			
			LOG("Ext state fd path="+fd);
			LOG("Ext state sdcard path="+sdcard);
		}
		
		// Fields are '|'-joined in a fixed order, which the native side must split in the same
		// order.
		nativeInit(iESVGControl.iHomeDir+"|"+imei+"|"+lang+"|"+model+"|"+dpi+"|"+sdcard+"|"+fd, iESVGControl.iWidth,iESVGControl.iHeight);		
		
		try
		{
			while(iRun)
			{			
				// During SVG video playback the pass only idles, skipping rendering and
				// sound-thread setup.
				if(iSVGPlayingVideo && iRun)				
				{					
					LOG("java: playing video");					
					Idle(1000);
					continue;
				}
				else if(!iIsForeGround && !iLPMain.iShowingGUIElement && iRun)
				{
					LOG("+not FOREGROUND");
					
					Idle(1000);
					
				}
				if((iLPMain.iShowingGUIElement) && iRun)
				{					
				}		
				
				try
				{
					// While the GL view is live, the renderer drives drawing. While it is paused,
					// this thread ticks itself without drawing, so messages still flow.
					if(!iLPMain.iESVG_GL.iRenderer.isPaused())
					{
						if (!iLPMain.iESVG_GL.iRenderer.iIsDrawingFrame)
						{
							iLPMain.iESVG_GL.requestRender();
						}
					}
					else					
					{
						LOG("Tick while sleeping");
						DoTick(false, true);
					}
				}
				catch (Exception e)
				{
				}				
				
				iIsFullyStarted = true;				
		        
				// Sound threads are made on the first pass and again whenever a field is found
				// null.
				if(iLPSound==null)
				{
					iLPSound = new LPSound();
			        iLPSound.iESVGThread = this;
			        iLPSound.setRunning(true);
			        iLPSound.start();
				}				 
				
				if(iLPVideoSound==null)
				{
					iLPVideoSound = new LPVideoSound();
					iLPVideoSound.iESVGThread = this;
					iLPVideoSound.setRunning(true);
					iLPVideoSound.start();
				}
				
				// the frame interval (40 ms unless the engine set one), less the last draw's duration
				long drawIntMax = iDrawInterval;
				long diff = lastDrawDur;
				
				// For example, 40 minus 25 gives a 15 ms sleep, while 40 minus 35 gives 5, which
				// is clamped to 10. A paused renderer overrides this with 1500.
				iSleepInterval = drawIntMax - diff;
				
				
						
				if(iLPMain.iESVG_GL.iRenderer.isPaused())
				{
					Log.d("Timer", "Sleep because GLVIEW not shown");
					iSleepInterval = 1500;
				}
				
				// The floor also keeps Idle from receiving 0, which would wait without limit, or a
				// negative value, which Object.wait rejects.
				if(iSleepInterval<10)
					iSleepInterval = 10;
				
				Idle(iSleepInterval);					
				
				iDoTickBusy = false;
				
				iGL_OkToDraw = 1;
			}
		
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
		
		// Teardown order: sensors, the AR library, the draw thread, the sound threads, the radios,
		// the camera, the compass, the accelerometer and location.
		if(iLPSensors!=null)
		{
			iLPSensors.stop();
			iLPSensors = null;
		}
		
		QCAR.onPause();
		QCAR.deinit();
		
		
		try
		{
			if(iSVGDrawThreaded!=null)
			{
				iSVGDrawThreaded.iRun = false;
				iSVGDrawThreaded.join();
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		
		if(iLPSound!=null)
		{
			shutDownSound();
		}
		if(iLPVideoSound!=null)
		{
			shutDownVideoSound();
		}
		
		if(iLPWifi!=null)
		{
			iLPWifi.Shutdown();
			iLPWifi = null;
		}
		if(iLPBtProxy!=null)
		{
			iLPBtProxy.Shutdown();
			iLPBtProxy = null;
		}
		if(iLPBtMan!=null)
		{
			iLPBtMan.ShutdownBTMan();
			iLPBtMan = null;
		}
		if(iLPBtProxyRWClient!=null)
		{
			iLPBtProxyRWClient.BTSimpleRWClient_Shutdown();
			iLPBtProxyRWClient = null;
		}
		if(iLPCam!=null)
		{
			iLPCam.StopPreview();
			iLPCam = null;
		}
		
		if(iCompass!=null)
		{
			iCompass.stop();
			iCompass = null;
		}
		if(iAcc!=null)
		{
			iAcc.stop();
			iAcc = null;
		}
		if(iLBS!=null)
		{
			iLBS.shutDown();
			iLBS = null;
		}
		
		LOG("+shutdown");
		
		// The native shutdown must not run while a frame is still being drawn.
		iLPMain.iESVG_GL.iRenderer.waitUntilFinishedDrawing();
		shutdown();
		LOG("-shutdown");
		
		iLPMain.finish();
	}
	
	/**
	 * A holder for one string, starting empty.
	 */
	public class eSVGThreadGetDataSynch
	{
		public String iData = "";
		
		public eSVGThreadGetDataSynch()
		{
			iData = "";
		}
	}
}
