/*
 * Runs one of several deferred actions chosen by taskId, with the meaning of receiver and the
 * three argument slots depending on that id. Id 0 passes an error straight to a MainThreadResult's
 * delegate. Ids 1 to 4 send a WebViewClient callback over a named MessageChannel, but only if the
 * wrapper is still registered in the instance manager. Every other id copies a list of picked
 * media URIs into the activity cache and posts a list of per-item maps back to a MethodResult on
 * the UI thread. The caller must pair each id with matching argument types, or the casts in run()
 * throw ClassCastException.
 */
package webview.callbacks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.provider.OpenableColumns;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import channels.MainThreadResult;
import channels.MessageChannel;
import channels.MethodResult;

import app.dispatch.DispatchRunnable;

import handlers.CodecReplyHandler;

import imagepicker.ImagePickerHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;

import logging.Logger;

import messaging.BinaryMessenger;
import messaging.MessageCodec;

import replies.ReplyWrapper;

import webviewproxy.ApiProvider;
import webviewproxy.ReplyHandler;
import webviewproxy.WebViewClientWrapper;
import webviewproxy.WebViewFlutterApi;

/**
 * A single Runnable class serves every action, so the fields are untyped and are only cast inside
 * the branch that taskId selects.
 */
public final class WebViewCallbackTask implements Runnable {

    /**
     * The receiver is the object the action works on: a MainThreadResult, a WebViewClientWrapper
     * or an ImagePickerHost, depending on taskId.
     */
    public final Object receiver;
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    /**
     * Values 0 to 4 have their own branches; any other value, negative ones included, runs the
     * media-copy branch.
     */
    public final int taskId;

