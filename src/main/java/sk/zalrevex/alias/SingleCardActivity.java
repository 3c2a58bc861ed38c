/*
 * Drives play one word at a time. nextWord picks a random free word from the current word set. The
 * check and give-up buttons end the word through played, which stores the result and points and
 * may upload the player. The next button then opens the bonus screen at a level boundary or picks
 * another word. The active player is loaded once for the name and the bonus extras, while points,
 * level and played count are reread from the database on each showScore. When no free word is
 * left, the screen hands over to SingleQuestionActivity.
 */
package sk.zalrevex.alias;

import Utils.Animatoo;
import Utils.Box;
import Utils.GlobalVars;
import Utils.QueryUtils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ThreadLocalRandom;

import sk.zalrevex.alias.Model.DatabaseHelper;
import sk.zalrevex.alias.Model.UserModel;

/**
 * Single play: the word game. A free word's description is shown; a right guess wins the word's
 * value (5, one less per wrong guess, at least 1), giving up wins 0. Every 20 played words make a
 * level. Each played word sends the active player's record to the server while it still counts
 * (checkServerContact).
 */
public class SingleCardActivity extends AppCompatActivity {

    /**
     * Static, so it lasts as long as the process: once it is true, onCreate skips the daily bonus
     * check even on a new day.
     */
    public static boolean bonusAdded = false;
    private TextView name, points, level, coins, description, value, word;
    private EditText guess;
    private Button check, giveup, next, levels;
    /**
     * wordID is the word on screen, wordValue its remaining value from 5 down to 1, and
     * questions_gender the word set 0, 1 or 2.
     */
    private int wordID, wordValue, questions_gender;
    /**
     * Set by played when the played count reaches a multiple of 20; the next button then opens the
     * level bonus, and nextWord clears it.
     */
    private boolean levelBonus;
    private UserModel user;
    private Context context;
    DatabaseHelper dbase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        dbase = new DatabaseHelper(context);
        // Read once here; later point changes are read back from dbase, not from this object.
        user = dbase.getActiveUser();
        setContentView(R.layout.activity_singlecard);
        Intent intent = getIntent();
        // An explicit questions_gender extra takes precedence over the set stored by
        // getGenderClicked.
        questions_gender = intent.hasExtra("questions_gender") ? intent.getIntExtra("questions_gender", 0) : dbase.getGenderClicked();

        name = findViewById(R.id.single_name);
        points = findViewById(R.id.single_points);
        level = findViewById(R.id.single_level);
        coins = findViewById(R.id.single_coins);
        description = findViewById(R.id.single_description);
        value = findViewById(R.id.single_value);
        word = findViewById(R.id.single_word);
        guess = findViewById(R.id.single_guess);
        check = findViewById(R.id.single_check);
        giveup = findViewById(R.id.single_giveup);
        next = findViewById(R.id.single_next);
        levels = findViewById(R.id.single_levels);

