/*
 * Drives the device camera for an eSVGThread: it sizes a hidden preview view, runs the preview,
 * passes single preview frames to the native side on request, and takes, rotates and saves still
 * pictures. StartPreview opens and configures iCam and places the eHiddenWnd view. StopPreview
 * undoes this and releases the camera, and most failure paths call it. A picture goes through
 * TakePicture, then onAutoFocus, then onPictureTaken, and the camera starts each step by calling
 * back into this object. Waiters on the thread's iCamFrameWaiter are woken when a picture finishes
 * and when the camera stops.
 */
package lt.quabetor.android.lifepilot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.FileOutputStream;

import lt.quabetor.android.esvg.eHiddenWnd;
import lt.quabetor.android.esvg.eSVGThread;

public class LPCam implements
		android.hardware.Camera.PreviewCallback,
		android.hardware.Camera.AutoFocusCallback, android.hardware.Camera.PictureCallback,
		android.hardware.Camera.ShutterCallback {

	public eSVGThread iESVGThread = null;
	public Camera iCam = null;

	/**
	 * Target size of saved pictures; the width stays 1024 and the height is recomputed for each
	 * picture from the decoded aspect ratio.
	 */
	private int iPicWidth = 1024;
	private int iPicHeight = 768;

	/**
	 * Preview size in pixels; after StartPreview it holds the chosen size in screen orientation,
	 * e.g. 480x640 on a portrait screen.
	 */
	public int iWidth = 160;
	public int iHeight = 120;
	
	/**
	 * Top-left position of the hidden preview view, also passed along with each frame sent to the
	 * native side.
	 */
	public int iX = 0;
	public int iY = 0;

	
	public Object iSynchBuf = new Object();
	/**
	 * Target path of the next picture; when it is empty, onPictureTaken skips saving.
	 */
	private String iFileName = "";

	/**
	 * Set when the preview starts, and cleared by PausePreview, StopPreview and each finished
	 * picture; volatile because camera callbacks and other threads read it.
	 */
	public volatile boolean iIsPreviewing = false;
	/**
	 * Preferred preview rate; StartPreview picks the supported rate closest to it.
	 */
	static final public int iFPS = 25;

	/**
	 * Parameters shared by all instances for the static lens queries; StartPreview and
	 * getPreviewSize replace it with the parameters of each camera they open.
	 */
	private static Camera.Parameters sParams; 
	
	/**
	 * Constructor
	 * 
	 * @param aESVGThread
	 */
	public LPCam(eSVGThread aESVGThread) {
		iESVGThread = aESVGThread;
	}

	/**
	 * Opens the camera once to read its parameters and releases it at once. If opening fails the
	 * cache stays null and the next call tries again, so callers must handle null.
	 */
	private static Camera.Parameters getParams() {
		if (sParams == null) {
			try {
				Camera c = Camera.open(); // attempt to get a Camera instance
				sParams = c.getParameters();
				c.release();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return sParams;
	}

	/**
	 * @return Horizontal view angle
	 */
	public static float getHorizontalViewAngle() {
		Camera.Parameters p = getParams();
		// View angles are read only on API level 8 (FROYO) or newer; older devices, or a camera
		// that cannot be opened, give 0.
		if (p != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			return p.getHorizontalViewAngle();
		} else {
			return 0;
		}
	}

	/**
	 * Same version and null rule as getHorizontalViewAngle; 0 means the angle is unknown.
	 */
	public static float getVerticalViewAngle() {
		Camera.Parameters p = getParams();
		if (p != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			return p.getVerticalViewAngle();
		} else {
			return 0;
		}
	}
	
	public static float getFocalLength() {
		Camera.Parameters p = getParams();
		if (p != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			return p.getFocalLength();
		} else {
			return 0;
		}
	}


	
	/**
	 * Opens the camera briefly to measure the size of the camera box.
	 * 
	 * @param aWidth
	 * @param aHeight
	 * @return "height;width;" of the camera box
	 */
	public String getPreviewSize(int aWidth, int aHeight) {
		// Starts from the thread's screen size, so a failure still returns "width;height" of the
		// screen with no trailing separator.
		int width = iESVGThread.iWidth;
		int height = iESVGThread.iHeight;

		String resp = width + ";" + height;

		try {

			int v = iESVGThread.getSWVersion();
			LOG("Version is " + v);

			LOG("GET PREVIEW: " + width + "," + height + "," + width * height);

			iWidth = width;
			iHeight = height;

			// stage records the step reached, so the failure dialog shows where setup stopped.
			int stage = 0;

			try {
				if (iCam == null) {
					iCam = Camera.open();

					Camera.Parameters parameters = iCam.getParameters();

					sParams = parameters;
					
					stage = 1;

					LPCamSize sz = null;
					String rates = "";
					// Version 4 or older sets the requested size directly; newer versions ask
					// LPCamSize for a supported size near it.
					if (v <= 4) {
						LOG("SETTING PREVIEW SIZE EXPLICITLY TO " + iWidth + ","
								+ iHeight);
						parameters.setPreviewSize(iWidth, iHeight);
					} else {
						sz = new LPCamSize();
						Camera.Size okSize = sz.getPreviewSize(parameters,
								iWidth, iHeight);
						iWidth = okSize.width;
						iHeight = okSize.height;
					}

					width = iWidth;
					height = iHeight;

					// On a landscape screen the preview's width and height are swapped. On a
					// portrait screen the width is clamped to the screen width, a 3:4 box is used,
					// and it is scaled to fill the screen width. Example: screen 480x800 and
					// preview 640x480 give width 480, height 640, scale 1 and the reply
					// "640;480;".
					if (iESVGThread.iWidth > iESVGThread.iHeight) {
						width = iHeight;
						height = iWidth;

					} else {

						width = iWidth > iESVGThread.iWidth ? iESVGThread.iWidth
								: iWidth;
						height = width * 4 / 3;
					}

					float scale = 1.0f;
					if (iESVGThread.iWidth < iESVGThread.iHeight) {
						scale = iESVGThread.iWidth / (float) width;
					}
					width = (int) (width * scale);
					height = (int) (height * scale);

					LOG("getPreviewSize Width/height: " + iWidth + " " + iHeight
							+ ", modified=" + width + "," + height);
					// The reply gives height first, then width, then the frame rates, which this
					// method leaves empty.
					resp = height + ";" + width + ";" + rates;
				}
			} catch (Exception e) {
				String failMsg = "Cam failure code: " + String.valueOf(stage);
				LOG(failMsg);
				iESVGThread.iUI.NoteDialog("Cam failed to start", failMsg);
				e.printStackTrace();
				StopPreview();
			} finally {
				// The camera opened for measuring is released before returning, so StartPreview
				// opens its own.
				iCam.release();
				iCam = null;
			}

		} catch (Exception ee) {
			ee.printStackTrace();
		}

		return resp;
	}
	

	/**
	 * 
	 * @param iSurfHolder
	 * @throws Exception
	 */
	public void DoStartPreview(SurfaceHolder iSurfHolder) throws Exception {
		// Needs an already opened iCam; errors are shown in a dialog and are not rethrown.
		try {
			iCam.setPreviewDisplay(iSurfHolder);
		} catch (Exception e) {
			e.printStackTrace();
			LOG (e.toString());
			iESVGThread.iUI.NoteDialog("Set preview display", e.toString());
		}
	}

	/**
	 * Starts preview
	 * 
	 * @throws Exception
	 */
	public void StartPreview(int aWidth, int aHeight) throws Exception {

		LOG("START PREVIEW: " + aWidth + "," + aHeight + "," + aWidth * aHeight);

		// aWidth and aHeight are only logged; sizes come from the thread's screen size.
		iWidth = iESVGThread.iWidth;
		iHeight = iESVGThread.iHeight;

		 {

			int v = iESVGThread.getSWVersion();
			LOG("Version is " + v);

			int stage = 0;

			try {
				// A camera left open by PausePreview is restarted with its earlier settings and
				// view.
				if (iCam != null) { //started before -- just launch
					iCam.startPreview();
					return;
				}

				iCam = Camera.open();

				Camera.Parameters parameters = iCam.getParameters();
				sParams = parameters;

				// Pictures are JPEG at quality 80; on newer versions the picture size is the
				// supported size LPCamSize picks near 1600x1200.
				parameters.setPictureFormat(PixelFormat.JPEG);
				parameters.set("jpeg-quality", 80);

				stage = 1;

				LPCamSize sz = null;
				String rates = "";
				Camera.Size okSize = null;
				if (v <= 4) {
					LOG("SETTING PREVIEW SIZE EXPLICITLY TO " + iWidth + ","
							+ iHeight);
					parameters.setPreviewSize(iWidth, iHeight);
					okSize = parameters.getPreviewSize();
				} else {
					sz = new LPCamSize();
					okSize = sz.getPreviewSize(parameters, iESVGThread.iWidth,
							iESVGThread.iHeight);
					Camera.Size okSizePic = sz.getPicSize(parameters, 1600,
							1200);
					if (okSize != null && okSizePic != null) {
						try {
							LOG("SETTING PIC SIZE FROM DEVICE DEFINED "
									+ okSizePic.width + " " + okSizePic.height);
							parameters.setPictureSize(okSizePic.width,
									okSizePic.height);
							iCam.setParameters(parameters);

						} catch (Exception e) {
							String failMsg = "Failed to set preview size to "
									+ okSize.width + "," + okSize.height;
							LOG(failMsg);
							iESVGThread.iUI.NoteDialog("Cam problems!!!",
									failMsg);
						}

					} else {
						String failMsg = "Returned no list with supported sizes";
						LOG(failMsg);
					}
					try {
						rates = sz.getPreviewFrameRates(parameters);
						LOG("Frame rates " + rates);

						String formats = sz.getPreviewFormats(parameters);
						LOG("Formats " + formats);

					} catch (Exception e) {
						LOG("Formats fail" + e.toString());
					}
				}

				stage = 2;

				int rate = iFPS;

				try {
					parameters.setPictureFormat(PixelFormat.JPEG);
					
					if (v <= 4) {
						LOG("Setting rate to: " + rate);
						parameters.setPreviewFrameRate(rate);
					} else {
						LPCamSize sz2 = new LPCamSize();
						String rates2 = sz2.getPreviewFrameRates(parameters);
						String[] valsS = rates2.split(";");
						// Picks the listed rate closest to iFPS; on a tie the earlier entry wins,
						// and entries that are not numbers are skipped. Example: "15;24;30" gives
						// differences 10, 1 and 5, so 24 is set; if nothing parses, 25 stays.
						int smallestDiff = 1000;
						int theBestRate = rate;
						for (int i = 0; i < valsS.length; i++) {
							String valS = valsS[i];
							LOG("valS:" + valS);
							try {
								int valI = Integer.parseInt(valS);
								int diff = Math.abs(rate - valI);
								LOG("diff: " + diff + "," + valI + "," + rate);
								if (diff < smallestDiff) {
									smallestDiff = diff;
									theBestRate = valI;
								}
							} catch (Exception e) {
								// not a number, skip it
							}
						}
						rate = theBestRate;
						LOG("Setting rate to: " + rate);
						parameters.setPreviewFrameRate(rate);
						
						// Before version 8 the rotation is requested through parameters and okSize
						// is swapped to portrait. From version 8, LPCamSetOrientation22 does the
						// swap and turns the display, based on the screen rotation, but only on a
						// portrait screen.
						if(v < 8){
							parameters.set("orientation", "portrait");
							parameters.setRotation(90);
							int x = okSize.width;
							okSize.width = okSize.height;
							okSize.height = x;
						} else {
							if (iESVGThread.iWidth < iESVGThread.iHeight){
								//portrait
								new LPCamSetOrientation22(iESVGThread, iCam, okSize);
							}
						}

						try { //asking again as size could have been changed already
							Camera.Size csz = parameters.getPreviewSize();
							int width = csz.width;
							int height = csz.height;
							String msg =  "Asking camera for its preview size: " + width + "," + height+ "," + okSize.height+","+okSize.width;
							LOG(msg);
							// okSize is in screen orientation, so its sides are passed in reverse
							// to get the camera's orientation; e.g. okSize 480x640 sets a 640x480
							// preview. If this throws, okSize is read back from the current
							// preview size.
							parameters.setPreviewSize(okSize.height,okSize.width);
						} catch (Exception e) {
							try {
								Camera.Size csz = parameters.getPreviewSize();
								okSize.width = csz.width;
								okSize.height = csz.height;						
								String msg =  "Failed to set size, so asking camera for its preview size: " + okSize.width + "," + okSize.height;
								LOG(msg);
							} catch (Exception e1) {
								throw e1;
							}
						}
					}
				} catch (Exception e) {
					String failMsg = "Failed to set formats: " + e.toString();
					LOG(failMsg);
				}
				
				// Failures in the earlier parameter steps are only logged, so this applies
				// whatever was set; if the camera rejects it, setup logs that and goes on with the
				// camera's own values.
				try {
					LOG("OK2");
					iCam.setParameters(parameters);
					LOG("OK3");
				} catch (Exception e) {
					String failMsg = "Failed to set size";
					if (okSize != null) {
						failMsg = failMsg + ": " + okSize.width + "x"
								+ okSize.height;
					}
					LOG(failMsg);
				}

				stage = 3;
				Camera.Parameters params = iCam.getParameters();
				int previewFormat = params.getPreviewFormat();
				int pictureFormat = params.getPictureFormat();
				int previewFPS = params.getPreviewFrameRate();

				LOG("Formats 2: " + previewFormat + ", " + pictureFormat
						+ "," + previewFPS);

				// From here, iWidth and iHeight hold the size in screen orientation.
				iWidth = okSize.width;
				iHeight = okSize.height;

				iESVGThread.iEHiddenWnd = (eHiddenWnd) iESVGThread.iLPMain
						.findViewById(R.id.eHiddenWnd);

				int width = iWidth;
				int height = iHeight;

				// On a portrait screen the view is scaled to the screen width and keeps the
				// preview's proportions; e.g. screen width 480 and preview 360x480 give scale
				// 1.333 and a 480x640 view.
				float scale = 1.0f;
				if (iESVGThread.iWidth < iESVGThread.iHeight) {
					scale = iESVGThread.iWidth / (float) width;
				}
				width = (int) (width * scale);
				height = (int) (height * scale);
				iESVGThread.iEHiddenWnd.iDesiredWidth = width;
				iESVGThread.iEHiddenWnd.iDesiredHeight = height;
				iESVGThread.iEHiddenWnd.iESVGThread = iESVGThread;

				LOG("Camera: layout params are "
						+ iESVGThread.iEHiddenWnd.iDesiredWidth + ","
						+ iESVGThread.iEHiddenWnd.iDesiredHeight + ","
						+ iX + "," + iY);
				// The view gets a reference back to this object, plus a flag saying the camera is
				// really starting.
				iESVGThread.iEHiddenWnd.iCam = this;
				iESVGThread.iEHiddenWnd.iCamReallyStarting = true;
				
				iESVGThread.iEHiddenWnd
						.setLayoutParams(new android.widget.AbsoluteLayout.LayoutParams(
								iESVGThread.iEHiddenWnd.iDesiredWidth,
								iESVGThread.iEHiddenWnd.iDesiredHeight,
								iX,iY));
				stage = 4;

				// A failure in this block shows a dialog but leaves the camera open, while
				// failures in the outer steps call StopPreview.
				try {
					iIsPreviewing = true;
					LOG("OK6");
					
					Camera.Parameters par = iCam.getParameters();
					par.setPreviewFormat(ImageFormat.NV21);		
					iCam.setPreviewDisplay(iESVGThread.iEHiddenWnd.getHolder());
					iCam.startPreview();
					
					LOG("OK7");
				} catch (Exception e) {
					e.printStackTrace();
					LOG(e.toString());
					iESVGThread.iUI.NoteDialog("Start preview", e.toString());
				}
			} catch (Exception e) {
				// Stage 0 covers opening, 1 sizes, 2 rates and orientation, 3 layout; StopPreview
				// then releases whatever was opened.
				String failMsg = "Cam failure code: " + String.valueOf(stage);
				LOG(failMsg);
				iESVGThread.iUI.NoteDialog("Cam failed to start", failMsg);
				e.printStackTrace();
				StopPreview();
			}
			
		}
	}

	/**
	 * LOG into the log and into the c++ log file
	 * 
	 * @param aMsg
	 */
	private void LOG(String aMsg) {
		iESVGThread.LOG("LPCam: " + aMsg);
		iESVGThread.respToCpp("logtofile#" + aMsg);
	}
	
	public void TakePicture(String aFileName) {
		// The name is cleared first, so with no open camera nothing is taken and nothing is saved.
		iFileName = "";
		if (iCam != null) {
			iFileName = aFileName;

			// Tells the native side that focusing has begun, wrapped in log markers.
			iESVGThread.respToCpp("logtofile#+focusing");
			iESVGThread.respToCpp("piccam#focusing#blah");
			iESVGThread.respToCpp("logtofile#-focusing");

			try {
				iESVGThread.respToCpp("logtofile#+autoFocus");
				// Focusing runs in the background; the picture itself is taken from onAutoFocus.
				iCam.autoFocus(this);
				iESVGThread.respToCpp("logtofile#-autoFocus");
			} catch (Exception e) {
				iESVGThread.respToCpp("logtofile#+autoFocus E "
						+ e.toString());

				String failMsg = "iCam.autoFocus(this) failed;"
						+ e.toString();
				iESVGThread.iUI.NoteDialog("Cam failed to focus",
						failMsg);
				e.printStackTrace();
				StopPreview();
			}
			
		}
	}

	/**
	 * Stops frames but keeps iCam open, so StartPreview can resume it; needs an open camera.
	 */
	public void PausePreview() {
		iIsPreviewing = false;
		iCam.stopPreview();
	}

	public void StopPreview() {
		// Works with or without an open camera, which is why the failure paths call it.
		LOG("+StopPreview");
		iIsPreviewing = false;
		// iIsPreviewing is already false here, so a woken waiter sees the preview stopped; waiters
		// are woken again once the camera is released.
		synchronized (iESVGThread.iCamFrameWaiter) {
			iESVGThread.iCamFrameWaiter.notify();
			LOG("n1");
		}
		try{
			if(iESVGThread.iEHiddenWnd!=null){
					// The view is not removed: it is shrunk to 2x2 and moved off screen to
					// -10,-10.
					iESVGThread.iEHiddenWnd
					.setLayoutParams(new android.widget.AbsoluteLayout.LayoutParams(2,2,-10,-10));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		iESVGThread.setDrawInterval(0);
		if (iCam != null) {
			iCam.setPreviewCallback(null);
			iCam.stopPreview();
			iCam.release();
			iCam = null;
		}
		synchronized (iESVGThread.iCamFrameWaiter) {
			iESVGThread.iCamFrameWaiter.notify();	
			LOG("n2");
		}
		LOG("-StopPreview");
	}

	public volatile boolean iIsOkToTransferBuff = true;

	private Object iLPCamBuffer = null;
	private byte[] iLPCamData = null;
	int ggg_ggg = 0;
	/**
	 * Set by transferNextFrameToCpp and cleared by the first frame that arrives, so each request
	 * sends only one frame.
	 */
	private boolean iTransferNextFrameToCpp = false;
	
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The callback is removed before the frame is sent, so no more frames arrive until the
		// next request. The frame size comes from the camera; the target box is the hidden view's
		// size at iX,iY.
		if(iTransferNextFrameToCpp){
			Log.d ("Screen","Preview++++++++++++++++++++++=");
			iCam.setPreviewCallback(null);
			this.iTransferNextFrameToCpp = false;
			Camera.Size sz = camera.getParameters().getPreviewSize();
			iESVGThread.renderYUVBufferOnce
					(	data, 
						data.length, 
						sz.width,
						sz.height, 
						this.iX,
						this.iY,
						this.iESVGThread.iEHiddenWnd.iDesiredWidth,
						this.iESVGThread.iEHiddenWnd.iDesiredHeight);
		}
	}
 	
	//end android.hardware.Camera.PreviewCallback section
	
	//start android.hardware.Camera.AutoFocusCallback section
	public void onAutoFocus(boolean success, Camera camera) {
		LOG("+onAutoFocus");
		// The success flag is not checked, so a picture is taken whether or not focus succeeded;
		// waiters are woken and the preview callback is removed before the shot.
		if (iCam != null) {
			try {
				LOG("+iCam.takePicture");
				synchronized (iESVGThread.iCamFrameWaiter) {
				    iESVGThread.iCamFrameWaiter.notify();
				}
				iCam.setPreviewCallback(null);
				iCam.takePicture(null, null, this);
				LOG("-iCam.takePicture");
			} catch (Exception e) {
				String failMsg = "iCam.takePicture(null, null, this);"
						+ e.toString();
				LOG(failMsg);
				iESVGThread.iUI.NoteDialog("Cam failed to shoot", failMsg);
				e.printStackTrace();
				StopPreview();
			}
		}
		LOG("-onAutoFocus");
	}
	//end android.hardware.Camera.AutoFocusCallback section

	
	//start android.hardware.Camera.PictureCallback section
	/**
	 * Scales and rotates the picture and saves it as JPEG into iFileName
	 */
	private void rotateImageAndSave(byte[] data,  
			int rotate)  
	{ 
		LOG("+rotateImageAndSave");
		
		try {
			LOG("b0="+data+","+data.length);
			Bitmap bitmapOrg = BitmapFactory.decodeByteArray(data,0,data.length);
			LOG("b1");
			int width = bitmapOrg.getWidth();
			int height = bitmapOrg.getHeight();
			
			// Scales to width iPicWidth with the aspect ratio kept, then rotates; e.g. a 1600x1200
			// shot gives prop 1.333, then 1024x768, then 768x1024 after turning 90 degrees.
			float prop = width / (float)height;
			LOG("b1="+width+","+height);
			
			LOG("b2");
			
			LOG("b2.5");
			iPicHeight =  (int)(iPicWidth / prop);
			
			LOG("wdt="+iPicWidth+" "+iPicHeight);
			Bitmap rBmp1 = Bitmap.createScaledBitmap(bitmapOrg, iPicWidth,iPicHeight, true);
			LOG("wdt11="+rBmp1.getWidth()+" "+rBmp1.getHeight());
			//Free memory of original bitmap
			bitmapOrg.recycle();
			

			// The original bitmap was recycled once scaled, so only the scaled copy is used from
			// here.
			if(rBmp1!=null){
				LOG("b3");
			     //create a matrix for the manipulation  
			     Matrix matrix = new Matrix();  
			     matrix.postRotate(rotate);  
			     //recreate the rotated Bitmap
			     Bitmap rBmp = Bitmap.createBitmap(rBmp1, 0, 0, iPicWidth, iPicHeight, matrix, true);

				LOG("b4");		     
				
				 FileOutputStream fs = new FileOutputStream(iFileName);
		         // Saved at JPEG quality 80, replacing any file at iFileName.
		         rBmp.compress(Bitmap.CompressFormat.JPEG, 80, fs);
		         fs.flush();
		         fs.close();
			     
			}
			
		} catch (Exception e) {
			// A failure to decode or write stops the camera entirely.
			LOG("Failed to rotate bitmap: " + e.toString());
			e.printStackTrace();
			StopPreview();
		}		
		LOG("-rotateImageAndSave");
	}

	
	public void onPictureTaken(byte[] data, Camera camera) {
		LOG("+onPictureTaken");
		LOG("iFileName=" + iFileName);
		// Saving runs only if TakePicture stored a name; pictureTaken is sent once
		// rotateImageAndSave returns, since that method handles its own errors.
		if (iFileName.length() > 0) {
			try {
				LOG("rotateImageAndSave 1");
				rotateImageAndSave(data, 90);
				LOG("rotateImageAndSave 2");
				iESVGThread.respToCpp("piccam#pictureTaken#blah");
				LOG("rotateImageAndSave 3");
			} catch (Exception e) {
				LOG("rotateImageAndSave failed: " + e.toString());
				StopPreview();
			}
		}
		LOG("-onPictureTaken");
		// The preview ends with the picture, and waiters are woken whether or not a file was
		// saved.
		iIsPreviewing = false;
		synchronized (iESVGThread.iCamFrameWaiter) {
		    iESVGThread.iCamFrameWaiter.notify();
		}		
	}
	//end android.hardware.Camera.PictureCallback section

	
	//start android.hardware.Camera.ShutterCallback section
	public void onShutter() {
	}
	//end android.hardware.Camera.ShutterCallback section

	public long lastUpdate;
	public long currentTime;
	
	
	public void transferNextFrameToCpp(){
		// Asks for one frame: the flag and callback set here are both cleared in onPreviewFrame;
		// needs an open camera.
		this.iTransferNextFrameToCpp = true;
		this.iCam.setPreviewCallback(this);
	}
	
}
