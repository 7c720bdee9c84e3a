/*
 * Packs many unrelated tasks into one Runnable: run() switches on kind, casts instance and
 * argument to what that branch expects, and does the work. Kind 0 is the tuner's capture loop,
 * started by NativeTuner.start on its own thread; it reads PCM from the recorder, converts it to
 * floats and hands each block to the pipeline with a ResultCallback that shares one throttling
 * timestamp. Other kinds forward a value to an event sink or result, run a task with a follow-up
 * call, post a JavaScript channel message, or apply a typeface.
 */
package app.dispatch;

import android.graphics.Typeface;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.os.Process;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.appcompat.widget.AppCompatTextHelper;
import androidx.fragment.app.FragmentActivity;

import i.G_2;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;

import channels.EventChannel;
import channels.EventSink;
import channels.MainThreadResult;
import channels.MessageChannel;
import channels.MethodResult;

import logging.Logger;

import messaging.BinaryMessenger;
import messaging.MessageCodec;

import replies.ReplyWrapper;

import webviewproxy.ApiProvider;
import webviewproxy.JavaScriptChannel;
import webviewproxy.ReplyHandler;
import webviewproxy.WebViewFlutterApi;

/** Runnable that performs one of several tasks, chosen by {@code kind}. */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(); every value outside 0 to 12, negatives included, takes the
     * default typeface branch.
     */
    public final int kind;
    /**
     * instance and argument are cast per branch, so a pair of the wrong types throws
     * ClassCastException only when run() executes.
     */
    public final Object instance;
    public final Object argument;

    public DispatchRunnable(Object instance, int kind, Object argument) {
        this.kind = kind;
        this.instance = instance;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0: {
                NativeTuner inst = (NativeTuner) instance;
                CaptureConfig capture = (CaptureConfig) argument;
                AudioRecord record = capture.record;
                // Applies to the calling thread, which for this branch is the dedicated thread
                // start() creates.
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                // Each read asks for up to 2048 16-bit samples; both buffers are reused across
                // reads, so only the first count floats belong to a given call.
                final int bufferSize = 2048;
                short[] pcm = new short[bufferSize];
                float[] floatBuffer = new float[bufferSize];
                // One timestamp shared by every ResultCallback from this loop; it starts at zero,
                // so the first undetected reading passes the 180 ms check at once.
                Ref.LongRef state = new Ref.LongRef();
                try {
                    record.startRecording();
                    // startRecording can return without starting, so the state is checked and a
                    // failure goes to the catch below.
                    if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        throw new IllegalStateException("AudioRecord did not enter recording state");
                    }
                    // running is volatile and cleared by stop(), so the loop ends once the current
                    // read returns.
                    while (inst.running) {
                        int count = record.read(pcm, 0, pcm.length);
                        if (count > 0) {
                            // Scales signed 16-bit samples into the range -1.0 up to just under
                            // 1.0: -32768 becomes -1.0 and 16384 becomes 0.5.
                            for (int i = 0; i < count; i++) floatBuffer[i] = pcm[i] / 32768.0f;
                            inst.pipeline.processSamples(
                                    floatBuffer,
                                    count,
                                    new app.dispatch.ResultCallback(inst, 0, state));
                        } else if (count == AudioRecord.ERROR_DEAD_OBJECT || count == AudioRecord.ERROR_INVALID_OPERATION || count == AudioRecord.ERROR_BAD_VALUE) {
                            // Only these three codes end the loop; a zero count or any other code
                            // simply reads again.
                            throw new IllegalStateException("AudioRecord read failed: " + count);
                        }
                    }
                } catch (Throwable error) {
                    // Errors are reported only while still running, so a read failure caused by
                    // stop() is not reported; running is cleared before the report.
                    if (inst.running) {
                        inst.running = false;
                        String message = error.getMessage();
                        // Falls back to toString when the exception has no message, so the report
                        // always carries text.
                        if (message == null) message = error.toString();
                        inst.errorReporter.invoke("tuner_capture_failed", message);
                    }
                }
                break;
            }
            case 1: {
                TunerPlugin inst = (TunerPlugin) instance;
                Map event = (Map) argument;
                EventSink sink = inst.eventSink;
                // A null sink drops the event without error; cases 5 to 7 behave the same way.
                if (sink != null) sink.success(event);
                break;
            }
            case 2: {
                J0.e_2 inst = (J0.e_2) instance;
                J0.d_2 src = (J0.d_2) argument;
                if (!inst.u) {
                    inst.o.add(src);
                    if (inst.r >= 0) inst.e();
                }
                break;
            }
            case 3: {
                J0.e_2 inst = (J0.e_2) instance;
                inst.t = (Semaphore) argument;
                if (inst.r >= 0) inst.e();
                break;
            }
            case 4: {
                L0.e_2 inst = (L0.e_2) instance;
                CountDownLatch startGate = (CountDownLatch) argument;
                J0.a_2 muxer = null;
                F0.c_2 source = null;
                try {
                    Pair pair = inst.c().D(inst.a, inst);
                    J0.a_2 created = (J0.a_2) pair.getFirst();
                    MediaFormat format = (MediaFormat) pair.getSecond();
                    source = new F0.c_2(inst.a, format);
                    source.h.startRecording();
                    muxer = created;
                    muxer.c();
                    inst.h = source;
                    inst.b();
                    // Counting down before the loop releases any thread waiting on the gate as
                    // soon as setup is done, not when the loop ends.
                    startGate.countDown();
                    while (inst.a()) {
                        if (inst.g != null && inst.d.get()) {
                            // Paused: wait until recording is resumed.
                            inst.b.a.postState(F0.e_2.PAUSE);
                            inst.e.acquire();
                            continue;
                        }
                        byte[] data = source.a();
                        // Zero-length chunks are not handed to the muxer.
                        if (data.length != 0) {
                            muxer.b(data);
                        }
                    }
                } catch (Exception e) {
                    inst.b.j(e);
                } finally {
                    // A second countDown on an already released latch has no effect, and this one
                    // releases waiters when setup throws before the first.
                    startGate.countDown();
                    inst.h = null;
                    // source or muxer may still be null here when setup failed early, since muxer
                    // is assigned only after startRecording.
                    inst.d(source, muxer);
                }
                break;
            }
            case 5: {
                A0.j inst = (A0.j) instance;
                byte[] data = (byte[]) argument;
                EventSink callback = inst.h;
                if (callback != null) callback.success(data);
                break;
            }
            case 6: {
                EventChannel inst = (EventChannel) instance;
                F0.e_2 result = (F0.e_2) argument;
                EventSink callback = inst.sink;
                if (callback != null) callback.success(result.g);
                break;
            }
            case 7: {
                EventChannel inst = (EventChannel) instance;
                Exception error = (Exception) argument;
                EventSink callback = inst.sink;
                // Errors go out with code "-1", the exception message, which may be null, and the
                // exception itself as details.
                if (callback != null) callback.error("-1", error.getMessage(), error);
                break;
            }
            case 8: {
                MainThreadResult wrapper = (MainThreadResult) instance;
                wrapper.delegate.success(argument);
                break;
            }
            case 9: {
                ComponentActivity._access$addObserverForBackInvoker((FragmentActivity) instance, (OnBackPressedDispatcher) argument);
                break;
            }
            case 10: {
                G_2 inst = (G_2) instance;
                Runnable task = (Runnable) argument;
                // The finally runs inst.a() even when the task throws, and the exception still
                // propagates.
                try {
                    task.run();
                } finally {
                    inst.a();
                }
                break;
            }
            case 11: {
                JavaScriptChannel inst = (JavaScriptChannel) instance;
                String message = (String) argument;
                ApiProvider provider = inst.api;
                ReplyWrapper callback = new ReplyWrapper(1);
                WebViewFlutterApi api = provider.flutterApi;
                // An unregistered channel is only logged; nothing is sent and callback is never
                // invoked.
                if (!api.instanceManager.containsInstance(inst)) {
                    Logger.warn(
                            "missing-instance-error",
                            "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
                            "");
                } else {
                    BinaryMessenger binaryMessenger = api.binaryMessenger;
                    MessageCodec codec = api.getCodec();

                    // Sends the channel instance followed by the message as a two-element list,
                    // with the reply routed to ReplyHandler kind 9 wrapping callback.
                    new MessageChannel(
                            binaryMessenger,
                            "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage",
                            codec,
                            null)
                            .send(
                                    CollectionsKt.listOf(
                                            new Object[] {
                                                    inst, message
                                            }),
                                    new ReplyHandler(9, callback));
                }
                break;
            }
            case 12: {
                MethodResult callback = (MethodResult) instance;
                ArrayList<?> result = (ArrayList<?>) argument;
                callback.success(result);
                break;
            }
            default: {
                AppCompatTextHelper inst = (AppCompatTextHelper) instance;
                Typeface typeface = (Typeface) argument;
                inst.setTypeface(typeface);
                break;
            }
        }
    }
}
