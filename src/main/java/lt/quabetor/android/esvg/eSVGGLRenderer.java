/*
 * Drives an eSVGThread from the GLSurfaceView render callbacks and passes surface and pause events
 * on to QCAR. A surface change records the canvas size and, on the first change after construction
 * or after doDestroy, calls initGL with the camera angles and focal length from LPCam. Each frame
 * sits between onFrameStartGL and onFrameEndGL, and in between it ticks the thread until it has
 * content to draw. Other threads call doPause, doDestroy and waitUntilFinishedDrawing, which share
 * volatile flags with the render thread.
 */
package lt.quabetor.android.esvg;

import android.opengl.GLSurfaceView;
import android.util.Log;

import com.qualcomm.QCAR.QCAR;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import lt.quabetor.android.lifepilot.LPCam;

/**
 * The renderer class for the GLSurfaceView
 */
public class eSVGGLRenderer implements GLSurfaceView.Renderer  {

	/**
	 * Cleared by doDestroy, so the next onSurfaceChanged runs initGL again;
	 * waitUntilFinishedDrawing does nothing while it is false.
	 */
	private boolean iGLIsInitialized = false;
	private volatile boolean iGLIsPaused = false;
	private int iCanvasWidth = 1;
	private int iCanvasHeight = 1;
	private int iGLVersion = 1;
	private eSVGThread iESVGThread;
	private volatile boolean iWaiting = false;
	
	public eSVGGLRenderer(eSVGThread aESVGThread,int aGLVersion)
	{
		iGLVersion = aGLVersion;
		iESVGThread = aESVGThread;
	}//eSVGGLRenderer()

	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		Log.d("GLControl", "Renderer surfaceCreated");
		Log.e("GLLOG",gl.glGetString(GL10.GL_EXTENSIONS));	
		QCAR.onSurfaceCreated();
		
		
	}//onSurfaceCreated()

	public void onSurfaceChanged(GL10 gl, int w, int h) 
	{
		iCanvasWidth = w;
		iCanvasHeight = h;
		Log.d("GLControl", "Renderer surfaceChanged");
		QCAR.onSurfaceChanged(iCanvasWidth, iCanvasHeight);
		
		if (!iGLIsInitialized)
		{
			iESVGThread.initGL(iCanvasWidth, iCanvasHeight, iGLVersion, LPCam.getVerticalViewAngle(), LPCam.getHorizontalViewAngle(), LPCam.getFocalLength());
			iGLIsInitialized = true;
			// Clearing this flag lets the tick loop in onDrawFrame spin again after
			// re-initialisation.
			iPendingDestroy = false;
		}
		iGLIsPaused = false;
	}//onSurfaceChanged()
	
    public volatile boolean iIsDrawingFrame = false;
    
	public void onDrawFrame(GL10 gl) 
	{
		long iDrawDur0 = System.currentTimeMillis();
		
		/**
		 * Set while a frame is being drawn, so other threads can check it
		 */
		iIsDrawingFrame = true;
		iESVGThread.onFrameStartGL();
		if (iESVGThread.iRun)
		{
			try{
				boolean bDrawUpdateContent = false;
				try{
					if (iESVGThread.iGL_OkToDraw > 0)
					{
						// DoTick returns true when there is content to draw. While it returns
						// false, the loop below retries every millisecond as long as the app is in
						// the foreground or showing a GUI element, not paused, still running and
						// not being destroyed, so a change to any of these ends the wait without
						// drawing.
						bDrawUpdateContent = iESVGThread.DoTick(false);
						
						while ((!bDrawUpdateContent)&&
								(iESVGThread.iIsForeGround || iESVGThread.iLPMain.iShowingGUIElement) && 
								(!isPaused()) &&
								(iESVGThread.iRun) &&
								(!iPendingDestroy))
						{
						Thread.sleep(1);
							bDrawUpdateContent = iESVGThread.DoTick(false);
						}//while
					}//if (iGL_OkToDraw > 0)
					if (bDrawUpdateContent)
					{
						iESVGThread.onUpdateContentGL();
						iESVGThread.onDrawFrameGL(iESVGThread.iImageRecognition);
					}
				} catch (Exception e) {e.printStackTrace();}
			} finally {
				
				// Runs even if ticking or drawing threw, so each onFrameStartGL gets its matching
				// end and a waiting thread is woken.
				iESVGThread.onFrameEndGL();

				if (iWaiting)
				{
					Log.d("GLDebug", "notify");
					synchronized(this)
					{
						notify();
					}
					iWaiting = false;
				}
			}
		}//if (iESVGThread.iRun)
		iIsDrawingFrame = false;
		long iDrawDur1 = System.currentTimeMillis();
		// Wall-clock milliseconds for the whole call, including time spent spinning on DoTick.
		iESVGThread.lastDrawDur = (iDrawDur1-iDrawDur0);
	}	
		
	public boolean isPaused()
	{
		return iGLIsPaused;
	}//isPaused()

	public boolean isInitialized()
	{
		return iGLIsInitialized;
	}//isInitialized()
	
	private volatile boolean iPendingDestroy = false;
	
	public void doDestroy()
	{
		// Set before teardown so that a frame spinning in onDrawFrame leaves its loop.
		iPendingDestroy = true;
		if (iGLIsInitialized)
		{
			iGLIsInitialized = false;
			
			Log.d("GLDebug", "destroy++");
			iESVGThread.onDestroyGL();
			Log.d("GLDebug", "destroy--");
		}
	}//doDestroy()
	
	public void doPause()
	{
	    /* Call QCAR function to pause its rendering. */
	    Log.d("GLRend", "doPause");
	    iGLIsPaused = true;
	    QCAR.onPause();
	}//doPause()
	
	public void doResume()
	{
	    /* Call QCAR function to resume its rendering. */
	    Log.d("GLRend", "doResume");
	    iGLIsPaused = false;
	    QCAR.onResume();
	}//doResume()
	
	public void waitUntilFinishedDrawing()
	{
		if (iGLIsInitialized)
		{
			Log.d("GLDebug", "wait++");
			iWaiting = true;
			
			synchronized (this)
			{
				try{
					// The 1000 ms timeout caps the wait when no frame finishes to notify.
					wait(1000);
				}catch(InterruptedException e){e.printStackTrace();}
			}
			Log.d("GLDebug", "wait--");
		}//if (iGLIsInitialized)
		
	}//waitUntilFinishedDrawing()
	
}//class eSVGGLRenderer
