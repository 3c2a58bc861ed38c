/*
 * Screen that collects two team names and offers two ways on: starting through
 * DoubleRequestActivity or connecting through DoubleClientActivity. In onCreate it picks a layout,
 * resets both stored point totals, restores the last saved names and shows the volume-policy hint
 * if needed. Both buttons first pass checkVolumePolicy, which reads a stored flag. When the flag
 * is missing, the hint opens the notification-policy settings, and onActivityResult stores the
 * flag if access was granted and relaunches this screen so onCreate checks it again. The banner
 * loads, and the advert layout is torn down on destroy, only when the stored "ads" flag is true.
 */
package sk.zalrevex.alias;

import Utils.Animatoo;
import Utils.Box;
import Utils.StaticUtils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.yodo1.mas.banner.Yodo1MasBannerAdView;

public class DoubleMainActivity extends AppCompatActivity {

    /**
     * Tag for this screen's Log.d calls; the memory log in onCreate uses its own tag.
     */
    private String LOG_TAG = "DoubleMainActivity";
    private Button btn_start, btn_connect;
    private EditText edit_men, edit_women;
    private boolean active_gender_men;
    AnimationDrawable animplayerM, animplayerW;
    private ImageView man, woman;
    private TextView volumePolicyTextDouble, minCharText;
    private RelativeLayout linAdvert;
    /**
     * Application context, set first in onCreate; StaticUtils, VoiceControl and the notification
     * service all read through it.
     */
    private Context context;
    private VoiceControl audio;
    /**
     * Static, so the value outlives this screen: false after the start button leads on, true after
     * the connect button does.
     */
    public static boolean isDoubleClientUsed;
    private Yodo1MasBannerAdView bannerAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before everything below, since the layout choice, the stored values and
        // VoiceControl all need this context.
        context = getApplicationContext();
        // When Box.isTablet reports true the tablet layout is inflated; both layouts must define
        // every view id looked up below, or findViewById returns null.
        if (Box.isTablet(context)) {
            setContentView(R.layout.activity_doublemain_tablet);
            Log.d(LOG_TAG, "doublemain banner loaded " + StaticUtils.getBool(context, "ads"));
        } else {
            setContentView(R.layout.activity_doublemain);
        }

        edit_men = findViewById(R.id.edit_menteam);
        edit_women = findViewById(R.id.edit_womenteam);
        btn_connect = findViewById(R.id.connect_double_play);
        btn_start = findViewById(R.id.start);
        minCharText = findViewById(R.id.name_length_info);
        bannerAdView = findViewById(R.id.yodo1_mas_banner_doublemain);
        // Keeps the soft keyboard hidden when the screen opens, even though two text fields are
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        linAdvert = findViewById(R.id.lin_advert5);
        audio = new VoiceControl(context);
        // The player volume comes from the stored "settings_volume" integer, so a change made on
        // the settings screen takes effect here.
        audio.setVolume_level(StaticUtils.getInt(context, "settings_volume"));
        volumePolicyTextDouble = findViewById(R.id.volumePolicyTextDouble);
        man = findViewById(R.id.men_team);
        woman = findViewById(R.id.women_team);
        man.setBackgroundResource(R.drawable.man_team_new);
        woman.setBackgroundResource(R.drawable.woman_team_new);

        // Both team totals go back to 0 each time this screen is created, including the relaunch
        // from onActivityResult.
        StaticUtils.save(context, "pointsM", 0);
        StaticUtils.save(context, "pointsW", 0);

