package sk.zalrevex.alias;

import Utils.StaticUtils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

/**
 * Game sounds and the music stream volume. The gong index is a child index of the settings gong
 * grid and the value stored under "melody_sound_id".
 */
public class VoiceControl {

    private static final int[] GONGS = {R.raw.gong1, R.raw.gong2, R.raw.gong3, R.raw.gong4};
    private static final int[] GONG_NAMES = {R.string.settings_gong1, R.string.settings_gong2,
            R.string.settings_gong3, R.string.settings_gong4};

    private final Context context;
    private final AudioManager audioManager;
    private int soundId;

    public VoiceControl(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setSoundId();
    }

    /**
     * Mutes or unmutes the music stream, so it affects every sound of the app.
     */
    @SuppressWarnings("deprecation")
    public void muteAudio(boolean mute) {
        // ADJUST_MUTE and ADJUST_UNMUTE exist from API 23; minSdk is 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE, 0);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        }
    }

    public int getVolume_max() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getVolume_level() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Level in device steps, 0..getVolume_max().
     */
    public void setVolume_level(int level) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
    }

    /**
     * Reloads the chosen gong from preferences.
     */
    public void setSoundId() {
        soundId = StaticUtils.getInt(context, "melody_sound_id");
    }

    /**
     * Plays the gong at index and returns its name.
     */
    public String playGong(int index) {
        play(GONGS[index]);
        return getSoundText(index);
    }

    public String getSoundText(int index) {
        return context.getString(GONG_NAMES[index]);
    }

    public void playClickPlayer() {
        play(R.raw.click);
    }

    /**
     * End of a round: the chosen gong, only when "sounds" is on.
     */
    public void playFinished() {
        if (StaticUtils.getBool(context, "sounds")) {
            play(GONGS[soundId]);
        }
    }

    public void playCountEffect() {
        play(R.raw.count_effect);
    }

    public void playWinBonus() {
        play(R.raw.win_bonus);
    }

    /**
     * Short signal for a word marked by voice: the chosen gong when gong is true, otherwise the
     * "finished" sound. The caller checks "sounds".
     */
    public void playSound(boolean gong) {
        play(gong ? GONGS[soundId] : R.raw.finished);
    }

    /**
     * Each sound gets its own player, released when it completes.
     */
    private void play(int resId) {
        MediaPlayer player = MediaPlayer.create(context, resId);
        // create returns null when the resource cannot be opened.
        if (player == null) return;
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }
}
