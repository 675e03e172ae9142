/*
 * A GL surface layered over the 2D control that renders through eSVGGLRenderer on demand. The
 * constructor detects OpenGL ES 2.0 support and initialises QCAR with flags for that version. It
 * then sets up the EGL context and config and installs the renderer with a transparent format. A
 * custom context factory creates an ES 1 or ES 2 context and tells the renderer before its context
 * is destroyed. A config chooser picks the first config with exact 8-bit RGBA and at least the
 * requested depth and stencil. The ES flag and the QCAR result are static, so each new instance
 * overwrites them.
 */
package lt.quabetor.android.esvg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.qualcomm.QCAR.QCAR;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import lt.quabetor.android.lifepilot.LifePilotMain;
import lt.quabetor.android.lifepilot.LifePilotUI;

@SuppressWarnings("unused")
public class eSVGControlGL extends GLSurfaceView
{
	// Indicates whether the device supports OpenGL ES 2.0
	private static boolean			     mUseOpenGLES2	   = false;

	// Indicates whether QCAR was initialized successfully
	private static boolean			     mInitQCAR		   = false;

	public LifePilotUI			    iUI				   = null;
	public LifePilotMain		    iLPMain		   	   	   = null;
	private eSVGThread	 	iESVGThread       = null;
	/**
	 * Set only when setupContext takes the custom-factory path; otherwise it stays null.
	 */
	private ContextFactory iGLContextFactory = null;

	public eSVGGLRenderer		      	iRenderer;	          
               

	@SuppressLint("NewApi")
    public eSVGControlGL(Activity activity, eSVGThread aESVGThread)
	{
		super(activity);
		iESVGThread               = aESVGThread;

		// Check if the device support OpenGL ES 2.0
		mUseOpenGLES2 = detectOpenGLES20(activity);

		// Init QCAR
		mInitQCAR = false;
		// The init parameters must be set before QCAR.init, and their flags follow the ES version
		// detected just above.
		QCAR.setInitParameters(activity, getInitializationFlags());

		// Only -1 counts as failure; any other return value is logged as progress and treated as
		// success.
		int progress = QCAR.init();
		if (progress == -1)
		{
			Log.d("QCAR", "Init QCAR failed");
			mInitQCAR = false;
		}
		else
		{
			Log.d("QCAR", "Init QCAR success " + progress);
			mInitQCAR = true;
		}
		// Create the OpenGL ES view:
		// Creates the OpenGL ES view with the corresponding context
		// configuration
		int glVersion = 1; // Assume OpenGL ES 1.x

		if (mUseOpenGLES2)
		{
			glVersion = 2; // Set to OpenGL ES 2.x
			Log.d("GLView", "OpenGL2");
		}	
		else
		{
			Log.d("GLView", "OpenGL1");
		}	

		// This must come before setRenderer, because GLSurfaceView rejects a config chooser or
		// context factory once a renderer is set.
		setupContext();

		iRenderer = new eSVGGLRenderer(aESVGThread, glVersion);
		setRenderer(iRenderer);
		// In this mode, frames are drawn only when requested or when the surface changes, not
		// continuously.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		// The media-overlay order puts this surface above other surface views in the window, such
		// as the camera preview, but still below the window's normal views.
		setZOrderMediaOverlay(true);
		// A transparent format keeps an alpha channel, so pixels the renderer leaves clear show
		// the views beneath.
		setPixelFormat();
		if (Build.VERSION.SDK_INT >= 11)
        {
			new eSVGContolGLTransVersion(this).setPreserveEGLContextOnPause();
        }
	}
	
