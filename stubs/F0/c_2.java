// Stand-in for the record plugin's AudioRecord source (outside code): a recorder h built from the
// config, read in chunks of raw PCM. The encoder's format needs nothing of it here.
package F0;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.util.Arrays;

public final class c_2 {
    public final AudioRecord h;
    private final byte[] buffer;

    public c_2(AudioFormat config, MediaFormat format) {
        int size = Math.max(AudioRecord.getMinBufferSize(config.getSampleRate(), config.getChannelMask(), config.getEncoding()), 2048);
        this.h = new AudioRecord.Builder()
                .setAudioSource(MediaRecorder.AudioSource.MIC)
                .setAudioFormat(config)
                .setBufferSizeInBytes(size)
                .build();
        this.buffer = new byte[size];
    }

    /** Reads the next chunk; a read error throws. */
    public byte[] a() {
        int count = h.read(buffer, 0, buffer.length);
        if (count < 0) {
            throw new IllegalStateException("Reading of audio buffer failed: " + count);
        }
        return Arrays.copyOf(buffer, count);
    }

    public void release() {
        h.release();
    }
}
