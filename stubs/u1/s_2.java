// Stand-in for the webview plugin's JavaScript channel (outside code): b is its API provider.
package u1;

import webviewproxy.ApiProvider;

public final class s_2 {
    public final ApiProvider b;

    public s_2(ApiProvider b) {
        this.b = b;
    }
}
