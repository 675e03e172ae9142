/*
 * A push-buffer surface placed beneath the rendering views, used to host the camera preview. After
 * its surface is created or changed, it brings the GL view to the front and then the 2D control,
 * so both stack above it. On creation it replays a pending preview command stored on the thread,
 * and it starts the camera preview on this holder when iCamReallyStarting is set. Destruction
 * stops the preview and clears the thread's references to this window and to the camera.
 */
package lt.quabetor.android.esvg;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import lt.quabetor.android.lifepilot.LPCam;
import lt.quabetor.android.lifepilot.LifePilotMain;
import lt.quabetor.android.lifepilot.LifePilotUI;

public class eHiddenWnd extends SurfaceView implements SurfaceHolder.Callback 
{
	public LifePilotMain	 iLPMain		= null;
	public volatile int		 iDesiredWidth   = 0;
	public volatile int		 iDesiredHeight  = 0;
	public eSVGThread	  	 iESVGThread	 = null;
	public LifePilotUI	  	 iUI					 = null;
	public LPCam					 iCam						 = null;
	public volatile boolean	 iCamReallyStarting = false;
	public volatile int		 iSetLayout			= 0;

	
	public eHiddenWnd(Context context) 
	{
		super(context);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		Init();
	}

	public eHiddenWnd(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		Init();
	}
	
	private void Init()
	{
		// Push buffers are the surface type the camera preview needs on older platform releases;
		// RGBA_8888 sets the pixel format.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		getHolder().setFormat(PixelFormat.RGBA_8888);
		setVisibility(SurfaceView.VISIBLE);
		setZOrderOnTop(false);
	}
	
	public void Show(boolean aShow) 
	{
	}	

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		// A surface change that arrives before the thread is attached does nothing, because every
		// later step goes through the thread.
		if(iESVGThread == null)
		{
			return;
		}
		eSVGThread.LOG("HIDDEN surfaceChanged");
		try 
		{
			setVisibility(SurfaceView.VISIBLE);
			setZOrderOnTop(false);
			
			if(iCamReallyStarting)
			{
			}			
			
			// The order matters: the 2D control is brought forward last, so it ends up above the
			// GL view.
			iESVGThread.iESVGControlGL.bringToFront();
			iESVGThread.iESVGControlGL.invalidate();
			iESVGThread.iESVGControl.bringToFront();
			iESVGThread.iESVGControl.invalidate();
			// Cleared after the change so that a later surface creation does not start the preview
			// again.
			iCamReallyStarting = false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			iESVGThread.iUI.NoteDialog("Set preview display", e.toString());
		}
		
    }

    public void surfaceCreated(SurfaceHolder holder) 
    {
    	if(iESVGThread != null)
    	{
    		eSVGThread.LOG("HIDDEN surfaceCreated");
    	}
    	try 
    	{
		    if(iESVGThread != null)
		    {
		    	// A preview command stored on the thread before this surface existed is executed
		    	// now that a surface is available.
		    	if(iESVGThread.iLPCamPreviewCmd.indexOf("preview") != -1)
		    	{
		    		iESVGThread.handleCppToEnv(iESVGThread.iLPCamPreviewCmd);
		    	}
		    }
		    
			setVisibility(SurfaceView.VISIBLE);
			
			if(iCamReallyStarting)
			{
				// Init reapplies the push-buffer type and format before the camera is bound to
				// this holder.
				Init();
				iCam.DoStartPreview(holder);
				iCam.iCam.startPreview();			
			}
			
			iESVGThread.iESVGControlGL.bringToFront();
			iESVGThread.iESVGControlGL.invalidate();
			iESVGThread.iESVGControl.bringToFront();
			iESVGThread.iESVGControl.invalidate();
		} 
    	catch (Exception e) 
    	{
			e.printStackTrace();
		}
    }

    public void surfaceDestroyed(SurfaceHolder holder) 
    {
    	if(iESVGThread != null)
    	{
	    	eSVGThread.LOG("HIDDEN surfaceDestroyed");
	    	iESVGThread.iEHiddenWnd = null;
    	}
    	if(iCam != null)
    	{
    		iCam.StopPreview();
    		iESVGThread.iLPCam = null;
    	}
    }
	
}
