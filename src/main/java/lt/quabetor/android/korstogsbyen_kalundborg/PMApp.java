/*
 * Starts the app's activity. After the base onCreate, if no marker file named after the current
 * version string exists, it clears stale entries from the home directory. It then copies the
 * bundled raw resources and hands this activity and the home directory to the eSVGControl view.
 * The same marker gates both the cleanup here and the copying in CopyResources, which writes it
 * last.
 */
package lt.quabetor.android.korstogsbyen_kalundborg;

import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;

import lt.quabetor.android.esvg.eSVGControl;
import lt.quabetor.android.lifepilot.LifePilotMain;

public class PMApp extends LifePilotMain {

	public static String iHomeDir 	= "/data/data/lt.quabetor.android.korstogsbyen_kalundborg/";
	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LOG("S29yc3RvZ3NieWVuIEthbHVuZGJvcmc onCreate");
		// Set both before and after super.onCreate, so it is false while the base class runs and
		// after it returns.
		iShowBottomButtons = false;
		
		super.onCreate(savedInstanceState);
		iShowBottomButtons = false;
		R_id_eSVGControl = R.id.eSVGControl;
		
		// Must match the string in CopyResources, because cleanup and copying both key on the same
		// marker file.
		final String vCurrentVersion = "1.0.1980";

		final String lHomeDir = iHomeDir;
		
		File f = new File(lHomeDir + vCurrentVersion);
		if (!f.exists()) //the version is updated, if new version doesn't exist, delete old files
		{
			File path = new File(lHomeDir);
			if (path!=null)
				if (path.isDirectory())
				{
					String[] children = path.list();
					for (int i=0;i<children.length;i++)
					{
						String n = lHomeDir+children[i];
						// Substring match on the full path. With this home directory, a19104.zip
						// matches no name and is deleted, while dictionary.svg, the marker itself
						// and any name ending in rg.svg are kept.
						if (n.indexOf("start.svg") == -1)
							if (n.indexOf("very_first.svg") == -1)
								if (n.indexOf("arial.ttf") == -1)
									if (n.indexOf("dictionary.svg") == -1)
										if (n.indexOf("rg.svg") == -1)
											if (n.indexOf(vCurrentVersion) == -1)
											{
												f = new File(n);
												if (f != null)
												{
													// Subdirectories go through deleteDirectory, because
													// File.delete cannot remove a non-empty directory.
													if (f.isDirectory())
														deleteDirectory(f);
													else
														if (!f.delete())
														{
															int tries = 0;
																tries ++;
														}
												}
											}
					}
				}
		}//delete stale files
		// Must follow the cleanup. CopyResources writes the marker, and if it ran first, the check
		// above would skip cleanup.
		CopyResources(lHomeDir);
		
		iESVGControl = (eSVGControl)findViewById(R_id_eSVGControl);
		iESVGControl.iLPMain = this;
		iESVGControl.iHomeDir = lHomeDir;
		iESVGControl.Init();
         registerForContextMenu(iESVGControl);
	}

	@Override
	protected void CopyResources(String aHomeDir)
	{
		final String vCurrentVersion = "1.0.1980";
		File f = new File(aHomeDir + vCurrentVersion);
		// Copying happens only when the marker is missing, so a start with the same version string
		// reuses the files already on disk.
		if (!f.exists())
		{
			LOG("File " + aHomeDir+vCurrentVersion + " doesn't exist. Copying resources");
			CopyRes(aHomeDir, "start.svg"		, R.raw.start);
			CopyRes(aHomeDir, "very_first.svg"	, R.raw.very_first);
			CopyRes(aHomeDir, "dictionary.svg"	, R.raw.dictionary);
			CopyRes(aHomeDir, "arial.ttf"		, R.raw.arial);
			CopyRes(aHomeDir, "srvmissings.js"		, R.raw.srvmissings);
			CopyRes(aHomeDir, "ui.js"		, R.raw.ui);
			CopyRes(aHomeDir, "empty.svg"		, R.raw.empty);

			CopyRes(aHomeDir, "pmdocview.js"		, R.raw.pmdocview);
			CopyRes(aHomeDir, "drawables.js"		, R.raw.drawables);
			CopyRes(aHomeDir, "progress.js"		, R.raw.progress);

			CopyRes(aHomeDir, "likebuton.png"		, R.raw.likebuton);
			CopyRes(aHomeDir, "startimgdef.png"		, R.raw.startimgdef);
			CopyRes(aHomeDir, "errhandling.js"		, R.raw.errhandling);
			CopyRes(aHomeDir, "alltools.js"		, R.raw.alltools);
			CopyRes(aHomeDir, "pmw.js"				, R.raw.pmw);

			
			CopyRes(aHomeDir, "dict.js"		, R.raw.dict);
			CopyRes(aHomeDir, "starttxtdef.png"		, R.raw.starttxtdef);
			CopyRes(aHomeDir, "asynch.js",	R.raw.asynch);
			CopyRes(aHomeDir, "svgicon.js",	R.raw.svgicon);
			CopyRes(aHomeDir, "times.ttf",	R.raw.times);
			CopyRes(aHomeDir, "uislidepane.js",	R.raw.uislidepane);
			CopyRes(aHomeDir, "sn.js",	R.raw.sn);


			CopyRes(aHomeDir, "a19104.zip"	, R.raw.a19104);
			CopyRes(aHomeDir, "a19391.zip"	, R.raw.a19391);
			CopyRes(aHomeDir, "a17943.zip"	, R.raw.a17943);
			CopyRes(aHomeDir, "a19392.zip"	, R.raw.a19392);
			CopyRes(aHomeDir, "a19207.zip"	, R.raw.a19207);

			CopyRes(aHomeDir, "a19104xml.svgz"	, R.raw.a19104xml);
			CopyRes(aHomeDir, "a19391xml.svgz"	, R.raw.a19391xml);
			CopyRes(aHomeDir, "a17943xml.svgz"	, R.raw.a17943xml);
			CopyRes(aHomeDir, "a19392xml.svgz"	, R.raw.a19392xml);
			CopyRes(aHomeDir, "a19207xml.svgz"	, R.raw.a19207xml);

			CopyRes(aHomeDir, "res.xml"	, R.raw.res);

			CopyRes(aHomeDir, "start_img.png"	, R.raw.start_img);
			CopyRes(aHomeDir, "icon.png"	, R.raw.icon);
			CopyRes(aHomeDir, "backgroundimg.png"	, R.raw.backgroundimg);
			CopyRes(aHomeDir, "startpagename.png"	, R.raw.startpagename);
			CopyRes(aHomeDir, "startpageimg.png"	, R.raw.startpageimg);

			// Written only after every CopyRes call. If writing it throws, the exception is only
			// printed, and the next start cleans and copies again.
			try (FileOutputStream fr = new FileOutputStream(aHomeDir + vCurrentVersion))
			{
				fr.write(vCurrentVersion.getBytes());
				fr.flush();
				LOG("File " + aHomeDir+vCurrentVersion + " written");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}//if (!f.exists())
		else
		{
			LOG("File " + aHomeDir+vCurrentVersion + " exists, NOT copying resources");
		}
	}//CopyResources()

}
