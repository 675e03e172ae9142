/*
 * The main 2D surface view: it forwards keys and touches to the shared eSVGThread and builds the
 * rendering setup on first use. On the first surfaceChanged, if the activity holds no thread yet,
 * it measures the surface and creates the thread, the UI helper and the GL view. It then adds the
 * GL view to the activity at the same size and starts the thread. Focus changes update the
 * thread's foreground flag and reset its popup list and mouse state when focus returns. handleExit
 * clears the running flag and waits a second.
 */
package lt.quabetor.android.esvg;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.AbsoluteLayout;

import lt.quabetor.android.lifepilot.LifePilotMain;
import lt.quabetor.android.lifepilot.LifePilotUI;

public class eSVGControl extends SurfaceView implements SurfaceHolder.Callback
{

	public String			    iHomeDir	  = "";
	private SurfaceHolder	    iSurfaceHolder	= null;
	public LifePilotMain		iLPMain			= null;
	private Context             iContext		= null;
	private Handler             iHandler		= null;
	/**
	 * These 240x320 defaults last only until the first surfaceChanged sets them from the surface
	 * frame.
	 */
	public int                  iWidth			= 240;
	public int                  iHeight			= 320;
	public float                iDensity		= 1;
	public eSVGThread           iESVGThread	= null;
	public LifePilotUI          iUI				= null;
	public eSVGGLRenderer 	    iRender			= null;
    
	public eSVGControl(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		Log.d("eSVGControl", "NEW eSVGControl");
		iSurfaceHolder = getHolder();
		// SurfaceHolder.Callback
		iSurfaceHolder.addCallback(this);
		iContext = context;
		// No Handler is created, so null is what eSVGThreadInit receives.
		iHandler = null;
		// receive keyboard input!
		setFocusable(true);
	}

    public void Init()
    {
    	
    }

    
	public eSVGThread getThread() 
	{
		return iESVGThread;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) 
	{
		boolean r = false;
		eSVGThread.LOG("+onKeyDown");
		// Key handling is delegated entirely to the thread; its result tells the framework whether
		// the key was consumed.
		r = iESVGThread.doKeyDown(keyCode, msg);
		eSVGThread.LOG("-onKeyDown");
		return r;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) 
	{
		boolean r = false;
		eSVGThread.LOG("+onKeyUp");
		r = iESVGThread.doKeyUp(keyCode, msg);
		eSVGThread.LOG("-onKeyUp");
		return r;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) 
	{
		super.onWindowFocusChanged(hasWindowFocus);
		System.out.println("onWindowFocusChanged=" + hasWindowFocus);
		if(iESVGThread != null)
		{
			// While a GUI element is being shown, a focus change is not taken as moving to the
			// background, so iIsForeGround keeps its value.
			if(!iESVGThread.iLPMain.iShowingGUIElement)
			{
				iESVGThread.iIsForeGround = hasWindowFocus;
			}
			if(hasWindowFocus)
			{
				// Regaining focus is taken to mean that any shown GUI element was closed, so the
				// flag is cleared and the inline browser is closed.
				iESVGThread.iLPMain.iShowingGUIElement = false;
				iESVGThread.iLPMain.CloseBrowserInline(true);
			}
			if(hasWindowFocus)
			{
				eSVGThread.LOG("probably UI element has been closed");
				iESVGThread.iRedrawAfterPause = true;
				iESVGThread.iProcessingMouse = false;
				// The popup list flags are reset while holding the thread's iSurfaceHolder lock,
				// so code synchronizing on that object sees both fields change together.
				synchronized (iESVGThread.iSurfaceHolder) 
				{
					iESVGThread.iLPMain.iLPIsShowingList = false;
					iESVGThread.iCurrPopupListID = "";
				}
			}
			else
			{
				eSVGThread.LOG("Focus lost");
			}
		}
	}
    
