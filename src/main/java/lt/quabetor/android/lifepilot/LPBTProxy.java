/*
 * Forwards Bluetooth calls to up to three objects: an LPBt for scanning, an LPBtMan that keeps the
 * adapter on and discoverable, and one LPSimpleBTRWClient. Which of them exist depends on the
 * constructor used, so callers must pick the constructor that creates the object their later calls
 * use.
 */
package lt.quabetor.android.lifepilot;

import lt.quabetor.android.esvg.eSVGThread;

public class LPBTProxy
{
	private LPBt iBt = null;
	public LPSimpleBTRWClient iBTClient = null;
	public LPBtMan iLPBTMan = null;

	public LPBTProxy(eSVGThread aESVGThread, boolean aRWClient, boolean aLPBtMan)
	{
		if(iLPBTMan == null)
		{
			iLPBTMan = new LPBtMan(aESVGThread);
		}
	}

	public LPBTProxy(eSVGThread aESVGThread, boolean aRWClient)
	{
	}

	public LPBTProxy(eSVGThread aESVGThread)
	{
		iBt = new LPBt(aESVGThread, iLPBTMan);
	}

	/**
	 * LPBtMan.Shutdown also disables the adapter.
	 */
	public void DisableBT()
	{
		if (iLPBTMan != null)
		{
			iLPBTMan.Shutdown();
		}
	}

	public void Scan(String aJSCallBack)
	{
		iBt.Scan(aJSCallBack);
	}

	public void Shutdown()
	{
		iBt.Shutdown();
	}

	public void ShutdownBTMan()
	{
		if (iLPBTMan != null)
		{
			iLPBTMan.Shutdown();
		}
	}

	public void Destroy()
	{
		iBt.Destroy();
	}

	public void BTSimpleRWClient_Start(eSVGThread aESVGThread, String aMacAddr, String aJSCallBack)
	{
		if(iBTClient != null)
		{
			// Shutting down the previous client first keeps at most one client open.
			iBTClient.Shutdown();
			iBTClient = null;
		}
		iBTClient = new LPSimpleBTRWClient(this, aESVGThread, aMacAddr, aJSCallBack);
	}

	public void BTSimpleRWClient_WriteAsBytes(String aJSCallBack, String aContBytesDec, String aBytesSeparator)
	{
		if(iBTClient != null)
		{
			iBTClient.WriteAsBytes(aJSCallBack, aContBytesDec, aBytesSeparator);
		}
	}

	public void BTSimpleRWClient_Shutdown()
	{
		if(iBTClient != null)
		{
			iBTClient.Shutdown();
			iBTClient = null;
		}
	}
}
