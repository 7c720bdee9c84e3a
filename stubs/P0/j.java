// Stand-in for the Flutter engine's reply to a method call (host, not served). The handler gets one
// with b set: it replies on the main thread to b (success through DispatchRunnable kind 8, error
// through WebViewCallbackTask kind 0). One without b keeps the reply for the Dart side to read.
package P0;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.DispatchRunnable;

import webview.callbacks.WebViewCallbackTask;

public final class j implements m1.p_2 {
    public final m1.p_2 b;
    public boolean replied;
    public Object result;
    public String errorCode;
    public String errorMessage;
    public Object errorDetails;
    public boolean notImplemented;

    public j(m1.p_2 b) {
        this.b = b;
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    @Override
    public void success(Object result) {
        if (b != null) {
            post(new DispatchRunnable(this, 8, result));
            return;
        }
        this.replied = true;
        this.result = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        if (b != null) {
            post(new WebViewCallbackTask(this, code, message, details, 0));
            return;
        }
        this.replied = true;
        this.errorCode = code;
        this.errorMessage = message;
        this.errorDetails = details;
    }

    @Override
    public void notImplemented() {
        if (b != null) {
            post(b::notImplemented);
            return;
        }
        this.replied = true;
        this.notImplemented = true;
    }
}
