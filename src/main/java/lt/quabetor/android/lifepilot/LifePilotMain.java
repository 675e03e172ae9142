/*
 * Hosts the engine's views and serves as its gateway to Android. onCreate links the hidden window,
 * the UI message handler and the NFC singleton to this activity, and starts tracking battery
 * charging. Camera, gallery, video and scan activities are launched for results, which
 * onActivityResult reports back to the engine as script calls. Menus, key locking, pause and
 * resume are forwarded to the engine thread and the GL view. onCreate leaves the engine fields
 * null, so each forward checks them first.
 */
package lt.quabetor.android.lifepilot;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import lt.quabetor.android.esvg.eHiddenWnd;
import lt.quabetor.android.esvg.eSVGControl;
import lt.quabetor.android.esvg.eSVGControlGL;
import lt.quabetor.android.esvg.eSVGThread;

/**
 * Base activity of a LifePilot app: holds the eSVG views, copies the bundled resources, and forwards
 * menus, lifecycle and activity results to the engine thread.
 */
public class LifePilotMain extends Activity
{
	/**
	 * Request codes for startActivityForResult. Code 0 is not among them: onActivityResult treats
	 * it as a scan result.
	 */
	private static final int REQ_PIC = 1, REQ_VIDEO = 2, REQ_GALLERY_PIC = 3, REQ_GALLERY_VIDEO = 4, REQ_PLAY_VIDEO = 5;

	public eSVGControl iESVGControl = null;
	public eSVGThread iESVGThread = null;
	public eSVGControlGL iESVG_GL = null;
	public eHiddenWnd iEHiddenWnd = null;

	public volatile boolean iShowingGUIElement = false;
	public boolean iLPIsShowingList = false;
	public boolean iLPCalledContextMenu = false;
	public int iCurrMenu = 0;
	public boolean iKeysLocked = false;

	public LPUIMsgHandler iUIMsgHandler = null;
	public LPGoogleAnalytics iGA = null;
	public String iStartupParamString = "";

	protected boolean iShowBottomButtons = true;
	/**
	 * Protected so that a subclass can point to a different engine control view id.
	 */
	protected int R_id_eSVGControl = R.id.eSVGControl;

	private LPFacebook iFacebook = null;
	private Dialog iInlineBrowser = null;
	/**
	 * Destination path for the current gallery pick; onActivityResult copies the chosen item here.
	 */
	private String iGalleryFile = "";

