/*
 * Translates an Android touch action into the thread's mouse message codes; any action it does not
 * recognise is returned unchanged.
 */
package lt.quabetor.android.esvg;

import android.view.MotionEvent;

public class GetMotionEvent16
{
	private int action = -1977;

	public int Get(int aAction)
	{
		int retval = aAction;
		switch(retval)
		{
			case MotionEvent.ACTION_DOWN:
				retval = eSVGThread.WM_LBUTTONDOWN;
			break;	
			case MotionEvent.ACTION_MOVE:	 
				retval = eSVGThread.WM_MOUSEMOVE;
			break;	
			case MotionEvent.ACTION_CANCEL:	 
			// A cancel is treated as a release, so an interrupted gesture still ends with a
			// button-up message.
			case MotionEvent.ACTION_UP:			
				retval = eSVGThread.WM_LBUTTONUP;
			break;	
			default:
			break;
		}
	
		return retval;
	}

}
