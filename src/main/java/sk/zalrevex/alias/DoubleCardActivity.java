/*
 * A fragment that runs one turn of a two-team word-explaining game. It shows five words loaded by
 * id from DatabaseHelper, and the player taps the words that were guessed; the count of marked
 * words becomes the turn's points, and a CountDownTimer limits the turn. When the timer finishes,
 * a confirm button fades in; confirming adds the points to the active team (capped at 60, which
 * ends the game), switches team, deals five new words and restarts the timer. In connected mode a
 * TCP server thread on port 8081 takes marks from a paired device, and sendWords/sendSecond push
 * card and timer state out through Message. Static fields (bw1..bw5, idword, seconds, gender,
 * countDownPaused) plus StaticUtils keys carry state between instances and between the UI and
 * socket threads.
 */
package sk.zalrevex.alias;

import Utils.Animatoo;
import Utils.AutoResizeTextView;
import Utils.Box;
import Utils.QueryUtils;
import Utils.StaticUtils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.yodo1.mas.Yodo1Mas;
import com.yodo1.mas.error.Yodo1MasError;
import com.yodo1.mas.interstitial.Yodo1MasInterstitialAd;
import com.yodo1.mas.interstitial.Yodo1MasInterstitialAdListener;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.concurrent.ThreadLocalRandom;

import sk.zalrevex.alias.Model.DatabaseHelper;

/**
 * Fragment hosted by StartActivity, which it casts getActivity() to for the back listener and page
 * switching. Many fields are static, so marks, word ids, seconds and server flags outlive a single
 * instance and are shared with setBw and the socket thread.
 */
