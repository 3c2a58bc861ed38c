package sk.zalrevex.alias;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Single play: the players.
 */
public class SingleMainActivity extends AppCompatActivity {
}