        // zamena CONFIRM za NEXT mena klavesnice po vstupe textu
        edit_men.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A newline means the keyboard's enter key was pressed. It is stripped and focus
                // moves to the second field. setText fires this watcher again, but the new text
                // has no newline, so it stops there.
                if (-1 != edit_men.getText().toString().indexOf("\n")){
                    String newText = edit_men.getText().toString().replace( "\n", "" );
                    edit_men.setText(newText);
                    edit_women.requestFocus();
                }
            }
            public void afterTextChanged(Editable s) {}
        });

        // zamena CONFIRM za DONE posledneho textu klavesnice po vstupe textu
        edit_women.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same handling for the second field, except the keyboard is closed instead of
                // moving focus, since this is the last input.
                if (-1 != edit_women.getText().toString().indexOf("\n")){
                    String newText = edit_women.getText().toString().replace( "\n", "" );
                    edit_women.setText(newText);
                    Box.closeKeyboard(DoubleMainActivity.this);
                }
            }
            public void afterTextChanged(Editable s) {}
        });

        String savedWoman = StaticUtils.get(getApplicationContext(), "woman");
        String savedMan = StaticUtils.get(getApplicationContext(), "man");

        // Names are restored only if at least one stored name is non-empty. For example, stored
        // "Red" and "" puts "Red" in the first field and clears the second.
        if (savedMan.length() > 0 || savedWoman.length() > 0) {
            edit_men.setText(savedMan);
            edit_women.setText(savedWoman);
        }

        // Called here only to show the hint at once; the returned value is ignored.
        checkVolumePolicy();


        //STISK NA BUTTON START ZAROVEN SPUSTA HRU A ULOZI 2 MENA DO INTENT
        btn_start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Each name needs at least 3 characters: "Al" shows the hint and stops, "Ana"
                // passes. The volume check runs only once both names are long enough.
                if (edit_men.getText().toString().length() < 3 || edit_women.getText().toString().length() < 3){
                    minCharText.setVisibility(View.VISIBLE);
                } else if (checkVolumePolicy()){
                    isDoubleClientUsed = false;
                    Intent double_request = new Intent(getApplicationContext(), DoubleRequestActivity.class);
                    // Sent as false under the "men" key, together with both names.
                    active_gender_men = false;
                    double_request.putExtra("men", active_gender_men);
                    double_request.putExtra("player_name_women", edit_women.getText().toString());
                    double_request.putExtra("player_name_men", edit_men.getText().toString());
                    // Saved only on a successful start, so onCreate restores the last names that
                    // actually began a game.
                    StaticUtils.save(getApplicationContext(), "man", edit_men.getText().toString());
                    StaticUtils.save(getApplicationContext(), "woman", edit_women.getText().toString());
                    startActivity(double_request);
                }
            }
        });

        btn_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connect path skips the name check and needs only the volume flag.
                if (checkVolumePolicy()) {
                    isDoubleClientUsed = true;
                    // The static setter runs before the activity starts, so DoubleClientActivity
                    // is launched with that value already set.
                    DoubleClientActivity.setBws(false);
                    Intent double_client = new Intent(getApplicationContext(), DoubleClientActivity.class);
                    startActivity(double_client);
                }
            }
        });

        Intent i = getIntent();
        if (i.hasExtra("newGame")) {
            boolean previousNewGame = i.getBooleanExtra("newGame", false);
        }

        if (StaticUtils.getBool(context, "ads")) {
            Log.d(LOG_TAG, "doublemain banner loaded " + StaticUtils.getBool(context, "ads"));
            bannerAdView.loadAd();
        }

        Log.d("MEMORY-DoubleMain", Box.getAvailableMemory(this).availMem + " vs " + Box.getAvailableMemory(this).totalMem);

    }

    /**
     * Returns the stored "volume_policy_granted" flag. When it is false, the hint is shown and
     * given a click listener that opens the notification-policy access settings under
     * MainActivity.REQ_CODE_NO_BEEPS. The listener is attached again on each call, which replaces
     * the earlier one.
     */
    private boolean checkVolumePolicy() {
        if (!StaticUtils.getBool(context, "volume_policy_granted")) {
            volumePolicyTextDouble.setVisibility(View.VISIBLE);
            volumePolicyTextDouble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivityForResult(intent, MainActivity.REQ_CODE_NO_BEEPS);
                }
            });
            return false;
        } else return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings request is handled; any other request code falls through to the
        // superclass call above.
        if (requestCode == MainActivity.REQ_CODE_NO_BEEPS) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The flag is saved only if access was really granted. If the user returned without
            // granting it, the relaunched screen shows the hint again.
            if (notificationManager.isNotificationPolicyAccessGranted()) {
                StaticUtils.save(context, "volume_policy_granted", true);
            }
            volumePolicyTextDouble.setVisibility(View.GONE);
            // The new instance replaces this one.
            startActivity(new Intent(getApplicationContext(), DoubleMainActivity.class));
            // Animatoo.animateZoom is called between startActivity and finish, so it applies to
            // the switch from this screen to the new one.
            Animatoo.animateZoom(this);
            finish();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Box.topFrameOn is called with 0 on resume and with 2 on each touch that reaches the
        // activity.
        Box.topFrameOn(this, 0);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Box.topFrameOn(this, 2);
        return super.onTouchEvent(event);
    }
    @Override
    public void onBackPressed() {
        // MainActivity is started explicitly before the default back handling finishes this
        // screen, so leaving here lands on MainActivity.
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        // The advert layout is torn down only when the "ads" flag is true, which is also the only
        // case where the banner was loaded.
        if (StaticUtils.getBool(getApplicationContext(), "ads")) {
            unbindDrawables(linAdvert);
            linAdvert.removeAllViews();
            linAdvert = null;
        }
        super.onDestroy();
    }
    public void toastMessage(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
    /**
     * Walks the view tree depth first and detaches each background drawable's callback, so no
     * drawable still points back at a view of this screen. Each container is emptied after its
     * children are handled. AdapterView is skipped because its removeAllViews throws
     * UnsupportedOperationException.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