	private final BroadcastReceiver iBatteryReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// A missing extra gives -1, which counts as not charging; a full battery counts as
			// charging.
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
			// Battery updates that arrive while the engine thread is still null are dropped.
			if (iESVGThread != null)
				iESVGThread.iBatteryStatus = charging ? "charging" : "not_charging";
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		iEHiddenWnd = (eHiddenWnd) findViewById(R.id.eHiddenWnd);
		iEHiddenWnd.iLPMain = this;
		iUIMsgHandler = new LPUIMsgHandler();
		iUIMsgHandler.iLPMain = this;
		// A data URI in the launching intent becomes the startup parameter; otherwise the
		// parameter stays empty.
		if (getIntent() != null && getIntent().getDataString() != null)
			iStartupParamString = getIntent().getDataString();
		// NFC writing uses this activity as its context and as the target of tag dispatch.
		LPNFC.getInstance().iLPMain = this;
		registerReceiver(iBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	/**
	 * Does nothing in this class; it is protected so that a subclass can supply the copying.
	 */
	protected void CopyResources(String aHomeDir)
	{
	}

	/** Copies raw resource aRawId to aHomeDir/aName. */
	public void CopyRes(String aHomeDir, String aName, int aRawId)
	{
		try
		{
			new File(aHomeDir).mkdirs();
			InputStream in = getResources().openRawResource(aRawId);
			// The path is joined without a separator, so aHomeDir must end with one: /data/x/ plus
			// a.svg gives /data/x/a.svg.
			OutputStream out = new FileOutputStream(aHomeDir + aName);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			out.close();
			in.close();
			LOG("Copied " + aHomeDir + aName);
		}
		catch (Exception e)
		{
			// A failure is only logged; the caller gets no return value or exception.
			LOG("Copy of " + aName + " failed: " + e);
		}
	}

	public boolean deleteDirectory(File aPath)
	{
		// listFiles returns null for a plain file or an unreadable directory, so such a path goes
		// straight to the final delete.
		File[] files = aPath.listFiles();
		if (files != null)
			for (File f : files)
			{
				if (f.isDirectory())
					deleteDirectory(f);
				else
					f.delete();
			}
		// The result covers only the top-level delete, which fails if any child could not be
		// removed.
		return aPath.delete();
	}

	public void LOG(String aMsg)
	{
		Log.v("LifePilotMain", aMsg);
	}

	public LPFacebook getFacebook()
	{
		if (iFacebook == null)
		{
			iFacebook = new LPFacebook(this);
			iFacebook.activity = this;
		}
		return iFacebook;
	}

	/** callEnv#browser#openInline#url: shows the page in a dialog over the engine's view. */
	public void OpenBrowserInline(String[] aSplt)
	{
		// The URL is the fourth token of the split command, so shorter commands are ignored.
		if (aSplt.length < 4)
			return;
		// Any earlier dialog is dismissed first, so at most one inline browser is open.
		CloseBrowserInline(false);
		WebView wv = new WebView(this);
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(aSplt[3]);
		iInlineBrowser = new Dialog(this);
		iInlineBrowser.setContentView(wv);
		iShowingGUIElement = true;
		iInlineBrowser.show();
	}

	/** aFocusRegained: the activity got the focus back, so the dialog is already gone. */
	public void CloseBrowserInline(boolean aFocusRegained)
	{
		if (iInlineBrowser != null)
		{
			// If the focus came back while the dialog is still showing, it is kept; otherwise it
			// is dismissed and the field cleared.
			if (!aFocusRegained || !iInlineBrowser.isShowing())
			{
				iInlineBrowser.dismiss();
				iInlineBrowser = null;
			}
		}
	}

	public void ChoosePictureFromGallery(String aCallBack, String aFile)
	{
		chooseFromGallery(aCallBack, aFile, "image/*", REQ_GALLERY_PIC);
	}

	public void ChooseVideoFromGallery(String aCallBack, String aFile)
	{
		chooseFromGallery(aCallBack, aFile, "video/*", REQ_GALLERY_VIDEO);
	}

	private void chooseFromGallery(String aCallBack, String aFile, String aType, int aReq)
	{
		// The callback is stored on the engine thread; startForResult and onActivityResult read it
		// from there.
		iESVGThread.iNativeCamJSCallBack = aCallBack;
		iGalleryFile = aFile;
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType(aType);
		startForResult(i, aReq);
	}

	public void PlayVideo(String aFile)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(new File(aFile)), "video/*");
		startForResult(i, REQ_PLAY_VIDEO);
	}

	/** aMode 1 takes a photo, 2 records a video, into aFile. */
	public void StartCam(int aMode, String aFile)
	{
		// Any mode other than 1 records video.
		Intent i = new Intent(aMode == 1 ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(aFile)));
		startForResult(i, aMode == 1 ? REQ_PIC : REQ_VIDEO);
	}

	private void startForResult(Intent aIntent, int aReq)
	{
		try
		{
			startActivityForResult(aIntent, aReq);
		}
		catch (ActivityNotFoundException e)
		{
			LOG("No activity for " + aIntent);
			// Even when no app can handle the intent, the engine still gets an answer: an empty
			// file name on the current callback. Playback uses this path too.
			eSVGThread.respToCpp("callJS#" + iESVGThread.iNativeCamJSCallBack + "('')");
		}
	}

	public void ScanQR()
	{
		new LPQRProxy(this, iESVGThread);
	}

	public void OpenFBPage(String aCallBack, String aUrl, String aFBUrl)
	{
		// 0 when either page opened; 3 when no app handled the aFBUrl intent or the aUrl intent.
		int res = 0;
		try
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(aFBUrl)));
		}
		catch (ActivityNotFoundException e)
		{
			try
			{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl)));
			}
			catch (ActivityNotFoundException e2)
			{
				res = 3;
			}
		}
		eSVGThread.respToCpp("callJS#" + aCallBack + "('" + res + "')");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (iESVGThread == null)
			return;
		String clb = iESVGThread.iNativeCamJSCallBack;
		// Request code 0 carries the scanned text in SCAN_RESULT. The engine is unpaused whatever
		// the outcome, but is told only on success.
		if (requestCode == 0)
		{
			iESVGThread.iPaused = false;
			if (resultCode == RESULT_OK && data != null)
				eSVGThread.respToCpp("qr#" + iESVGThread.iQRCallBack + "#" + data.getStringExtra("SCAN_RESULT"));
		}
		else if (requestCode == REQ_PIC || requestCode == REQ_VIDEO || requestCode == REQ_PLAY_VIDEO)
		{
			// A camera capture reports the engine's stored result file only on RESULT_OK; playback
			// reports it whatever result code the player returns.
			String fn = resultCode == RESULT_OK || requestCode == REQ_PLAY_VIDEO ? iESVGThread.iNativeCamResultFN : "";
			eSVGThread.respToCpp("callJS#" + clb + "('" + fn + "')");
		}
		else if (requestCode == REQ_GALLERY_PIC || requestCode == REQ_GALLERY_VIDEO)
		{
			String fn = "";
			// The picked item is copied into iGalleryFile. A cancel, missing data or failed copy
			// leaves fn empty, and the engine receives that as the failure answer.
			if (resultCode == RESULT_OK && data != null && data.getData() != null)
			{
				try
				{
					InputStream in = getContentResolver().openInputStream(data.getData());
					OutputStream out = new FileOutputStream(iGalleryFile);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0)
						out.write(buf, 0, n);
					out.close();
					in.close();
					fn = iGalleryFile;
				}
				catch (Exception e)
				{
					LOG("Gallery copy failed: " + e);
				}
			}
			eSVGThread.respToCpp("callJS#" + clb + "('" + fn + "')");
		}
		else if (iFacebook != null)
		{
			// Any other request code goes to the LPFacebook helper, but only if getFacebook has
			// created it.
			iFacebook.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// Context menus use the id in iCurrMenu; the options menu always asks for id 0.
		if (iESVGThread != null)
			iESVGThread.dealWithMenu(menu, iCurrMenu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The menu is rebuilt on every opening; returning false when the engine added nothing
		// keeps an empty menu from showing.
		menu.clear();
		if (iESVGThread != null)
			iESVGThread.dealWithMenu(menu, 0);
		return menu.size() > 0;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return handleItem(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		return handleItem(item);
	}

	private boolean handleItem(MenuItem item)
	{
		// Items that only open a submenu are left to the system; other items become engine GUI
		// commands, keyed by item id.
		if (item.hasSubMenu() || iESVGThread == null)
			return false;
		iESVGThread.handleGUICommand(item.getItemId());
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// While keys are locked, every key press is reported as handled, so default handling such
		// as back is skipped.
		return iKeysLocked || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		LPNFC.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The engine thread is paused before the GL view and its renderer; resume uses the same
		// order.
		if (iESVGThread != null)
			iESVGThread.handlePause();
		if (iESVG_GL != null)
		{
			iESVG_GL.onPause();
			iESVG_GL.iRenderer.doPause();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (iESVGThread != null)
			iESVGThread.handleResume();
		if (iESVG_GL != null)
		{
			iESVG_GL.onResume();
			iESVG_GL.iRenderer.doResume();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Undoes the registration made in onCreate.
		unregisterReceiver(iBatteryReceiver);
		// The exit handling runs only when both the control and the engine thread exist.
		if (iESVGControl != null && iESVGThread != null)
			iESVGControl.handleExit();
		super.onDestroy();
	}
}
