package com.dorrizo.usercontext.consent;

import android.app.Activity;
import android.webkit.WebView;

/** Shows the privacy policy: the loaded text when there is one, else the built-in text. */
public final class HtmlDialog extends WebView {

    private final String builtInHtml;
    private final String loadedHtml;

    public HtmlDialog(Activity activity, PolicyDialogCallback callback, String builtInHtml, String loadedHtml) {
        super(activity);
        this.builtInHtml = builtInHtml;
        this.loadedHtml = loadedHtml;
        setWebViewClient(callback);
    }

    public void loadContent() {
        String html = loadedHtml != null && loadedHtml.length() > 0 ? loadedHtml : builtInHtml;
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