	public boolean onTouchEvent(MotionEvent event) 
	{
		return iESVGThread.onTouchEvent(event);
	}
    
    
    
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d("eSVGControl", "onSizeChanged");
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		// Setup runs only while this view has no thread. Later surface changes skip everything, so
		// iWidth and iHeight keep the first measured size.
		if(iESVGThread == null)
		{
			if(iLPMain != null)
			{
				Log.d("eSVGControl", "surfaceChanged");
				Window win = iLPMain.getWindow();
				int sh = win.getWindowManager().getDefaultDisplay().getHeight();
				int sw = win.getWindowManager().getDefaultDisplay().getWidth();
				Log.d("eSVGControl", "SCREEN -4:" + sw + " " + sh);
				DisplayMetrics metrics = new DisplayMetrics();
				iLPMain.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int dw = metrics.widthPixels;
				int dh = metrics.heightPixels;
				// Only the density is stored; the other metrics are just logged.
				iDensity = metrics.density;
				float md = metrics.scaledDensity;
				float xdpi = metrics.xdpi;
				Log.d("eSVGControl", "SCREEN -3:" + dw + " " + dh + " " + iDensity + " " + md + " " + xdpi);
				Log.d("eSVGControl", "SCREEN -2:" + holder.getSurfaceFrame().width() + "," + holder.getSurfaceFrame().height());
				Log.d("eSVGControl", "SCREEN -1:" + getWidth() + "," + getHeight());
				iWidth = holder.getSurfaceFrame().width();
				int shgt = holder.getSurfaceFrame().height();
				// bhgt is zero, so iHeight equals the frame height; for example, a 480x800 frame
				// gives iWidth 480 and iHeight 800.
				int bhgt = 0;
				iHeight = shgt - bhgt;
				Log.d("eSVGControl", "SCREEN 0: " + iWidth + " " + iHeight);
				
				// If the activity already holds a thread, this view adopts it and builds nothing
				// else; that thread is not started again here.
				iESVGThread = iLPMain.iESVGThread;
				if(iESVGThread == null)
				{
					
					iESVGThread = new eSVGThread();
               	
					iUI = new LifePilotUI(iContext,iESVGThread);             

					iLPMain.iESVGThread = iESVGThread;
					// The thread is bound to this view's holder and initialised before the GL view
					// is built, because the GL view's constructor takes the thread.
					iESVGThread.eSVGThreadInit(this, iSurfaceHolder, iContext, iHandler);
					iESVGThread.Init();    	
              
					iLPMain.iESVG_GL = new eSVGControlGL(iLPMain ,iESVGThread);

    				
					iLPMain.iESVG_GL.iLPMain = iLPMain;
    				
					AbsoluteLayout.LayoutParams  params;
					// The GL view is placed at (0,0) with this surface's measured size, so it
					// exactly covers the 2D control.
					params = new AbsoluteLayout.LayoutParams(iWidth,iHeight ,0,0);
					iESVGThread.iESVGControlGL = iLPMain.iESVG_GL; 
					iLPMain.addContentView(iLPMain.iESVG_GL, params);  

					// The running flag is set before the thread starts; handleExit clears it again
					// to stop the thread.
					iESVGThread.setRunning(true);
					new Thread(iESVGThread).start();
				}
			}	
		}
    }

	public void handleExit() 
	{
		System.out.println("handleExit 0");
		System.out.println("handleExit 1");
		iESVGThread.setRunning(false);
		System.out.println("handleExit 2");
		try
		{
			// A fixed one-second pause gives the thread time to stop; there is no join, and an
			// interrupted sleep is ignored.
			Thread.sleep(1000);
		}
		catch(Exception e)
		{
		}
		System.out.println("handleExit --");
	}
    
	public void surfaceCreated(SurfaceHolder holder) 
	{
		Log.d("eSVGControl", "surfaceCreated");
	}

	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		Log.d("eSVGControl", "surfaceDestroyed");
	}
}
