/*
 * Forwards a scan request: constructing it at once creates an LPQR, which launches the scanner.
 * The activity and eSVG thread references are kept alongside.
 */
package lt.quabetor.android.lifepilot;

import lt.quabetor.android.esvg.eSVGThread;

/////////////////////////////////////////
public class LPQRProxy
{
	private eSVGThread iESVGThread = null;  
	private LifePilotMain iLPMain = null;  
	
	////////////////
	public LPQRProxy
	(
		LifePilotMain	aLPMain, 
		eSVGThread		aESVGThread 
	)
	{
		this.iESVGThread = aESVGThread;
		this.iLPMain = aLPMain;
		new LPQR(aLPMain, aESVGThread);
	}

}
/////////////////////////////////////////
