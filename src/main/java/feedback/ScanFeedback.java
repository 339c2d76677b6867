package feedback;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Scan feedback: a short beep for a read code, a low tone for a failed read. start() takes the
 * tone generator, release() frees it.
 */
public class ScanFeedback {

    private ToneGenerator tones;

    public synchronized void start(Context context) {
        if (tones == null) {
            tones = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
        }
    }

    public synchronized void release() {
        if (tones != null) {
            tones.release();
            tones = null;
        }
    }

    public synchronized void playSuccess() {
        if (tones != null) tones.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
    }

    public synchronized void playFail() {
        if (tones != null) tones.startTone(ToneGenerator.TONE_PROP_NACK, 300);
    }
}
