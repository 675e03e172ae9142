/*
 * Keeps the rules file in app-private storage in step with the server. updateRules downloads into
 * a temporary file, sending the stored ETag, and when a new ETag comes back swaps the download in
 * for the current external rules file. The old file sits under a backup name until RulesFileLoader
 * validates the new one. On success the backup is deleted and the ETag stored; on
 * InvalidRuleException the old file is put back. Download failures are only logged.
 */
package com.zalsavo.faar.service.http;

import android.content.Context;

import com.ralrelix.logging.Logger;
import com.ralrelix.logging.TraceLogger;
import com.fenrirel.profileengine.InvalidRuleException;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.service.EndpointUrls;
import com.zalsavo.gojira.rules.RulesFileLoader;
import com.zalsavo.gojira.rules.RulesPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Responsible for fetching the rules file from the server and installing it.
 */
public class RulesUpdater implements HttpEventSink
{
	private static final TraceLogger log = AppUtils.newTraceLogger(RulesUpdater.class.getName());
	private static final Logger warnLog = AppUtils.newLogger(RulesUpdater.class.getName());

	private final RulesFileLoader rulesLoader;
	private final RulesHttpFetcher fetcher;
	private final EndpointUrls endpoints;
	private final RulesPreferences rulesPreferences;
	private final Context context;
	/**
	 * Three names in the app's private files directory: the backup of the previous rules, the
	 * download target, and the rules file name used when preferences record none.
	 */
	private static final String RESPONSE_ORG = "orginalrenamedrules";
	private static final String RESPONSE_TEMP = "tempdownloadrules";
	private static final String RESPONSE_EXTERNAL = "externalrule";

	public RulesUpdater(Context context, RulesFileLoader rulesLoader, RulesHttpFetcher fetcher, EndpointUrls endpoints,
						RulesPreferences rulesPreferences)
	{
		this.context = context;
		this.rulesLoader = rulesLoader;
		this.fetcher = fetcher;
		this.endpoints = endpoints;
		this.rulesPreferences = rulesPreferences;
	}

	@Override
	public final void updateRules()
	{
		String rulesUrl = endpoints.getUrl("rules") + "?platform=android";
		String etag = rulesPreferences.getRulesVersion();
		try
		{
			FileOutputStream rulesStream = openTempFile(RESPONSE_TEMP);
			try
			{
				String eTagReturned = fetcher.fetch(rulesUrl, etag, rulesStream);
				// The rules count as changed only when the server sent a non-empty ETag that
				// differs from the stored one, which is null before the first download.
				boolean changed = eTagReturned != null && !"".equals(eTagReturned) && !eTagReturned.equals(etag);

				if (changed)
				{
					String externalProfilePath = rulesPreferences.getExternalFilename();
					// With no recorded path, opening the default name creates the file, or
					// truncates an existing one, and its absolute path is used instead.
					if (externalProfilePath == null)
					{
						openTempFile(RESPONSE_EXTERNAL);
						externalProfilePath = context.getFileStreamPath(RESPONSE_EXTERNAL).getAbsolutePath();
					}
					// Only the last path segment is kept, because the rename helper resolves names
					// inside the private files directory: a/b/rules.json gives rules.json.
					String extRuleFileName =
							externalProfilePath.substring(externalProfilePath.lastIndexOf("/") + 1, externalProfilePath.length());
					// The current file moves to the backup name first, and only then does the
					// download take its name. Validation therefore reads the new file at the
					// original path, and the backup is still there to restore.
					renameRuleFile(extRuleFileName, RESPONSE_ORG);
					renameRuleFile(RESPONSE_TEMP, extRuleFileName);
					try
					{
						rulesLoader.validateExternalFile(externalProfilePath);
						context.getFileStreamPath(RESPONSE_ORG).delete();
						rulesPreferences.setRulesVersion(eTagReturned);
					}
					catch (InvalidRuleException e)
					{

						warnLog.d("Received invalid rules from server. Reverting back to old rules file", e);
						context.getFileStreamPath(extRuleFileName).delete();
						renameRuleFile(RESPONSE_ORG, extRuleFileName);
					}
				}
				else
				{
					context.getFileStreamPath(RESPONSE_TEMP).delete();
				}
			}
			finally
			{
				rulesStream.close();
			}
		}
		catch (IOException e)
		{
			warnLog.d("Failed to download rules file", e);
		}
	}

	private void renameRuleFile(String from, String to)
	{
		File rulesFile = context.getFileStreamPath(from);
		File newRulesFile = context.getFileStreamPath(to);
		rulesFile.renameTo(newRulesFile);
	}

	private FileOutputStream openTempFile(String name)
	{
		FileOutputStream stream = null;
		try
		{
			stream = context.openFileOutput(name, Context.MODE_PRIVATE);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		return stream;
	}
}
