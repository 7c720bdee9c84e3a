// Stand-in for the webview plugin's logger (outside code): warnings go to android.util.Log.
package logging;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void warn(String code, String message, Object details) {
        String text = code + ": " + message;
        if (details != null && !"".equals(details)) {
            text += " (" + details + ")";
        }
        Log.w("WebViewFlutter", text);
    }
}
