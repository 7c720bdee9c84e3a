package app.dispatch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.cyvetix.app.TunerPipeline;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import m1.n_2;
import m1.o_2;
import m1.p_2;
import m1.q_2;

/**
 * Serves one method channel and one event channel for the native tuner; both are bound to this
 * object in the constructor.
 */
public final class TunerPlugin implements o_2, m1.h_2 {
    public final Context context;
    public final NativeTuner controller;
    /**
     * Volatile so a sink set by w or cleared by onCancel is seen by other threads; null until a
     * listener subscribes and after cancel.
     */
    public volatile m1.g_2 eventSink;
    public final Handler mainHandler;
    public final J.i_2 eventChannel;
    public final q_2 methodChannel;

    public TunerPlugin(Context context, d1.b_2 binaryMessenger) {
        Intrinsics.checkNotNullParameter(binaryMessenger, "messenger");
        this.context = context;
        this.methodChannel = new q_2(binaryMessenger, "com.example.tuner/native_tuner/methods");
        this.eventChannel = new J.i_2(binaryMessenger, "com.example.tuner/native_tuner/events");
        // Bound to the main looper, so every post from the emit functions runs on the main thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        // The controller gets bound emitEvent (arity 1, kind 0) and emitError (arity 2) functions;
        // the name and descriptor strings only describe the target.
        this.controller = new NativeTuner(context, new EmitterFunction(1, this, TunerPlugin.class, "emitEvent", "emitEvent(Ljava/util/Map;)V", 0, 0, 0), new ErrorEmitterFunction(2, this, TunerPlugin.class, "emitError", "emitError(Ljava/lang/String;Ljava/lang/String;)V", 0, 0));
        // Handlers are registered only after every field is set, because the channels may call
        // back into this object.
        this.methodChannel.b(this);
        this.eventChannel.R(this);
    }

    @Override
    public final void onCancel() {
        // Cancelling the event stream also stops capture, not just delivery.
        this.eventSink = null;
        this.controller.stop();
    }

    @Override
    public final void onMethodCall(n_2 call, p_2 result) {
        Intrinsics.checkNotNullParameter(call, "call");
        String methodName = call.a;
        
        if (methodName != null) {
            // The hash only narrows the choice; equals confirms the name, and a null or unknown
            // name falls through to notImplemented.
            switch (methodName.hashCode()) {
                case -1613885511:
                    if (methodName.equals("getWaveData")) {
                        try {
                            Map<String, Object> snapshot = this.controller.snapshot();
                            ((P0.j) result).success(snapshot);
                            return;
                        } catch (Throwable throwable) {
                            String message = throwable.getMessage();
                            ((P0.j) result).error("tuner_wave_failed", message, null);
                            return;
                        }
                    }
                    break;
                case 3540994:
                    if (methodName.equals("stop")) {
                        this.controller.stop();
                        ((P0.j) result).success(null);
                        return;
                    }
                    break;
                case 109757538:
                    if (methodName.equals("start")) {
                        // A result of 0 means the permission is granted; otherwise the reply is
                        // microphone_permission_denied and capture is never started.
                        if (this.context.checkPermission(
                                "android.permission.RECORD_AUDIO",
                                Process.myPid(),
                                Process.myUid()) == 0) {
                            try {
                                Map<String, Object> start = this.controller.start();
                                ((P0.j) result).success(start);
                                return;
                            } catch (Throwable throwable) {
                                String message = throwable.getMessage();
                                ((P0.j) result).error("tuner_start_failed", message, null);
                                return;
                            }
                        }
                        ((P0.j) result).error("microphone_permission_denied",
                                "Microphone permission is required", null);
                        return;
                    }
                    break;
                case 962780756:
                    if (methodName.equals("setTargetMidi")) {
                        Integer midi = (Integer) call.a("midi");
                        NativeTuner nativeTuner = this.controller;
                        Integer num = midi;
                        // Only MIDI notes 0..127 are kept; anything else clears the target
                        Integer validMidi = null;
                        // For example 69 is kept, while -1, 128 or a null argument clear the
                        // target.
                        if (num != null && num >= 0 && num < 128) {
                            validMidi = num;
                        }
                        // The controller and the pipeline both receive the same filtered value.
                        nativeTuner.preferredSource = validMidi;
                        TunerPipeline tunerPipeline = nativeTuner.pipeline;
                        // The note change and the reset happen together under the pipeline lock,
                        // so no holder of that lock sees one without the other.
                        synchronized (tunerPipeline.lock) {
                            tunerPipeline.selectedNote = validMidi;
                            tunerPipeline.reset();
                        }
                        ((P0.j) result).success(null);
                        return;
                    }
                    break;
                case 971005237:
                    if (methodName.equals("isRunning")) {
                        Boolean running = this.controller.running;
                        ((P0.j) result).success(running);
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
        ((P0.j) result).notImplemented();
    }

    @Override
    public final void w(m1.g_2 eventSink) {
        this.eventSink = eventSink;
    }
}
