package plugin.library;

import android.content.Context;
import android.media.AudioManager;

/**
 * Reads the device's media volume.
 */
public class VolumeHelper {
    /**
     * Current media volume as a fraction of its maximum, from 0 to 1.
     */
    public static float getCurrentVolume(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / max;
    }
}
