package sk.zalrevex.alias;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The second phone of a double play.
 */
public class DoubleClientActivity extends AppCompatActivity {

    public static String requesterIP = "";
    public static boolean clientPaused = false;
    public static boolean isRunning = false;

    public static void setBws(boolean value) {
    }

    public static void destroyClient() {
    }
}
