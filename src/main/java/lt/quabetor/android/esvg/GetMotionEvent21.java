/*
 * Translates touch actions, including a second finger going down or up, into the thread's mouse
 * message codes. The result is packed into an array: slot 0 holds the code, and slots 1 and 2 hold
 * that pointer's x and y for the second-pointer cases. All other cases leave slots 1 and 2 at
 * zero. GetX2Y2 separately reads the second finger's position while two are down.
 */
package lt.quabetor.android.esvg;

import android.view.MotionEvent;

public class GetMotionEvent21
{
	private int action = -1977;

	public int[] Get(int aAction,MotionEvent evt)
	{
		int[] res = new int[3];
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
			case MotionEvent.ACTION_UP:			
				retval = eSVGThread.WM_LBUTTONUP;
			break;	
			// Both pointer-1 and pointer-2 events map to the same message codes, so the caller can
			// tell them apart only by the coordinates reported in slots 1 and 2.
			case MotionEvent.ACTION_POINTER_1_UP:
				res[1] = (int) evt.getX(0);
				res[2] = (int) evt.getY(0);
				retval = eSVGThread.WM_LBUTTONUP2;
			break;	
			case MotionEvent.ACTION_POINTER_2_UP: 
				res[1] = (int) evt.getX(1);
				res[2] = (int) evt.getY(1);
				retval = eSVGThread.WM_LBUTTONUP2;
			break;	
			case MotionEvent.ACTION_POINTER_1_DOWN:
				res[1] = (int) evt.getX(0);
				res[2] = (int) evt.getY(0);
				retval = eSVGThread.WM_LBUTTONDOWN2;
			break;		 
			case MotionEvent.ACTION_POINTER_2_DOWN:
				res[1] = (int) evt.getX(1);
				res[2] = (int) evt.getY(1);
				retval = eSVGThread.WM_LBUTTONDOWN2;
			break;		 
			default:
			break;
		}
	
		res[0] = retval;
		return res;
	}
	
	public int[] GetX2Y2(MotionEvent evt)
	{
		int[] res = new int[2];
		// -1977 marks that there is no second pointer; with a single finger down, both slots keep
		// it.
		res[0] = -1977;
		res[1] = -1977;

		if(evt.getPointerCount() > 1)
		{
			res[0] = (int) evt.getX(1);
			res[1] = (int) evt.getY(1);
		}
	
		return res;
	}
	
}
