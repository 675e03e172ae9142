/*
 * Hosts an OAuthClient view as the activity's whole content, loads it on every resume after
 * OAuthWebSetup.prepare(), and tears it down when the activity finishes or is destroyed.
 */
package com.drasano.gimbalproximity.core.oauth;

import android.app.Activity;
import android.os.Bundle;

import com.fenrirel.util.AppUtils;

public class ProximityOAuthWebActivity extends Activity {

	private OAuthClient webView;
	private static com.ralrelix.logging.TraceLogger logger = AppUtils.newTraceLogger(ProximityOAuthWebActivity.class.getSimpleName());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		webView = new OAuthClient(this);
		setContentView(webView);

	}

	@Override
	protected void onResume() {
		super.onResume();

		OAuthWebSetup.prepare();
		webView.load();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}

	}

	@Override
	public void finish() {
		if (webView != null) {
			webView.removeAllViews();
			webView.clearHistory();
			webView.clearCache(true);
			webView.freeMemory();
			webView.onPause();
			// Nulling the field makes the later onDestroy skip its own cleanup, so the view is
			// released only once.
			webView = null;
		}
		super.finish();

	}

}
