/*
 * Lets the player set the round length, the game volume and the gong melody, and turn sounds on or
 * off. Every choice is saved at once through StaticUtils under string keys ("settings_seconds",
 * "settings_volume", "melody_sound_id", "sounds"), and onResume reads them back to restore the
 * melody text and hide the gong controls when sounds are off. A SettingsContentObserver is
 * registered on system settings in onCreate and removed in onDestroy. A banner ad loads only when
 * the "ads" flag is set, and the animated player image depends on the network country code.
 */
package sk.zalrevex.alias;

import Utils.Box;
import Utils.StaticUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.yodo1.mas.banner.Yodo1MasBannerAdView;

import java.util.Locale;

import sk.zalrevex.alias.Model.DatabaseHelper;

public class SettingsActivity extends AppCompatActivity {
    private String LOG_TAG = "OptionsActivity";
    private Context context;
    private SeekBar secondsBar;
    private SeekBar volumeBar;
    private TextView recognition_language;
    private TextView mobil_country;
    VoiceControl audio;
    private TextView seconds_actual_value;
    private TextView volume_actual_value;
    LinearLayout.LayoutParams paramsSeconds;
    LinearLayout.LayoutParams paramsVolume;
    private ImageView player;
    AnimationDrawable animplayer;
    private Yodo1MasBannerAdView bannerAdView;
    DatabaseHelper dbase;
    private GridLayout layoutGong;
    private TextView melody_text;
    private Switch switch_sound;
    private SettingsContentObserver volumeObserver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        context = getApplicationContext();

        audio = new VoiceControl(context);
        // Logs volume changes while this screen is open.
        volumeObserver = new SettingsContentObserver(context, new Handler());
        // The second argument is true, so a change under any Settings.System URI reaches the
        // observer, not only volume changes.
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        secondsBar = findViewById(R.id.secondsbar);
        volumeBar = findViewById(R.id.volumebar);
        dbase = new DatabaseHelper(context);

        recognition_language = findViewById(R.id.recognition_language);
        mobil_country = findViewById(R.id.mobil_country);

        seconds_actual_value = findViewById(R.id.seconds_actual_value);
        volume_actual_value = findViewById(R.id.volume_actual_value);

        bannerAdView = findViewById(R.id.yodo1_mas_banner_settings);
        layoutGong = findViewById(R.id.gongs);
        melody_text = findViewById(R.id.melody_text);
        switch_sound = findViewById(R.id.switch_sound);
        player = findViewById(R.id.nyplayer_setting);

        recognition_language.setText(Locale.getDefault().getDisplayLanguage());
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The network country code is a lowercase ISO code such as "sk". Only "sk" and "cz" switch
        // the animation; any other value keeps the English one.
        mobil_country.setText(tm.getNetworkCountryIso());

        seconds_actual_value.setVisibility(View.INVISIBLE);
        volume_actual_value.setVisibility(View.INVISIBLE);

        player.setBackgroundResource(R.drawable.animation_ny_settings_en);
        if(mobil_country.getText().toString().equals("sk")){player.setBackgroundResource(R.drawable.animation_ny_settings_sk);}
        if(mobil_country.getText().toString().equals("cz")){player.setBackgroundResource(R.drawable.animation_ny_settings_cz);}
        // The cast needs each of the three backgrounds to be an animation-list drawable.
        animplayer = (AnimationDrawable) player.getBackground();
        animplayer.start();

        //******* seconds ********************
        secondsBar.setMax(50);
        // The bar spans 0 to 50 and the stored value is offset by 50, so round lengths run from 50
        // to 100. For example, a stored 80 gives progress 30. The progress is set before the
        // listener is attached, so this initial position is not saved again.
        secondsBar.setProgress(StaticUtils.getInt(context,"settings_seconds") - 50);
        paramsSeconds = (LinearLayout.LayoutParams) seconds_actual_value.getLayoutParams();


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // This is the screen width in dp, not the bar's own width. It positions the floating value
        // label in both listeners.
        int widthSeekbar = pxToDp(displayMetrics.widthPixels);

        secondsBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Starts at the bar's current value plus 50 and is replaced on every change.
            int progress = secondsBar.getProgress() + 50;

            @Override
            public void onProgressChanged(SeekBar secondsBar, int i, boolean b) {
                progress = i + 50;
                seconds_actual_value.setText(String.valueOf(progress));

                if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
                    // Slides the label with the thumb. With density 2, a screen 400 dp wide and i
                    // = 25, the left margin is 160 + 25*(400+140)/50 = 430 px. On Android 8.0 and
                    // 8.1 the extra 70 dp is left out, giving 160 + 200 = 360 px. The -30 dp top
                    // margin lifts the label above the bar.
                    paramsSeconds.setMargins(dpToPx(80) + (int) ((i * (widthSeekbar + dpToPx(70))) / 50.0), dpToPx(-30), 0, dpToPx(20));
                }
                else paramsSeconds.setMargins(dpToPx(80) + (int) ((i * widthSeekbar) / 50.0), dpToPx(-30), 0, dpToPx(20));
                // Parses the label that was just set, so the saved value is always i + 50.
                StaticUtils.save(context,"settings_seconds",Integer.parseInt(seconds_actual_value.getText().toString()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar secondsBar) {
                seconds_actual_value.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar secondsBar) {
                seconds_actual_value.setVisibility(View.INVISIBLE);
            }
        });

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        // Integer division truncates, so 420 dpi gives 2. The width derived from it is only
        // logged.
        int density = densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        int progressWidth = density * metrics.widthPixels;
        Log.d(LOG_TAG,"progress="+pxToDp(progressWidth) );

        //******* volume ********************
        volumeBar.setMax(100);
        // The stored volume is in device volume steps and is shown as a percentage. For example, 7
        // of a maximum of 15 gives 46. The bar is set before its listener is attached, so opening
        // the screen does not rewrite the stored volume.
        int value = (int) ((StaticUtils.getInt(context, "settings_volume") / (double)audio.getVolume_max()) * 100.0);
        volumeBar.setProgress(value);
        paramsVolume = (LinearLayout.LayoutParams) volume_actual_value.getLayoutParams();

        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            int progress =volumeBar.getProgress();

            @Override
            public void onProgressChanged(SeekBar volumeBar, int i, boolean b) {

                progress = i;
                volume_actual_value.setText(String.valueOf(progress));

                if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
                    paramsVolume.setMargins(dpToPx(80) + (int) ((i * (widthSeekbar + dpToPx(70))) / 100.0), dpToPx(-30), 0, dpToPx(20));
                }
                else paramsVolume.setMargins(dpToPx(80) + (int) ((i * widthSeekbar) / 100.0), dpToPx(-30), 0, dpToPx(20));

                // Converts the percentage back to volume steps, truncating. For example, 50% of 15
                // gives 7, and 46% gives 6, so a value can drift by one step if the bar is moved.
                double progressFraction = progress/100.0;
                double volumeMax = audio.getVolume_max();
                double volume_level = volumeMax * progressFraction;
                audio.setVolume_level((int)volume_level);
                StaticUtils.save(context,"settings_volume", (int)volume_level);
                Log.d(LOG_TAG,"MYVOLUME CHNGD:"+StaticUtils.getInt(context,"settings_volume")+",progress:"+progress+", maxVol:"+audio.getVolume_max());
            }

            @Override
            public void onStartTrackingTouch(SeekBar volumeBar) {
                volume_actual_value.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar volumeBar) {
                volume_actual_value.setVisibility(View.INVISIBLE);
            }
        });

        // set up gong icons
        int nextImage = 0;
        // The counter advances in the setOnClickListener call below, and currentIndex keeps a
        // fixed copy so each icon's listener plays its own index.
        for (; nextImage < layoutGong.getChildCount();) {
            if(Box.isTablet(context))
            layoutGong.getChildAt(nextImage).getLayoutParams().height = 95;

            // Only the icon matching the saved melody gets the selected background; the rest keep
            // the background from the layout.
            if (StaticUtils.getInt(context,"melody_sound_id")  == nextImage){
                layoutGong.getChildAt(nextImage).setBackgroundResource(R.drawable.sound_icon_select);
            }

            final int currentIndex = nextImage;
            layoutGong.getChildAt(nextImage++).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Applies the saved volume and unmutes before playing, so the preview plays
                    // even if audio was muted earlier. The chosen index is then saved both in
                    // preferences and in the database.
                    audio.setVolume_level(StaticUtils.getInt(context,"settings_volume"));
                    audio.setSoundId();
                    audio.muteAudio(false);
                    String printMelody = audio.playGong(currentIndex);
                    StaticUtils.save(context,"melody_sound_id",currentIndex);
                    dbase.setSoundIdClicked(currentIndex);

                    //deaktivuj ostatné zvuky
                    for(int _x =0; _x < layoutGong.getChildCount(); _x++) {
                        // Clears each background before setting it, leaving exactly one icon with
                        // the selected background.
                        layoutGong.getChildAt(_x).setBackgroundResource(0);
                        if (_x != currentIndex) {
                            layoutGong.getChildAt(_x).setBackgroundResource(R.drawable.sound_icon);
                        }
                        else{
                            layoutGong.getChildAt(_x).setBackgroundResource(R.drawable.sound_icon_select);
                        }
                        layoutGong.getChildAt(_x).requestLayout();
                        // Shows the text that playGong returned for the chosen gong.
                        melody_text.setText(printMelody);
                        melody_text.requestLayout();
                    }
                }
            });
        }

        //************************************************** sounds switch on/off
        switch_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the switch state under "sounds" and hides the gong grid and melody text
                // while sounds are off.
                if (!isChecked) {
                    layoutGong.setVisibility(View.INVISIBLE);
                    melody_text.setVisibility(View.INVISIBLE);
                    StaticUtils.save(context,"sounds",false);

                } else {
                    layoutGong.setVisibility(View.VISIBLE);
                    melody_text.setVisibility(View.VISIBLE);
                    StaticUtils.save(context,"sounds",true);
                }
            }
        });


        if(StaticUtils.getBool(context, "ads")  == true ) bannerAdView.loadAd();
    }
    public static int pxToDp(int px) {
        // Truncates toward zero. For example, 100 px at density 2.75 gives 36 dp.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density and truncates. For example, 80 dp at density 2.75 gives
        // 220 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Only touches that no child view consumed reach here. Each one sets the top frame with
     * argument 2 before the default handling.
     */
    public boolean onTouchEvent( MotionEvent touchevent )
    {
        Box.topFrameOn(this, 2);
        return super.onTouchEvent( touchevent );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Box.topFrameOn(this, 0);
        //******* sound check ********************
        if(audio !=null) {
            // Refreshes the melody label from the saved id so it matches the choice after
            // returning to this screen.
            String printMelody = audio.getSoundText(StaticUtils.getInt(context, "melody_sound_id"));

            melody_text.setText(printMelody);
            melody_text.requestLayout();
            Log.d(LOG_TAG,"MYVOLUME" + StaticUtils.getInt(context, "settings_volume") + "/" + audio.getVolume_level());
        }

        //******* sounds on/off
        if(StaticUtils.getBool(context, "sounds")==false){
            switch_sound.setChecked(false);
            layoutGong.setVisibility(View.INVISIBLE);
            melody_text.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the observer stops receiving settings changes
        // once the screen is gone.
        getContentResolver().unregisterContentObserver(volumeObserver);
    }

    public void toastMessage(String m) {
        Toast.makeText(context, m, Toast.LENGTH_LONG).show();
    }
}
