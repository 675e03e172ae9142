/*
 * Each instance handles one job. The constructor fixes the source, the target and the callback;
 * zipAsync or unzipAsync then starts a new thread that does the whole job and answers the engine
 * once at the end. Paths inside the archive are relative to the zipped directory, and a trailing
 * slash marks a directory entry.
 */
package lt.quabetor.android.lifepilot;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lt.quabetor.android.esvg.eSVGThread;

/**
 * Zips a directory into an archive (gzip#zipDir#dir#zip#clb) or extracts an archive into a directory
 * (gzip#extractDir#zip#dir#clb) on a background thread; then answers callJS#clb('target'), or
 * callJS#clb('') when it failed.
 */
public class ZipUtility
{
	private final String iFrom, iTo, iCallBack;

	public ZipUtility(String aFrom, String aTo, String aCallBack)
	{
		iFrom = aFrom;
		iTo = aTo;
		iCallBack = aCallBack;
	}

	public void zipAsync()
	{
		run(true);
	}

	public void unzipAsync()
	{
		run(false);
	}

	private void run(final boolean aZip)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// The target path is the success answer; any exception replaces it with an empty
				// string.
				String res = iTo;
				try
				{
					if (aZip)
						zip();
					else
						unzip();
				}
				catch (Exception e)
				{
					eSVGThread.LOG("ZipUtility: " + e);
					res = "";
				}
				eSVGThread.respToCpp("callJS#" + iCallBack + "('" + res + "')");
			}
		}.start();
	}

	private void zip() throws Exception
	{
		File dir = new File(iFrom);
		// A missing or non-directory source fails before the output file is created.
		if (!dir.isDirectory())
			throw new java.io.FileNotFoundException(iFrom);
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(iTo));
		try
		{
			addDir(out, dir, "");
		}
		finally
		{
			// Closing in finally writes the end of the archive and releases the file even when
			// adding an entry throws.
			out.close();
		}
	}

	private void addDir(ZipOutputStream aOut, File aDir, String aPrefix) throws Exception
	{
		File[] files = aDir.listFiles();
		if (files == null)
			return;
		for (File f : files)
		{
			// Example: zipping a directory that holds sub/a.txt gives the entries sub/ and
			// sub/a.txt.
			String name = aPrefix + f.getName();
			if (f.isDirectory())
			{
				aOut.putNextEntry(new ZipEntry(name + "/"));
				aOut.closeEntry();
				addDir(aOut, f, name + "/");
			}
			else
			{
				aOut.putNextEntry(new ZipEntry(name));
				InputStream in = new FileInputStream(f);
				copy(in, aOut);
				in.close();
				aOut.closeEntry();
			}
		}
	}

	private void unzip() throws Exception
	{
		File root = new File(iTo);
		root.mkdirs();
		ZipInputStream in = new ZipInputStream(new FileInputStream(iFrom));
		try
		{
			ZipEntry e;
			while ((e = in.getNextEntry()) != null)
			{
				// Entry names are resolved under root.
				File f = new File(root, e.getName());
				if (e.isDirectory())
					f.mkdirs();
				else
				{
					// Parent directories are created for each file, because an archive need not
					// list a directory entry before the files in it.
					f.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(f);
					// Reading from the ZipInputStream stops at the end of the current entry, so
					// only this entry's bytes are written.
					copy(in, out);
					out.close();
				}
			}
		}
		finally
		{
			in.close();
		}
	}

	private static void copy(InputStream aIn, OutputStream aOut) throws Exception
	{
		byte[] buf = new byte[8192];
		int n;
		while ((n = aIn.read(buf)) > 0)
			aOut.write(buf, 0, n);
	}
}
