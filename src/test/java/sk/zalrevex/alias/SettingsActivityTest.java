/*
 * Robolectric tests of the settings screen, run against the shared app context and its music
 * stream. The first test opens settings from the consented menu, moves the seconds and volume
 * bars, picks a gong and turns sounds off. After each step it checks the stored preferences, the
 * audio stream and the database, then relaunches the screen to see the bars restored. The second
 * test takes the screen through its whole lifecycle, checking that its observer on system settings
 * turns volume changes into log entries and is removed on destroy.
 */
package sk.zalrevex.alias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import Utils.StaticUtils;
import sk.zalrevex.alias.Model.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private final Context app = AppHost.app();
    /**
     * The tests read and set this stream directly, so their volume changes are what the screen's
     * observer sees.
     */
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Test
    public void settingsFromTheMenuStoreSecondsVolumeGongAndSounds() {
        MainActivity menu = ConsentedMenu.open();
        menu.findViewById(R.id.settings).performClick();
        // The menu click only queues an intent; launching the next started one builds the screen
        // as the app itself opens it.
        SettingsActivity settings = AppHost.launch(AppHost.nextStarted());

        ((SeekBar) settings.findViewById(R.id.secondsbar)).setProgress(30);
        // Progress is not stored as it is: a bar at 30 is expected as 80 seconds.
        assertEquals(80, StaticUtils.getInt(app, "settings_seconds"));
        ((SeekBar) settings.findViewById(R.id.volumebar)).setProgress(100);
        // A full volume bar maps to the stream maximum, both in the stored preference and on the
        // stream itself.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(max, StaticUtils.getInt(app, "settings_volume"));
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        GridLayout gongs = settings.findViewById(R.id.gongs);
        // Grid children are indexed from zero: child 2 stores sound id 2 in preferences and in the
        // database, while its label reads "Gong 3".
        gongs.getChildAt(2).performClick();
        assertEquals(2, StaticUtils.getInt(app, "melody_sound_id"));
        assertEquals(2, new DatabaseHelper(app).getSoundIdClicked());
        assertEquals("Gong 3", ((TextView) settings.findViewById(R.id.melody_text)).getText().toString());

        ((Switch) settings.findViewById(R.id.switch_sound)).setChecked(false);
        assertEquals(View.INVISIBLE, gongs.getVisibility());
        assertFalse(StaticUtils.getBool(app, "sounds"));

        // A fresh instance must read the stored seconds and volume back into the same bar
        // positions.
        SettingsActivity again = AppHost.launch(SettingsActivity.class);
        assertEquals(30, ((SeekBar) again.findViewById(R.id.secondsbar)).getProgress());
        assertEquals(100, ((SeekBar) again.findViewById(R.id.volumebar)).getProgress());
    }

    @Test
    public void volumeChangesAreLoggedWhileSettingsAreOpen() {
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        ContentResolver resolver = screen.get().getContentResolver();
        // setup() runs create, start and resume, after which exactly one observer is registered on
        // the system settings URI.
        assertEquals(1, shadowOf(resolver).getContentObservers(Settings.System.CONTENT_URI).size());

        changeVolume(resolver, audio.getStreamVolume(AudioManager.STREAM_MUSIC) + 2);
        assertEquals(1, ShadowLog.getLogsForTag("volume increased.").size());
        // Level 1 lies below the previous level, which was just raised by 2, so this change logs a
        // decrease.
        changeVolume(resolver, 1);
        assertEquals(1, ShadowLog.getLogsForTag("volume decreased.").size());

        screen.pause().stop().destroy();
        // Destroying the screen must unregister its observer, leaving none on the URI.
        assertTrue(shadowOf(resolver).getContentObservers(Settings.System.CONTENT_URI).isEmpty());
    }

    /** What the system does when the volume keys are pressed. */
    private void changeVolume(ContentResolver resolver, int level) {
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);
        // Setting the volume alone does not reach observers; the notification does, and idling the
        // paused main looper delivers the callback before the caller asserts.
        resolver.notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
