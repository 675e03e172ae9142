package lt.quabetor.android.lifepilot;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import lt.quabetor.android.esvg.eSVGThread;

/** Memory sample of the app: logs the memory in use and its change since aPrev; returns the sample (KiB). */
public class LPMem
{
	public long getMem(LifePilotMain aLPMain, eSVGThread aThread, long aPrev)
	{
		Runtime rt = Runtime.getRuntime();
		long used = (rt.totalMemory() - rt.freeMemory() + Debug.getNativeHeapAllocatedSize()) / 1024;
		ActivityManager am = (ActivityManager) aLPMain.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		eSVGThread.LOG("MEM used=" + used + "KiB diff=" + (used - aPrev) + "KiB avail=" + mi.availMem / 1024 + "KiB low=" + mi.lowMemory);
		return used;
	}
}
