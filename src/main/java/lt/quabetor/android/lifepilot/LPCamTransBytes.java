/*
 * Hands one camera frame to an eSVGThread on a new thread started by the constructor, then wakes
 * one thread waiting on that object's iCamFrameWaiter.
 */
package lt.quabetor.android.lifepilot;

import lt.quabetor.android.esvg.eSVGThread;

public class LPCamTransBytes implements Runnable
{
private eSVGThread ieSVGThread = null;
private byte[] data = null;
private int length = 0; //data may be shorter than its length
private int iWidth = 0;
private int iHeight = 0;

Thread t;

public LPCamTransBytes(eSVGThread aeSVGThread,byte[] adata,int alength,int aiWidth,int aiHeight)
	{
	ieSVGThread = aeSVGThread;
	data = adata;
	length = alength;
	iWidth = aiWidth;
	iHeight = aiHeight;
	t = new Thread(this, "LP cam trans bytes");
	t.start();
	}

public void run()
	{
	ieSVGThread.transferCamBytes(data, length, iWidth, iHeight, null, 0, 0);

	// notify requires holding this monitor, and it runs only after transferCamBytes returns.
	synchronized (ieSVGThread.iCamFrameWaiter)
		{
		ieSVGThread.iCamFrameWaiter.notify();
		}
	}
}
