/*
 * Runs the app's main menu. On launch it checks the local word database and either opens another
 * screen to load it or refreshes its words in the background. It then resets stored settings,
 * starts billing to detect a purchase that turns ads off, prepares a reward ad and the ad SDK, and
 * fetches server bonus values. The menu buttons stay disabled until the consent flag, kept inside
 * the database's language value, contains "GDPR_YES"; the consent popup either sets that flag or
 * closes the app. Static fields hold the database helper, resources and audio controller so the
 * static update task, the purchase handler and other screens can reach them.
 */
package sk.zalrevex.alias;

import Utils.Animatoo;
import Utils.Box;
import Utils.GlobalVars;
import Utils.Installation;
import Utils.QueryUtils;
import Utils.StaticUtils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.yodo1.mas.Yodo1Mas;
import com.yodo1.mas.error.Yodo1MasError;
import com.yodo1.mas.helper.model.Yodo1MasAdBuildConfig;
import com.yodo1.mas.reward.Yodo1MasRewardAd;
import com.yodo1.mas.reward.Yodo1MasRewardAdListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sk.zalrevex.alias.Model.DataModel;
import sk.zalrevex.alias.Model.DatabaseHelper;

public class MainActivity extends AppCompatActivity {

    /**
     * Set to true at each start and set to false by handlePurchase when a matching product is
     * owned. It is static because handlePurchase is static, and its value is mirrored in stored
     * preferences under "ads".
     */
    private static boolean ads;
    /**
     * Saved under "testing_ads" at startup, and false on every launch.
     */
    private boolean debugMode;

    private BillingClient billingClient;

    private static String LOG_TAG = "MainActivity";

    private Button settings;
    private Button rules;
    private Button options;
    private Button support_developer;
    private ImageView btn_single;
    private ImageView btn_double;
    private PopupWindow mPopupWindow;
    private Context context;
    private LinearLayout lin_gdpr;
    private TextView confirm_gdpr;
    private TextView cancel_gdpr;
    /**
     * Becomes true only when consent is found as GDPR_YES or confirmed in the popup; while it is
     * false the menu buttons are disabled.
     */
    private boolean GDPR = false;

    /**
     * Screen width in pixels, read in onCreate and used to size the play buttons on tablets.
     */
    private int mobileDisplayWidth;

    /**
     * Static so that updateData can open the raw word files from a background thread without an
     * Activity reference.
     */
    public static Resources mResources;
    static DatabaseHelper dbase;
    static int REQ_CODE_NO_BEEPS = 1;
    /**
     * Created in onCreate and handed out through getAudio; onDestroy unmutes it.
     */
    private static VoiceControl audio;
    /**
     * Kept as a field so that onResume can reattach the same listener to the shared reward ad
     * singleton.
     */
    private Yodo1MasRewardAdListener rewardListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        mResources = getResources();

        dbase = new DatabaseHelper(context);

        // When the total word count differs from SINGLEPLAY_QUESTIONS, the Reading screen is
        // opened to load the words; the rest of this method still runs, so the menu is built
        // beneath it.
        if (dbase.checkCountAll() != GlobalVars.SINGLEPLAY_QUESTIONS) {
            Intent intent = new Intent(context, Reading.class);
            startActivity(intent);
            Animatoo.animateFade(this);
        }
        else {
            Installation.id(context);

            // If the word stored under id 1579 is not "whirlpool", a background refresh of all
            // word texts from the raw files starts, and a starting reward and a level taken from
            // progress are saved.
            if (!dbase.checkWord(1579).equals("whirlpool")) {
                new UpdateTask().execute();
                // The starting bonus is granted only when the account value is 0, so a nonzero
                // balance is left as it is.
                if (Box.actAccount(this) == 0) {
                    Box.saveTxtfile(this,"reward", String.valueOf(GlobalVars.STARTING_BONUS));
                }
                int guessed = dbase.getCountGuessedSingle();
                // One level per 20 guessed words, starting at 1: 45 guessed words give 45/20 = 2,
                // plus 1, which is level 3.
                int fromLevel = (guessed/20)+1;

                if (fromLevel>0) {
                    Box.saveTxtfile(this,"fromLevel", String.valueOf(fromLevel));
                }
            }
            // A second check, on word 76, can also start a refresh, so both checks may each queue
            // one.
            if (!dbase.checkWord(76).equals("sportsmanship")) {
                new UpdateTask().execute();
            }
        }


