/*
 * Acts as the Function1 callback for two callers chosen by kind: kind 0 receives TunerReading
 * objects from the tuner pipeline and passes them to the tuner's listener as maps, and any other
 * kind receives a CallResult and settles a JsPromptResult.
 */
package app.dispatch;

import android.os.SystemClock;
import android.webkit.JsPromptResult;

import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import webviewproxy.CallResult;
import webviewproxy.WebViewFlutterApi;

/** Forwards tuner readings, throttling undetected ones, or completes a JavaScript prompt with its reply. */
public final class ResultCallback implements Function1 {
   public final int kind;
   public final Object instance;
   public final Object argument;

   public ResultCallback(Object instance, int kind, Object argument) {
      this.kind = kind;
      this.instance = instance;
      this.argument = argument;
   }

   @Override
   public final Object invoke(Object param) {
      switch(kind) {
         case 0:
            NativeTuner tuner = (NativeTuner) instance;
            Ref.LongRef lastEmit = (Ref.LongRef) argument;
            TunerReading reading = (TunerReading) param;
            // Detected readings always go out and leave the timestamp alone; undetected ones go
            // out at most once per 180 ms: with the last at 1000 ms, one at 1100 is dropped and
            // one at 1200 is sent and becomes the new mark.
            if (reading.valid) {
               EmitterFunction sink = tuner.listener;
               Map result = tuner.toResultMap(reading);
               sink.invoke(result);
            } else {
               long now = SystemClock.elapsedRealtime();
               long elapsed = now - lastEmit.element;
               if (elapsed >= 180L) {
                  lastEmit.element = now;
                  EmitterFunction sink = tuner.listener;
                  Map result = tuner.toResultMap(reading);
                  sink.invoke(result);
               }
            }

            return Unit.INSTANCE;
         default:
            call(param);
            return null;
      }
   }

   private final void call(Object param) {
      if (((CallResult) param).failed) {
         Throwable error = ((CallResult) param).error;
         // A failed result without an error throws NullPointerException here.
         Objects.requireNonNull(error);
         WebViewFlutterApi.logError(error);
      } else {
         String reply = (String) ((CallResult) param).value;
         JsPromptResult result = (JsPromptResult) argument;
         // A null reply cancels the prompt; any string, even an empty one, confirms it.
         if (reply != null) {
            result.confirm(reply);
         } else {
            result.cancel();
         }
      }
   }
}
