package sk.zalrevex.alias;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Single play: the word game.
 */
public class SingleCardActivity extends AppCompatActivity {

    public static boolean bonusAdded = false;
}
