// Stand-in for the webview plugin's JavaScript channel (outside code): api is its API provider.
package webviewproxy;

public final class JavaScriptChannel {
    public final ApiProvider api;

    public JavaScriptChannel(ApiProvider api) {
        this.api = api;
    }
}
