/*
 * Connects a method channel and an event channel to one NativeTuner. The constructor registers
 * this object as the handler for both channels. It also gives the tuner two function references,
 * so that events and errors are posted to the main looper. Method calls start, stop, poll and
 * retarget the tuner, and each replies exactly once through its MethodResult. onListen stores the
 * event sink; onCancel clears it and stops the tuner.
 */
package app.dispatch;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.cyvetix.app.TunerPipeline;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import channels.EventChannel;
import channels.EventSink;
import channels.MethodCall;
import channels.MethodCallHandler;
import channels.MethodChannel;
import channels.MethodResult;
import channels.StreamHandler;

import messaging.EngineMessenger;

public final class TunerPlugin implements MethodCallHandler, StreamHandler {
    public final Context context;
    /**
     * Created once in the constructor, so every method call and onCancel act on this same tuner
     * instance.
     */
    public final NativeTuner controller;
    /**
     * Volatile so a sink set by onListen or cleared by onCancel is seen by other threads; null until a
     * listener subscribes and after cancel.
     */
    public volatile EventSink eventSink;
    /**
     * Handler bound to the main looper; both function references post through it, so
     * DispatchRunnable and PostedTask always run on the main thread.
     */
    public final Handler mainHandler;
    public final EventChannel eventChannel;
    public final MethodChannel methodChannel;

    public TunerPlugin(Context context, EngineMessenger binaryMessenger) {
        Intrinsics.checkNotNullParameter(binaryMessenger, "messenger");
        this.context = context;
        this.methodChannel = new MethodChannel(binaryMessenger, "com.example.tuner/native_tuner/methods");
        this.eventChannel = new EventChannel(binaryMessenger, "com.example.tuner/native_tuner/events");
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The references name emitEvent and emitError with their JVM signatures. Any code that
        // invokes them ends up posting a Map, or two Strings, through mainHandler.
        this.controller = new NativeTuner(context, new EmitterFunction(1, this, TunerPlugin.class, "emitEvent", "emitEvent(Ljava/util/Map;)V", 0, 0, 0), new ErrorEmitterFunction(2, this, TunerPlugin.class, "emitError", "emitError(Ljava/lang/String;Ljava/lang/String;)V", 0, 0));
        // The handlers are registered last, after controller is assigned, so a call routed to this
        // object finds every final field already set.
        this.methodChannel.setMethodCallHandler(this);
        this.eventChannel.setStreamHandler(this);
    }

    @Override
    public final void onCancel() {
        this.eventSink = null;
        // stop is called whether or not start ever ran; events have no sink again until a later
        // onListen.
        this.controller.stop();
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodResult result) {
        Intrinsics.checkNotNullParameter(call, "call");
        String methodName = call.method;
        
        if (methodName != null) {
            // The switch matches on the string hash first and then confirms with equals. A
            // different name that shares a hash falls through to notImplemented, and so does a
            // null method name.
            switch (methodName.hashCode()) {
                case -1613885511:
                    if (methodName.equals("getWaveData")) {
                        // Any Throwable from snapshot is answered as tuner_wave_failed, carrying
                        // its message, which may be null.
                        try {
                            Map<String, Object> snapshot = this.controller.snapshot();
                            result.success(snapshot);
                            return;
                        } catch (Throwable throwable) {
                            String message = throwable.getMessage();
                            result.error("tuner_wave_failed", message, null);
                            return;
                        }
                    }
                    break;
                case 3540994:
                    if (methodName.equals("stop")) {
                        this.controller.stop();
                        result.success(null);
                        return;
                    }
                    break;
                case 109757538:
                    if (methodName.equals("start")) {
                        // Without the permission granted the reply is
                        // microphone_permission_denied and capture is never started.
                        if (this.context.checkPermission(
                                Manifest.permission.RECORD_AUDIO,
                                Process.myPid(),
                                Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                            // The map returned by start is the success reply; anything thrown
                            // becomes tuner_start_failed with the exception's message.
                            try {
                                Map<String, Object> start = this.controller.start();
                                result.success(start);
                                return;
                            } catch (Throwable throwable) {
                                String message = throwable.getMessage();
                                result.error("tuner_start_failed", message, null);
                                return;
                            }
                        }
                        result.error("microphone_permission_denied",
                                "Microphone permission is required", null);
                        return;
                    }
                    break;
                case 962780756:
                    if (methodName.equals("setTargetMidi")) {
                        // The argument is cast to Integer, so a value of another type throws here
                        // instead of clearing the target.
                        Integer midi = (Integer) call.argument("midi");
                        NativeTuner nativeTuner = this.controller;
                        Integer num = midi;
                        // Only MIDI notes 0..127 are kept; anything else clears the target
                        Integer validMidi = null;
                        // For example, 60 is kept, while 128, -1 or a missing argument sets both
                        // preferredSource and selectedNote to null.
                        if (num != null && num >= 0 && num < 128) {
                            validMidi = num;
                        }
                        nativeTuner.preferredSource = validMidi;
                        TunerPipeline tunerPipeline = nativeTuner.pipeline;
                        // Holding the pipeline lock makes the note change and reset() a single
                        // step for any other code that takes the same lock.
                        synchronized (tunerPipeline.lock) {
                            tunerPipeline.selectedNote = validMidi;
                            tunerPipeline.reset();
                        }
                        result.success(null);
                        return;
                    }
                    break;
                case 971005237:
                    if (methodName.equals("isRunning")) {
                        // The reply is whatever the running field holds at call time; it is read
                        // without any lock.
                        Boolean running = this.controller.running;
                        result.success(running);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
        result.notImplemented();
    }

    @Override
    public final void onListen(EventSink eventSink) {
        // Replaces any earlier sink without checking whether one was already set.
        this.eventSink = eventSink;
    }
}