        setContentView(R.layout.activity_main);

        // Ads is written as true right after checkPremium because billing answers asynchronously;
        // handlePurchase later overwrites the stored value with false if an owned product
        // qualifies.
        ads = true;
        debugMode = false;
        checkPremium();
        StaticUtils.save(context, "ads", ads);
        StaticUtils.save(context, "testing_ads", debugMode);

        settings = findViewById(R.id.settings);
        rules = findViewById(R.id.rules);
        options = findViewById(R.id.options);
        support_developer = findViewById(R.id.support_developer);
        btn_single = findViewById(R.id.singleplay);
        btn_double = findViewById(R.id.doubleplay);
        lin_gdpr = findViewById(R.id.lin_main);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mobileDisplayWidth = displayMetrics.widthPixels;

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // These preferences are overwritten with defaults on every launch: the current music
        // volume, the default round length, zeroed silent-message counters, the clicked melody
        // from the database, and sounds on.
        StaticUtils.save(context, "settings_volume",audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        StaticUtils.save(context, "settings_seconds",GlobalVars.DOUBLEPLAY_SECONDS);
        StaticUtils.save(context, "singleplay_silent_message",0);
        StaticUtils.save(context, "doubleplay_silent_message",0);
        StaticUtils.save(context, "melody_sound_id",dbase.getSoundIdClicked());
        StaticUtils.save(context, "sounds",true);

        audio = new VoiceControl(context);

        requestDoNotDisturbPermission();

//////////////MONETIZATION//////////////////////////////////////

        rewardListener = new Yodo1MasRewardAdListener() {
            @Override
            public void onRewardAdLoaded(final Yodo1MasRewardAd ad) {
            }

            @Override
            public void onRewardAdFailedToLoad(final Yodo1MasRewardAd ad, final Yodo1MasError error) {
            }

            @Override
            public void onRewardAdFailedToOpen(final Yodo1MasRewardAd ad, final Yodo1MasError error) {
                // The ad is reloaded after a failed open or a close so that the next tap on the
                // support button finds a loaded ad.
                ad.loadAd(MainActivity.this);
            }

            @Override
            public void onRewardAdOpened(final Yodo1MasRewardAd ad) {
            }

            @Override
            public void onRewardAdClosed(final Yodo1MasRewardAd ad) {
                ad.loadAd(MainActivity.this);
            }

            @Override
            public void onRewardAdEarned(final Yodo1MasRewardAd ad) {
                // Only confirms the reward with a thank-you toast; no balance or flag changes
                // here.
                toastMessage(getResources().getString(R.string.main_thanks));
            }
        };
        // onResume repeats this call because other screens replace the listener on the same
        // singleton.
        Yodo1MasRewardAd.getInstance().setAdListener(rewardListener);

        Yodo1MasRewardAd.getInstance();
        Yodo1MasRewardAd.getInstance().loadAd(this);

        btn_single.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, SingleMainActivity.class);
                startActivity(intent);
                Animatoo.animateFade(MainActivity.this);
            }
        });

        btn_double.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, DoubleMainActivity.class);
                // Double play opens with empty names for both players.
                intent.putExtra("player_name_women", "");
                intent.putExtra("player_name_men", "");
                startActivity(intent);
                Animatoo.animateFade(MainActivity.this);
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, SettingsActivity.class);
                startActivity(intent);
            }
        });

        rules.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, RulesActivity.class);
                startActivity(intent);
            }
        });

        options.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, OptionsActivity.class);
                startActivity(intent);
            }
        });

        support_developer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The ad is shown only if one has finished loading, under placement "SupRewad";
                // otherwise the tap only writes a log entry.
                if (Yodo1MasRewardAd.getInstance().isLoaded()){
                    Yodo1MasRewardAd.getInstance().showAd(MainActivity.this, "SupRewad");
                } else {
                    Log.d(LOG_TAG, "Yodo NOT ready");
                }

            }
        });

        // Enables adaptive banners and the SDK's privacy dialog. The outcome of initMas below is
        // only logged, and nothing else here waits on it.
        Yodo1MasAdBuildConfig config = new Yodo1MasAdBuildConfig.Builder()
                .enableAdaptiveBanner(true)                                 // Enable Adaptive Banner
                .enableUserPrivacyDialog(true)                              // Enable User Privacy Dialog
                .build();
        Yodo1Mas.getInstance().setAdBuildConfig(config);

       Yodo1Mas.getInstance().initMas(this, GlobalVars.APP_MAS_ID, new Yodo1Mas.InitListener() {
           @Override
           public void onMasInitSuccessful() {
               Log.d("MainActivity", "YODO1 sdk init successful");
           }

           @Override
           public void onMasInitFailed(Yodo1MasError error) {
               Log.d("MainActivity", "YODO1 sdk init Failed!");
           }
       });

        //GDPR
        if (!dbase.getLanguage().contains("GDPR_")) {
            // When no consent is stored yet, the popup is posted to show after 1500 ms.
            final Handler handler = new Handler();
            handler.postDelayed(() -> popupGDPR(), 1500);
        }
        // A stored refusal shows the popup again at once, so the user must confirm before the menu
        // can be used.
        if (dbase.getLanguage().contains("GDPR_NO")) {
            popupGDPR();
        }
        if (dbase.getLanguage().contains("GDPR_YES")) {
            GDPR = true;
        }
        if (!GDPR) {
            btn_single.setEnabled(false);
            btn_double.setEnabled(false);
            rules.setEnabled(false);
            options.setEnabled(false);
            settings.setEnabled(false);
        }

        // Two independent tasks fetch the daily and the level bonus, and each one updates its
        // global value only when the result is positive.
        new GetServerBonusTask().execute("daily");
        new GetServerBonusTask().execute("level");

    }


    /**
     * Returns the controller created in onCreate; it stays null until some MainActivity has run
     * onCreate.
     */
    public static VoiceControl getAudio(){
        return audio;
    }

    /**
     * Builds the billing client and connects it. Its listener receives purchase updates, and each
     * OK update that carries purchases passes every purchase to handlePurchase.
     */
    private void setupBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> {
                    // Obsluha zmeny v kupach
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        Log.d(LOG_TAG, "size:"+purchases.size());
                        for (Purchase purchase : purchases) {
                            handlePurchase(context, purchase);
                        }
                    }
                })
                .build();

        establishConnection();
    }

    /**
     * After a successful setup it asks for owned one-time products and passes each one to
     * handlePurchase. On disconnect it calls itself to start a new connection right away.
     */
    void establishConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build(),
                            new PurchasesResponseListener() {
                                @Override
                                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                                    // check billingResult
                                    // check purchases

                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                                        for (Purchase purchase : purchases) {
                                            handlePurchase(context, purchase);
                                        }
                                    }

                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Obsluha odpojenia a pokus o nové pripojenie
                establishConnection();
            }
        });
    }


    /**
     * Parses the purchase's original JSON. When productId starts with "app_purchase", it sets the
     * static ads flag to false and persists it. Other products or a missing productId leave ads
     * unchanged, and malformed JSON only has its stack trace printed.
     */
    static void handlePurchase(Context context, Purchase purchase) {
        Log.d(LOG_TAG, "purchasesXXXY "+purchase.getOriginalJson()+" state "+purchase.getPurchaseState());
        try {
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            if(json.has("productId")) {
                Log.d(LOG_TAG, "purchasesXXX " + json.getString("productId"));
                if (json.getString("productId").startsWith("app_purchase")) {
                    ads = false;
                    StaticUtils.save(context,"ads",ads);
                    Log.d(LOG_TAG, "ADS FALSE");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(LOG_TAG, "RESULT ADS:"+ads);
    }

    /**
     * Ad-free status is learned only through the billing listeners set up here, so the answer
     * arrives after onCreate has returned.
     */
    private void checkPremium() {
        setupBillingClient();

    }


    /**
     * Runs on every focus change, after the views have been measured. On a tablet each play button
     * takes half the screen width: at 1600 px, single becomes 800×800 and double becomes 800 by
     * (int)(800/1.175) = 680.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        Box.topFrameOn(this, 0);
        int h_single = btn_single.getMeasuredHeight();
        int h_double = btn_double.getMeasuredHeight();

        if (Box.isTablet(context)) {
            ViewGroup.LayoutParams params_single = btn_single.getLayoutParams();
            ViewGroup.LayoutParams params_double = btn_double.getLayoutParams();

            params_single.width = (int) (mobileDisplayWidth * 0.5);
            params_single.height = params_single.width / 1;
            params_double.width = (int) (mobileDisplayWidth * 0.5);
            params_double.height = (int) (params_double.width / (1.175));
            btn_single.setLayoutParams(params_single);
            btn_double.setLayoutParams(params_double);
            btn_single.requestLayout();
            btn_double.requestLayout();

            ViewGroup.LayoutParams params_settings = settings.getLayoutParams();
            // The three text buttons get a fixed height of 120 px and the play-button width;
            // options uses a smaller text size.
            params_settings.height = 120;
            params_settings.width = params_single.width;
            settings.setTextSize(38);
            ViewGroup.LayoutParams params_rules = rules.getLayoutParams();
            params_rules.height = 120;
            params_rules.width = params_single.width;
            rules.setTextSize(38);
            ViewGroup.LayoutParams params_options = options.getLayoutParams();
            params_options.height = 120;
            params_options.width = params_single.width;
            options.setTextSize(28);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Calls Box.topFrameOn with 2 on every touch, before the default handling.
        Box.topFrameOn(this, 2);
        return super.onTouchEvent(motionEvent);
    }


    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity closes every activity of this task under the menu, so pressing back
        // leaves the app.
        finishAffinity();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens put their own listeners on the shared reward ad, so the menu's comes back.
        Yodo1MasRewardAd.getInstance().setAdListener(rewardListener);
    }


    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG, "exited");
        // Unmutes audio and dismisses any open consent popup so that its window does not outlive
        // the activity.
        audio.muteAudio(false);

        if(mPopupWindow != null) {
            mPopupWindow.dismiss();
        }

        super.onDestroy();
    }

    public void toastMessage(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }



    /**
     * Runs updateData off the main thread. It is static, so it holds no Activity reference and
     * relies on the static dbase and mResources set in onCreate.
     */
    public static class UpdateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            updateData(true);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            Log.d("MainActivity", "end READ UPD************** ");
        }
    }

    /**
     * Reads three raw files of semicolon-separated "id;word;description" lines in Slovak, Czech
     * and English, then writes them row by row. Lines are matched only by position, so the files
     * must align, and the Slovak and Czech files need at least as many lines as the English one,
     * whose count drives the loop. A line with fewer than three fields throws.
     */
    private static void updateData(boolean sk) {
        if (sk) {
            Log.d("MainActivity", "start READ UPD************** ");
            InputStream stream = mResources.openRawResource(R.raw.sample_sk);
            BufferedReader reader_sk = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            ArrayList<DataModel> model_sk = new ArrayList<>();
            String line;
            try {
                while ((line = reader_sk.readLine()) != null) {
                    String[] tokens = line.split(";");
                    DataModel sample_data = new DataModel();
                    // The id comes only from the Slovak file: the line "12;word;desc" gives id 12.
                    // Czech and English ids are ignored.
                    sample_data.setId(Integer.parseInt(tokens[0]));
                    sample_data.setWord(tokens[1]);
                    sample_data.setDescription(tokens[2]);
                    model_sk.add(sample_data);
                }
                reader_sk.close();
            } catch (IOException ignored) {
            }
            Log.d("MainActivity", "start CZ READ UPD************** ");
            InputStream stream_cz = mResources.openRawResource(R.raw.sample_cz);
            BufferedReader reader_cz = new BufferedReader(new InputStreamReader(stream_cz, StandardCharsets.UTF_8));
            ArrayList<DataModel> model_cz = new ArrayList<>();
            try {
                while ((line = reader_cz.readLine()) != null) {
                    String[] tokens = line.split(";");
                    DataModel sample_data = new DataModel();
                    sample_data.setWord_cz(tokens[1]);
                    sample_data.setDescription_cz(tokens[2]);
                    model_cz.add(sample_data);
                }
                reader_cz.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Log.d("MainActivity", "start EN READ UPD************** ");
            InputStream stream_en = mResources.openRawResource(R.raw.sample_en);
            BufferedReader reader_en = new BufferedReader(new InputStreamReader(stream_en, StandardCharsets.UTF_8));
            ArrayList<DataModel> model_en = new ArrayList<>();
            int i = 0;
            try {
                while ((line = reader_en.readLine()) != null) {
                    String[] tokens = line.split(";");
                    DataModel sample_data = new DataModel();
                    sample_data.setWord_en(tokens[1]);
                    sample_data.setDescription_en(tokens[2]);
                    model_en.add(sample_data);
                    // i counts the English lines and bounds the update loop below.
                    i++;
                }
                reader_en.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            int ii = 0;
            while (ii < i) {
                // Each call joins one Slovak id, word and description with the Czech and English
                // texts at the same list position.
                dbase.UpdateDescription(model_sk.get(ii).getId()
                        , model_sk.get(ii).getWord(), model_sk.get(ii).getDescription(),
                        model_cz.get(ii).getWord_cz(), model_cz.get(ii).getDescription_cz(),
                        model_en.get(ii).getWord_en(), model_en.get(ii).getDescription_en());
                ii++;
            }
        }
    }



    /**
     * Builds the consent popup. Showing it is posted to lin_main so that it runs after the view is
     * attached, because a PopupWindow needs its anchor to have a window token.
     */
    private void popupGDPR() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.gdpr_window, null);

        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        mPopupWindow = new PopupWindow(popupView, width, height);
        mPopupWindow.setElevation(5.0f);
        final View layout = findViewById(R.id.lin_main);
        layout.post(
                new Runnable() {
                    public void run() {
                        mPopupWindow.showAtLocation(
                                (View) findViewById(R.id.lin_main), // Location to display popup window
                                Gravity.CENTER, // Exact position of layout to display popup
                                0, // X offset
                                0 // Y offset
                        );

                        confirm_gdpr = popupView.findViewById(R.id.confirm_gdpr);
                        cancel_gdpr = popupView.findViewById(R.id.cancel_gdpr);

                        confirm_gdpr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPopupWindow.dismiss();
                                Log.d(LOG_TAG, "GDPR TRUE");
                                // Consent is stored by appending "_GDPR_YES" to the language
                                // version in the database, which onCreate checks with contains;
                                // the menu buttons are enabled at once.
                                dbase.setLanguage(Box.getLanguageVersion()+"_GDPR_YES");
                                GDPR=true;
                                btn_single.setEnabled(true);
                                btn_double.setEnabled(true);
                                rules.setEnabled(true);
                                options.setEnabled(true);
                                settings.setEnabled(true);
                            }
                        });

                        cancel_gdpr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPopupWindow.dismiss();

                                Log.d(LOG_TAG, "GDPR FALSE");
                                // A refusal is stored and the app closes; on the next launch
                                // GDPR_NO is found and the popup is shown again.
                                dbase.setLanguage(Box.getLanguageVersion()+"_GDPR_NO");
                                finishAffinity();
                                finish();
                            }
                        });

                    }
                }
        );
    }


    /**
     * Stores only whether Do Not Disturb policy access is granted now; no permission is requested
     * here.
     */
    private void requestDoNotDisturbPermission() {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if(mNotificationManager.isNotificationPolicyAccessGranted()){
            StaticUtils.save(context, "volume_policy_granted",true);
        }else{
            StaticUtils.save(context, "volume_policy_granted",false);
        }
    }



    /**
     * Fetches one bonus value by type on a background thread; btype is set in doInBackground and
     * read in onPostExecute. Only "daily" and "level" update globals, and only with a result above
     * 0: a daily result of 5 sets DAILY_BONUS to 5, while 0 keeps the existing value.
     */
    private class GetServerBonusTask extends AsyncTask<String, String, Integer> {

        String btype = "";

        @Override
        protected Integer doInBackground(String... params) {
            btype = params[0];
            return QueryUtils.getBonus(btype);
        }

        protected void onPostExecute(Integer result) {

            if (result > 0) {

                if (btype.equals("daily")) {
                    GlobalVars.DAILY_BONUS = result;
                }
                if (btype.equals("level")) {
                    GlobalVars.LEVEL_BONUS = result;
                }
            }

        }

    }

}
