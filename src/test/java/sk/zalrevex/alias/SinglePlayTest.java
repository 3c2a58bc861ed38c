/*
 * Robolectric tests of single play that drive the player list, word game, bonus, levels and
 * ranking screens through clicks, checking what those screens store through DatabaseHelper and
 * Box. Most tests call player() or menu() first, which opens the consented menu and creates the
 * shared db. Helpers then seed words as played, launch the game screen with a chosen bonusAdded
 * flag and wait for started intents by class. The static bonusAdded flag and the queue of started
 * intents are shared by all screens within a test, and GameServer is stopped after each test
 * because one test starts it on port 8095.
 */
package sk.zalrevex.alias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import Utils.Box;
import Utils.GlobalVars;
import Utils.Installation;
import server.GameServer;
import sk.zalrevex.alias.Model.DatabaseHelper;
import sk.zalrevex.alias.Model.LevelModel;
import sk.zalrevex.alias.Model.UserModel;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayTest {

    /**
     * Set only by menu(), so any helper that reads or writes words must run after it.
     */
    private DatabaseHelper db;

    @After
    public void stopServer() {
        GameServer.stop();
    }

    /** The menu after the first launch, GDPR accepted through its popup. */
    private MainActivity menu() {
        MainActivity menu = ConsentedMenu.open();
        db = new DatabaseHelper(AppHost.app());
        return menu;
    }

    private void player() {
        menu();
        // Eva, gender 0, from this installation with country "sk": the name, gender and country
        // that later tests expect in bonus intents.
        db.AddUser("Eva", Installation.id(AppHost.app()), 0, "sk");
    }

    /** The game screen opened as SingleMainActivity opens it. */
    private SingleCardActivity game(boolean bonusAdded) {
        // The game reads this static flag to decide whether a daily bonus is still due; true
        // suppresses it, as firstGameOfADayOpensTheDailyBonus shows.
        SingleCardActivity.bonusAdded = bonusAdded;
        return AppHost.launch(SingleCardActivity.class);
    }

    private Intent started(Class<?> type) {
        Intent intent = AppHost.awaitStarted(3000);
        // Intents of other classes are skipped, and each wait lasts up to 3000 ms; a null ends the
        // loop, so the assertion below fails with the class name.
        while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
            intent = AppHost.awaitStarted(3000);
        }
        assertTrue(type.getSimpleName() + " not started", intent != null);
        return intent;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void guess(Activity a, String guess) {
        ((TextView) a.findViewById(R.id.single_guess)).setText(guess);
        click(a, R.id.single_check);
    }

    /** The word whose description the game shows. */
    private int shownWord(Activity game) {
        for (int id = 1; id <= GlobalVars.SINGLEPLAY_QUESTIONS; id++) {
            // Ids 1 to SINGLEPLAY_QUESTIONS are compared by their description, and the first match
            // is taken as the shown word.
            if (db.getDescription(id).equals(text(game, R.id.single_description))) return id;
        }
        throw new AssertionError("no word shown");
    }

    /** Plays n free words of the set (2 all) with the given points, as the game stores them. */
    private void play(int set, int n, int points) {
        Cursor free = db.getFreeids(set, 0, true);
        // The loop stops early when the cursor runs out, so n may exceed the number of free words;
        // column 0 is read as the word id.
        for (int i = 0; i < n && free.moveToNext(); i++) db.updateWordUsed(free.getInt(0), true, points);
        free.close();
    }

    private int storedPoints(int id, String column) {
        Cursor c = db.getWordData(id);
        c.moveToFirst();
        int value = c.getInt(c.getColumnIndex(column));
        c.close();
        return value;
    }

    @Test
    public void players() {
        menu().findViewById(R.id.singleplay).performClick();
        SingleMainActivity players = AppHost.launch(started(SingleMainActivity.class));
        ListView list = players.findViewById(R.id.single_users);
        // With no players yet, playing shows the no-user toast and starts nothing, and adding with
        // an empty nick shows its own toast.
        assertEquals(0, list.getAdapter().getCount());
        click(players, R.id.single_play);
        assertEquals(AppHost.app().getString(R.string.toplist_nouser), ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.nextStarted());
        click(players, R.id.single_add);
        assertEquals(AppHost.app().getString(R.string.singlemain_noname), ShadowToast.getTextOfLatestToast());

        ((TextView) players.findViewById(R.id.single_nick)).setText("Eva");
        click(players, R.id.single_woman);
        click(players, R.id.single_add);
        ((TextView) players.findViewById(R.id.single_nick)).setText("Adam");
        click(players, R.id.single_man);
        click(players, R.id.single_add);
        assertEquals(2, list.getAdapter().getCount());
        UserModel adam = db.getActiveUser();
        assertEquals("Adam", adam.getName());
        // Adam was added last and becomes the active player; man is stored as gender 1 and woman
        // as 0.
        assertEquals(1, adam.getGender());
        assertEquals(Installation.id(AppHost.app()), adam.getIdentification());

        // Position 0 is Eva, so clicking it makes her the active player.
        list.performItemClick(null, 0, 0);
        assertEquals("Eva", db.getActiveUser().getName());
        assertEquals(0, db.getActiveUser().getGender());
        assertEquals("Eva", text(players, R.id.single_active));
        click(players, R.id.set_all);
        // The set_all button stores gender filter 2.
        assertEquals(2, db.getGenderClicked());

        // A long press on Adam's row asks whether to delete him, passing his nick and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Intent question = started(SingleQuestionActivity.class);
        assertEquals("Adam", question.getStringExtra("nick"));
        assertEquals(adam.getId(), question.getIntExtra("id", 0));
        click(AppHost.launch(question), R.id.confirm_del);
        players = AppHost.launch(started(SingleMainActivity.class));
        assertEquals(1, ((ListView) players.findViewById(R.id.single_users)).getAdapter().getCount());
        // Deleting a player leaves the gender filter at 2, and with one player left, play starts
        // the game.
        assertEquals(2, db.getGenderClicked());
        click(players, R.id.single_play);
        started(SingleCardActivity.class);
    }

    @Test
    public void wordGame() {
        player();
        SingleCardActivity game = game(true);
        assertEquals("Eva", text(game, R.id.single_name));
        assertEquals(Box.actAccount(game) + " " + game.getString(R.string.singlecard_coins), text(game, R.id.single_coins));
        int first = shownWord(game);
        // One wrong guess lowers the word's value from 5 to 4. The right guess still matches when
        // uppercased and padded with spaces, so the word is stored as played with 4 points.
        guess(game, "no such word");
        guess(game, "  " + db.getWord(first, true).toUpperCase() + " ");
        assertEquals(db.getWord(first, true), text(game, R.id.single_word));
        assertEquals(1, storedPoints(first, "singleplayed"));
        assertEquals(4, storedPoints(first, "points"));
        assertEquals(4, (int) db.getPoints());
        assertEquals("4 " + game.getString(R.string.toplist_points), text(game, R.id.single_points));

        click(game, R.id.single_next);
        int second = shownWord(game);
        assertNotEquals(first, second);
        // The next word starts again at value 5, with its answer hidden.
        assertEquals("x 5", text(game, R.id.single_value));
        assertEquals("", text(game, R.id.single_word));
        // Giving up reveals the word and stores it as played with 0 points, so the total stays at
        // 4.
        click(game, R.id.single_giveup);
        assertEquals(db.getWord(second, true), text(game, R.id.single_word));
        assertEquals(1, storedPoints(second, "singleplayed"));
        assertEquals(0, storedPoints(second, "points"));
        assertEquals(4, (int) db.getPoints());
        // Back returns to the player list.
        game.onBackPressed();
        started(SingleMainActivity.class);
    }

    @Test
    public void guessIgnoresCaseSpacesAccentsAndWrongGuessesLowerTheValue() {
        Locale locale = Locale.getDefault();
        // The default locale is process-wide, so it is restored in finally.
        Locale.setDefault(new Locale("sk"));
        try {
            player();
            db.setGenderClicked(0);
            // All free words of set 0 are marked as played, then word 1 is put back, which leaves
            // it as the word the game shows.
            play(0, GlobalVars.SINGLEPLAY_QUESTIONS, 1);
            db.updateWordBack(1, true);
            SingleCardActivity game = game(true);
            assertEquals("sukňa", db.getWord(shownWord(game), true));
            // Each wrong guess lowers the value by 1 down to a floor, so five wrong guesses give
            // 4, 3, 2, 1, 1. "sukna x" is wrong because of its extra letter, not because of its
            // missing accent.
            String[] values = {"x 4", "x 3", "x 2", "x 1", "x 1"};
            for (String value : values) {
                guess(game, "sukna x");
                assertEquals(value, text(game, R.id.single_value));
            }
            guess(game, "sukňy");
            // Case, spaces (including a no-break space) and accents are ignored, so the spaced
            // capitals match "sukňa"; the total afterwards is 1, the floored value.
            guess(game, " S U K N A\u00A0");
            assertEquals("sukňa", text(game, R.id.single_word));
            assertEquals(1, (int) db.getPoints());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void newLevelOpensTheLevelBonus() {
        player();
        db.setGenderClicked(1);
        // These 18 played words plus the two given up below make 20. The level label changes from
        // 1 to 2 only after the twentieth, and only the next click after that opens the level
        // bonus.
        play(2, 18, 1);
        SingleCardActivity game = game(true);
        assertEquals(game.getString(R.string.levels_item) + " 1", text(game, R.id.single_level));
        click(game, R.id.single_giveup);
        click(game, R.id.single_next);
        // After 19 words, moving on opens nothing.
        assertNull(AppHost.nextStarted());
        click(game, R.id.single_giveup);
        assertEquals(game.getString(R.string.levels_item) + " 2", text(game, R.id.single_level));
        int word = shownWord(game);
        click(game, R.id.single_next);
        Intent bonus = started(BonusCardActivity.class);
        assertTrue(bonus.hasExtra("new_level_bonus"));
        assertEquals(word, bonus.getIntExtra("currentWordID", 0));
        assertEquals("Eva", bonus.getStringExtra("UserName"));
        assertEquals("sk", bonus.getStringExtra("UserNameCountry"));
        // The defaults are chosen opposite to the expected values, so a missing extra fails:
        // gender is Eva's 0, and questions_gender is the filter 1 set above.
        assertEquals(0, bonus.getIntExtra("gender", 1));
        assertEquals(1, bonus.getIntExtra("questions_gender", 0));
    }

    @Test
    public void firstGameOfADayOpensTheDailyBonus() {
        player();
        Calendar day = Calendar.getInstance();
        // Date.toString ends in a four-digit year, so replacing its last four characters gives the
        // same day one year earlier.
        String today = day.getTime().toString();
        String lastYear = today.substring(0, today.length() - 4) + (day.get(Calendar.YEAR) - 1);
        day.add(Calendar.DAY_OF_YEAR, -1);
        String yesterday = day.getTime().toString();
        // The cases in order: opened today gives no bonus; yesterday, the same date last year and
        // an empty record each give one; yesterday with bonusAdded true gives none.
        String[] opened = {today, yesterday, lastYear, "", yesterday};
        boolean[] added = {false, false, false, false, true};
        boolean[] bonus = {false, true, true, true, false};
        for (int i = 0; i < opened.length; i++) {
            Box.saveTxtfile(AppHost.app(), "app_opened", opened[i]);
            SingleCardActivity game = game(added[i]);
            Intent started = AppHost.nextStarted();
            assertEquals(opened[i], bonus[i], started != null);
            if (bonus[i]) {
                assertEquals(BonusCardActivity.class.getName(), started.getComponent().getClassName());
                assertFalse(started.hasExtra("new_level_bonus"));
                // When the bonus opens, the game screen finishes itself.
                assertTrue(game.isFinishing());
            }
        }
    }

    @Test
    public void bonusCollectVideoAndCancel() {
        player();
        Box.saveTxtfile(AppHost.app(), "app_opened", "");
        game(false);
        Intent daily = started(BonusCardActivity.class);
        int coins = Box.actAccount(AppHost.app());
        click(AppHost.launch(daily), R.id.btn_collect);
        // Collecting adds DAILY_BONUS. About 2 s later the bonus screen opens the game again with
        // the flag set, so a further game opens no second daily bonus.
        assertEquals(coins + GlobalVars.DAILY_BONUS, Box.actAccount(AppHost.app()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        started(SingleCardActivity.class);
        assertTrue(SingleCardActivity.bonusAdded);
        game(false);
        assertNull("one daily bonus a day", AppHost.nextStarted());

        // The level bonus reuses the daily intent's extras, with new_level_bonus added.
        Intent level = new Intent(daily).putExtra("new_level_bonus", "YES");
        click(AppHost.launch(level), R.id.watch_video);
        // Watching the video adds twice LEVEL_BONUS and passes that amount to the game as the
        // bonus extra; cancelling below adds nothing but still returns to the game.
        assertEquals(coins + GlobalVars.DAILY_BONUS + 2 * GlobalVars.LEVEL_BONUS, Box.actAccount(AppHost.app()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(2 * GlobalVars.LEVEL_BONUS, started(SingleCardActivity.class).getIntExtra("bonus", 0));

        click(AppHost.launch(level), R.id.window_cancel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        started(SingleCardActivity.class);
        assertEquals(coins + GlobalVars.DAILY_BONUS + 2 * GlobalVars.LEVEL_BONUS, Box.actAccount(AppHost.app()));
    }

    @Test
    public void levels() {
        player();
        // 20 words of set 0 are played at 3 points and 20 of set 1 at 1 point, then 5 more of set
        // 0 at 0 points.
        play(0, 20, 3);
        play(1, 20, 1);
        play(0, 5, 0);
        click(game(true), R.id.single_levels);
        Activity levels = AppHost.launch(started(LevelsActivity.class));
        ListView list = levels.findViewById(R.id.levels_arena);
        // The list holds 120 levels. The first two are finished, with 60 = 20 × 3 and 20 = 20 × 1
        // points, and the third holds the 5 words that scored nothing.
        assertEquals(120, list.getAdapter().getCount());
        LevelModel[] rows = new LevelModel[3];
        for (int i = 0; i < 3; i++) rows[i] = (LevelModel) list.getAdapter().getItem(i);
        assertTrue(rows[0].isFinished() && rows[1].isFinished());
        assertFalse(rows[2].isFinished());
        assertEquals(60, rows[0].getWq_count());
        assertEquals(0, rows[0].getMq_count());
        assertEquals(20, rows[1].getMq_count());
        assertEquals(0, rows[2].getWq_count());
        String rates = text(levels, R.id.rates);
        // Set 1 scored on all 20 played words and set 0 on 20 of 25, in line with 100% and 80%.
        assertTrue(rates, rates.contains(levels.getString(R.string.singlecard_muzske) + ": 100%"));
        assertTrue(rates, rates.contains(levels.getString(R.string.singlecard_zenske) + ": 80%"));
    }

    @Test
    public void allWordsPlayedAsksToResetOrShowsTheRanking() {
        player();
        db.setGenderClicked(2);
        // All but one word are played with 0 points and the total is set to 7, so the guess below
        // plays the last word.
        play(2, GlobalVars.SINGLEPLAY_QUESTIONS - 1, 0);
        db.updatePoints(7);
        SingleCardActivity game = game(true);
        guess(game, db.getWord(shownWord(game), true));
        click(game, R.id.single_next);
        // Finishing the last word opens the bonus screen, and the next game then asks whether to
        // reset.
        started(BonusCardActivity.class);
        game(true);
        Activity question = AppHost.launch(started(SingleQuestionActivity.class));
        // The question's cancel button is labelled as the final ranking and opens the top list.
        // Confirming restarts the game with reset_database set and clears the guessed words and
        // points.
        assertEquals(question.getString(R.string.singlecard_finalranking), text(question, R.id.cancel_del));
        click(question, R.id.cancel_del);
        started(TopListActivity.class);
        click(question, R.id.confirm_del);
        Intent again = started(SingleCardActivity.class);
        assertEquals("YES", again.getStringExtra("reset_database"));
        assertEquals(0, db.getCountGuessedSingle());
        assertEquals(0, (int) db.getPoints());
        game = AppHost.launch(again);
        // After the reset, a word is shown again and nothing else is started.
        assertFalse(text(game, R.id.single_description).isEmpty());
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void aFinishedWordSetGoesOnWithAllWords() {
        player();
        db.setGenderClicked(0);
        play(0, GlobalVars.SINGLEPLAY_QUESTIONS, 1);
        SingleCardActivity game = game(true);
        // With set 0 used up, the game neither asks nor opens a bonus: it switches the filter to 2
        // and shows a word whose origin is 1.
        assertNull(AppHost.nextStarted());
        assertEquals(1, storedPoints(shownWord(game), "origin"));
        assertEquals(2, db.getGenderClicked());
    }

    @Test
    public void anEmptyGuessCostsNothing() {
        player();
        SingleCardActivity game = game(true);
        // Blank guesses, whether empty or only spaces, keep the value at 5 and leave the answer
        // hidden.
        guess(game, "");
        guess(game, "   ");
        assertEquals("x 5", text(game, R.id.single_value));
        assertEquals("", text(game, R.id.single_word));
    }

    /** The active player guesses n words, 5 points each. */
    private void guessWords(int n) {
        SingleCardActivity game = game(true);
        for (int i = 0; i < n; i++) {
            // Each word is guessed right at once, at value 5, and then the next word is shown.
            guess(game, db.getWord(shownWord(game), true));
            click(game, R.id.single_next);
        }
    }

    private static void assertRanks(String sum, String average) {
        AppHost.launch(RulesActivity.class).findViewById(R.id.top_players_activity).performClick();
        TopListActivity top = AppHost.launch(AppHost.nextStarted());
        // The top list fills in asynchronously, so each rank label is polled for up to 10 s, first
        // by sum and then, after sorting, by average.
        assertTrue(sum, AppHost.idleUntil(() -> text(top, R.id.active_u_order).equals(sum), 10000));
        top.findViewById(R.id.sortAve).performClick();
        assertTrue(average, AppHost.idleUntil(() -> text(top, R.id.active_u_order).equals(average), 10000));
    }

    @Test
    public void playedWordsRankThePlayerOnTheServer() throws Exception {
        // Rankings go to the local game server on port 8095, which is stopped after the test.
        GameServer.start(8095);
        menu();
        String phone = Installation.id(AppHost.app());
        db.AddUser("Dana", phone, 0, "sk");
        guessWords(7);
        db.AddUser("Juro", phone, 1, "sk");
        guessWords(8);
        // Among stubs/server/players.csv and Dana: 40 points over 15 words.
        assertRanks("56.", "38.");
        // Adding Dana again is followed by her ranks, not Juro's.
        db.AddUser("Dana", phone, 0, "sk");
        // 35 points over 7 words.
        assertRanks("59.", "1.");
    }

    @Test
    public void bonusTakesOneTapAndKeepsItsDataPastTheInterstitial() {
        player();
        Box.saveTxtfile(AppHost.app(), "app_opened", "");
        game(false);
        int coins = Box.actAccount(AppHost.app());
        BonusCardActivity bonus = AppHost.launch(started(BonusCardActivity.class));
        click(bonus, R.id.btn_collect);
        // Repeated taps and the other buttons after the first collect add nothing more: there is
        // one DAILY_BONUS, one game intent carrying it and the user name, and nothing else.
        click(bonus, R.id.btn_collect);
        click(bonus, R.id.window_cancel);
        click(bonus, R.id.watch_video);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(coins + GlobalVars.DAILY_BONUS, Box.actAccount(AppHost.app()));
        Intent single = started(SingleCardActivity.class);
        assertEquals(GlobalVars.DAILY_BONUS, single.getIntExtra("bonus", 0));
        assertEquals("Eva", single.getStringExtra("UserName"));
        assertNull(AppHost.nextStarted());
    }

    @Test
    public void aLevelAddedToTheShownListShowsAfterTheRefresh() {
        player();
        click(game(true), R.id.single_levels);
        LevelsActivity levels = AppHost.launch(started(LevelsActivity.class));
        ListView list = levels.findViewById(R.id.levels_arena);
        // The level is added straight to the screen's list, and the adapter is then told of the
        // change.
        levels.levelsList.add(new LevelModel(121, "Level 121", false, 0, 0));
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // Down to the new level, back to the top, and down again.
        for (int position : new int[]{120, 0, 120}) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After scrolling back down, the last visible row must show the new level's id rather than
        // a recycled row's.
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("121", ((TextView) last.findViewById(R.id.id)).getText().toString());
    }
}
