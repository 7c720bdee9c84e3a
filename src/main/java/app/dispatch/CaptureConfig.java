package app.dispatch;

import android.media.AudioRecord;

/** Recorder chosen for capture, with its sample rate and audio source. */
public final class CaptureConfig {
   public final AudioRecord record;
   /**
    * sampleRate is read back from the recorder rather than taken from the request.
    */
   public final int sampleRate;
   public final int audioSource;

   public CaptureConfig(AudioRecord record, int sampleRate, int audioSource) {
      this.record = record;
      this.sampleRate = sampleRate;
      this.audioSource = audioSource;
   }
}