	private void setPixelFormat()
	{
		getHolder().setFormat(PixelFormat.TRANSPARENT);
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
	{
		Log.d("GLControl", "surfaceChanged");
		super.surfaceChanged(holder, format, w, h);
	}

	public void surfaceCreated(SurfaceHolder holder) 
	{
		Log.d("GLControl", "surfaceCreated");
		super.surfaceCreated(holder);
	}
	
	public void surfaceDestroyed(SurfaceHolder holder) 
	{
		Log.d("GLControl", "+surfaceDestroyed");
		super.surfaceDestroyed(holder);
		Log.d("GLControl", "-surfaceDestroyed");
	}

	public void setDrawOrder(boolean aTop)
	{
	} 
	
	@Override
	public void onPause()
	{
		Log.d("GLControl", "onPause");
		super.onPause();
	}

	@Override
	public void onResume()
	{
		Log.d("GLControl", "onResume");
		super.onResume();
	}


	// This method sets the rendering surface's EGL context factory, which
	// creates
	// a custom context to use OpenGL ES 2.0.
	@SuppressLint("NewApi")
    private void setupContext()
	{
		// The stock chooser with the default context is used only when ES 2 is unsupported and
		// QCAR failed. In every other case, the custom factory creates an ES 1 or ES 2 context
		// according to mUseOpenGLES2, and the custom chooser applies the same 8/8/8/8 colour, 16
		// depth and 8 stencil sizes.
		if (!mUseOpenGLES2 && !mInitQCAR)
		{
			setEGLConfigChooser(8, 8, 8, 8, 16, 8);
			Log.d("GLView", "OpenGL1.0");
		}	
		else
		{
			iGLContextFactory = new ContextFactory();
			// The factory keeps this view so destroyContext can reach the renderer.
			iGLContextFactory.iCtrl = this;
			setEGLContextFactory(iGLContextFactory);
			setEGLConfigChooser(new ConfigChooser(8, 8, 8, 8, 16, 8));
		}
	}
	
	// Provide the initialization flags for QCAR based on the OpenGL version
	public int getInitializationFlags()
	{
		return (mUseOpenGLES2) ? QCAR.GL_20 : QCAR.GL_11;
	}
	
	public void notifyDestroy()
	{
		iRenderer.doDestroy();
	}
	
	// Checks if OpenGL ES 2.0 is supported on the current device
	@SuppressLint("NewApi")
    private boolean detectOpenGLES20(Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means 2.0; for
		// example, 0x30000 (3.0) also passes.
		return (info.reqGlEsVersion >= 0x20000);
	}
	
	@SuppressLint("NewApi")
	private static class ContextFactory implements GLSurfaceView.EGLContextFactory
	{
        /**
         * In each attribute list this key is paired with the client version and the list ends with
         * EGL_NONE.
         */
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		private eSVGControlGL iCtrl = null;

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
		{
			EGLContext context;
			if(mUseOpenGLES2)
			{
				Log.d("GLView", "Creating OpenGL ES 2.0 context");
				// Checking before creation logs any earlier pending error separately from an error
				// raised by context creation itself.
				checkEglError("Before eglCreateContext", egl);
				int[] attrib_list_gl20 = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
				context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list_gl20);
			}
			else
			{
				Log.d("GLView", "Creating OpenGL ES 1.x context");
				checkEglError("Before eglCreateContext", egl);
				int[] attrib_list_gl1x = { EGL_CONTEXT_CLIENT_VERSION, 1, EGL10.EGL_NONE };
				context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list_gl1x);
			}

			checkEglError("After eglCreateContext", egl);
			return context;	
		}

		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
		{
			Log.d("GLView", "Context destroyed");
			// The renderer is notified first, while the context still exists, and only then is the
			// context destroyed.
			iCtrl.notifyDestroy();
			egl.eglDestroyContext(display, context);
		}
	}

	private static void checkEglError(String prompt, EGL10 egl)
	{
		int error = egl.eglGetError();
		if (error != EGL10.EGL_SUCCESS)
		{
			// Errors are only logged; execution continues with whatever eglCreateContext returned.
			Log.d("GLView", String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}
	
	private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser
	{
		public ConfigChooser(int r, int g, int b, int a, int depth, int stencil)
		{
			mRedSize     = r;
			mGreenSize   = g;
			mBlueSize    = b;
			mAlphaSize   = a;
			mDepthSize   = depth;
			mStencilSize = stencil;
		}
		
		private EGLConfig getMatchingConfig(EGL10 egl, EGLDisplay display, int[] configAttribs)
		{
           int[] num_config = new int[1];
           // A first query with a null array only counts the matching configs, so the array in the
           // second call can be sized exactly.
           egl.eglChooseConfig(display, configAttribs, null, 0, num_config);

           int numConfigs = num_config[0];

           if (numConfigs <= 0)
           {
               throw new IllegalArgumentException("No matching EGL configs");
           }

           EGLConfig[] configs = new EGLConfig[numConfigs];
           egl.eglChooseConfig(display, configAttribs, configs, numConfigs, num_config);
           
           // This can return null when none of the fetched configs has exactly 8-bit colour and
           // alpha channels.
           EGLConfig bestCfg = chooseConfig(egl, display, configs);
           
           return bestCfg;
		}
		
		// 0x3040 is EGL_RENDERABLE_TYPE; 4 requests OpenGL ES 2, 1 requests OpenGL ES 1
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
		{
			// These attributes set only loose minimums (4 bits per colour for ES 2, 5-6-5 for ES
			// 1) plus the renderable type; the exact 8/8/8/8 filtering is done afterwards by
			// chooseConfig over the returned list.
			return (mUseOpenGLES2) ? getMatchingConfig(egl, display, new int[] { EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, 0x3040, 4, EGL10.EGL_NONE })
								 : getMatchingConfig(egl, display, new int[] { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, 0x3040, 1, EGL10.EGL_NONE });
		}
		
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs)
		{
			for(EGLConfig config : configs)
			{
				// Depth and stencil are minimums, but colour sizes must match exactly. For
				// example, 8/8/8/8 with depth 24 and stencil 8 is accepted, while 5/6/5/0 with
				// depth 24 is not. The first match in EGL's order wins.
				int d = findConfigAttrib(egl, display,config, EGL10.EGL_DEPTH_SIZE, 0);
				int s = findConfigAttrib(egl, display,config, EGL10.EGL_STENCIL_SIZE, 0);
				
				if((d >= mDepthSize) && (s >= mStencilSize))
				{
					int r = findConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE, 0);
					int g = findConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE, 0);
					int b = findConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE, 0);
					int a = findConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE, 0);
					
					if((r == mRedSize) && (g == mGreenSize) && (b == mBlueSize) && (a == mAlphaSize))
					{
							return config;
					}
				}		
			}
			
			return null;
		}

		private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue)
		{
			// If the attribute query fails, the default of 0 is used, which cannot meet the 16-bit
			// depth minimum.
			if(egl.eglGetConfigAttrib(display, config, attribute, mValue))
			{
				return mValue[0];
			}

			return defaultValue; 
		}

		private int[] mValue = new int[1];

		protected int mRedSize;
		protected int mGreenSize;
		protected int mBlueSize;
		protected int mAlphaSize;
		protected int mDepthSize;
		protected int mStencilSize; 		
	}

}
