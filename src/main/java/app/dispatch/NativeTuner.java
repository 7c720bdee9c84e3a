/*
 * Opens the microphone, feeds its samples to a TunerPipeline on a dedicated thread and turns each
 * reading into a map for the listener. start() picks a recorder with createRecorder, disables
 * preprocessing effects, configures and resets the pipeline, then launches DispatchRunnable kind
 * 0, whose readings pass through ResultCallback to toResultMap and the listener. stop() swaps out
 * the shared state under lock, halts and joins the thread, then releases the recorder and effects.
 * lock guards running, recorder, thread and effects, while running is also volatile so the audio
 * thread sees stop() without locking.
 */
package app.dispatch;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.SystemClock;

import com.cyvetix.app.TunerPipeline;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

/** Microphone capture and analysis engine for the native Android tuner. */
public final class NativeTuner {
   public final Context context;
   public final EmitterFunction listener;
   public final ErrorEmitterFunction errorReporter;
   public final Object lock;
   /**
    * Written under lock but read without it by the capture loop, hence volatile.
    */
   public volatile boolean running;
   public AudioRecord recorder;
   public Thread thread;
   /**
    * Last granted capture settings; start() returns them again while already running.
    */
   public int sampleRate;
   public int audioSource;
   public final TunerPipeline pipeline;
   /**
    * start() reads it once and copies it into the pipeline together with the reset.
    */
   public volatile Integer preferredSource;
   /**
    * Holds the AudioEffect objects from attachEffects; guarded by lock and emptied by stop() after
    * each is released.
    */
   public final ArrayList effects;

   public NativeTuner(Context context, EmitterFunction listener, ErrorEmitterFunction errorReporter) {
      this.context = context;
      this.listener = listener;
      this.errorReporter = errorReporter;
      this.lock = new Object();
      this.pipeline = new TunerPipeline();
      this.effects = new ArrayList();
   }

   /**
    * Tries every source at each sample rate, highest rate first, and returns the first recorder
    * that reaches STATE_INITIALIZED, so 48000 Hz with MIC wins over 44100 Hz with UNPROCESSED;
    * throws IllegalStateException when no pair works.
    */
   public final CaptureConfig createRecorder() {
      ArrayList<Integer> sources = new ArrayList<>(4);
      Object service = this.context.getSystemService(Context.AUDIO_SERVICE);
      AudioManager audioManager;
      if (service instanceof AudioManager) {
         audioManager = (AudioManager) service;
      } else {
         audioManager = null;
      }

      // UNPROCESSED is tried first, and only when the audio manager reports the property as the
      // string "true"; a missing manager or property skips it.
      if (Intrinsics.areEqual(audioManager != null ? audioManager.getProperty("android.media.property.SUPPORT_AUDIO_SOURCE_UNPROCESSED") : null, "true")) {
         sources.add(MediaRecorder.AudioSource.UNPROCESSED);
      }

      sources.add(MediaRecorder.AudioSource.MIC);
      sources.add(MediaRecorder.AudioSource.DEFAULT);
      int[] rates = new int[]{48000, 44100, 32000, 22050};
      int index = 0;

      for(int count = rates.length; index < count; ++index) {
         int rate = rates[index];
         // A result of zero or below marks the rate
         // unusable, so it is skipped.
         int minimumBuffer = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
         if (minimumBuffer > 0) {
            // Four times the minimum but at least 16384 bytes: a minimum of 3840 gives 16384, a
            // minimum of 8192 gives 32768.
            int bufferSize = Math.max(minimumBuffer * 4, 16384);
            Iterator iterator = sources.iterator();

            while(iterator.hasNext()) {
               Object next = iterator.next();
               int source = ((Number)next).intValue();
               AudioRecord recorder = null;

               try {
                  recorder = (new AudioRecord.Builder()).setAudioSource(source).setAudioFormat((new AudioFormat.Builder()).setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(rate).setChannelMask(AudioFormat.CHANNEL_IN_MONO).build()).setBufferSizeInBytes(bufferSize).build();
                  if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                     // The rate reported by the recorder is returned, not the one requested.
                     return new CaptureConfig(recorder, recorder.getSampleRate(), source);
                  }
               } catch (Throwable ignored) {
               }

               // A recorder that was built but did not initialize is released before the next
               // attempt; when build() threw, recorder is still null.
               if (recorder != null) {
                  recorder.release();
               }
            }
         }
      }

