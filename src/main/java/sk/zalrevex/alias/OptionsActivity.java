package sk.zalrevex.alias;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Options: ad removal and feedback.
 */
public class OptionsActivity extends AppCompatActivity {
}
