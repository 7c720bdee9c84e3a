// Stand-in for the webview plugin's API registrar (outside code): hands its objects the Flutter API.
package webviewproxy;

public final class ApiProvider {
    public final WebViewFlutterApi flutterApi;

    public ApiProvider(WebViewFlutterApi flutterApi) {
        this.flutterApi = flutterApi;
    }
}
