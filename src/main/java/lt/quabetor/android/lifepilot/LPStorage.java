/*
 * Reports the size, free space and used space of the internal data partition and of the primary
 * external storage, each in whole mebibytes. It gets them by asking StatFs for block counts and
 * block size on the matching directory.
 */
package lt.quabetor.android.lifepilot;

import android.os.Environment;
import android.os.StatFs;

/////////////////////////////////////////
public class LPStorage 
{
	/////////////////////////
	// Get total internal diskspace
	public static long TotalInternalMemory
	(
	)
	{
		StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        // The cast to long before multiplying keeps count times block size from overflowing int.
        // The byte total is divided by 1048576 and truncated, so 1000 blocks of 4096 bytes give
        // 4096000 bytes, which becomes 3.
        long Total = ((long) statFs.getBlockCount() * statFs.getBlockSize())/1048576;
        return(Total);
	}

	///////////////////////////
	// Get free internal diskspace
	public static long FreeInternalMemory
	(
	)
	{
		StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
		// Counts available blocks, the ones an app may use, rather than every free block.
		long Free  = ((long) statFs.getAvailableBlocks() * statFs.getBlockSize())/1048576;
		return(Free);
	}
	
	/////////////////////////
	// Get busy internal diskspace
	public static long BusyInternalMemory
	(
	)
	{
		StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        long Total = ((long) statFs.getBlockCount() * statFs.getBlockSize())/1048576;
		long Free  = ((long) statFs.getAvailableBlocks() * statFs.getBlockSize())/1048576;
		// Both values are truncated before the subtraction, so the result can differ by one from
		// the used bytes converted directly.
		long Busy  = Total - Free;
		return(Busy);
	}
	
	/////////////////////////
	// Get total external diskspace
	public static long TotalExternalMemory
	(
	)
	{
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long Total = ((long) statFs.getBlockCount() * statFs.getBlockSize())/1048576;
        return(Total);
	}

	///////////////////////////
	// Get free external diskspace
	public static long FreeExternalMemory
	(
	)
	{
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		long Free  = ((long) statFs.getAvailableBlocks() * statFs.getBlockSize())/1048576;
		return(Free);
	}
	
	/////////////////////////
	// Get busy external diskspace
	public static long BusyExternalMemory
	(
	)
	{
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        long Total = ((long) statFs.getBlockCount() * statFs.getBlockSize())/1048576;
		long Free  = ((long) statFs.getAvailableBlocks() * statFs.getBlockSize())/1048576;
		long Busy  = Total - Free;
		return(Busy);
	}
	
}
/////////////////////////////////////////
