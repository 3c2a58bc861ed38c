/*
 * Logs changes to the music stream volume. The constructor records the current volume as a
 * baseline. Each onChange reads the volume again, logs whether it went up or down, and moves the
 * baseline only when it changed. Changes to other settings leave the volume unchanged, so they log
 * nothing.
 */
package sk.zalrevex.alias;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

public class SettingsContentObserver extends ContentObserver {

    Context context;

    public SettingsContentObserver(Context c, Handler handler) {
        super(handler);
        context=c;

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    /**
     * Last seen music volume. For example, going from 8 to 6 gives delta 2, logs "volume
     * decreased." and stores 6.
     */
    int previousVolume;

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

        int delta=previousVolume-currentVolume;

        if(delta>0)
        {
            Log.d("volume decreased.", "" + currentVolume);
            previousVolume=currentVolume;
        }
        else if(delta<0)
        {
            Log.d("volume increased.", "" + currentVolume);
            previousVolume=currentVolume;
        }

    }
}