public class DoubleCardActivity extends Fragment {
    /**
     * Guessed flags for the five word slots, aligned with w1..w5 and idword[0..4];
     * updateTextPoints counts them to get the turn's points.
     */
    private static boolean bw1, bw2, bw3, bw4, bw5;
    /**
     * True while the player has paused the timer; onResume restarts the countdown only when this
     * is false, and sendSecond forwards it to the peer.
     */
    public static boolean countDownPaused;
    /**
     * Remaining whole seconds, rewritten on every tick; resumeCountdown restarts the timer from
     * this value and sendWords transmits it.
     */
    public static int seconds;
    private LinearLayout bottom_double_microphone, bottom_doublecard;
    /**
     * Connected mode flag, read from the store in onCreateView and cleared by the socket thread
     * when the peer sends play=false; sendWords and sendSecond do nothing while it is false.
     */
    private static boolean connected;
    private ImageView btn_pause, nowifi;
    private View view;
    private TableLayout background;
    /**
     * Height the confirm button gets when the timer finishes; computed by the layout listener,
     * while makeBtnConfirmClick collapses the button to 0 after each confirm.
     */
    private int heightConfirmButton;
    private String LOG_TAG = "DoubleCardActivity";
    private DatabaseHelper dbase;
    private TextView settings_double, text_noads;
    /**
     * Four-digit id drawn once per process from 1000..9998 (nextInt's upper bound is exclusive);
     * it is saved as playID only when no id is stored yet, and incoming messages must carry the
     * stored playID.
     */
    private static int randomInt = ThreadLocalRandom.current().nextInt(1000, 9999);
    private Intent startIntent;
    /**
     * winPoints holds the marked count from updateTextPoints until a confirm adds it;
     * countButtonConfirmedClicked counts confirm taps across instances for the every-sixth-tap ad
     * check.
     */
    private static int winPoints, countButtonConfirmedClicked = 0;
    /**
     * Listening socket created by SocketServerThread; static so stopServer can close it and so end
     * a blocked accept().
     */
    static ServerSocket serverSocket;
    /**
     * Database ids of the five shown words, slot i belonging to word view i+1; filled from intent
     * extras, replaced by getNewWord and sent in sendWords.
     */
    private static int[] idword = new int[5];
    /**
     * finishedGame stops resumeCountdown once a team reaches 60; isRunning is the server loop's
     * keep-going condition.
     */
    private boolean hasAds, finishedGame, isRunning;
    private Context context;
    private VoiceControl audio;
    Animation animation;
    /**
     * Active team: 0 selects the women team styling and score keys, any other value the men team;
     * flipped after each confirm.
     */
    public static int gender;
    private ProgressBar progressBar_new;
    private AutoResizeTextView w1, w2, w3, w4, w5, wordsView;
    private TextView countdownText, team_names, textPoints, icon2mobiles, btn_confirm;
    /**
     * Fade reused on the confirm button in every onFinish.
     */
    protected AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    private CountDownTimer countdown = null;
    private Handler updateConversationHandler;
    private ImageView symbol_icon, symbol_icon2;
    private Thread socketServerThread;
    private Gson gson = new Gson();
    /**
     * Port the server binds on all local interfaces.
     */
    private static final int SocketServerPORT = 8081;
    /**
     * clientIP is the destination for every send; serverStarted makes startServer a no-op while a
     * server thread is already running.
     */
    private static String clientIP;
    private static boolean serverStarted;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the UI and restores state: reads settings, word ids and marks, wires the word, timer,
     * confirm, back and settings listeners, sizes the confirm button after layout, starts the
     * server in connected mode and preloads an ad.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_doublecard, container, false);
        // Returning true consumes every touch on the root view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Box.topFrameOn(getActivity(), 2);
                return true;
            }
        });
        gender = StaticUtils.getInt(context, "active_gender");
        connected = StaticUtils.getBool(context, "connected");
        dbase = new DatabaseHelper(getContext());
        startIntent = getActivity().getIntent();
        countDownPaused = false;
        // playID 0 means none is stored, so randomInt becomes the game id; an existing id is kept,
        // so a peer that already knows it still matches.
        if (StaticUtils.getInt(context, "playID") == 0) {
            StaticUtils.save(context, "playID", randomInt);
        }
        clientIP = StaticUtils.get(context, "clientIP");
        audio = new VoiceControl(getContext());
        audio.muteAudio(false);
        countdownText = view.findViewById(R.id.countdown);
        w1 = view.findViewById(R.id.w1);
        w2 = view.findViewById(R.id.w2);
        w3 = view.findViewById(R.id.w3);
        w4 = view.findViewById(R.id.w4);
        w5 = view.findViewById(R.id.w5);
        team_names = view.findViewById(R.id.team_names_card);
        textPoints = view.findViewById(R.id.text_points);
        btn_confirm = view.findViewById(R.id.btn_confirm);
        btn_pause = view.findViewById(R.id.pause_button);
        background = view.findViewById(R.id.table_double);
        symbol_icon = view.findViewById(R.id.symbol_icon);
        symbol_icon2 = view.findViewById(R.id.img_symbol_points);
        icon2mobiles = view.findViewById(R.id.icon2mobiles);
        settings_double = view.findViewById(R.id.settings_double);
        nowifi = view.findViewById(R.id.nowifi_double);
        progressBar_new = view.findViewById(R.id.progressBar_new);
        text_noads = view.findViewById(R.id.text_noads);
        mobilesConnected(connected);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        bottom_double_microphone = view.findViewById(R.id.bottom_double_microphone);
        bottom_doublecard = view.findViewById(R.id.bottom_doublecard);
        wordsView = new AutoResizeTextView(context);
        wordsView.setMaxTextSize(30);

        // Ids are taken from the launching intent only when w1 is non-zero; otherwise the static
        // idword left by an earlier instance is shown. The intent must carry extras here.
        if (getActivity().getIntent().getExtras().getInt("w1") != 0) {
            idword[0] = getActivity().getIntent().getExtras().getInt("w1");
            idword[1] = getActivity().getIntent().getExtras().getInt("w2");
            idword[2] = getActivity().getIntent().getExtras().getInt("w3");
            idword[3] = getActivity().getIntent().getExtras().getInt("w4");
            idword[4] = getActivity().getIntent().getExtras().getInt("w5");
        }

        // initial=true applies the static marks to the views without playing the mark sound.
        w1.setText(dbase.getWord(idword[0], false));
        w2.setText(dbase.getWord(idword[1], false));
        w3.setText(dbase.getWord(idword[2], false));
        w4.setText(dbase.getWord(idword[3], false));
        w5.setText(dbase.getWord(idword[4], false));
        markWord(w1, bw1, false, true);
        markWord(w2, bw2, false, true);
        markWord(w3, bw3, false, true);
        markWord(w4, bw4, false, true);
        markWord(w5, bw5, false, true);
        // Without the back extra, every slot is drawn unmarked (display only, the bw flags are not
        // changed here); returning from the question screen instead restores the saved seconds and
        // re-sends the card to the peer.
        if (!startIntent.hasExtra("back")) {
            markWord(w1, false, false, true);
            markWord(w2, false, false, true);
            markWord(w3, false, false, true);
            markWord(w4, false, false, true);
            markWord(w5, false, false, true);
        }
        else {
            seconds = startIntent.getIntExtra("seconds", 0);
            sendWords();
        }
        markGender(gender);

        // A tap toggles the slot's flag, restyles it and recounts the points in markWord, sends
        // the new state to the peer and saves the flag under bw1; the listeners for w2..w5 do the
        // same for their slot.
        w1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bw1 = !bw1;
                markWord(w1, bw1, true, false);
                sendWords();
                StaticUtils.save(context, "bw1", bw1);
            }
        });

        w2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bw2 = !bw2;
                markWord(w2, bw2, true, false);
                sendWords();
                StaticUtils.save(context, "bw2", bw2);
            }
        });

        w3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bw3 = !bw3;
                markWord(w3, bw3, true, false);
                sendWords();
                StaticUtils.save(context, "bw3", bw3);
            }
        });

        w4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bw4 = !bw4;
                markWord(w4, bw4, true, false);
                sendWords();
                StaticUtils.save(context, "bw4", bw4);
            }
        });

        w5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bw5 = !bw5;
                markWord(w5, bw5, true, false);
                sendWords();
                StaticUtils.save(context, "bw5", bw5);
            }
        });

        ((StartActivity) getActivity()).setOnBackClickListener(new StartActivity.OnBackClickListener() {
            // Back cancels the timer and opens QuestionActivity with the paused flag and remaining
            // seconds, so the screen can be restored on return; returning true marks the press as
            // handled.
            @Override
            public boolean onBackClick() {
                stopCountdown();
                Intent QuestionActivity = new Intent(context, QuestionActivity.class);
                QuestionActivity.putExtra("cPaused", countDownPaused);
                QuestionActivity.putExtra("activity", "card");
                QuestionActivity.putExtra("seconds", seconds);
                startActivity(QuestionActivity);
                Animatoo.animateFade(getActivity());
                return true;
            }
        });

        // Tapping the timer toggles pause. Resuming sends the timer state and restarts from
        // seconds; pausing cancels the timer and sends the paused state. At 0 seconds only the
        // flag is set, because no timer is running.
        countdownText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (countDownPaused) {
                    sendSecond();
                    resumeCountdown();
                    countDownPaused = false;
                    btn_pause.setVisibility(View.GONE);
                } else {
                    if (seconds > 0) {
                        stopCountdown();
                        countDownPaused = true;
                        sendSecond();
                        btn_pause.setVisibility(View.VISIBLE);
                    } else {
                        countDownPaused = true;
                    }
                }
                audio.playClickPlayer();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On taps 6, 12, 18 and so on, with ads enabled and an ad loaded, the interstitial
                // is shown and scoring waits for onInterstitialAdClosed, which calls
                // makeBtnConfirmClick. Every other path scores at once.
                countButtonConfirmedClicked++;
                if ((countButtonConfirmedClicked % 6 == 0) && (countButtonConfirmedClicked != 0)) {
                    if (StaticUtils.getBool(context, "ads")) {
                        hasAds = Yodo1MasInterstitialAd.getInstance().isLoaded();
                        if (hasAds) {
                            Yodo1Mas.getInstance().showInterstitialAd(getActivity());
                        }
                        else {
                            makeBtnConfirmClick();
                        }
                        Log.d(LOG_TAG, "ADV:"+hasAds);
                    } else {
                        makeBtnConfirmClick();
                    }
                } else {
                    makeBtnConfirmClick();
                }
            }
        });
        settings_double.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent SettingsActivity = new Intent(context, SettingsActivity.class);
                SettingsActivity.putExtra("activity", "doublecard");
                startActivity(SettingsActivity);
            }
        });
        text_noads.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent OptionsActivity= new Intent(context, OptionsActivity.class);
                startActivity(OptionsActivity);
            }
        });

        ViewTreeObserver vto = bottom_double_microphone.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

            }
        });

        // After each layout pass the confirm height is derived from the two bottom areas: a 600 px
        // microphone area and a 300 px card area give 600 - 300 - 110 = 190. On tablets any result
        // below 90 becomes 120. The listener also refreshes the points and the pause icon.
        ViewTreeObserver vtoDoubleCard = bottom_doublecard.getViewTreeObserver();
        vtoDoubleCard.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int heightLayout = bottom_doublecard.getMeasuredHeight();
                int heightMicrophone = bottom_double_microphone.getMeasuredHeight();
                heightConfirmButton = heightMicrophone - heightLayout - 110;
                if (Box.isTablet(context)&&(heightConfirmButton<90)) {heightConfirmButton = 120;}
                updateTextPoints();
                if (countDownPaused) {
                    btn_pause.setVisibility(View.VISIBLE);
                } else {
                    btn_pause.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The Handler is created here on the main thread, so work posted from the socket thread
        // runs on the UI thread.
        if (connected) {
            updateConversationHandler = new Handler();
            this.startServer();
        }

        // Keeps hasAds in step with the ad load state; when an ad closes it requests the next one
        // and completes the confirm that was waiting for it.
        Yodo1MasInterstitialAd.getInstance().setAdListener(new Yodo1MasInterstitialAdListener() {
            @Override
            public void onInterstitialAdLoaded(Yodo1MasInterstitialAd ad) {
                hasAds = true;
            }
            @Override
            public void onInterstitialAdFailedToLoad(Yodo1MasInterstitialAd ad, Yodo1MasError error) {
                hasAds = false;
            }
            @Override
            public void onInterstitialAdOpened(Yodo1MasInterstitialAd ad) {
            }
            @Override
            public void onInterstitialAdClosed(Yodo1MasInterstitialAd ad) {
                Yodo1MasInterstitialAd.getInstance().loadAd(getActivity());
                Log.d(LOG_TAG,"Interstit Closed "+countDownPaused);
                makeBtnConfirmClick();
            }
            @Override
            public void onInterstitialAdFailedToOpen(Yodo1MasInterstitialAd ad, Yodo1MasError error) {

            }
        });

        Yodo1MasInterstitialAd.getInstance();

        // Preloads an ad so one can be ready by the sixth confirm.
        Yodo1MasInterstitialAd.getInstance().loadAd(getActivity());
        return view;
    }

    /**
     * Scores the finished turn: adds winPoints to the active team's stored total, saves the points
     * added for that team and 0 for the other, and caps the total at 60, which ends the game and
     * moves StartActivity to page 1. It then flips the team; if the game goes on it deals five new
     * words, clears all marks, restarts the timer from settings_seconds and collapses the confirm
     * button.
     */
    private void makeBtnConfirmClick() {
        int pointMenRedTeam = StaticUtils.getInt(context, "pointsM");
        int pointWomenRedTeam = StaticUtils.getInt(context, "pointsW");
        w1.setTextSize(30);
        w2.setTextSize(30);
        w3.setTextSize(30);
        w4.setTextSize(30);
        w5.setTextSize(30);
        if (gender == 0) {
            pointWomenRedTeam += winPoints;
            // Reaching 60 caps the score: a stored 56 plus 7 gives 63, so the saved added points
            // are 60 - 56 = 4 and the stored total is 60.
            if (pointWomenRedTeam >= 60) {
                int fillRestPoints = 60 - StaticUtils.getInt(context, "pointsW");
                StaticUtils.save(context, "active_gender_addpointsW", fillRestPoints);
                StaticUtils.save(context, "active_gender_addpointsM",0);
                StaticUtils.save(context, "pointsW", 60);
                finishedGame = true;
                ((StartActivity) getActivity()).setCurrentItem(1, true);
            } else {
                finishedGame = false;
                StaticUtils.save(context, "active_gender_addpointsW", winPoints);
                StaticUtils.save(context, "active_gender_addpointsM",0);
                StaticUtils.save(context, "pointsW", pointWomenRedTeam);
            }
        } else {
            pointMenRedTeam += winPoints;
            if (pointMenRedTeam >= 60) {
                int fillRestPoints = 60 - StaticUtils.getInt(context, "pointsM");
                StaticUtils.save(context, "active_gender_addpointsM", fillRestPoints);
                StaticUtils.save(context, "active_gender_addpointsW",0);
                StaticUtils.save(context, "pointsM", 60);
                finishedGame = true;
                ((StartActivity) getActivity()).setCurrentItem(1, true);
            } else {
                finishedGame = false;
                StaticUtils.save(context, "active_gender_addpointsM", winPoints);
                StaticUtils.save(context, "active_gender_addpointsW",0);
                StaticUtils.save(context, "pointsM", pointMenRedTeam);
            }
        }
        // The team flips even when the game has ended, so active_gender then names the other team.
        if (gender == 0) {
            gender = 1;
        } else {
            gender = 0;
        }
        StaticUtils.save(context, "active_gender", gender);
        if (!finishedGame) {
            if (gender == 0) {
                // The toast is chosen by the team that plays next.
                toastMessage(getResources().getString(R.string.doublecard_damyvysvetluju));
            } else {
                toastMessage(getResources().getString(R.string.doublecard_panivysvetluju));
            }
            // One random slot in 0..4 gets a word drawn with first=true, which queries getFreeids
            // with 1 instead of 0.
            int randomInt = ThreadLocalRandom.current().nextInt(0, 5);
            w1.setText(getNewWord(0, randomInt==0));
            w2.setText(getNewWord(1, randomInt==1));
            w3.setText(getNewWord(2, randomInt==2));
            w4.setText(getNewWord(3, randomInt==3));
            w5.setText(getNewWord(4, randomInt==4));
            w1.requestLayout();
            w2.requestLayout();
            w3.requestLayout();
            w4.requestLayout();
            w5.requestLayout();
            // New ids and cleared flags go to the store under the same keys the word listeners
            // write.
            StaticUtils.save(context, "w1", idword[0]);
            StaticUtils.save(context, "w2", idword[1]);
            StaticUtils.save(context, "w3", idword[2]);
            StaticUtils.save(context, "w4", idword[3]);
            StaticUtils.save(context, "w5", idword[4]);
            StaticUtils.save(context, "bw1", false);
            StaticUtils.save(context, "bw2", false);
            StaticUtils.save(context, "bw3", false);
            StaticUtils.save(context, "bw4", false);
            StaticUtils.save(context, "bw5", false);
            markGender(gender);
            // The flags must be cleared before the markWord calls, because markWord recounts them
            // through updateTextPoints; the result is 0 points.
            bw1 = bw2 = bw3 = bw4 = bw5 = false;
            markWord(w1, false, false, true);
            markWord(w2, false, false, true);
            markWord(w3, false, false, true);
            markWord(w4, false, false, true);
            markWord(w5, false, false, true);
            sendWords();
            // settings_seconds is converted to milliseconds, so 60 starts a 60 000 ms timer.
            countdown(StaticUtils.getInt(context, "settings_seconds") * 1000);
            textPoints.setText("0");
            textPoints.requestLayout();
        }
        // winPoints is cleared and the button collapsed to height 0 until onFinish restores
        // heightConfirmButton.
        DoubleCardActivity.winPoints = 0;
        btn_confirm.getLayoutParams().height = 0;
        btn_confirm.requestLayout();
        progressBar_new.setVisibility(View.INVISIBLE);
        progressBar_new.requestLayout();
    }

    /**
     * On entering or leaving multi-window mode, shows the offline icon pulsing (alpha 0.5 to 0
     * over 1.5 s, reversing without end) when there is no connection, or cancels the pulse and
     * hides the icon; onResume runs the same check.
     */
    public void onMultiWindowModeChanged(boolean inMultiWindowMode) {
        super.onMultiWindowModeChanged(inMultiWindowMode);
        if (!QueryUtils.isOnline(context)) {
            nowifi.setVisibility(View.VISIBLE);
            animation = new AlphaAnimation(0.5f, 0.0f);
            animation.setDuration(1500);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            nowifi.startAnimation(animation);
        } else {
            if (animation != null) {
                animation.cancel();
            }
            nowifi.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets all five marks at once through the static fields; no view or stored flag is touched.
     */
    public static void setBw(boolean b) {
        bw1 = b;
        bw2 = b;
        bw3 = b;
        bw4 = b;
        bw5 = b;
    }

    /**
     * Returns the text of a random free word and stores its id in idword[newId]. It queries
     * getFreeids with the opposite of the current gender; when no rows come back, it releases the
     * words and queries once more.
     */
    private String getNewWord(int newId, boolean first) {

        int tempGender = gender == 0 ? 1 : 0;
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ids.clear();
        Cursor res;

        if (first) {
            res = (dbase.getFreeids(tempGender, 1, false));
        } else {
            res = (dbase.getFreeids(tempGender, 0, false));
        }
        res.moveToFirst();

        while (!(res.isAfterLast()))

        {
            ids.add(res.getInt(0));
            res.moveToNext();
        }
        res.close();
        // no free words left: release all words and query again
        if (ids.size() == 0) {
            // checkCountAll() is evaluated again on every pass, and each id from 1 to that count
            // goes to updateWordBack with false.
            for (int x = 1; x <= dbase.checkCountAll(); x++) {
                dbase.updateWordBack(x, false);
            }
            if (first) {
                res = (dbase.getFreeids(tempGender, 1, false));
            } else {
                res = (dbase.getFreeids(tempGender, 0, false));
            }
            ids.clear();
            res.moveToFirst();
            while (!(res.isAfterLast()))

            {
                ids.add(res.getInt(0));
                res.moveToNext();
            }
            res.close();
        }
        // Uniform index in 0..size-1 into the free ids.
        int myRandom = 0;
        if (ids.size() != 0) {
            myRandom = ThreadLocalRandom.current().nextInt(0, ids.size());
        }

        idword[newId] = ids.get(myRandom);
        return dbase.getWord(ids.get(myRandom), false);
    }

    /**
     * Matches a spoken or typed phrase against the five words. Both sides have all whitespace,
     * no-break spaces and '|' removed (the character class includes it), are lower-cased,
     * NFD-decomposed and stripped of non-ASCII, so "Žaba" becomes "zaba". Hyphens are removed from
     * the phrase only. Every word whose text occurs inside the phrase is marked, and its flag is
     * set and saved.
     */
    private boolean verifyword(String word) {

        String w = Normalizer.normalize(word.replaceAll("[\\s|\\u00A0]+", "").toLowerCase(), Normalizer.Form.NFD);
        w = w.replaceAll("[^\\p{ASCII}]", "");
        String w1c = Normalizer.normalize(w1.getText().toString().toLowerCase().replaceAll("[\\s|\\u00A0]+", ""), Normalizer.Form.NFD);
        w1c = w1c.replaceAll("[^\\p{ASCII}]", "");
        String w2c = Normalizer.normalize(w2.getText().toString().toLowerCase().replaceAll("[\\s|\\u00A0]+", ""), Normalizer.Form.NFD);
        w2c = w2c.replaceAll("[^\\p{ASCII}]", "");
        String w3c = Normalizer.normalize(w3.getText().toString().toLowerCase().replaceAll("[\\s|\\u00A0]+", ""), Normalizer.Form.NFD);
        w3c = w3c.replaceAll("[^\\p{ASCII}]", "");
        String w4c = Normalizer.normalize(w4.getText().toString().toLowerCase().replaceAll("[\\s|\\u00A0]+", ""), Normalizer.Form.NFD);
        w4c = w4c.replaceAll("[^\\p{ASCII}]", "");
        String w5c = Normalizer.normalize(w5.getText().toString().toLowerCase().replaceAll("[\\s|\\u00A0]+", ""), Normalizer.Form.NFD);
        w5c = w5c.replaceAll("[^\\p{ASCII}]", "");

        w = w.replaceAll("[-]", "");
        if (w.contains(w1c)) {
            markWord(w1, true, false, false);
            bw1 = true;
            StaticUtils.save(context, "bw1", true);
        }
        if (w.contains(w2c)) {
            markWord(w2, true, false, false);
            bw2 = true;
            StaticUtils.save(context, "bw2", true);
        }
        if (w.contains(w3c)) {
            markWord(w3, true, false, false);
            bw3 = true;
            StaticUtils.save(context, "bw3", true);
        }
        if (w.contains(w4c)) {
            markWord(w4, true, false, false);
            bw4 = true;
            StaticUtils.save(context, "bw4", true);
        }
        if (w.contains(w5c)) {
            markWord(w5, true, false, false);
            bw5 = true;
            StaticUtils.save(context, "bw5", true);
        }

        return false;
    }

    /**
     * Counts the set flags, shows the count as "x N" and stores N in winPoints for
     * makeBtnConfirmClick; bw1, bw3 and bw4 set give "x 3".
     */
    public void updateTextPoints() {
        int validSlovo = 0;
        if (bw1) validSlovo = validSlovo + 1;
        if (bw2) validSlovo = validSlovo + 1;
        if (bw3) validSlovo = validSlovo + 1;
        if (bw4) validSlovo = validSlovo + 1;
        if (bw5) validSlovo = validSlovo + 1;

        String total = "x " + validSlovo;
        textPoints.setText(total);
        winPoints = validSlovo;
    }

    /**
     * Runs a timer of millis with one-second ticks and saves countdown_running. Each tick shows
     * and stores the whole remaining seconds (29 999 ms shows 29) and sends them to the peer. With
     * millis of 0 or less, no timer starts and the confirm button is made visible.
     */
    public void countdown(long millis) {
        if (millis > 0) {
            btn_pause.setVisibility(View.INVISIBLE);
            StaticUtils.save(context, "countdown_running", true);
            countdown = new CountDownTimer(millis, 1000) {
                public void onTick(long millisUntilFinished) {
                    countdownText.setText("" + millisUntilFinished / 1000);
                    seconds = (int) millisUntilFinished / 1000;
                    sendSecond();
                }

                // Turn over: shows 0, gives the confirm button its computed height with a 2.2 s
                // fade-in, sets seconds to 0, sends the final state (sendSecond reports it as
                // paused because the display reads 0) and plays the end sound.
                public void onFinish() {
                    StaticUtils.save(context, "countdown_running", false);
                    progressBar_new.setVisibility(View.INVISIBLE);
                    progressBar_new.requestLayout();
                    countdownText.setText("0");
                    btn_confirm.getLayoutParams().height = heightConfirmButton;
                    fadeIn.setDuration(2200);
                    btn_confirm.startAnimation(fadeIn);
                    fadeIn.setFillAfter(true);
                    seconds = 0;
                    sendSecond();
                    audio.playFinished();
                }
            }.start();
        } else {
            btn_confirm.setVisibility(View.VISIBLE);
            progressBar_new.setVisibility(View.INVISIBLE);
            progressBar_new.requestLayout();
        }
    }

    /**
     * Cancels the running timer if there is one; seconds keeps the last tick's value for
     * resumeCountdown.
     */
    public void stopCountdown() {
        if (countdown != null) countdown.cancel();
    }

    /**
     * Restarts from the saved seconds unless a team already reached 60; seconds 17 starts a 17 000
     * ms timer.
     */
    public void resumeCountdown() {
        if (!finishedGame) {
            countdown(seconds * 1000);
        }
    }

    /**
     * Swaps the connection icon between its connected and not-connected drawables.
     */
    private void mobilesConnected(boolean b) {
        if (b) {
            icon2mobiles.setBackgroundResource(R.drawable.wifi_connected);
        } else {
            icon2mobiles.setBackgroundResource(R.drawable.wifi_connected_not);
        }
        icon2mobiles.requestLayout();
    }

    /**
     * Styles one word as guessed (border, red text) or plain, then recounts the points. The mark
     * sound plays only when initial is false, connected mode is off and sounds are enabled. The bw
     * flag itself is not changed here; callers set it.
     */
    private void markWord(TextView word, boolean mark, boolean ableSend, boolean initial) {
        if (mark) {
            word.setBackgroundResource(R.drawable.button_border_noselect);
            word.setTextColor(Color.RED);
            if (!initial&&(!connected)&&StaticUtils.getBool(context, "sounds")) {
                if (audio != null) audio.playSound(false);
            }
        } else {
            word.setBackgroundResource(0);
            word.setTextColor(ContextCompat.getColor(context, R.color.colorCoko));
        }
        word.requestLayout();
        updateTextPoints();
    }

    /**
     * Applies the team look: 0 gives the women label with the stored "woman" name on a new line,
     * the pink background and woman icons; other values give the men equivalents.
     */
    private void markGender(int g) {
        String namecards = "";
        if (g == 0) {
            namecards = getResources().getString(R.string.doublemain_womenteam) + " \n " + StaticUtils.get(context, "woman");
            team_names.setBackgroundResource(R.drawable.button_border_woman);
            background.setBackgroundResource(R.mipmap.pink_back);
            symbol_icon.setImageResource(R.drawable.woman_symbol_icon);
            symbol_icon2.setImageResource(R.drawable.woman_symbol_icon);

        } else {
            namecards = getResources().getString(R.string.doublemain_menteam) + " \n " + StaticUtils.get(context, "man");
            team_names.setBackgroundResource(R.drawable.button_border_man);
            background.setBackgroundResource(R.mipmap.blue_back);
            symbol_icon.setImageResource(R.drawable.man_symbol_icon);
            symbol_icon2.setImageResource(R.drawable.man_symbol_icon);
        }
        team_names.setText(namecards);
        team_names.requestLayout();
        symbol_icon.requestLayout();
        symbol_icon2.requestLayout();
    }

    /**
     * Starts SocketServerThread only when serverStarted is false, so repeated onStart calls cannot
     * open a second listener on the same port.
     */
    private void startServer() {
        if (!serverStarted) {
            socketServerThread = new Thread(new SocketServerThread());
            socketServerThread.start();
            isRunning = true;
            serverStarted = true;
        }
    }


    /**
     * Closing the socket makes a blocked accept() throw, which ends the loop; isRunning=false and
     * the interrupt stop it between connections. serverStarted is cleared so onStart can start a
     * new server.
     */
    private void stopServer() {
        if (serverStarted) {
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            isRunning = false;
            if (socketServerThread != null) {
                socketServerThread.interrupt();
            }
            serverStarted = false;
        }
    }

    /**
     * Accept loop that reads one UTF message per connection. play=false switches connected mode
     * off, updates the icon on the UI thread and re-sends the card; otherwise the timer state is
     * sent. While connected and the message's playID equals the stored one, its five valid flags
     * replace bw1..bw5 and the marks are redrawn. An empty UTF string is then written back and the
     * socket closed.
     */
    public class SocketServerThread extends Thread {

        Message mail;
        @Override
        public void run() {
            Socket socket = null;
            DataInputStream dataInputStream = null;
            DataOutputStream dataOutputStream = null;
            isRunning = true;
            try {
                // setReuseAddress is set before binding so the port can be bound again right after
                // an earlier server closed.
                serverSocket = new ServerSocket();
                serverSocket.setReuseAddress(true);
                if (!serverSocket.isBound()) {
                    serverSocket.bind(new InetSocketAddress(SocketServerPORT));
                }
                while (!Thread.currentThread().isInterrupted() && isRunning) {
                    socket = serverSocket.accept();
                    try {
                        dataInputStream = new DataInputStream(socket.getInputStream());
                        dataOutputStream = new DataOutputStream(socket.getOutputStream());
                        String messageFromClient = dataInputStream.readUTF();
                        Log.d(LOG_TAG, "msg from " + messageFromClient);

                        // Message parses the client's string, and read(key) returns the field
                        // values used below.
                        mail = new Message(messageFromClient);
                        if (mail.read("play").equals("false")) {
                            connected = false;
                            // An empty message string makes updateUIThread change only the
                            // connection icon.
                            updateConversationHandler.post(new updateUIThread("", connected));
                            sendWords();
                        } else {
                            sendSecond();
                        }
                        // ConvertIntoNumeric turns a missing or malformed id into 0, which matches
                        // only when the stored playID is also 0.
                        if (connected && (ConvertIntoNumeric(mail.read("playID")) == StaticUtils.getInt(context, "playID"))) {
                            Log.d(LOG_TAG, "received bool IN1:" + bw1 + "-" + bw2 + "-" + bw3 + "-" + bw4 + "-" + bw5);
                            bw1 = Boolean.parseBoolean(mail.read("valid1"));
                            bw2 = Boolean.parseBoolean(mail.read("valid2"));
                            bw3 = Boolean.parseBoolean(mail.read("valid3"));
                            bw4 = Boolean.parseBoolean(mail.read("valid4"));
                            bw5 = Boolean.parseBoolean(mail.read("valid5"));
                            // Views may only be touched on the main thread, so the redraw is
                            // posted through the Handler created in onCreateView.
                            updateConversationHandler.post(new updateUIThread(messageFromClient, connected));
                        }
                        dataOutputStream.writeUTF("");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        socket.close();
                    }
                }
            } catch (IOException e) {
                // Bind or accept failures, including the exception caused by stopServer closing
                // the socket, end the thread here.
                e.printStackTrace();
            } finally {
                // Closes the last connection's socket and streams when the loop ends.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (dataInputStream != null) {
                    try {
                        dataInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (dataOutputStream != null) {
                    try {
                        dataOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Parses a decimal int and returns 0 when any exception occurs, including null input: "4821"
     * gives 4821 and "abc" gives 0.
     */
    private int ConvertIntoNumeric(String str) {
        int num = 0;

        try {
            num = Integer.parseInt(str);
        } catch (Exception e) {
        }

        return num;
    }

    /**
     * In connected mode, builds a Message from the playID, clientIP, both team names, the five
     * word ids, the five marks, gender and seconds, and sends it to clientIP.
     */
    public void sendWords() {
        if (connected) {
            Message mail = new Message(true, StaticUtils.getInt(context, "playID"), clientIP, "", StaticUtils.get(context, "man"), StaticUtils.get(context, "woman"), idword[0], idword[1], idword[2], idword[3], idword[4], bw1, bw2, bw3, bw4, bw5, gender, seconds);
            mail.send(clientIP, "", true);
        }
    }
    /**
     * Sends only the timer state: playID, gender, the number shown in countdownText and a pause
     * flag. countdownText must hold a plain integer for parseInt.
     */
    public void sendSecond() {
        if (connected) {
            Boolean pause = countDownPaused;
            // A display of 0 is always sent as paused, so the peer treats a finished turn as
            // stopped.
            if (countdownText.getText().toString().equals("0")) {pause = true;}
            Message mail = new Message(true, StaticUtils.getInt(context, "playID"), gender, Integer.parseInt(countdownText.getText().toString()), pause);
            mail.send(clientIP, "", true);
        }
    }

    /**
     * Runnable posted to the main thread by the socket thread: a non-empty msg redraws all five
     * marks from the static flags, and every run updates the connection icon.
     */
    class updateUIThread implements Runnable {
        private String msg;
        private Boolean conn;

        public updateUIThread(String str, Boolean connected) {
            this.msg = str;
            this.conn = connected;
        }

        @Override
        public void run() {
            if (!msg.equals("")) {
                markWord(w1, bw1, false, false);
                markWord(w2, bw2, false, false);
                markWord(w3, bw3, false, false);
                markWord(w4, bw4, false, false);
                markWord(w5, bw5, false, false);
            }
            mobilesConnected(conn);
        }
    }

    /**
     * The server stops whenever the fragment stops and restarts in onStart when connected.
     */
    @Override
    public void onStop() {

        stopServer();

        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (connected) startServer();
    }

    /**
     * Refreshes the points, re-sends the card, continues the timer unless paused, reapplies the
     * team styling, shows or hides the pulsing offline icon and preloads another ad.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateTextPoints();
        sendWords();
        if (!countDownPaused) {
            resumeCountdown();
        }
        markGender(gender);
        if (!QueryUtils.isOnline(context)) {
            nowifi.setVisibility(View.VISIBLE);
            animation = new AlphaAnimation(0.5f, 0.0f);
            animation.setDuration(1500);
            animation.setInterpolator(new LinearInterpolator());
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            nowifi.startAnimation(animation);
        } else {
            if (animation != null) {
                animation.cancel();
            }
            nowifi.setVisibility(View.INVISIBLE);
        }
        Yodo1MasInterstitialAd.getInstance().loadAd(getActivity());
        Log.d(LOG_TAG, "onRESUME");
    }

    /**
     * Cancels the timer; seconds keeps the remaining time so onResume can continue from it.
     */
    @Override
    public void onPause() {
        this.stopCountdown();
        super.onPause();
    }

    /**
     * Clears drawable callbacks and empties view groups before dropping the view reference.
     */
    @Override
    public void onDestroyView() {
        unbindDrawables(view);
        view = null;
        super.onDestroyView();
    }

    /**
     * Stops the server if it is still marked as started and drops the word views.
     */
    @Override
    public void onDestroy() {
        stopServer();
        w1 = w2 = w3 = w4 = w5 = wordsView = null;
        super.onDestroy();
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
    }

    /**
     * Long toast shown with the application context.
     */
    public void toastMessage(String message) {
        Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Walks the view tree clearing background drawable callbacks and removing children;
     * AdapterView is skipped in the walk because it does not support removeAllViews.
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
