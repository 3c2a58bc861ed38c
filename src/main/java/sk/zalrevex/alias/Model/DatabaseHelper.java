/*
 * Keeps the word game's local SQLite data in three tables. The words table holds per-language word
 * and description text, difficulty, origin, single and double played flags, points and level. The
 * users table holds players with a points total and an active flag, and the activity table holds
 * the last chosen settings and a valid flag. Setting writers update every activity row, while the
 * readers read the first row returned, so writeSingleActivity must have added a row before
 * checkServerContact runs. Words are counted or picked through checkCountFree and getFreeids, read
 * in the language from Box, and marked or reverted through updateWordUsed, setWonPoints and
 * updateWordBack; user points flow through AddUser, setActiveUser and updatePoints.
 */
package sk.zalrevex.alias.Model;

import Utils.Box;
import Utils.GlobalVars;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";

    /**
     * Version 5 matches the schema onCreate builds. An older file is brought up to it by the
     * cumulative blocks in onUpgrade, so a new column needs an entry in the CREATE statement and a
     * new upgrade block keyed on the previous version.
     */
    private static final int DATABASE_VERSION = 5;

    private static final String WORDS = "words";
    private static final String ID = "ID";
    private static final String WORD = "word";
    private static final String WORD_CZ = "word_cz";
    private static final String WORD_EN = "word_en";
    private static final String DESC = "description";
    private static final String DESC_CZ = "description_cz";
    private static final String DESC_EN = "description_en";
    private static final String HARD = "hard";
    private static final String SINGLE_PLAYED = "singleplayed";
    private static final String DOUBLE_PLAYED = "doubleplayed";
    private static final String ORIGIN = "origin";

    private static final String USERS = "users";
    private static final String NAME = "name";
    private static final String GENDER = "gender";
    private static final String ID_RANDOM = "identification";
    private static final String POINTS = "points";
    /**
     * Holds the same column name as POINTS, so both constants address the points column of
     * whichever table they are used with.
     */
    private static final String POINTS_WON = "points";
    private static final String ACTIVE = "active";
    private static final String COUNTRY = "country";

    private static final String ACTIVITY = "activity";
    private static final String VALID = "valid";
    private static final String LAST_SINGLE_GENDER_CLICKED = "singlegender";
    private static final String LAST_SINGLE_HANDSFREE_CLICKED = "handsfree";
    private static final String LAST_SOUND_ID_CLICKED = "soundid";
    private static final String LANGUAGE = "language";
    private static final String LEVEL = "level";

    /**
     * Used only by onUpgrade, and each statement adds one column. The defaults given here fill
     * rows that already exist, while the TEXT columns without a default start as NULL in those
     * rows.
     */
    private static final String DATABASE_ALTER_ACTIVITY_ID_1 = "ALTER TABLE "
            + ACTIVITY + " ADD COLUMN " + LAST_SOUND_ID_CLICKED + " INT DEFAULT 0;";
    private static final String DATABASE_ALTER_ACTIVITY_ID_2 = "ALTER TABLE "
            + ACTIVITY + " ADD COLUMN " + LANGUAGE + " TEXT DEFAULT 'sk';";
    private static final String DATABASE_ALTER_WORDS_ID_1 = "ALTER TABLE "
            + WORDS + " ADD COLUMN " + WORD_CZ + " TEXT;";
    private static final String DATABASE_ALTER_WORDS_ID_2 = "ALTER TABLE "
            + WORDS + " ADD COLUMN " + DESC_CZ + " TEXT;";
    private static final String DATABASE_ALTER_WORDS_ID_3 = "ALTER TABLE "
            + WORDS + " ADD COLUMN " + WORD_EN + " TEXT;";
    private static final String DATABASE_ALTER_WORDS_ID_4 = "ALTER TABLE "
            + WORDS + " ADD COLUMN " + DESC_EN + " TEXT;";
    private static final String DATABASE_ALTER_WORDS_ID_5 = "ALTER TABLE "
            + WORDS + " ADD COLUMN " + POINTS + " INT DEFAULT 0;";
    private static final String DATABASE_ALTER_WORDS_ID_6 = "ALTER TABLE "
            + WORDS + " ADD COLUMN " + LEVEL + " INT DEFAULT 0;";

    /**
     * The database file takes the words table's name. Passing the version makes the framework call
     * onCreate for a new file or onUpgrade for an older one on first open.
     */
    public DatabaseHelper(Context context) {
        super(context, WORDS, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters beyond the names, because some readers use positions; checkWord,
        // for example, reads index 1 as the Slovak word.
        String createWordsTable = "CREATE TABLE " + WORDS + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + WORD + " TEXT, "
                + DESC + " TEXT, "
                + HARD + " INT DEFAULT 0, "
                + SINGLE_PLAYED + " INT DEFAULT 0, "
                + DOUBLE_PLAYED + " INT DEFAULT 0, "
                + ORIGIN + " INT, "
                + WORD_CZ + " TEXT, "
                + DESC_CZ + " TEXT, "
                + WORD_EN + " TEXT, "
                + DESC_EN + " TEXT, "
                + POINTS + " INT DEFAULT 0, "
                + LEVEL + " INT DEFAULT 0);";

        // Positions 0 to 6 (ID, name, gender, identification, points, active, country) are the
        // indices read by getActiveUser, getActiveUserName, getActiveUserGender, updatePoints and
        // getPoints.
        String createUsersTable = "CREATE TABLE " + USERS + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NAME + " TEXT, "
                + GENDER + " INT DEFAULT 1,"
                + ID_RANDOM + " TEXT,"
                + POINTS + " INT DEFAULT 0,"
                + ACTIVE+ " INT DEFAULT 0,"
                + COUNTRY+ " TEXT)";

        // Index 1 is the valid flag, which checkServerContact reads by position. The table starts
        // empty and gains rows only through writeSingleActivity.
        String createActivityTable = "CREATE TABLE " + ACTIVITY + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + VALID + " INT DEFAULT 1, "
                + LAST_SINGLE_GENDER_CLICKED + " INT DEFAULT 1, "
                + LAST_SINGLE_HANDSFREE_CLICKED + " INT DEFAULT 0, "
                + LAST_SOUND_ID_CLICKED + " INT DEFAULT 0, "
                + LANGUAGE + " TEXT DEFAULT 'sk');";

        db.execSQL(createWordsTable);
        db.execSQL(createUsersTable);
        db.execSQL(createActivityTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The blocks are not exclusive. An upgrade from version 3 runs the last two blocks, adding
        // the English word and description columns and then points and level, so every older file
        // ends with the columns onCreate makes.
        if (oldVersion < 2) {
            db.execSQL(DATABASE_ALTER_ACTIVITY_ID_1);
            db.execSQL(DATABASE_ALTER_ACTIVITY_ID_2);
        }
        if (oldVersion < 3) {
            db.execSQL(DATABASE_ALTER_WORDS_ID_1);
            db.execSQL(DATABASE_ALTER_WORDS_ID_2);
        }
        if (oldVersion < 4) {
            db.execSQL(DATABASE_ALTER_WORDS_ID_3);
            db.execSQL(DATABASE_ALTER_WORDS_ID_4);
        }
        if (oldVersion < 5) {
            db.execSQL(DATABASE_ALTER_WORDS_ID_5);
            db.execSQL(DATABASE_ALTER_WORDS_ID_6);
        }
    }

    /**
     * The null where clause writes the value into every activity row. With no activity row yet,
     * nothing is stored and the getter keeps returning 0.
     */
    public void setGenderClicked(int number) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put(LAST_SINGLE_GENDER_CLICKED, number);
        db.update(ACTIVITY, value, null, null);
        db.close();
    }

    /**
     * Reads the gender setting from the first activity row, or returns 0 when the table has no
     * row.
     */
    public int getGenderClicked() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + ACTIVITY;
        Cursor data = db.rawQuery(query, null);
        if (data!=null && data.moveToFirst()) {
            int number = data.getInt(data.getColumnIndex(LAST_SINGLE_GENDER_CLICKED));
            db.close();
            data.close();
            return number;
        } else {
            data.close();
            return 0;
        }
    }

    /**
     * Like the gender setter, this writes the hands-free setting into every activity row.
     */
    public void setHandClicked(int number) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put(LAST_SINGLE_HANDSFREE_CLICKED, number);
        db.update(ACTIVITY, value, null, null);
        db.close();
    }

    /**
     * Reads the hands-free setting from the first activity row, or 0 when there is none.
     */
    public int getHandClicked() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + ACTIVITY;
        Cursor data = db.rawQuery(query, null);
        if (data!=null && data.moveToFirst()) {
            int number = data.getInt(data.getColumnIndex(LAST_SINGLE_HANDSFREE_CLICKED));
            db.close();
            data.close();
            return number;
        } else {
            data.close();
            return 0;
        }
    }

    public void setSoundIdClicked(int number) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put(LAST_SOUND_ID_CLICKED, number);
        db.update(ACTIVITY, value, null, null);
        db.close();
    }

    /**
     * Unlike the other getters, this one catches an IllegalStateException from opening or reading
     * and returns 0. The database is not closed after a successful read.
     */
    public int getSoundIdClicked() {
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT * FROM " + ACTIVITY;
            Cursor data = db.rawQuery(query, null);
            if (data != null && data.moveToFirst()) {
                int number = data.getInt(data.getColumnIndex(LAST_SOUND_ID_CLICKED));
                data.close();
                return number;
            }
            data.close();
        } catch (IllegalStateException e) {

        }
        return 0;
    }

    /**
     * Returns true when the valid column of the first activity row is 1. moveToFirst is not
     * checked, so at least one activity row must exist before any caller reaches this method.
     */
    public boolean checkServerContact() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + ACTIVITY;
        Cursor data = db.rawQuery(query, null);
        data.moveToFirst();
        boolean contact = (data.getInt(1) == 1);
        data.close();
        return contact;
    }

    /**
     * Stores the language code in every activity row. getLanguage returns it, or an empty string
     * when no row exists.
     */
    public void setLanguage(String language) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put(LANGUAGE, language);
        db.update(ACTIVITY, value, null, null);
    }

    public String getLanguage() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + ACTIVITY;
        Cursor data = db.rawQuery(query, null);
        if (data!=null && data.moveToFirst()) {
            String language = data.getString(data.getColumnIndex(LANGUAGE));
            data.close();
            return language;
        } else {
            data.close();
            return "";
        }
    }

    /**
     * The reset runs only while the valid flag is 0. It clears the single-played flag on every
     * word and zeroes every user's points, and leaves double-played flags and word points and
     * levels as they are.
     */
    public void resetSingleWordsAndPoints() {
        if (!checkServerContact()) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put(SINGLE_PLAYED, 0);
            db.update(WORDS, value, null, null);
            ContentValues value2 = new ContentValues();
            value2.put(POINTS, 0);
            db.update(USERS, value2, null, null);
            db.close();
        }
    }

    /**
     * Inserts only when no word row has this ID yet. It returns false both for an existing ID and
     * for a failed insert, so importing the same ID again skips the row rather than overwriting
     * it.
     */
    public boolean AddData(Integer ID, String word, String description, Integer origin, Integer single, Integer dbl, Integer hard) {
        SQLiteDatabase db = this.getWritableDatabase();
        long insert = -1;

        ContentValues value = new ContentValues();
        value.put(DatabaseHelper.ID, ID);
        value.put(WORD, word);
        value.put(DESC, description);
        value.put(ORIGIN, origin);
        value.put(SINGLE_PLAYED, single);
        value.put(DOUBLE_PLAYED, dbl);
        value.put(HARD, hard);
        if (checkCountOfExists(ID) == 0)
            insert = db.insert(WORDS, null, value);
        if (insert == -1) {
            return false;
        } else {
            return true;
        }
    }

    public boolean AddUser(String name, String identification, Integer gender, String country) {
        SQLiteDatabase db = this.getWritableDatabase();
        long insert = -1;
        ContentValues value = new ContentValues();
        value.put(NAME, name);
        value.put(ID_RANDOM, identification);
        value.put(GENDER, gender);
        value.put(COUNTRY, country);
        value.put(POINTS, 0);

        // Every user is first set inactive. The loop repeats the same all-rows update once per
        // user, which gives the same result as a single update.
        String query = "SELECT * FROM " + USERS;
        Cursor data = db.rawQuery(query, null);
        ContentValues valueUpdate = new ContentValues();
        valueUpdate.put(ACTIVE, 0);
        while (data.moveToNext()) {
            db.update(USERS, valueUpdate, null, null);
        }
        data.close();
        // A new name is inserted as the active user with 0 points. An existing name is only
        // reactivated, and its gender, identification and country keep their stored values.
        if (checkCountOfExistsUser(name) == 0) {
            value.put(ACTIVE, 1);
            insert = db.insert(USERS, null, value);
        } else {
            ContentValues value2 = new ContentValues();
            value2.put(NAME, name);
            value2.put(ACTIVE, 1);
            SQLiteDatabase db2 = this.getWritableDatabase();
            // update returns the number of changed rows and never -1, so this branch always leads
            // to true.
            insert = db2.update(USERS, value2, NAME + " = ?", new String[]{String.valueOf(name)});
            db2.close();
        }
        if (insert == -1) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Deletes by ID and then makes the user with the lowest ID active. delete returns a row count,
     * so a missing ID still returns true and still triggers that reselection.
     */
    public boolean DeleteUser(Integer ID) {
        SQLiteDatabase db = this.getWritableDatabase();
        long delete = db.delete(USERS, DatabaseHelper.ID + " = " + ID, null);
        db.close();

        if (delete == -1) {
            return false;
        } else {
            setActiveUser(0);
            return true;
        }
    }

    /**
     * Counts words whose single-played flag is set. Once the count reaches
     * GlobalVars.SINGLEPLAY_QUESTIONS while the valid flag is 1, valid is set to 0 in every
     * activity row, which lets resetSingleWordsAndPoints run later; the count is returned either
     * way.
     */
    public int getCountGuessedSingle() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor data = db.rawQuery("SELECT * FROM " + WORDS + " WHERE " + SINGLE_PLAYED + " = '1'", null);
        int count = data.getCount();
        data.close();
        if (count < GlobalVars.SINGLEPLAY_QUESTIONS) {
            return count;
        } else {
            if (checkServerContact()) {
                Cursor internetActivity = db.rawQuery("SELECT * FROM " + ACTIVITY, null);
                ContentValues value = new ContentValues();
                value.put(VALID, 0);
                db.update(ACTIVITY, value, null, null);
                internetActivity.close();
            }
            return count;
        }
    }

    /**
     * No ID is supplied, so the replace conflict never fires on the primary key. Each call
     * therefore appends a new activity row with valid set to 1.
     */
    public void writeSingleActivity() {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put(VALID, 1);
        // Columns not given here take their declared defaults, such as gender 1 and language 'sk'.
        db.insertWithOnConflict(ACTIVITY, null, value, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The caller owns the returned cursor over all users and must close it.
     */
    public Cursor getUsers() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + USERS;
        Cursor data = db.rawQuery(query, null);
        return data;
    }

    /**
     * Returns null when no user is active. Otherwise it builds the model from positional columns
     * of the first active row: ID, name, country, gender, identification and points. It also
     * passes the number of single-played words across all words and an empty final string.
     */
    public UserModel getActiveUser() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + USERS + " WHERE " + ACTIVE + " = '1'";
        Cursor data = db.rawQuery(query, null);
        if (!data.moveToFirst()) {
            data.close();
            return null;
        } else {
            Cursor dataSingle = db.rawQuery("SELECT * FROM " + WORDS + " WHERE " + SINGLE_PLAYED + " = '1'", null);
            UserModel user = new UserModel(data.getInt(0), data.getString(1), data.getString(6), data.getInt(2), data.getString(3), data.getInt(4), dataSingle.getCount(), "");
            dataSingle.close();
            data.close();
            return user;
        }
    }

    /**
     * All users are cleared first. An ID of 0 selects the user with the lowest ID, and an empty
     * users table leaves nobody active. Any other ID is activated as given; if no row has that ID,
     * no user stays active.
     */
    public void setActiveUser(int ID) {
        SQLiteDatabase db = this.getWritableDatabase();
        String query = "SELECT * FROM " + USERS;
        Cursor data = db.rawQuery(query, null);
        ContentValues valueNull = new ContentValues();
        valueNull.put(ACTIVE, 0);
        boolean running = false;
        while (data.moveToNext()) {
            db.update(USERS, valueNull, null, null);
        }
        data.close();
        if (ID == 0) {
            Cursor top1Result = db.rawQuery("SELECT * FROM " + USERS + " ORDER BY " + DatabaseHelper.ID + " ASC LIMIT 1", null);
            top1Result.moveToFirst();
            if (top1Result.getCount() != 0) {
                running = true;
                ID = top1Result.getInt(0);
            }
            top1Result.close();
        } else {
            running = true;
        }
        ContentValues value = new ContentValues();
        value.put(DatabaseHelper.ID, ID);
        value.put(ACTIVE, 1);
        if (running) {
            db.update(USERS, value, DatabaseHelper.ID + " = '" + ID + "'", null);
        }
        db.close();
    }

    /**
     * When no user is active, this falls back to the first user's name, and it returns an empty
     * string when the table is empty. updatePoints and getPoints rely on this fallback.
     */
    public String getActiveUserName() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + USERS + " WHERE " + ACTIVE + " = '1'";
        Cursor data = db.rawQuery(query, null);
        if (data == null) {
            db.close();
            return "";
        }
        if (data.getCount() == 0) {
            data.close();
            String queryForUser = "SELECT * FROM " + USERS;
            Cursor dataFirstUser = db.rawQuery(queryForUser, null);
            if (dataFirstUser.getCount() > 0) {
                dataFirstUser.moveToFirst();
                String username = dataFirstUser.getString(1);
                dataFirstUser.close();
                return username;
            }
            dataFirstUser.close();
            return "";
        }
        data.moveToFirst();
        String name = data.getString(1);
        data.close();
        return name;
    }

    /**
     * Returns 1, the users table's default gender, when no user is active.
     */
    public int getActiveUserGender() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + USERS + " WHERE " + ACTIVE + " = '1'";
        Cursor data = db.rawQuery(query, null);
        if (data.getCount() == 0) {
            data.close();
            return 1;
        } else {
            data.moveToFirst();
            int gender = data.getInt(2);
            db.close();
            data.close();
            return gender;
        }
    }

    /**
     * Counts every word of the given origin, whatever its difficulty or played flags.
     */
    public int checkCount(int origin) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + WORDS + " WHERE " + ORIGIN + " = '" + origin + "'";
        Cursor data = db.rawQuery(query, null);
        if (data != null && data.moveToFirst()) {
            int count = data.getCount();
            db.close();
            data.close();
            return count;
        } else {
            data.close();
            return 0;
        }

    }

    /**
     * Counts every word row through count(*). It returns 0 only when the query yields no row.
     */
    public int checkCountAll() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT count(*) FROM " + WORDS;
        Cursor data = db.rawQuery(query, null);
        if (data != null && data.moveToFirst()) {
            int count = data.getInt(0);
            data.close();
            return count;
        } else {
            data.close();
            return 0;
        }
    }

    /**
     * A hard value of 2 counts unplayed words of the origin at any difficulty; any other value
     * must match hard exactly. single chooses which played flag has to be 0.
     */
    public int checkCountFree(Integer origin, Integer hard, Boolean single) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query;
        String played;
        if (single) {
            played = SINGLE_PLAYED;
        } else {
            played = DOUBLE_PLAYED;
        }

        if (hard == 2) {
            query = "SELECT * FROM " + WORDS + " WHERE " + ORIGIN + " = '" + origin + "' AND " + played + " = '0'";
        } else {
            query = "SELECT * FROM " + WORDS + " WHERE " + ORIGIN + " = '" + origin + "' AND " + HARD + " = '" + hard + "' AND " + played + " = '0'";
        }
        Cursor data = db.rawQuery(query, null);
        if (data != null && data.moveToFirst()) {
            int count = data.getCount();
            db.close();
            data.close();
            return count;
        } else {
            data.close();
            return 0;
        }
    }

    /**
     * In single play, origin 2 returns unplayed words of every origin, and difficulty is ignored
     * in single play. In double play, origin and hard must both match exactly, with no special
     * value for either. The caller must close the returned cursor.
     */
    public Cursor getFreeids(Integer origin, Integer hard, Boolean single) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query;
        if (single) {
            if (origin == 2) {
                query = "SELECT * FROM " + WORDS + " WHERE " + SINGLE_PLAYED + " = '0'";
            } else {
                query = "SELECT * FROM " + WORDS + " WHERE " + ORIGIN + " = '" + origin + "' AND " + SINGLE_PLAYED + " = '0'";
            }
        } else {
            query = "SELECT * FROM " + WORDS + " WHERE " + ORIGIN + " = '" + origin + "' AND " + HARD + " = '" + hard + "' AND " + DOUBLE_PLAYED + " = '0'";
        }
        return db.rawQuery(query, null);
    }

    /**
     * The language maps sk to the Slovak description and cz to Czech, and any other value, for
     * example de, falls to English. The ID must exist, because getString on an empty cursor
     * throws.
     */
    public String getDescription(Integer ID) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + WORDS + " WHERE " + DatabaseHelper.ID + " = '" + ID + "'";
        Cursor data = db.rawQuery(query, null);
        data.moveToFirst();
        String language;
        if (Box.getLanguageVersion().equals("sk")) {
            language = "sk";
        } else {
            language = "en";
        }
        if (Box.getLanguageVersion().equals("cz")) {
            language = "cz";
        }
        int index = 0;
        if (language.equals("sk")) {//slovak
            index = data.getColumnIndex(DESC);
        }
        if (language.equals("cz")) {//czech
            index = data.getColumnIndex(DESC_CZ);
        }
        if (language.equals("en")) {//english
            index = data.getColumnIndex(DESC_EN);
        }
        String desc = data.getString(index);
        data.close();
        return desc;
    }

    /**
     * An ID of 0 returns an empty string without any query. Outside single play, fetching a word
     * also marks it double-played through updateWordUsed.
     */
    public String getWord(Integer ID, Boolean single) {
        if (ID == 0) {
            return "";
        }
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + WORDS + " WHERE " + DatabaseHelper.ID + " = '" + ID + "'";
        Cursor data = db.rawQuery(query, null);
        data.moveToFirst();
        if (!single) {
            updateWordUsed(ID, single, 0);
        }
        // Unlike getDescription there is no English fallback here. A value other than sk, cz or en
        // leaves index 0, and the ID column is returned as text.
        String language = Box.getLanguageVersion();
        int index = 0;
        if (language.equals("sk")) {//slovak
            index = data.getColumnIndex(WORD);
        }
        if (language.equals("cz")) {//czech
            index = data.getColumnIndex(WORD_CZ);
        }
        if (language.equals("en")) {//english
            index = data.getColumnIndex(WORD_EN);
        }
        String word = data.getString(index);
        data.close();
        return word;
    }

    /**
     * The caller must close the returned cursor over the matching word row.
     */
    public Cursor getWordData(Integer ID) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + WORDS + " WHERE " + DatabaseHelper.ID + " = '" + ID + "'";
        Cursor data = db.rawQuery(query, null);
        return data;
    }

    /**
     * Adds pointsWon to the points stored for the user that getActiveUserName names; for example,
     * 12 stored and 5 won gives 17. At least one user must exist, because column 4 is read without
     * checking moveToFirst.
     */
    public void updatePoints(Integer pointsWon) {
        SQLiteDatabase db = this.getWritableDatabase();

        String activeUser = getActiveUserName();
        String[] args = new String[]{String.valueOf(activeUser)};
        String query = "SELECT * FROM " + USERS + " WHERE " + NAME + " = ?";
        Cursor data = db.rawQuery(query, args);
        data.moveToFirst();
        Integer pointsUser = data.getInt(4);
        data.close();
        ContentValues value = new ContentValues();
        Integer points = pointsWon + pointsUser;
        value.put(POINTS, points);
        db.update(USERS, value, NAME + " = ?", args);
    }

    /**
     * Looks up points by the same name fallback as updatePoints. It returns 0 when there is no
     * user or the name matches no row.
     */
    public Integer getPoints() {
        String activeUser = getActiveUserName();
        SQLiteDatabase db = this.getReadableDatabase();
        if (!activeUser.equals("")) {
            String query = "SELECT * FROM " + USERS + " WHERE " + NAME + " = ?";
            Cursor data = db.rawQuery(query, new String[]{activeUser});
            if (data != null && data.moveToFirst() && data.getCount() > 0) {
                Integer points = data.getInt(4);
                data.close();
                return points;
            }
            data.close();
        }
        return 0;
    }

    /**
     * Counts users with exactly this name. The finally block closes the cursor on every path,
     * including the early returns.
     */
    public int checkCountOfExistsUser(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + USERS + " WHERE " + NAME + " = ?";
        Cursor data = null;
        try {
            data = db.rawQuery(query, new String[]{String.valueOf(name)});
            if (data != null && data.moveToFirst()) {
                int count = data.getCount();
                db.close();
                return count;
            } else {
                return 0;
            }
        } finally {
            if (data != null) {
                data.close();
            }
        }
    }

    /**
     * Counts word rows with this ID, so the result is 0 or 1 under the primary key. The cursor is
     * closed in finally.
     */
    public int checkCountOfExists(Integer id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + WORDS + " WHERE " + DatabaseHelper.ID + " = '" + id + "'";
        Cursor data = null;
        try {
            data = db.rawQuery(query, null);
            if (data != null && data.moveToFirst()) {
                int count = data.getCount();
                db.close();
                return count;
            } else {
                return 0;
            }
        } finally {
            if (data != null) {
                data.close();
            }
        }
    }

    public void updateWordUsed(Integer ID, Boolean single, Integer points) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues value = new ContentValues();
        if (single) {
            // The level is computed before this word is flagged. With 45 words already
            // single-played it is 45 / 20 + 1 = 3, and the count may also clear the valid flag as
            // a side effect.
            int newLevel = (getCountGuessedSingle() / 20) + 1;
            value.put(SINGLE_PLAYED, 1);
            value.put(POINTS, points);
            value.put(LEVEL, newLevel);
        } else {
            value.put(DOUBLE_PLAYED, 1);
        }

        db.update(WORDS, value, DatabaseHelper.ID + " = " + ID, null);
    }

    /**
     * Reverses updateWordUsed. For single play it clears the flag, points and level together; for
     * double play only the double flag.
     */
    public void updateWordBack(Integer ID, Boolean single) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues value = new ContentValues();
        if (single) {
            value.put(SINGLE_PLAYED, 0);
            value.put(POINTS, 0);
            value.put(LEVEL, 0);
        } else {
            value.put(DOUBLE_PLAYED, 0);
        }
        db.update(WORDS, value, DatabaseHelper.ID + " = " + ID, null);
        db.close();
    }

    /**
     * Only non-null arguments are written, so one language can change while the others stay. The
     * ID is written back to itself and also selects the row, so a null ID matches no row.
     */
    public void UpdateDescription(Integer ID, String name, String desc, String nameCz, String descCz, String nameEn, String descEn) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        if (ID != null)
            values.put(DatabaseHelper.ID, ID);
        if (name != null)
            values.put(WORD, name);
        if (desc != null)
            values.put(DESC, desc);
        if (nameCz != null)
            values.put(WORD_CZ, nameCz);
        if (descCz != null)
            values.put(DESC_CZ, descCz);
        if (nameEn != null)
            values.put(WORD_EN, nameEn);
        if (descEn != null)
            values.put(DESC_EN, descEn);

        db.update(WORDS, values, DatabaseHelper.ID + " = '" + ID + "'", null);
    }

    /**
     * Returns column 1, the Slovak word, whatever the current language is, or an empty string when
     * no word has this ID.
     */
    public String checkWord(Integer ID) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + WORDS + " WHERE " + DatabaseHelper.ID + " = '" + ID + "'";
        Cursor data = null;
        try {
            data = db.rawQuery(query, null);
            if (data != null && data.moveToFirst()) {
                return data.getString(1);
            } else {
                return "";
            }
        } finally {
            if (data != null) {
                data.close();
            }
        }
    }

    /**
     * Sets a word's points and level without touching its played flags. The level uses the same
     * rule of 20 words per level: 19 guessed gives level 1 and 20 gives level 2.
     */
    public void setWonPoints(Integer ID, Integer points) {
        int newLevel = (getCountGuessedSingle() / 20) + 1;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues value = new ContentValues();
        value.put(POINTS, points);
        value.put(LEVEL, newLevel);
        db.update(WORDS, value, DatabaseHelper.ID + " = '" + ID + "'", null);
    }

    /**
     * Returns one row per origin and level pair, with the summed word points under the alias suma.
     * Words never scored keep level 0 and form their own group. The caller must close the cursor.
     */
    public Cursor getLevelPoints() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + ORIGIN + ", " + LEVEL + ", SUM(" + POINTS + ") as 'suma' FROM " + WORDS + " GROUP BY " + ORIGIN + ", " + LEVEL;
        Cursor data = db.rawQuery(query, null);
        return data;
    }

    /**
     * Among single-played words of this origin, compares those with points above 0 against those
     * with a level above 0 and returns a percentage; for example, 3 of 4 gives 75.
     */
    public int getGenderRate(int gender) {
        int correct;
        int totalQuestions;
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + WORDS + " WHERE " + ORIGIN + " = " + gender + " AND " + SINGLE_PLAYED + "= 1 AND " + POINTS + ">0";
        Cursor data = db.rawQuery(query, null);
        if (data != null && data.moveToFirst()) {
            correct = data.getCount();
            data.close();
        } else {
            data.close();
            correct = 0;
        }

        query = "SELECT * FROM " + WORDS + " WHERE " + ORIGIN + " = " + gender + " AND " + SINGLE_PLAYED + "= 1 AND " + LEVEL + ">0";
        data = db.rawQuery(query, null);
        if (data != null && data.moveToFirst()) {
            totalQuestions = data.getCount();
            data.close();
        } else {
            data.close();
            totalQuestions = 0;
        }

        // Float division keeps a zero total from throwing, and 0 over 0 is NaN, which the int cast
        // turns into 0.
        return (int) (correct * 100f / totalQuestions);
    }

    /**
     * Prints each table name listed in sqlite_master, and the column names of that table, to
     * standard output. The collected list stays local to the method.
     */
    public void getDatabaseStructure() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        List<String[]> allTables = new ArrayList<String[]>();
        allTables.add(c.getColumnNames());
        for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
            // The master query selects only the name column, so each row yields one table name.
            int size = c.getColumnCount();
            String[] table = new String[size];
            for (int i = 0; i < table.length; i++) {
                table[i] = c.getString(i);
                System.out.println("TABLE - " + table[i]);
                Cursor tableData = db.rawQuery("SELECT * FROM " + table[i], null);
                tableData.moveToFirst();
                String[] columns = tableData.getColumnNames();
                for (int j = 0; j < columns.length; j++) {
                    tableData.move(j);
                    System.out.println("    COLUMN - " + columns[j]);
                }
                tableData.close();
            }
            allTables.add(table);
        }
        c.close();
    }
}
