/*
 * A worker thread that copies a shared pixel buffer to the real surface each time it is woken. A
 * caller fills iBmpBuffer and notifies eSVGDrawThreadedSync, and iIsDrawing is true while a frame
 * is being drawn. Clearing iRun and then notifying lets the loop end without drawing.
 */
package lt.quabetor.android.esvg;

import android.graphics.Canvas;
import android.graphics.Paint;

public class eSVGDrawThreaded extends Thread
{

	private eSVGThread			iESVGThread 	= null;
	private int 				iVersion	= 9;
	public volatile boolean	iRun		= true;
	public volatile boolean	iHasBuffer		= false;
	public volatile boolean	iIsDrawing		= false;
	public int[]			iBmpBuffer;
	public Object            eSVGDrawThreadedSync = new Object();
	
	public eSVGDrawThreaded(eSVGThread aESVGThread)
	{
		iESVGThread = aESVGThread;
	}
	@Override
  public void run() 
	{
		try
		{
			while(iRun)
			{
		    synchronized (eSVGDrawThreadedSync) 
		    {
		    	// Only a notify that arrives while the thread is waiting here leads to a draw; one
		    	// sent during a draw is not queued.
		    	eSVGDrawThreadedSync.wait();
				}
			
				if(iRun)
				{
					iIsDrawing = true;
					doDraw();
					iIsDrawing = false;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}	
	
	private void doDraw()
	{
				Canvas c = null;
				try 
				{
					c = iESVGThread.iSurfaceHolderReal.lockCanvas(null);
					if(iBmpBuffer != null) 
					{
						// The buffer is read row by row with a stride of iWidth, covering iWidth x
						// iHeight pixels taken from the thread, so it must hold at least that many
						// ints.
						c.drawBitmap(iBmpBuffer, 0, iESVGThread.iWidth, 0, 0, iESVGThread.iWidth, iESVGThread.iHeight, false, new Paint());
					}
				}
		    catch(Exception e)
		    {
		    	eSVGThread.LOG("eSVGDrawThreaded:"+e.toString());
		    }
		    finally 
		    {
		    	// The canvas is unlocked and posted only if lockCanvas returned one.
		    	if(c != null)
		    	{
		    		iESVGThread.iSurfaceHolderReal.unlockCanvasAndPost(c);
		    	}
		    }
	}
}
