/*
 * Shows a daily or level-up bonus offer, credits coins and then moves on to SingleCardActivity.
 * The player has three choices: collect the normal bonus, watch a rewarded video for double, or
 * cancel for nothing. Each path sets isLeaving, credits coins through increaseCoins and ends in
 * gotoSingleCard, which builds the next intent in the shared field single. gotoSingleCard either
 * starts that intent itself or shows an interstitial whose listener starts it later. Listeners are
 * set on shared ad singletons in onCreate and cleared in onDestroy.
 */
package sk.zalrevex.alias;

import Utils.Animatoo;
import Utils.Box;
import Utils.GlobalVars;
import Utils.StaticUtils;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.yodo1.mas.Yodo1Mas;
import com.yodo1.mas.error.Yodo1MasError;
import com.yodo1.mas.interstitial.Yodo1MasInterstitialAd;
import com.yodo1.mas.interstitial.Yodo1MasInterstitialAdListener;
import com.yodo1.mas.reward.Yodo1MasRewardAd;
import com.yodo1.mas.reward.Yodo1MasRewardAdListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import sk.zalrevex.alias.Model.DatabaseHelper;

public class BonusCardActivity extends AppCompatActivity {

    private String LOG_TAG = BonusCardActivity.class.getSimpleName();
    private ImageView coins1,coins2,collect,video,myvideo,cancel;
    /**
     * Read from the launching intent in onCreate; gender, user name, country and questions_gender
     * are passed on unchanged to SingleCardActivity, while wordID is only logged.
     */
    private int wordID=0,valGender,valQuestions_gender;
    private String valUserName, valUserNameCountry;
    private TextView bonus_count_double,bonus_count_normal,total_coins, window_header;
    private TextView quantity_sum;
    /**
     * True when the launching intent carries "new_level_bonus"; it picks both the header text and
     * whether LEVEL_BONUS or DAILY_BONUS is offered.
     */
    private boolean isLevelBonus;
    private int final_bonus;
    private TableLayout win;
    /**
     * isLeaving is set by whichever exit path runs first, so later taps and rewards are ignored;
     * hasAds is overwritten in gotoSingleCard from the interstitial's isLoaded state.
     */
    private boolean hasAds, isLeaving;
    /**
     * Null until gotoSingleCard runs; the interstitial callbacks start whatever intent it last
     * stored here.
     */
    private Intent single;
    private VoiceControl audio = null;
    DatabaseHelper dbase;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        // Both layouts must define every view id looked up below.
        if (Box.isTablet(context)) {setContentView(R.layout.activity_bonus_tablet);} else {setContentView(R.layout.activity_bonus);}

        dbase = new DatabaseHelper(context);
        audio = MainActivity.getAudio();

        coins1 = findViewById(R.id.buy_euro1);
        coins2 = findViewById(R.id.buy_euro2);
        collect = findViewById(R.id.btn_collect);
        video = findViewById(R.id.watch_video);
        cancel = findViewById(R.id.window_cancel);
        win = findViewById(R.id.reveal_window);

        bonus_count_normal =  findViewById(R.id.bonus_count_normal);
        bonus_count_double = findViewById(R.id.bonus_count_double);
        total_coins = findViewById(R.id.total_coins);
        window_header = findViewById(R.id.window_header);
        quantity_sum = findViewById(R.id.quantity_sum);

        myvideo = findViewById(R.id.myvideo);

        Intent intent = getIntent();
        // Extras are read only when currentWordID is present; otherwise the ints stay 0 and the
        // strings null, and those defaults are forwarded as they are.
        if (intent.hasExtra("currentWordID")) {
            wordID = intent.getIntExtra("currentWordID", 0);
            valGender = intent.getIntExtra("gender",0);
            valUserName = intent.getStringExtra("UserName");
            valUserNameCountry = intent.getStringExtra("UserNameCountry");
            valQuestions_gender = intent.getIntExtra("questions_gender",0);
            Log.d(LOG_TAG,"word:"+wordID);
        }

        //window header shimmer
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        // Alpha goes from 1 to 0 in 1500 ms and then back, so one full shimmer cycle takes 3000
        // ms, repeating until the view is detached.
        anim.setDuration(1500);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        window_header.startAnimation(anim);

        if (intent.hasExtra("new_level_bonus")) {
            window_header.setText(getResources().getString(R.string.bonuscard_levelbonus));
            isLevelBonus = true;
        }
        else
            {
            window_header.setText(getResources().getString(R.string.bonuscard_text));
            isLevelBonus = false;
        }

