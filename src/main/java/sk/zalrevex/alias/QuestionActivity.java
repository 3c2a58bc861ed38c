/*
 * Confirm-to-leave screen for a game: the play_back text returns to the previous screen and the
 * confirm text ends the session through doConfirm. A launching intent whose "activity" extra is
 * "client" marks a client session, which changes where the stop message goes and also tears down
 * DoubleClientActivity's shared state. With the "ads" setting on, each tap checks for a loaded
 * interstitial first, and clickedBack records which tap it was.
 */
package sk.zalrevex.alias;

import Utils.StaticUtils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.yodo1.mas.Yodo1Mas;
import com.yodo1.mas.error.Yodo1MasError;
import com.yodo1.mas.interstitial.Yodo1MasInterstitialAd;
import com.yodo1.mas.interstitial.Yodo1MasInterstitialAdListener;

/**
 * Asks whether to leave the current game. When ads are enabled, an interstitial may be shown
 * first, and its close or failed-open callback then carries out the chosen action.
 */
public class QuestionActivity extends AppCompatActivity {

    private TextView question,confirm,playback;
    protected AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;
    private Context context;
    private Intent doubleCard;
    private boolean isFromClient,hasAds;
    private int playID;
    /**
     * Tells the ad callbacks which tap showed the interstitial: true for back, false for confirm.
     * It is set just after the show call and starts true.
     */
    private boolean clickedBack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_double_question);
        context = getApplicationContext();

        // The listener is registered and the first load requested only when the "ads" setting is
        // true; hasAds follows the load results, but each click sets it again from
        // isInterstitialAdLoaded.
        if (StaticUtils.getBool(context,"ads")) {
            Yodo1MasInterstitialAd.getInstance().setAdListener(new Yodo1MasInterstitialAdListener() {
                @Override
                public void onInterstitialAdLoaded(Yodo1MasInterstitialAd yodo1MasInterstitialAd) {
                    hasAds = true;
                }

                @Override
                public void onInterstitialAdFailedToLoad(Yodo1MasInterstitialAd yodo1MasInterstitialAd, Yodo1MasError yodo1MasError) {
                    hasAds = false;
                }

                @Override
                public void onInterstitialAdFailedToOpen(Yodo1MasInterstitialAd yodo1MasInterstitialAd, Yodo1MasError yodo1MasError) {
                    // A new ad is requested after a failed open and after every close, so the next
                    // click may have one ready. The tap still goes on with back or confirm.
                    yodo1MasInterstitialAd.loadAd(QuestionActivity.this);
                    if (clickedBack) QuestionActivity.this.onBackPressed(); else doConfirm();
                }

                @Override
                public void onInterstitialAdOpened(Yodo1MasInterstitialAd yodo1MasInterstitialAd) {

                }

                @Override
                public void onInterstitialAdClosed(Yodo1MasInterstitialAd yodo1MasInterstitialAd) {
                    yodo1MasInterstitialAd.loadAd(QuestionActivity.this);

                    if (clickedBack) {
                       QuestionActivity.this.onBackPressed();
                    } else {
                        doConfirm();
                     }

                }
            });
            Yodo1MasInterstitialAd.getInstance();
            Yodo1MasInterstitialAd.getInstance().loadAd(this);
        }
        question = findViewById(R.id.exit_message1);
        confirm = findViewById(R.id.exit_message2);
        playback = findViewById(R.id.play_back);

        fadeIn.setDuration( 1800 ) ;
        question.startAnimation( fadeIn ) ;
        confirm.startAnimation(fadeIn);
        fadeIn.setFillAfter(true);
        // isFromClient stays false unless the extra "activity" is present and equal to "client";
        // only then is "playID" read from the intent, defaulting to 0.
        doubleCard = getIntent();
        isFromClient = false;
        if(doubleCard.hasExtra("activity") && doubleCard.getStringExtra("activity").equals("client")){
            isFromClient = true;
            playID = doubleCard.getIntExtra("playID",0);
        }

        // With ads on and one loaded, confirm only shows it and leaves the rest to the close or
        // failed-open callback; with none loaded or ads off it calls doConfirm at once.
        confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (StaticUtils.getBool(context,"ads")) {
                    hasAds = Yodo1Mas.getInstance().isInterstitialAdLoaded();
                    Log.d("Question","hasads:" + hasAds);
                    if (hasAds) {
                        Yodo1Mas.getInstance().showInterstitialAd(QuestionActivity.this);
                        clickedBack = false;
                    } else {
                        doConfirm();
                    }
                } else {
                    doConfirm();
                }
            }
        });

        // Back follows the same pattern but ends in onBackPressed, which closes this screen
        // through the default handling.
        playback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Log.d("Question","hasads:" + StaticUtils.getBool(context,"ads"));
                if(StaticUtils.getBool(context,"ads")) {
                    hasAds = Yodo1Mas.getInstance().isInterstitialAdLoaded();
                    if (hasAds) {
                        Yodo1Mas.getInstance().showInterstitialAd(QuestionActivity.this);
                        clickedBack = true;
                    } else {
                        onBackPressed();
                    }
                } else {
                    onBackPressed();
                }
            }
        });

    }

    /**
     * Stops the game and opens the main screen. A client session clears DoubleClientActivity's
     * paused and running flags, sends a message built with false to requesterIP when it is not
     * empty, and calls destroyClient; otherwise the message goes to the stored "clientIP". Both
     * messages take "playID" from the settings.
     */
    private void doConfirm(){
        Intent mainactivity = new Intent(context, DoubleMainActivity.class);
        DoubleCardActivity.setBw(false);
        if (isFromClient){
            DoubleClientActivity.clientPaused = false;
            DoubleClientActivity.isRunning = false;
            if (!DoubleClientActivity.requesterIP.equals("")) {
                Message msg = new Message(false,StaticUtils.getInt(context,"playID"),
                        StaticUtils.get(context,"clientIP"),DoubleClientActivity.requesterIP,"","");
                msg.send(DoubleClientActivity.requesterIP,"",true);
                Log.d("DoubleClient", "msg play = false sent");
            }
            DoubleClientActivity.destroyClient();
        } else {
            Message msg = new Message(false, StaticUtils.getInt(context, "playID"),
                    StaticUtils.get(context, "clientIP"), "", "", "");
            msg.send(StaticUtils.get(context, "clientIP"), "", true);
        }
        System.gc();
        // CLEAR_TASK, used with NEW_TASK, clears any existing task that DoubleMainActivity would
        // join before starting it as the new root.
        mainactivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainactivity);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The shared interstitial outlives this screen, so it must not keep its listener.
        Yodo1MasInterstitialAd.getInstance().setAdListener(null);
        super.onDestroy();
    }

}
