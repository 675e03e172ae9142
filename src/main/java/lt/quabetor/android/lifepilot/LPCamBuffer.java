package lt.quabetor.android.lifepilot;

import android.hardware.Camera;

import java.lang.reflect.Method;

import lt.quabetor.android.esvg.eSVGThread;

/**
 * Calls the buffered-preview methods of Camera through reflection, so this builds where they are
 * absent. mCamera is fixed at construction.
 */
public class LPCamBuffer {
	Method addCallbackBufferMethod;
	Object[] callbackArgs;
	Camera mCamera = null;
	eSVGThread iESVGThread = null;
	LPCam iLPCam = null;
	
	/**
	 * Initialize the LPCamBuffer instance with a reference to the current Camera,
	 * the eSVGThread and the LPCam used as preview callback
	 */
	public LPCamBuffer(Camera aCam, eSVGThread aESVGThread,LPCam aLPCam) {
		mCamera = aCam;
		iESVGThread = aESVGThread;
		iLPCam = aLPCam;		
	}	
	
    /**
     * Looks up Camera.addCallbackBuffer(byte[]) by reflection.
     */
    private void initForACB() {
        try{
            Class<?> camClass = Class.forName("android.hardware.Camera");
            Class[] argsClass = new Class[1];
            argsClass[0] = new byte[1].getClass();
            addCallbackBufferMethod = camClass.getMethod("addCallbackBuffer", argsClass);
                    callbackArgs = new Object[1];
            }catch(Exception e){
            	e.printStackTrace();
            }
    }

    /**
     * Adds a callback buffer to the camera through reflection.
     */
    public void addCallbackBuffer(byte[] b) {
            // The lookup runs on first use, and again while it fails (the call then fails inside
            // the try). callbackArgs is reused by every call, so calls must not overlap across
            // threads.
            if (callbackArgs == null) {
                    initForACB();
            }

        try{
            callbackArgs[0] = b;
            addCallbackBufferMethod.invoke(mCamera, callbackArgs);
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    /**
     * Uses reflection to see if setPreviewCallbackWithBuffer exists and,
     * if it does, sets iLPCam as the buffered preview callback.
     *
     * To be buffered, the video frames need a byte-buffer to be added via
     * {@link #addCallbackBuffer(byte[] b)} for each frame.
     */
    public void setPreviewCallbackWithBuffer() {
            try {
                Class<?> camClass = Class.forName("android.hardware.Camera");

                Method[] methods = camClass.getMethods(); 
                Method setPreviewMethod = null;
        // The first method with this name is used, and iLPCam is passed as its callback. If the
        // method is absent, this is only logged.
        for (int i=0; i<methods.length; i++) {
                        if (methods[i].getName().compareTo("setPreviewCallbackWithBuffer")==0) {
                                setPreviewMethod = methods[i];
                                break;
                        }       
                }
                if (setPreviewMethod != null)
                {
                	Object[] arglist = new Object[1];
                        arglist[0] = iLPCam;
                        setPreviewMethod.invoke(mCamera,arglist);
                        
                        LOG("Success invoking setPreviewCallbackWithBuffer");
                } else {
                	LOG("No setPreviewCallbackWithBuffer method!");
                }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
	
	/**
	 * LOG through eSVGThread
	 * @param aMsg
	 */
	private void LOG(String aMsg)
	{
		iESVGThread.LOG("LPCamBuffer:" + aMsg);
	}

}
