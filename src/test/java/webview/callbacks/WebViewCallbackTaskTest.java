/*
 * Checks how WebView events and replies cross to and from Dart. Client events fired through
 * WebViewCallbackTask kinds 1 to 4, and a JavaScript channel message through DispatchRunnable kind
 * 11, are each sent on a channel named by P and an entry of N, with the sending instance first in
 * the message. Each send is recorded in sent as a channel, message and reply triple before
 * EngineMessenger answers it. Instances never added to the instance manager send nothing and log
 * one warning each; the last two tests cover prompt replies and the main-thread error hop.
 */
package webview.callbacks;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.*;
import app.dispatch.DispatchRunnable;
import app.dispatch.ResultCallback;
import channels.*;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import messaging.EngineMessenger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import replies.ReplyWrapper;
import webviewproxy.*;

@RunWith(RobolectricTestRunner.class)
public class WebViewCallbackTaskTest {
    static final String P = "dev.flutter.pigeon.webview_flutter_android.";
    /**
     * Order matters: the first four names match event kinds 1 to 4, and all five match the order
     * of the warnings checked below.
     */
    static final String[] N = {"WebViewClient.onFormResubmission", "WebViewClient.onReceivedSslError",
            "WebViewClient.onReceivedRequestError", "WebViewClient.onReceivedHttpError", "JavaScriptChannel.postMessage"};
    final EngineMessenger dart = new EngineMessenger();
    final List<Object> sent = new ArrayList<>();
    /**
     * Every send appends three items, so event k's channel, message and reply sit at 3k, 3k+1 and
     * 3k+2.
     */
    final ApiProvider provider = new ApiProvider(new WebViewFlutterApi((c, m, r) -> {
        sent.add(c);
        sent.add(m);
        sent.add(r);
        dart.send(c, m, r);
    }));
    final WebView view = new WebView(RuntimeEnvironment.getApplication());

    Object[] fireEvents(WebViewClientWrapper w) {
        // Its handler answers true only when the first argument is the proxy itself, so the list
        // equality below matches the request by identity.
        WebResourceRequest q = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, a) -> p == a[0]);
        // Arguments come in pairs, one pair per event kind: two Messages, SSL handler and error,
        // request and error, request and response.
        Object[] args = {Message.obtain(), Message.obtain(), new SslErrorHandler(),
                new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), "u"), q,
                new WebResourceError() {
                    public int getErrorCode() { return -2; }
                    public CharSequence getDescription() { return "e"; }
                }, q, new WebResourceResponse("text/html", "utf-8", null)};
        // Kind k takes args[2k-2] and args[2k-1]; for example, kind 3 gets the request at index 4
        // and the error at index 5.
        for (int k = 1; k <= 4; k++) new WebViewCallbackTask(w, view, args[2 * k - 2], args[2 * k - 1], k).run();
        return args;
    }

    CallResult reply(int i) {
        // Unwraps the reply handler recorded at index i to the CallResult its wrapped callback
        // received.
        return (CallResult) ((ReplyWrapper) ((ReplyHandler) sent.get(i)).callback).result;
    }

    @Test
    public void clientEventsReachDartAndItsReplyReachesTheCallback() {
        WebViewClientWrapper w = new WebViewClientWrapper(provider);
        provider.flutterApi.instanceManager.addDartCreatedInstance(w);
        // Each handler answers with its own name, so a matching value proves each reply reached
        // the callback of its own event.
        for (String n : N) dart.setDartHandler(P + n, m -> List.of(n));
        Object[] args = fireEvents(w);
        // Four events times three recorded items each.
        assertEquals(12, sent.size());
        for (int k = 0; k < 4; k++) {
            assertEquals(P + N[k], sent.get(3 * k));
            // Dart receives the wrapper and the view first, then the event's own pair of
            // arguments, in that order.
            assertEquals(List.of(w, view, args[2 * k], args[2 * k + 1]), sent.get(3 * k + 1));
            assertEquals(N[k], reply(3 * k + 2).value);
        }
    }

    @Test
    public void jsChannelMessageReachesDart() {
        JavaScriptChannel ch = new JavaScriptChannel(provider);
        provider.flutterApi.instanceManager.addDartCreatedInstance(ch);
        dart.setDartHandler(P + N[4], m -> List.of());
        new DispatchRunnable(ch, 11, "hi").run();
        assertEquals(List.of(P + N[4], List.of(ch, "hi")), sent.subList(0, 2));
        assertFalse(reply(2).failed);
    }

    @Test
    public void unregisteredInstancesOnlyWarn() {
        // Neither instance is added to the instance manager, so nothing is sent and each of the
        // five calls only logs a warning.
        fireEvents(new WebViewClientWrapper(provider));
        new DispatchRunnable(new JavaScriptChannel(provider), 11, "hi").run();
        assertTrue(sent.isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WebViewFlutter");
        assertEquals(5, logs.size());
        for (int k = 0; k < 5; k++) {
            assertEquals(Log.WARN, logs.get(k).type);
            assertTrue(logs.get(k).msg.startsWith("missing-instance-error: Callback to `" + N[k] + "` failed"));
        }
    }

    @Test
    public void promptReplyConfirmsCancelsOrIsLogged() {
        List<Object> done = new ArrayList<>();
        // "x" confirms with "x", the empty string confirms with "", null cancels, and null with an
        // error neither confirms nor cancels but logs the error.
        Object[] values = {"x", "", null, null};
        JsPromptResult[] p = new JsPromptResult[4];
        for (int i = 0; i < 4; i++) {
            p[i] = new JsPromptResult(done::add);
            // Only the fourth reply carries an error.
            new ResultCallback(null, 1, p[i]).invoke(new CallResult(values[i], i == 3 ? new Exception("boom") : null));
        }
        assertEquals(List.of(p[0], p[1]), done);
        assertTrue(shadowOf(p[2]).wasCancelled() && !shadowOf(p[3]).wasCancelled());
        assertEquals("x", p[0].getStringResult());
        assertEquals("", p[1].getStringResult());
        assertEquals("boom", ShadowLog.getLogsForTag("WebViewFlutterApi").get(0).throwable.getMessage());
    }

    @Test
    public void errorReplyReachesDartOnMainThread() {
        MainThreadResult dartSide = new MainThreadResult(null);
        Object details = new Object();
        new MainThreadResult(dartSide).error("c", "m", details);
        // With a delegate, error is posted to the main looper, so nothing has reached the Dart
        // side until the looper idles.
        assertFalse(dartSide.replied);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("c", "m", details), List.of(dartSide.errorCode, dartSide.errorMessage, dartSide.errorDetails));
    }
}
