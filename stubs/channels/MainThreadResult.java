// Stand-in for the Flutter engine's reply to a method call (host, not served). The handler gets one
// with a delegate: it replies on the main thread to the delegate (success through DispatchRunnable
// kind 8, error through WebViewCallbackTask kind 0). One without a delegate keeps the reply for the
// Dart side to read.
package channels;

import android.os.Handler;
import android.os.Looper;

import app.dispatch.DispatchRunnable;

import webview.callbacks.WebViewCallbackTask;

public final class MainThreadResult implements MethodResult {
    public final MethodResult delegate;
    public boolean replied;
    public Object result;
    public String errorCode;
    public String errorMessage;
    public Object errorDetails;
    public boolean notImplemented;

    public MainThreadResult(MethodResult delegate) {
        this.delegate = delegate;
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    @Override
    public void success(Object result) {
        if (delegate != null) {
            post(new DispatchRunnable(this, 8, result));
            return;
        }
        this.replied = true;
        this.result = result;
    }

    @Override
    public void error(String code, String message, Object details) {
        if (delegate != null) {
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
        if (delegate != null) {
            post(delegate::notImplemented);
            return;
        }
        this.replied = true;
        this.notImplemented = true;
    }
}