      throw new IllegalStateException("No supported microphone configuration was found");
   }

   /** Creates the available pre-processing effects for the session and switches them off. */
   public final void attachEffects(int sessionId) {
      // Each effect is tried on its own, so a missing or failing one does not keep the others from
      // being created and disabled.
      if (AutomaticGainControl.isAvailable()) {

         try {
            AudioEffect gain = AutomaticGainControl.create(sessionId);
            if (gain != null) {
               gain.setEnabled(false);
               // Kept under lock so stop() can release it later.
               synchronized(this.lock) {
                  this.effects.add(gain);
               }
            }
         } catch (Throwable ignored) {
         }
      }

      if (NoiseSuppressor.isAvailable()) {

         try {
            AudioEffect suppressor = NoiseSuppressor.create(sessionId);
            if (suppressor != null) {
               suppressor.setEnabled(false);
               synchronized(this.lock) {
                  this.effects.add(suppressor);
               }
            }
         } catch (Throwable ignored) {
         }
      }

      if (AcousticEchoCanceler.isAvailable()) {

         try {
            AudioEffect canceler = AcousticEchoCanceler.create(sessionId);
            if (canceler != null) {
               canceler.setEnabled(false);
               synchronized(this.lock) {
                  this.effects.add(canceler);
               }
            }
         } catch (Throwable ignored) {
         }
      }
   }

   /**
    * Builds a 21-entry map in pair order; the entries tied to a detected pitch (frequency,
    * midiNote, noteName, octave, cents) are null when reading.valid is false, while the others are
    * filled from the reading either way.
    */
   public final Map toResultMap(TunerReading reading) {
      Pair detected = new Pair("detected", reading.valid);
      Double frequency;
      if (reading.valid) {
         frequency = reading.frequencyHz;
      } else {
         frequency = null;
      }

      Pair frequencyPair = new Pair("frequency", frequency);
      Pair measuredFrequency = new Pair("measuredFrequency", reading.targetHz);
      Integer midiNote;
      if (reading.valid) {
         midiNote = reading.midi;
      } else {
         midiNote = null;
      }

      Pair midiNotePair = new Pair("midiNote", midiNote);
      String noteName;
      if (reading.valid) {
         noteName = reading.noteName;
      } else {
         noteName = null;
      }

      Pair noteNamePair = new Pair("noteName", noteName);
      Pair octave;
      if (reading.valid) {
         octave = new Pair("octave", reading.centsOffset);
      } else {
         octave = new Pair("octave", null);
      }

      Pair nearestMidiNote = new Pair("nearestMidiNote", reading.targetMidi);
      Pair nearestNoteName = new Pair("nearestNoteName", reading.status);
      Pair nearestOctave = new Pair("nearestOctave", reading.sampleRate);
      Double cents;
      if (reading.valid) {
         cents = reading.amplitude;
      } else {
         cents = null;
      }

      Pair centsPair = new Pair("cents", cents);
      Pair guidanceMidi = new Pair("guidanceMidi", reading.bufferSize);
      Pair guidanceCents = new Pair("guidanceCents", reading.confidence);
      Pair confidence = new Pair("confidence", reading.rms);
      Pair rmsDb = new Pair("rmsDb", reading.level);
      // noiseFloorDb and bestClarity are fixed values, not taken from the reading.
      Pair noiseFloorDb = new Pair("noiseFloorDb", -60.0);
      Pair stable = new Pair("stable", reading.clipping);
      Pair rejectReason = new Pair("rejectReason", reading.label);
      Pair bestClarity = new Pair("bestClarity", 0.0);
      // Comes from the tuner's granted capture rate, not from the reading.
      Pair sampleRatePair = new Pair("sampleRate", this.sampleRate);
      Pair analysisRate = new Pair("analysisRate", reading.threshold);
      // Microseconds since boot: 5,000,000,000 ns gives 5,000,000.
      Pair timestampMicros = new Pair("timestampMicros", SystemClock.elapsedRealtimeNanos() / 1000L);
      Pair[] pairs = new Pair[]{detected, frequencyPair, measuredFrequency, midiNotePair, noteNamePair, octave, nearestMidiNote, nearestNoteName, nearestOctave, centsPair, guidanceMidi, guidanceCents, confidence, rmsDb, noiseFloorDb, stable, rejectReason, bestClarity, sampleRatePair, analysisRate, timestampMicros};
      return MapsKt.mapOf(pairs);
   }

   /** Starts capturing if not already running and returns the capture settings. */
   public final Map start() {
      // Holding lock for the whole start keeps a concurrent stop() from swapping out a half-built
      // state.
      synchronized (this.lock) {
         if (!this.running) {
            // If no recorder can be opened the exception propagates and running stays false.
            CaptureConfig capture = this.createRecorder();
            AudioRecord record = capture.record;
            this.recorder = record;
            this.sampleRate = capture.sampleRate;
            this.audioSource = capture.audioSource;
            // Effects bind to the recorder's session id, so they can only be created once the
            // recorder exists.
            this.attachEffects(record.getAudioSessionId());
            // The pipeline gets the rate actually granted, for example 44100 when 48000 could not
            // be opened.
            this.pipeline.setSampleRate(this.sampleRate);
            TunerPipeline analysis = this.pipeline;
            Integer preferred = this.preferredSource;
            // The preferred source is read once and applied together with reset under the
            // pipeline's lock.
            synchronized(analysis.lock) {
               analysis.selectedNote = preferred;
               analysis.reset();
            }
            // running must be true before the thread starts, or the capture loop's while check
            // would exit at once.
            running = true;
            Thread audioThread = new Thread(new DispatchRunnable(this, 0, capture), "NativeTuner-Audio");
            audioThread.setPriority(Thread.MAX_PRIORITY);
            audioThread.start();
            this.thread = audioThread;
            Pair[] pairs = new Pair[3];
            pairs[0] = new Pair("sampleRate", sampleRate);
            pairs[1] = new Pair("audioSource", audioSource);
            pairs[2] = new Pair("analysisRate", pipeline.getUpdateRate());
            return MapsKt.mapOf(pairs);
         } else {
            // Already running: the current settings are returned and no second recorder or thread
            // is created.
            Pair[] pairs = new Pair[3];
            pairs[0] = new Pair("sampleRate", sampleRate);
            pairs[1] = new Pair("audioSource", audioSource);
            pairs[2] = new Pair("analysisRate", pipeline.getUpdateRate());
            return MapsKt.mapOf(pairs);
         }
      }
   }

   public final void stop() {
      AudioRecord record;
      Thread audioThread;
      synchronized (this.lock) {
         // Returns early only when fully stopped; a capture loop that failed on its own clears
         // running but leaves recorder set, so stop() still releases it.
         if (!this.running && this.recorder == null) {
            return;
         }

         // State is swapped out under lock, and the slow steps below run after the lock is
         // dropped.
         this.running = false;
         record = this.recorder;
         audioThread = this.thread;
         this.recorder = null;
         this.thread = null;
      }

      try {
         // Only a recording recorder is stopped, and any failure there
         // is ignored.
         if (record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            record.stop();
         }
      } catch (Throwable ignored) {
      }

      if (audioThread != null) {
         try {
            // Waits at most 750 ms for the capture loop to end before the recorder is released.
            audioThread.join(750L);
         } catch (InterruptedException interrupted) {
            // Restores the interrupt flag for the caller; cleanup still continues.
            Thread.currentThread().interrupt();
         }
      }

      if (record != null) {
         record.release();
      }

      // Each effect is released even if another one throws, then the list is emptied for the next
      // start.
      synchronized(this.lock) {
         Iterator iterator = effects.iterator();

         while(iterator.hasNext()) {
            AudioEffect effect = (AudioEffect)iterator.next();

            try {
               effect.release();
            } catch (Throwable ignored) {
            }
         }

         effects.clear();
      }
   }

   /** Returns the recent pitch history with the age of each entry. */
   public final Map snapshot() {
      TunerPipeline analysis = this.pipeline;
      Map result;
      synchronized (analysis.lock) {
         // Clock and history are read under the pipeline's lock, so both lists describe the same
         // entries at one instant.
         long now = ((Number) analysis.clock.invoke()).longValue();
         AbstractList history = analysis.pitchHistory;
         ArrayList frequencies = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(history, 10));
         for (WavePoint point : (AbstractList<WavePoint>) history) {
            frequencies.add(Double.valueOf(point.frequency));
         }
         Pair frequenciesPair = new Pair("frequencies", frequencies);
         AbstractList agesHistory = analysis.pitchHistory;
         ArrayList ages = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(agesHistory, 10));
         for (WavePoint point : (AbstractList<WavePoint>) agesHistory) {
            // Age in the clock's units: an entry stamped 1000 read when the clock says 1250 gives
            // 250.
            ages.add(Long.valueOf(now - point.timeMs));
         }
         Pair[] pairs = new Pair[3];
         pairs[0] = frequenciesPair;
         pairs[1] = new Pair("ages", ages);
         // 4.096e6 divided by twice the sample rate: 48000 Hz gives about 42.67 and 44100 Hz about
         // 46.44.
         pairs[2] = new Pair("msPerRow", Double.valueOf(4.096E06 / (analysis.sampleRate * 2.0)));
         result = MapsKt.mapOf(pairs);
      }
      return result;
   }

}