    /**
     * Stores the arguments as given, with no checks; type mismatches only show up when run() casts
     * them.
     */
    public WebViewCallbackTask(Object receiver, Object firstArg, Object secondArg, Object thirdArg, int taskId) {
        this.taskId = taskId;
        this.receiver = receiver;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                // The error is forwarded on whatever thread runs this task, with code, message and
                // details passed through unchanged.
                MainThreadResult errorCallbackHandler = (MainThreadResult) this.receiver;
                String errorCode = (String) this.firstArg;
                String errorMessage = (String) this.secondArg;
                Object details = this.thirdArg;
                errorCallbackHandler.delegate.error(errorCode, errorMessage, details);
                return;
            case 1:
                WebViewClientWrapper webViewClientWrapper = (WebViewClientWrapper) this.receiver;
                WebView view = (WebView) this.firstArg;
                Message dontResend = (Message) this.secondArg;
                Message resend = (Message) this.thirdArg;
                ApiProvider apiProvider = webViewClientWrapper.api;
                // The reply wrapper is created before the registration check, so it is built even
                // when nothing is sent.
                ReplyWrapper replyWrapper = new ReplyWrapper(3);

                WebViewFlutterApi webViewFlutterApi = apiProvider.flutterApi;
                // An unregistered wrapper cannot be referred to across the channel, so the
                // callback is dropped with only a warning and no reply is ever delivered.
                if (!webViewFlutterApi.instanceManager.containsInstance(webViewClientWrapper)) {
                    Logger.warn(
                            "missing-instance-error",
                            "Callback to `WebViewClient.onFormResubmission` failed because native instance was not in the instance manager.",
                            "");
                } else {
                    BinaryMessenger binaryMessenger = webViewFlutterApi.binaryMessenger;
                    MessageCodec codec = webViewFlutterApi.getCodec();
                    // The list is sent positionally as wrapper, view, dontResend, resend, so its
                    // order must match the argument order the channel expects.
                    new MessageChannel(
                            binaryMessenger,
                            "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission",
                            codec,
                            null)
                            .send(
                                    CollectionsKt.listOf(webViewClientWrapper, view, dontResend, resend),
                                    new ReplyHandler(6, replyWrapper));
                }
                return;
            case 2:
                WebViewClientWrapper webViewClientWrapper2 = (WebViewClientWrapper) this.receiver;
                WebView sslView = (WebView) this.firstArg;
                SslErrorHandler sslHandler = (SslErrorHandler) this.secondArg;
                SslError sslError = (SslError) this.thirdArg;
                ApiProvider apiProvider2 = webViewClientWrapper2.api;
                ReplyWrapper replyWrapper2 = new ReplyWrapper(3);

                WebViewFlutterApi webViewFlutterApi2 = apiProvider2.flutterApi;
                // This uses the same guard as the form-resubmission branch: if the wrapper is not
                // registered, nothing is sent and the SslErrorHandler is passed to no one from
                // here.
                if (!webViewFlutterApi2.instanceManager.containsInstance(webViewClientWrapper2)) {
                    Logger.warn(
                            "missing-instance-error",
                            "Callback to `WebViewClient.onReceivedSslError` failed because native instance was not in the instance manager.",
                            "");
                } else {
                    BinaryMessenger binaryMessenger2 = webViewFlutterApi2.binaryMessenger;
                    MessageCodec codec2 = webViewFlutterApi2.getCodec();
                    // The payload is sent positionally as wrapper, view, handler, error.
                    new MessageChannel(
                            binaryMessenger2,
                            "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedSslError",
                            codec2,
                            null)
                            .send(
                                    CollectionsKt.listOf(webViewClientWrapper2, sslView, sslHandler, sslError),
                                    new ReplyHandler(7, replyWrapper2));
                }
                return;
            case 3:
                WebViewClientWrapper webViewClientWrapper3 = (WebViewClientWrapper) this.receiver;
                WebView webView = (WebView) this.firstArg;
                WebResourceRequest webResourceRequest = (WebResourceRequest) this.secondArg;
                WebResourceError webResourceError = (WebResourceError) this.thirdArg;
                ApiProvider apiProvider3 = webViewClientWrapper3.api;
                ReplyWrapper replyWrapper3 = new ReplyWrapper(3);

                WebViewFlutterApi webViewFlutterApi3 = apiProvider3.flutterApi;
                // The instance-manager check is repeated for each callback because each branch
                // reads its own wrapper from receiver.
                if (!webViewFlutterApi3.instanceManager.containsInstance(webViewClientWrapper3)) {
                    Logger.warn(
                            "missing-instance-error",
                            "Callback to `WebViewClient.onReceivedRequestError` failed because native instance was not in the instance manager.",
                            "");
                } else {
                    BinaryMessenger binaryMessenger3 = webViewFlutterApi3.binaryMessenger;
                    MessageCodec codec3 = webViewFlutterApi3.getCodec();
                    // The payload order is wrapper, view, request, error; a WebResourceError is
                    // passed, not an HTTP response.
                    new MessageChannel(
                            binaryMessenger3,
                            "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedRequestError",
                            codec3,
                            null)
                            .send(
                                    CollectionsKt.listOf(
                                            webViewClientWrapper3, webView, webResourceRequest, webResourceError),
                                    new ReplyHandler(3, replyWrapper3));
                }
                return;
            case 4:
                WebViewClientWrapper webViewClientWrapper4 = (WebViewClientWrapper) this.receiver;
                WebView webView2 = (WebView) this.firstArg;
                WebResourceRequest webResourceRequest2 = (WebResourceRequest) this.secondArg;
                WebResourceResponse webResourceResponse = (WebResourceResponse) this.thirdArg;
                ApiProvider apiProvider4 = webViewClientWrapper4.api;
                ReplyWrapper replyWrapper4 = new ReplyWrapper(3);

                WebViewFlutterApi webViewFlutterApi4 = apiProvider4.flutterApi;
                if (!webViewFlutterApi4.instanceManager.containsInstance(webViewClientWrapper4)) {
                    Logger.warn(
                            "missing-instance-error",
                            "Callback to `WebViewClient.onReceivedHttpError` failed because native instance was not in the instance manager.",
                            "");
                } else {
                    BinaryMessenger binaryMessenger4 = webViewFlutterApi4.binaryMessenger;
                    MessageCodec codec4 = webViewFlutterApi4.getCodec();
                    // Unlike the other three channel branches, this one replies through a
                    // CodecReplyHandler, while the payload still follows the wrapper, view,
                    // request, response order.
                    new MessageChannel(
                            binaryMessenger4,
                            "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError",
                            codec4,
                            null)
                            .send(
                                    CollectionsKt.listOf(
                                            webViewClientWrapper4,
                                            webView2,
                                            webResourceRequest2,
                                            webResourceResponse),
                                    new CodecReplyHandler(26, replyWrapper4));
                }
                return;
            default:
                // In this branch firstArg is the media type, secondArg is a list of Uri elements
                // and thirdArg receives the final list of maps.
                ImagePickerHost imagePickerHost = (ImagePickerHost) this.receiver;
                String mediaType = (String) this.firstArg;
                List list = (List) this.secondArg;
                MethodResult result = (MethodResult) this.thirdArg;
                ContentResolver cr = imagePickerHost.activity.getContentResolver();
                // Only the exact string "video" selects video handling; any other value is treated
                // as images, and a null type throws here before any item is processed.
                boolean isVideo = mediaType.equals("video");
                // The cache subfolder depends on the media kind; mkdirs leaves an existing folder
                // alone and its return value is not checked.
                File cacheRoot = new File(imagePickerHost.activity.getCacheDir(), isVideo ? "picked_videos" : "picked_images");
                cacheRoot.mkdirs();

                // The capacity is the input size, but only items that copy successfully are added,
                // so the result can be shorter than the input or empty.
                ArrayList pickedItems = new ArrayList(list.size());
                int i = 0;
                for (Object element : list) {
                    int index = i;
                    i++;
                    // The index grows by one per element; if it wraps past Integer.MAX_VALUE it
                    // becomes negative and iteration stops with this exception.
                    if (index < 0) {
                        throw new ArithmeticException("Index overflow has happened.");
                    }
                    Uri pickedUri = (Uri) element;
                    try {
                        // A failed display-name lookup only leaves the name unset.
                        Object nameResult;
                        try {
                            // Only the DISPLAY_NAME column is requested, because the name is the
                            // only metadata read from this query.
                            Cursor metaCursor = cr.query(
                                    pickedUri,
                                    new String[] { OpenableColumns.DISPLAY_NAME },
                                    null,
                                    null,
                                    null);
                            // A provider may return no cursor; the name is then simply null.
                            if (metaCursor == null) {
                                nameResult = null;
                            } else {
                                try {
                                    if (metaCursor.moveToFirst()) {
                                        int nameColumn = metaCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                        // getColumnIndex returns -1 when the column is absent,
                                        // which is mapped to a null name instead of an exception.
                                        nameResult = nameColumn >= 0 ? metaCursor.getString(nameColumn) : null;
                                    } else {
                                        nameResult = null;
                                    }
                                } catch (Throwable th) {
                                    // The cursor is closed before rethrowing, so a failed read
                                    // does not leak it; the outer catch then records the failure.
                                    CloseableKt.closeFinally(metaCursor, th);
                                    throw th;
                                }
                                metaCursor.close();
                            }
                        } catch (Throwable th2) {
                            nameResult = ResultKt.createFailure(th2);
                        }
                        // A recorded failure and a plain null both end up as a null name, which
                        // later falls back to the cache file's name.
                        String originalName = nameResult instanceof Result.Failure ? null : (String) nameResult;

                        // The extension is worked out by the host from the resolver, the URI, the
                        // display name, which may be null, and the media kind.
                        String extension = ImagePickerHost.getExtension(cr, pickedUri, originalName, isVideo);
                        String prefix = isVideo ? "vid" : "img";
                        // For example, the third image, at index 2, at time 12345 with extension
                        // "png" becomes "img_12345_2.png"; the index keeps names within one batch
                        // distinct even when the millisecond value repeats.
                        String filename = prefix + "_" + System.currentTimeMillis() + "_" + index + "." + extension;
                        File imgFile = new File(cacheRoot, filename);

                        // A provider may return a null stream; throwing here sends the item to the
                        // outer catch, so it is left out of the result.
                        InputStream is = cr.openInputStream(pickedUri);
                        if (is == null) {
                            throw new IllegalStateException(
                                    ("Unable to open input stream for " + pickedUri).toString());
                        }
                        try {
                            FileOutputStream fos = new FileOutputStream(imgFile);
                            try {
                                // The copy runs in 8 KB chunks until read returns -1, and a
                                // zero-byte read simply loops again.
                                byte[] buffer = new byte[8192];
                                int read = 0;
                                while ((read = is.read(buffer)) >= 0) {
                                    fos.write(buffer, 0, read);
                                }
                            } catch (Throwable th3) {
                                // The output stream is closed before rethrowing; the enclosing
                                // catch then closes the input stream as well.
                                CloseableKt.closeFinally(fos, th3);
                                throw th3;
                            }
                            fos.close();
                        } catch (Throwable th4) {
                            // This closes the input stream when opening or writing the output file
                            // fails, so both streams are released on every failure path.
                            CloseableKt.closeFinally(is, th4);
                            throw th4;
                        }
                        is.close();
                        String absolutePath = imgFile.getAbsolutePath();
                        String uriString = pickedUri.toString();
                        // The display name from the provider is preferred; otherwise the generated
                        // cache file name is reported.
                        String name = originalName != null ? originalName : imgFile.getName();
                        // The size is measured from the copied file, not taken from provider
                        // metadata.
                        Long size = Long.valueOf(imgFile.length());
                        // The resolver may not know the type, so a wildcard of the chosen media
                        // kind is used instead.
                        String mimeType = cr.getType(pickedUri);
                        if (mimeType == null) {
                            mimeType = isVideo ? "video/*" : "image/*";
                        }
                        // Each copied item becomes a map with keys path, uri, name, size and
                        // mimeType, in input order with skipped items left out.
                        pickedItems.add(MapsKt.mapOf(
                                new Pair("path", absolutePath),
                                new Pair("uri", uriString),
                                new Pair("name", name),
                                new Pair("size", size),
                                new Pair("mimeType", mimeType))
                        );
                    } catch (Throwable t) {
                        // Items that cannot be copied are skipped.
                        ResultKt.createFailure(t);
                    }
                }
                // The copy loop runs on the thread executing this task, and only the delivery of
                // the list, possibly empty, is moved to the UI thread.
                imagePickerHost.activity.runOnUiThread(new DispatchRunnable(result, 12, pickedItems));
        }
    }
}