        check.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The guess and the stored word both go through plain, so " Café" matches "cafe".
                // A wrong non-blank guess lowers the value by one but never below 1: 5 goes to 4,
                // and 1 stays 1. A blank guess changes nothing.
                if (plain(guess.getText().toString()).equals(plain(dbase.getWord(wordID, true)))) {
                    played(wordValue);
                } else if (!guess.getText().toString().trim().isEmpty()) {
                    wordValue = Math.max(1, wordValue - 1);
                    value.setText("x " + wordValue);
                }
            }
        });
        giveup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Giving up still counts the word as played, with 0 points, so it can also
                // complete a level.
                played(0);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // True only right after the 20th, 40th and later played words.
                if (levelBonus) {
                    openBonus(true);
                } else {
                    nextWord();
                }
            }
        });
        levels.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(context, LevelsActivity.class));
                Animatoo.animateFade(SingleCardActivity.this);
            }
        });

        // The first game of a day opens the daily bonus, unless one was already added in this run.
        String today = Calendar.getInstance().getTime().toString();
        // The saved "app_opened" text is compared with the current time's text; a saved text of 10
        // characters or fewer counts as another day.
        if (!bonusAdded && !sameDay(Box.readfromTxt(this, "app_opened"), today)) {
            openBonus(false);
        } else {
            nextWord();
        }
    }

    /**
     * Both are Date.toString() texts ("EEE MMM dd HH:mm:ss zzz yyyy"): same date when the first 10
     * and the last 4 characters match.
     */
    private static boolean sameDay(String opened, String today) {
        // The first 10 characters hold weekday, month and day of month, and the last 4 hold the
        // year, so the time and zone between them are ignored.
        return opened.length() > 10 && opened.startsWith(today.substring(0, 10)) && opened.endsWith(today.substring(today.length() - 4));
    }

    /**
     * Case, spaces and accents don't count, as in DoubleCardActivity.verifyword.
     */
    private static String plain(String text) {
        // Removes whitespace runs, including no-break spaces, and lowercases the text. NFD then
        // splits accented letters into a base letter plus a mark, and every non-ASCII character is
        // dropped. So " Á b" becomes "ab", and letters with no ASCII base vanish entirely.
        return Normalizer.normalize(text.replaceAll("[\\s|\\u00A0]+", "").toLowerCase(), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    private void nextWord() {
        // A chosen word set with no free word left goes on with all words.
        if (questions_gender != 2 && dbase.checkCountFree(questions_gender, 2, true) == 0) {
            questions_gender = 2;
            dbase.setGenderClicked(2);
        }
        ArrayList<Integer> ids = new ArrayList<>();
        // Gathers the id from the first column of every free word in the set; the cursor is closed
        // before the list is used.
        Cursor res = dbase.getFreeids(questions_gender, 0, true);
        while (res.moveToNext()) {
            ids.add(res.getInt(0));
        }
        res.close();
        // Even the all-words set has no free word left: the question screen gets
        // finished_questions=YES, and this screen finishes.
        if (ids.isEmpty()) {
            Intent finished = new Intent(context, SingleQuestionActivity.class);
            finished.putExtra("finished_questions", "YES");
            startActivity(finished);
            Animatoo.animateFade(this);
            finish();
            return;
        }
        // nextInt excludes the upper bound, so any index from 0 to size-1 can be picked with equal
        // chance.
        wordID = ids.get(ThreadLocalRandom.current().nextInt(0, ids.size()));
        // Every word starts at value 5, with no level bonus pending.
        wordValue = 5;
        levelBonus = false;
        description.setText(dbase.getDescription(wordID));
        word.setText("");
        guess.setText("");
        showButtons(false);
        showScore();
    }

    private void played(int won) {
        // The word is marked used with its score and the points are added before the upload, and
        // getActiveUser is read again, so the server receives the updated record rather than the
        // one loaded in onCreate.
        dbase.updateWordUsed(wordID, true, won);
        dbase.updatePoints(won);
        // Uploads only when checkServerContact allows it and the device is online; the request
        // runs on an AsyncTask, and the text it returns is not used.
        if (dbase.checkServerContact() && QueryUtils.isOnline(context)) {
            new AsyncTask<UserModel, Void, String>() {
                @Override
                protected String doInBackground(UserModel... users) {
                    return QueryUtils.writePlayer(GlobalVars.ALIAS_UPDATE_PLAYER, users[0]);
                }
            }.execute(dbase.getActiveUser());
        }
        // Each word adds one to the played count, so a new level starts at each multiple of 20.
        levelBonus = dbase.getCountGuessedSingle() % 20 == 0;
        // The answer is revealed after both a right guess and giving up.
        word.setText(dbase.getWord(wordID, true));
        showButtons(true);
        showScore();
    }

    private void showButtons(boolean answered) {
        check.setVisibility(answered ? View.GONE : View.VISIBLE);
        giveup.setVisibility(answered ? View.GONE : View.VISIBLE);
        next.setVisibility(answered ? View.VISIBLE : View.GONE);
    }

    private void showScore() {
        name.setText(user.getName());
        points.setText(dbase.getPoints() + " " + getResources().getString(R.string.toplist_points));
        // Level is played words / 20 + 1, so 0 to 19 gives level 1 and 20 gives level 2; the new
        // level already shows while the bonus is pending.
        level.setText(getResources().getString(R.string.levels_item) + " " + (dbase.getCountGuessedSingle() / 20 + 1));
        coins.setText(Box.actAccount(this) + " " + getResources().getString(R.string.singlecard_coins));
        value.setText("x " + wordValue);
    }

    private void openBonus(boolean newLevel) {
        // BonusCardActivity gets the current word, the player's gender, name and country, and the
        // word set. The new_level_bonus extra marks a level bonus, and its absence marks the daily
        // one. This screen finishes, so a return means a new SingleCardActivity.
        Intent bonus = new Intent(context, BonusCardActivity.class);
        if (newLevel) {
            bonus.putExtra("new_level_bonus", "YES");
        }
        bonus.putExtra("currentWordID", wordID);
        bonus.putExtra("gender", user.getGender());
        bonus.putExtra("UserName", user.getName());
        bonus.putExtra("UserNameCountry", user.getCountry());
        bonus.putExtra("questions_gender", questions_gender);
        startActivity(bonus);
        Animatoo.animateFade(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling finishes this screen, the player list is started
        // explicitly.
        super.onBackPressed();
        startActivity(new Intent(context, SingleMainActivity.class));
        Animatoo.animateFade(this);
    }
}
