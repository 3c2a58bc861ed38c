/*
 * Plays the two-team game end to end on the main looper's simulated clock. Most tests chain the
 * helpers: doubleMain takes a consented menu to the setup screen, names submits the team names,
 * playWithoutPhone skips the second phone and returns the pager's intent, startGame builds the
 * pager, card moves from the panel to the card, and endRound runs a round out and confirms it.
 * Scores are read from stored values "pointsM" and "pointsW" through StaticUtils, and tests also
 * write them to jump close to the 60-point end. newGameProcess resets the card's static state
 * before each test, because static fields outlive any one activity instance.
 */
package sk.zalrevex.alias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import Utils.StaticUtils;
import sk.zalrevex.alias.Model.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class DoublePlayTest {

    /**
     * Shared context for reading stored values and string resources in the assertions.
     */
    private final Context app = AppHost.app();
    /**
     * Holds the pager's controller so tearDown can end its lifecycle; it stays null in tests that
     * never build the pager, hence the null check there.
     */
    private ActivityController<StartActivity> game;

    @Before
    public void setUp() throws Exception {
        // Runs before every test so that a confirm count or marked word left over from an earlier
        // test cannot shift when the interstitial appears.
        newGameProcess();
    }

    /** The host plays any sound file; a new process starts the confirm count at 0 and no word marked. */
    static void newGameProcess() throws Exception {
        // Reports every data source as 500 ms long with no preparation delay, so the panel's step
        // sound can be created and played under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        DoubleCardActivity.setBw(false);
        // The counter is private and static, so it is reached by reflection and set with a null
        // target; everySixthConfirmShowsTheInterstitialFirst relies on it starting at 0.
        Field count = DoubleCardActivity.class.getDeclaredField("countButtonConfirmedClicked");
        count.setAccessible(true);
        count.setInt(null, 0);
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy run in lifecycle order, so the pager is fully torn down before
        // the next test builds another.
        if (game != null) game.pause().stop().destroy();
    }

    /**
     * idleFor runs every main-looper task that falls due within the span and advances the clock;
     * idle(0) runs only the tasks that are already due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The next started activity of that class, skipping others. */
    private static Intent next(Class<?> type) {
        // Intents for other classes are skipped, so screens started along the way do not confuse
        // the caller; a null from awaitStarted ends the loop and is returned unchanged.
        Intent i;
        do {
            i = AppHost.awaitStarted(3000);
        } while (i != null && !i.getComponent().getClassName().equals(type.getName()));
        return i;
    }

    /** Fresh install, GDPR accepted, DND access as given, then the menu's double-play button. */
    private static DoubleMainActivity doubleMain(boolean dnd) {
        // Set before the menu opens so the setup screen sees the granted or refused access when it
        // is created; with false the setup shows its hint and will not proceed.
        shadowOf(AppHost.app().getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(dnd);
        MainActivity menu = ConsentedMenu.open();
        menu.findViewById(R.id.doubleplay).performClick();
        // The menu only starts an intent; the setup activity is launched from that intent so the
        // test can drive it.
        return AppHost.launch(next(DoubleMainActivity.class));
    }

    /**
     * Whether the click starts anything depends on the setup's checks: a two-letter name such as
     * "Al" only shows the length notice, and without notification policy access nothing starts
     * either.
     */
    private static void names(Activity a, String men, String women) {
        ((EditText) a.findViewById(R.id.edit_menteam)).setText(men);
        ((EditText) a.findViewById(R.id.edit_womenteam)).setText(women);
        a.findViewById(R.id.start).performClick();
    }

    /** From the menu to the pager, playing without a second phone. */
    static Intent playWithoutPhone() {
        DoubleMainActivity setup = doubleMain(true);
        // A 50-second round is stored before the names are submitted, so the card's countdown
        // starts near 50; endRound's idle(51) and the 48 to 50 checks depend on this value.
        StaticUtils.save(AppHost.app(), "settings_seconds", 50);
        names(setup, "Lions", "Roses");
        Activity request = AppHost.launch(next(DoubleRequestActivity.class));
        // Chooses single-phone play, after which the request screen starts the pager.
        request.findViewById(R.id.play_without_client).performClick();
        // Only the intent is returned, so each caller builds the pager itself and keeps the
        // controller for lifecycle calls such as pause or recreate.
        return next(StartActivity.class);
    }

    private StartActivity startGame() {
        // setup() takes the pager through create, start and resume; idle(0) then runs posted work
        // so the pages exist before they are looked up.
        game = Robolectric.buildActivity(StartActivity.class, playWithoutPhone()).setup();
        idle(0);
        return game.get();
    }

    /**
     * Searches only the fragments currently attached to the pager and returns null when none of
     * that class is present.
     */
    private static <T extends Fragment> T page(StartActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static TextView view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    /** From the panel to the card, where the countdown starts. */
    static DoubleCardActivity card(StartActivity a) {
        // The pager opens on the panel; idle(0) lets the switch to the card run before the card
        // fragment is looked up.
        view(page(a, PanelActivity.class), R.id.btn_back).performClick();
        idle(0);
        return page(a, DoubleCardActivity.class);
    }

    private static int clock(DoubleCardActivity card) {
        // Parses the countdown text as an int, so a non-numeric text throws instead of comparing.
        return Integer.parseInt(view(card, R.id.countdown).getText().toString());
    }

    /**
     * Counts scale children tagged with the Integer 1; calling equals on the constant keeps
     * untagged children, whose tag is null, from throwing.
     */
    private static int filled(LinearLayout scale) {
        int n = 0;
        for (int i = 0; i < scale.getChildCount(); i++) {
            if (Integer.valueOf(1).equals(scale.getChildAt(i).getTag())) n++;
        }
        return n;
    }

    /** Drawn: visible, or invisible with an animation attached (the panel fades the bubble in so). */
    private static boolean shown(View v) {
        // Accepts either state because a view being faded in can still report INVISIBLE while its
        // animation runs.
        return v.getVisibility() == View.VISIBLE || v.getAnimation() != null;
    }

    /** Lets the round run out, marks the first `marks` words and confirms. */
    static void endRound(DoubleCardActivity card, int marks) {
        // 51 seconds outlasts the 50-second round, so the clock reaches 0 and the confirm button
        // opens; more than five marks would run past the five-id array and throw.
        idle(51);
        // Each tap toggles one of the five words, so the first `marks` words are marked once each.
        for (int i = 0; i < marks; i++) view(card, new int[]{R.id.w1, R.id.w2, R.id.w3, R.id.w4, R.id.w5}[i]).performClick();
        view(card, R.id.btn_confirm).performClick();
        // idle(0) lets the handover to the other team run before the caller checks scores or
        // views.
        idle(0);
    }

    @Test
    public void setupChecksNamesAndDoNotDisturbAndKeepsNames() {
        // Without notification policy access, the setup shows the hint that leads to the settings.
        DoubleMainActivity setup = doubleMain(false);
        View hint = setup.findViewById(R.id.volumePolicyTextDouble);
        assertEquals(View.VISIBLE, hint.getVisibility());

        // "Al" is rejected with the length notice; "Leo" passes the length check but still starts
        // nothing, because access is not yet granted.
        names(setup, "Al", "Roses");
        assertEquals(View.VISIBLE, setup.findViewById(R.id.name_length_info).getVisibility());
        assertNull(AppHost.nextStarted());
        names(setup, "Leo", "Roses");
        assertNull(AppHost.nextStarted());

        // The hint opens the notification policy access settings; after access is granted and the
        // result is delivered, a new setup is started with the hint gone.
        hint.performClick();
        Intent settings = AppHost.nextStarted();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, settings.getAction());
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        shadowOf(setup).receiveResult(settings, Activity.RESULT_OK, null);

        DoubleMainActivity again = AppHost.launch(next(DoubleMainActivity.class));
        assertEquals(View.GONE, again.findViewById(R.id.volumePolicyTextDouble).getVisibility());
        // With access granted the names go on to the request screen as extras.
        names(again, "Leo", "Roses");
        Intent request = next(DoubleRequestActivity.class);
        assertEquals("Leo", request.getStringExtra("player_name_men"));
        assertEquals("Roses", request.getStringExtra("player_name_women"));

        // A later plain launch fills both fields with the names entered before.
        DoubleMainActivity later = AppHost.launch(DoubleMainActivity.class);
        assertEquals("Leo", ((EditText) later.findViewById(R.id.edit_menteam)).getText().toString());
        assertEquals("Roses", ((EditText) later.findViewById(R.id.edit_womenteam)).getText().toString());
    }

    @Test
    public void playWithoutSecondPhoneDrawsFiveWordsAndStartsTheGame() {
        // Each of the five ids w1 to w5 in the start intent points to a word with origin 1, and
        // their hard values add up to exactly 1.
        Intent start = playWithoutPhone();
        DatabaseHelper db = new DatabaseHelper(app);
        int hard = 0;
        for (int w = 1; w <= 5; w++) {
            Cursor c = db.getWordData(start.getIntExtra("w" + w, 0));
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(c.getColumnIndex("origin")));
            hard += c.getInt(c.getColumnIndex("hard"));
            c.close();
        }
        assertEquals(1, hard);
        // The team names are stored under "man" and "woman"; the panel's winner text uses them.
        assertEquals("Lions", StaticUtils.get(app, "man"));
        assertEquals("Roses", StaticUtils.get(app, "woman"));

        // Building the pager must store a nonzero playID.
        game = Robolectric.buildActivity(StartActivity.class, start).setup();
        assertNotEquals(0, StaticUtils.getInt(app, "playID"));
    }

    @Test
    public void cardMarksCountsDownPausesAndHandsOver() {
        StartActivity a = startGame();
        DoubleCardActivity card = card(a);
        DatabaseHelper db = new DatabaseHelper(app);
        // The first word on the card is the word with the intent's w1 id.
        int w1 = a.getIntent().getIntExtra("w1", 0);
        assertEquals(db.getWord(w1, false), view(card, R.id.w1).getText().toString());

        TextView word = view(card, R.id.w2);
        // A tap marks the word red and counts it ("x 1"); a second tap unmarks it and the count
        // returns to "x 0".
        word.performClick();
        assertEquals(Color.RED, word.getCurrentTextColor());
        assertEquals("x 1", view(card, R.id.text_points).getText().toString());
        word.performClick();
        assertEquals("x 0", view(card, R.id.text_points).getText().toString());

        // The clock reads 48 to 50 once the card is up, and 10 seconds of idling take off 9 to 11.
        int t = clock(card);
        assertTrue(t >= 48 && t <= 50);
        idle(10);
        assertTrue(clock(card) < t - 8 && clock(card) > t - 12);
        // Tapping the countdown pauses it: five idle seconds leave it unchanged and the pause
        // button shows; a second tap resumes the countdown.
        view(card, R.id.countdown).performClick();
        t = clock(card);
        idle(5);
        assertEquals(t, clock(card));
        assertEquals(View.VISIBLE, card.getView().findViewById(R.id.pause_button).getVisibility());
        view(card, R.id.countdown).performClick();
        idle(3);
        assertTrue(clock(card) < t);

        // Another 50 seconds run the clock to 0, and the confirm button only then gets a nonzero
        // height.
        idle(50);
        assertEquals(0, clock(card));
        assertTrue(view(card, R.id.btn_confirm).getLayoutParams().height > 0);
        // Two words are confirmed on the first turn, which belongs to the women, so pointsW
        // becomes 2; the card then changes its words, names Lions, restarts the clock and
        // collapses the confirm button to height 0.
        view(card, R.id.w1).performClick();
        view(card, R.id.w2).performClick();
        view(card, R.id.btn_confirm).performClick();
        idle(0);
        assertEquals(2, StaticUtils.getInt(app, "pointsW"));
        assertEquals(app.getString(R.string.doublecard_panivysvetluju), ShadowToast.getTextOfLatestToast());
        assertNotEquals(db.getWord(w1, false), view(card, R.id.w1).getText().toString());
        assertTrue(view(card, R.id.team_names_card).getText().toString().contains("Lions"));
        assertTrue(clock(card) >= 48);
        assertEquals(0, view(card, R.id.btn_confirm).getLayoutParams().height);
    }

    @Test
    public void everySixthConfirmShowsTheInterstitialFirst() {
        StartActivity a = startGame();
        DoubleCardActivity card = card(a);
        // Turns alternate starting with the women: five one-mark rounds give the women rounds 1, 3
        // and 5 (3 points) and the men rounds 2 and 4 (2 points).
        for (int round = 1; round <= 5; round++) endRound(card, 1);
        assertEquals(3, StaticUtils.getInt(app, "pointsW"));
        assertEquals(2, StaticUtils.getInt(app, "pointsM"));

        // The sixth confirm is the men's turn, so their point is what waits for the interstitial.
        idle(51);
        view(card, R.id.w1).performClick();
        view(card, R.id.btn_confirm).performClick();
        // The ad is open: nothing is scored until it closes.
        assertEquals(2, StaticUtils.getInt(app, "pointsM"));
        // Once the queued work runs, the held point is added: 2 becomes 3.
        idle(0);
        assertEquals(3, StaticUtils.getInt(app, "pointsM"));
    }

    @Test
    public void panelStepsPointsAndSixtyCapsAndWins() {
        StartActivity a = startGame();
        DoubleCardActivity card = card(a);
        // Two marks on the women's turn, then the pager is moved to the panel, which is item 1.
        endRound(card, 2);
        a.setCurrentItem(1, false);
        PanelActivity panel = page(a, PanelActivity.class);
        LinearLayout women = panel.getView().findViewById(R.id.women_scale);
        View ring = panel.getView().findViewById(R.id.buble);
        TextView winner = view(panel, R.id.winner_buble);
        // On arrival the numbers already read 2 and 0 while the ring and winner bubble stay
        // hidden; the women's scale only reaches 2 filled steps after 3 seconds.
        assertFalse(shown(ring) || shown(winner));
        assertEquals("2", view(panel, R.id.panel_points_women).getText().toString());
        assertEquals("0", view(panel, R.id.panel_points_men).getText().toString());
        idle(3);
        assertEquals(2, filled(women));

        a.setCurrentItem(0, false);
        // 57 plus 5 marks would be 62, but the score stops at 60; the win moves the pager to the
        // panel by itself, and after 3 seconds the men's scale shows all 60 steps, the ring and
        // the winner bubble.
        StaticUtils.save(app, "pointsM", 57);
        endRound(card, 5);
        assertEquals(1, a.viewPager.getCurrentItem());
        assertEquals(60, StaticUtils.getInt(app, "pointsM"));
        assertEquals("60", view(panel, R.id.panel_points_men).getText().toString());
        idle(3);
        assertEquals(60, filled(panel.getView().findViewById(R.id.men_scale)));
        assertTrue(shown(ring) && shown(winner));
        // Lions is the men's team name set in playWithoutPhone.
        assertEquals("The winner is Lions", winner.getText().toString());
        TextView button = view(panel, R.id.btn_back);
        assertEquals(app.getString(R.string.panel_dohlavneho_menu), button.getText().toString());

        // After the win the panel's button leads to the main menu: it starts the setup with
        // newGame true and puts both scores back to 0.
        button.performClick();
        Intent newGame = next(DoubleMainActivity.class);
        assertTrue(newGame.getBooleanExtra("newGame", false));
        assertEquals(0, StaticUtils.getInt(app, "pointsM"));
        assertEquals(0, StaticUtils.getInt(app, "pointsW"));
    }

    @Test
    public void backOnTheCardAsksToLeave() {
        StartActivity a = startGame();
        DoubleCardActivity card = card(a);
        // After 8 seconds, back opens the question screen with the remaining seconds as an extra
        // equal to the clock; starting from about 50, that is under 45.
        idle(8);
        a.onBackPressed();
        Intent ask = next(QuestionActivity.class);
        int t = ask.getIntExtra("seconds", 0);
        assertEquals(clock(card), t);
        assertTrue(t < 45);
        // Pausing the pager stands for the question screen covering it; the 5 seconds spent there
        // do not count, so after play_back and resume the clock is back at t or one second less.
        game.pause();
        QuestionActivity question = AppHost.launch(ask);
        idle(5);
        question.findViewById(R.id.play_back).performClick();
        idle(0);
        assertTrue(question.isFinishing());
        game.resume();
        idle(0);
        assertTrue(clock(card) >= t - 1 && clock(card) <= t);

        // A second back followed by exit_message2 returns to the setup with
        // FLAG_ACTIVITY_CLEAR_TASK, so the game's activities do not stay behind.
        a.onBackPressed();
        game.pause();
        question = AppHost.launch(next(QuestionActivity.class));
        question.findViewById(R.id.exit_message2).performClick();
        idle(0);
        Intent setup = next(DoubleMainActivity.class);
        assertTrue((setup.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void winningStepsOnlyTheWinnersPoints() {
        StartActivity a = startGame();
        DoubleCardActivity card = card(a);
        // Round 1 is the women's with no marks.
        endRound(card, 0);
        // the men's 3 points wait for the panel, which nobody opens
        endRound(card, 3);
        // The women are moved to 59, so the one mark of their round 3 wins the game with 60.
        StaticUtils.save(app, "pointsW", 59);
        endRound(card, 1);
        // Right after the win the panel draws the men's 3 steps and the women's stored 59 at once;
        // only the winning point is stepped in during the next 3 seconds.
        PanelActivity panel = page(a, PanelActivity.class);
        LinearLayout women = panel.getView().findViewById(R.id.women_scale);
        assertEquals(59, filled(women));
        assertEquals(3, filled(panel.getView().findViewById(R.id.men_scale)));
        idle(3);
        assertEquals(60, filled(women));
        assertEquals("The winner is Roses", view(panel, R.id.winner_buble).getText().toString());
        // a new game
        view(panel, R.id.btn_back).performClick();
    }

    @Test
    public void panelReleasesTheStepSoundItPlays() {
        StartActivity a = startGame();
        endRound(card(a), 2);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Registered after the round, so only the players created once the panel shows are
        // collected; after 3 seconds each of them must be in the END state, which the shadow
        // player enters on release.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        a.setCurrentItem(1, false);
        idle(3);
        assertFalse(players.isEmpty());
        for (ShadowMediaPlayer p : players) assertEquals(ShadowMediaPlayer.State.END, p.getState());
    }

    @Test
    public void panelRecreatedWhileSteppingKeepsWorking() {
        StartActivity a = startGame();
        endRound(card(a), 2);
        a.setCurrentItem(1, false);
        // Recreating replaces the activity, so `a` is read again from the controller; the new
        // panel must still show 2 and finish stepping to 2 filled.
        game.recreate();
        idle(3);
        a = game.get();
        PanelActivity panel = page(a, PanelActivity.class);
        assertEquals("2", view(panel, R.id.panel_points_women).getText().toString());
        assertEquals(2, filled(panel.getView().findViewById(R.id.women_scale)));

        // 57 plus 5 is capped at 60; 1500 ms in, the men's scale has reached 58, and a recreate at
        // that point must still end at 60 filled.
        StaticUtils.save(app, "pointsM", 57);
        endRound(card(a), 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(58, filled(panel.getView().findViewById(R.id.men_scale)));
        game.recreate();
        idle(3);
        panel = page(game.get(), PanelActivity.class);
        assertEquals(60, filled(panel.getView().findViewById(R.id.men_scale)));
    }
}
