/*
 * Starts downloading the privacy policy page as soon as a loader is built and lets a caller pick
 * up the text later. The download runs on one static worker thread, and getContent waits on its
 * Future with a time limit.
 */
package com.zalsavo.faar.service.policy;

import android.content.Context;

import com.ralrelix.logging.Logger;
import com.fenrirel.util.AppUtils;
import com.zalsavo.faar.privacy.PrivacyConsent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Loads the privacy policy page ("privacy-policy.html") from the base asset URL, off the caller's
 * thread; getContent waits for it a few seconds at most and gives null without it.
 */
public class PolicyLoader {
	private static final Logger LOG = AppUtils.newLogger(PolicyLoader.class.getName());
	/**
	 * A single thread shared by every PolicyLoader, so loads from several instances run one after
	 * another.
	 */
	private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

	private final Future<String> content;

	public PolicyLoader(final String baseAssetUrl, Context context, PrivacyConsent consent) {
		content = LOADER.submit(new Callable<String>() {
			@Override
			public String call() throws Exception {
				HttpURLConnection c = (HttpURLConnection) new URL(baseAssetUrl + "privacy-policy.html").openConnection();
				try {
					// Any status but HTTP 200 gives null content without reading the body.
					if (c.getResponseCode() != 200) {
						return null;
					}
					InputStream in = c.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					// read returns -1 at the end of the stream, which ends the loop.
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					// The bytes are decoded as UTF-8 whatever charset the server declares.
					return out.toString("UTF-8");
				} finally {
					c.disconnect();
				}
			}
		});
	}

	public final String getContent() {
		try {
			// A timeout, a failed load or an interruption is logged and gives null; the load is
			// not cancelled, so a later call can still get the text.
			return content.get(5, TimeUnit.SECONDS);
		} catch (Exception e) {
			LOG.warn("Privacy policy not loaded", e);
			return null;
		}
	}
}