    // Falls back to a new VoiceControl when MainActivity supplies none.
    if (audio == null) {
        try {
            audio = new VoiceControl(context);
        } catch (NullPointerException ignored) {}
    }
        // Audio stays muted for 720 ms, and the delayed task then unmutes it just before the win
        // sound plays.
        audio.muteAudio(true);

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                audio.muteAudio(false);
                 audio.playWinBonus();
            }
        }, 720);

        // The normal label shows the chosen bonus and the video label shows double; for a bonus of
        // 50 they read "50 x" and "100 x".
        final_bonus = isLevelBonus ? GlobalVars.LEVEL_BONUS : GlobalVars.DAILY_BONUS;

        bonus_count_normal.setText(final_bonus + " x");
        bonus_count_double.setText(2 * final_bonus + " x");

        total_coins.setText("" + Box.actAccount(this));

        // Every 20 guessed words count as one level, starting at 1: 0 guessed gives level 1, and
        // 45 gives 45 / 20 + 1 = 3.
        int level = (dbase.getCountGuessedSingle() / 20) + 1;
        quantity_sum.setText("" + level);

        Animation shownAnimation = AnimationUtils.loadAnimation(context, R.anim.animate_zoom_enter);
        win.startAnimation(shownAnimation);

        Glide.with(this).load(R.drawable.babe_win_reduced).into(myvideo);
        

        // The reward ad is a shared singleton, so this listener replaces any earlier one and stays
        // attached until onDestroy clears it.
        Yodo1MasRewardAd.getInstance().setAdListener(new Yodo1MasRewardAdListener() {
            @Override
            public void onRewardAdLoaded(Yodo1MasRewardAd yodo1MasRewardAd) {

            }

            @Override
            public void onRewardAdFailedToLoad(Yodo1MasRewardAd yodo1MasRewardAd, Yodo1MasError error) {

            }

            @Override
            public void onRewardAdOpened(Yodo1MasRewardAd yodo1MasRewardAd) {
                audio.muteAudio(false);
            }

            @Override
            public void onRewardAdFailedToOpen(com.yodo1.mas.reward.Yodo1MasRewardAd yodo1MasRewardAd, com.yodo1.mas.error.Yodo1MasError error) {
                // Reloading after a failed or finished show keeps an ad ready for the next
                // isLoaded check in the video button.
                yodo1MasRewardAd.loadAd(BonusCardActivity.this);
            }

            @Override
            public void onRewardAdClosed(Yodo1MasRewardAd yodo1MasRewardAd) {
                yodo1MasRewardAd.loadAd(BonusCardActivity.this);
            }

            @Override
            public void onRewardAdEarned(Yodo1MasRewardAd yodo1MasRewardAd) {
                // Marks the screen as leaving so collect and cancel do nothing, and credits twice
                // the bonus. The interstitial is skipped for a player who has just watched a
                // video.
                isLeaving = true;
                final int doublebonus = final_bonus * 2;
                increaseCoins(doublebonus);

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoSingleCard(doublebonus,false);
                    }
                }, 2000);
            }
        });
        Yodo1MasRewardAd.getInstance();
        // Preloads the video so the button's isLoaded check can succeed; until the load completes,
        // tapping the video button only logs.
        Yodo1MasRewardAd.getInstance().loadAd(this);

        Yodo1MasInterstitialAd.getInstance().setAdListener(new Yodo1MasInterstitialAdListener() {
            // Both callbacks below open the intent that gotoSingleCard built, with its extras.
            @Override
            public void onInterstitialAdLoaded(Yodo1MasInterstitialAd yodo1MasInterstitialAd) {
                hasAds = true;
            }

            @Override
            public void onInterstitialAdFailedToLoad(Yodo1MasInterstitialAd yodo1MasInterstitialAd, Yodo1MasError yodo1MasError) {
                hasAds = false;
            }

            @Override
            public void onInterstitialAdOpened(Yodo1MasInterstitialAd yodo1MasInterstitialAd) {
                audio.muteAudio(false);
            }

            @Override
            public void onInterstitialAdFailedToOpen(Yodo1MasInterstitialAd yodo1MasInterstitialAd, Yodo1MasError yodo1MasError) {
                {startActivity(single);
                    Animatoo.animateFade(BonusCardActivity.this);
                    // finish removes this screen, so going back from the card screen does not
                    // return to the bonus offer.
                    finish();
                }
            }

            @Override
            public void onInterstitialAdClosed(Yodo1MasInterstitialAd yodo1MasInterstitialAd) {
                {startActivity(single);
                    Animatoo.animateFade(BonusCardActivity.this);
                    finish();
                }
            }
        });
        Yodo1MasInterstitialAd.getInstance();
        // Preloads the interstitial so gotoSingleCard can find it loaded.
        Yodo1MasInterstitialAd.getInstance().loadAd(this);

        collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coins are stored at once. The 2000 ms delay matches the count animation in
                // increaseCoins, so the screen changes after the counter stops. Only the first tap
                // on collect, cancel or a rewarded video counts.
                if (isLeaving) return;
                isLeaving = true;
                increaseCoins(final_bonus);
                final  Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gotoSingleCard(final_bonus, true);
                    }
                }, 2000);
            }
        });

        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no video is loaded, isLeaving stays false, so the player can still collect
                // or cancel.
                if (isLeaving) return;
                if (Yodo1MasRewardAd.getInstance().isLoaded()) {
                    Log.d(LOG_TAG,"Yodo ready");
                    Yodo1MasRewardAd.getInstance().showAd(BonusCardActivity.this, "Bonus");
                } else {
                    Log.d(LOG_TAG,"Yodo NOT ready");
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (isLeaving) return;
                    isLeaving = true;
                    // Cancel credits nothing and leaves at once, with no counter animation or
                    // delay.
                    gotoSingleCard(0, true);
            }
        });
    }

    /**
     * Opens an asset by path and decodes it; it returns null when the asset cannot be opened.
     */
    private Drawable getImage(String imageName)  {
        InputStream ims = null;
        Drawable image = null;

        try {
            ims = getAssets().open(imageName);
            image = Drawable.createFromStream(ims, null);
        }
        catch (IOException ignored) {
        }

        return image;
    }

    /**
     * Records the current time under "app_opened" and builds the next intent carrying the bonus
     * and forwarded user data. It raises SingleCardActivity's static bonusAdded flag, then either
     * shows an interstitial or starts the next screen with a fade and finishes this one.
     */
    private void gotoSingleCard(int bonus, boolean showInterstitial) {
            Box.saveTxtfile(this, "app_opened", Calendar.getInstance().getTime().toString());
        single = new Intent(context, SingleCardActivity.class);
        single.putExtra("bonus", bonus);
        single.putExtra("gender", valGender);
        single.putExtra("UserName", valUserName);
        single.putExtra("UserNameCountry", valUserNameCountry);
        single.putExtra("questions_gender", valQuestions_gender);
        SingleCardActivity.bonusAdded = true;
        // The flag set by the load callbacks is replaced by the ad's current isLoaded state.
        hasAds = Yodo1MasInterstitialAd.getInstance().isLoaded();

        // The interstitial is shown only when it is loaded, the stored "ads" setting is true and
        // the caller allows it; in that case this method does not start the next screen itself.
        if (hasAds && StaticUtils.getBool(context, "ads") && showInterstitial) {
            Yodo1Mas.getInstance().showInterstitialAd(this);
        }
        else {startActivity(single);
            Animatoo.animateFade(this);
            finish();
        }

    }

    /**
     * The counter animates from the old balance to the new one over 2000 ms, while the stored
     * account is changed at once at the end of the method.
     */
    private void increaseCoins(int coins) {
        ValueAnimator valueAnimator = new ValueAnimator();
        // The balance is read before changeCoinAccount runs, so the animation starts from the old
        // value.
        int actAccount = Box.actAccount(this);
        valueAnimator.setObjectValues(actAccount, actAccount + coins);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                total_coins.setText(String.valueOf(animator.getAnimatedValue()));
            }
        });
        valueAnimator.setEvaluator(new TypeEvaluator<Integer>() {
            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                // Linear rounding between two Integers; from 150 to 190 at fraction 0.5 it gives
                // 150 + 40 × 0.5 = 170.
                return Math.round(startValue + (endValue - startValue) * fraction);
            }
        });
        valueAnimator.setDuration(2000);
        valueAnimator.start();
        audio.playCountEffect();
        // The coins are saved as soon as the animation starts, so leaving early does not lose
        // them.
        Box.changeCoinAccount(this, coins);
    }

    @Override
    protected void onDestroy() {
        // The shared ad instances outlive this screen, so they must not keep its listeners.
        Yodo1MasRewardAd.getInstance().setAdListener(null);
        Yodo1MasInterstitialAd.getInstance().setAdListener(null);
        super.onDestroy();
    }
}
