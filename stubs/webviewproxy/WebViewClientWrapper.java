// Stand-in for the webview plugin's WebViewClient proxy (outside code): a WebViewClient with its API.
package webviewproxy;

import android.webkit.WebViewClient;

public final class WebViewClientWrapper extends WebViewClient {
    public final ApiProvider api;

    public WebViewClientWrapper(ApiProvider api) {
        this.api = api;
    }
}
