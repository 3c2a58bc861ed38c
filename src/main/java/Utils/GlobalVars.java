package Utils;

/**
 * App-wide constants and the few values the server may replace at run time.
 */
public class GlobalVars {

    /** Application id passed to the ad SDK's init. */
    public static final String APP_MAS_ID = "alias-mas-app-id";

    /** Default round length of the double game, in seconds (the settings bar runs 50..100). */
    public static final int DOUBLEPLAY_SECONDS = 60;

    /** Number of words in each word file, ids 1..SINGLEPLAY_QUESTIONS. */
    public static final int SINGLEPLAY_QUESTIONS = 200;

    /** Coins written to the "reward" file on a fresh install. */
    public static final int STARTING_BONUS = 100;

    /** Bonus coins; defaults, replaced by positive values fetched from the server. */
    public static int DAILY_BONUS = 20;
    public static int LEVEL_BONUS = 50;

    /** The game server; every address below is built from it. */
    public static String SERVER = "http://localhost:8095/";

    /** Top lists: callers append "/" + identification + "/" + name. */
    public static final String ALIASES_SUM_URL = SERVER + "toplist/sum";
    public static final String ALIASES_AVE_URL = SERVER + "toplist/average";
    public static final String ALIASES_SUM_URL_ENGLISH = SERVER + "toplist/en/sum";
    public static final String ALIASES_AVE_URL_ENGLISH = SERVER + "toplist/en/average";

    /** Removal notice endpoint, passed as is to QueryUtils.writeNoticeRemoval. */
    public static final String ALIAS_UPDATE_REMOVAL = SERVER + "removal";

    /** Player record endpoint, passed as is to QueryUtils.writePlayer. */
    public static final String ALIAS_UPDATE_PLAYER = SERVER + "player";

    /** Bonus values ("daily", "level"), read by QueryUtils.getBonus. */
    public static final String BONUS_URL = SERVER + "bonus";
}
