// Stand-in for the record plugin's output format (outside code): D makes the encoder for a record
// thread, writing to the thread's output on a thread of its own, and the format it encodes to.
package L0;

import android.media.AudioFormat;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import J0.a_2;

import kotlin.Pair;

public final class RecordFormat {
    public Pair<a_2, MediaFormat> D(AudioFormat config, e_2 thread) {
        HandlerThread encoderThread = new HandlerThread("encoder");
        encoderThread.start();
        a_2 encoder = new J0.e_2(new Handler(encoderThread.getLooper()), thread.out);
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", config.getSampleRate(), config.getChannelCount());
        return new Pair<>(encoder, format);
    }
}
