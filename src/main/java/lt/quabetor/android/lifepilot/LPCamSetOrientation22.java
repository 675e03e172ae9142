/*
 * Sets up a camera for the current screen rotation, all within the constructor. For rotations 0,
 * 180 and 270 it swaps the given size's width and height in place, so the caller sees the swapped
 * values. Rotation 90 changes nothing.
 */
package lt.quabetor.android.lifepilot;

import android.hardware.Camera;
import android.view.Display;
import android.view.Surface;
import android.view.Window;

import lt.quabetor.android.esvg.eSVGThread;

public class LPCamSetOrientation22 {
	public LPCamSetOrientation22(eSVGThread iESVGThread, Camera iCam, Camera.Size okSize){
		Window win = iESVGThread.iLPMain.getWindow();
		Display display = win.getWindowManager().getDefaultDisplay();
		int x;
		// Rotations 0 and 270 also turn the preview display 90 degrees.
		if(display.getRotation() == Surface.ROTATION_0){
			 if(okSize!=null){
			 x = okSize.width;
			 okSize.width = okSize.height;
			 okSize.height = x;
			 }
			 iCam.setDisplayOrientation(90);
		}else if(display.getRotation() == Surface.ROTATION_90){
			// nothing to change
		}else if(display.getRotation() == Surface.ROTATION_180){
			 if(okSize!=null){
			 x = okSize.width;
			 okSize.width = okSize.height;
			 okSize.height = x;
			 }
		}else if(display.getRotation() == Surface.ROTATION_270){
			 if(okSize!=null){
			 x = okSize.width;
			 okSize.width = okSize.height;
			 okSize.height = x;
			 }
			 iCam.setDisplayOrientation(90);
		}
	}
}
