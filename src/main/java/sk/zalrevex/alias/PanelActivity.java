/*
 * Draws a two-team score board as a fragment: the points stored under "pointsM" and "pointsW" fill
 * two columns of 60 cells from the bottom, and a team at 60 or more is named winner. onStart and
 * setMenuVisibility call viewDidAppear once the fragment is both started and visible.
 * viewDidAppear reads the scores and paints the columns. When the last turn added points (the
 * "active_gender_addpoints" keys), it paints the old score at once and lets showPlaySound add the
 * new cells one by one with a sound, through steps kept in handler and timers until onDestroyView.
 * After a win, showBuble turns the back button into a reset that clears the stored game.
 */
package sk.zalrevex.alias;

import Utils.AutoResizeTextView;
import Utils.Box;
import Utils.GlobalVars;
import Utils.QueryUtils;
import Utils.StaticUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sk.zalrevex.alias.Model.DatabaseHelper;

public class PanelActivity extends Fragment{

    private String LOG_TAG = "PanelActivity";
    private AutoResizeTextView backbutton,panel_men,panel_women,winner_buble;
    private TextView panel_points_men,panel_points_women;
    private TableLayout table_panel;
    private LinearLayout men_scale,women_scale;
    private ImageView buble,checkboard1,checkboard2,sudca;
    private VoiceControl audio;
    private RelativeLayout lin_panel;
    /**
     * Cell count of each column and also the winning score. The cells are the scale children at
     * indexes 1 to 60, so the loops here reach getChildAt(60) and each scale layout needs at least
     * 61 children.
     */
    final int totalItems = 60;
    /**
     * Static, so both flags are shared by every instance and outlast a recreated fragment.
     * gameFinished turns showPlaySound into a toast after a win, and bServerContacted limits the
     * removal notice to one send; the reset click in showBuble clears both.
     */
    private static boolean gameFinished = false,bServerContacted = false;
    private Context context;
    private int mobileDisplayHeight,pointsW,pointsM;
    private View view;
    DatabaseHelper dbase;
    protected AlphaAnimation fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;
    /**
     * viewDidAppear needs both flags true. onStart sets isStarted and setMenuVisibility sets
     * isVisible, and each checks both, so whichever comes second triggers the redraw. onStop
     * clears isStarted, so a visibility change alone does nothing until the next start.
     */
    private Boolean isVisible = false,isStarted = false;
    /**
     * The delayed steps and the timers of showPlaySound; they paint this view, so they end with it.
     */
    private final Handler handler = new Handler();
    private final List<CountDownTimer> timers = new ArrayList<>();

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        if (isVisible && isStarted) {
            viewDidAppear();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Chooses the tablet or phone layout, finds the views and shows the team names and stored
     * points as text; the columns themselves are painted later by viewDidAppear, which also reads
     * the heights measured once this layout is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        dbase = new DatabaseHelper(context);

        if (Box.isTablet(context)) {
            view = inflater.inflate(R.layout.activity_panel_tablet, container, false);
            lin_panel = view.findViewById(R.id.lin_panel_tablet);
        }
        else {
            view = inflater.inflate(R.layout.activity_panel, container, false);
            lin_panel = view.findViewById(R.id.lin_panel_main);
        }

        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Box.topFrameOn(getActivity(),2);
                return true;//for blocking touch through
            }
        });


        // The background is loaded without the memory cache and set on the root layout when ready;
        // onLoadCleared leaves the drawable in place.
        Glide.with(this).load(R.drawable.background).skipMemoryCache(true).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                lin_panel.setBackground(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });

        audio = new VoiceControl(context);
        audio.setVolume_level( StaticUtils.getInt(context,"settings_volume"));

        men_scale = view.findViewById(R.id.men_scale);
        women_scale = view.findViewById(R.id.women_scale);

        checkboard1 = view.findViewById(R.id.check1);
        checkboard2 = view.findViewById(R.id.check2);
        backbutton = view.findViewById(R.id.btn_back);
        panel_men = view.findViewById(R.id.panel_men);
        panel_women = view.findViewById(R.id.panel_women);
        panel_points_men = view.findViewById(R.id.panel_points_men);
        panel_points_women = view.findViewById(R.id.panel_points_women);
        winner_buble = view.findViewById(R.id.winner_buble);
        buble = view.findViewById(R.id.buble);

        table_panel = view.findViewById(R.id.table_panel);
        sudca = view.findViewById(R.id.sudca);

        panel_men.setText(StaticUtils.get(context,"man"));
        panel_women.setText(StaticUtils.get(context,"woman"));

        panel_points_men.setText(String.valueOf(StaticUtils.getInt(context,"pointsM")));
        panel_points_women.setText(String.valueOf(StaticUtils.getInt(context,"pointsW")));

        // Screen height in pixels, kept for viewDidAppear to shrink the back button when it does
        // not fit below the table.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mobileDisplayHeight = displayMetrics.heightPixels;

        // Until a win this button only switches the host, which must be a StartActivity, to page 0
        // without animation; showBuble replaces this listener.
        backbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((StartActivity)getActivity()).setCurrentItem(0,false);
            }
        });

        return view;
    }

    /**
     * Removing pending runnables and cancelling each timer stops the showPlaySound steps from
     * painting cells or playing sound once the views are gone.
     */
    @Override
    public void onDestroyView() {
        handler.removeCallbacksAndMessages(null);
        for (CountDownTimer timer : timers) timer.cancel();
        timers.clear();
        if (view != null) {
            view = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        backbutton = null;
        panel_men = null;
        panel_women = null;
        winner_buble = null;

        super.onDestroy();
    }

    public void viewDidAppear() {
        Glide.with(this).load(R.drawable.background).skipMemoryCache(true).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                lin_panel.setBackground(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });


        // Heights come from the last layout pass. Example: screen 1920, table 1700 and button 300
        // give 2000 > 1920, so the button height becomes 1920 - 1700 - 30 = 190 pixels.
        int sizeTable = table_panel.getMeasuredHeight();
        int shortcuts = backbutton.getMeasuredHeight();

        Log.d(LOG_TAG,"mobil:"+mobileDisplayHeight+",restTab:"+sizeTable+",shortcut:"+shortcuts);
        if ((sizeTable + shortcuts) > mobileDisplayHeight) {
            backbutton.getLayoutParams().height = mobileDisplayHeight - (sizeTable ) - 30;
            backbutton.requestLayout();
        }

        pointsM = StaticUtils.getInt(context,"pointsM");
        pointsW = StaticUtils.getInt(context,"pointsW");

        // 60 or more wins. If both teams have 60, the women's text is set last and is the one
        // shown.
        if (pointsM >= totalItems) {
            String vitaz = getResources().getString(R.string.panel_vitazom) +  StaticUtils.get(context,"man") ;
            winner_buble.setText(vitaz);
            checkboard1.setImageResource(R.drawable.checkboard_y);
        }

        if (pointsW >= totalItems) {
            String vitaz = getResources().getString(R.string.panel_vitazom) +  StaticUtils.get(context,"woman") ;
            winner_buble.setText(vitaz);
            checkboard2.setImageResource(R.drawable.checkboard_y);
        }


        panel_points_men.setText(String.valueOf(pointsM));
        panel_points_women.setText(String.valueOf(pointsW));
        panel_points_men.requestLayout();
        panel_points_women.requestLayout();
        men_scale.requestLayout();
        women_scale.requestLayout();


        // Tag 1 marks a painted cell and tag 0 an empty one; showPlaySound counts tag 1 cells to
        // find where to continue, so the tags are reset before showPoints marks the current score.
        // Backgrounds are not reset here.
        for (int i = 1; i <= totalItems; i++) {
            men_scale.getChildAt(i).setTag(0);
            women_scale.getChildAt(i).setTag(0);
        }


        // The notice is sent only past 15 men's points, when dbase.checkServerContact and
        // QueryUtils.isOnline both return true and it has not been sent yet; the flag is set right
        // after the task starts.
        if (pointsM > 15 && dbase.checkServerContact() && QueryUtils.isOnline(context) && !bServerContacted) {
            WriteRemovalTask task = new WriteRemovalTask();
            task.execute();
            bServerContacted = true;
        }

        // These keys hold the points added on the last turn, and each is zeroed after reading so a
        // later appearance does not animate it again. Example: pointsM 20 with 4 added paints 16
        // men's cells at once, then showPlaySound(4) adds four cells to the column chosen by the
        // "active_gender" key.
        int active_addMen = StaticUtils.getInt(context,"active_gender_addpointsM");
        int active_addWomen = StaticUtils.getInt(context,"active_gender_addpointsW");
        if (active_addMen > 0) {
            int previousPointsM = pointsM - active_addMen;
            StaticUtils.save( context, "active_gender_addpointsM", 0);
            showPoints(men_scale, 1, previousPointsM);
            showPlaySound(active_addMen);
            showPoints(women_scale, 0, pointsW);
        }
        if (active_addWomen > 0) {
            int previousPointsW = pointsW - active_addWomen;
            StaticUtils.save(context, "active_gender_addpointsW", 0);
            showPoints(women_scale, 0, previousPointsW);
            showPlaySound(active_addWomen);
            showPoints(men_scale, 1, pointsM);
        }

        if (active_addMen == 0 && active_addWomen ==0) {
            showPoints(women_scale, 0, pointsW);
            showPoints(men_scale, 1, pointsM);
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        isVisible = visible;
        if (isStarted && isVisible) {
            viewDidAppear();
        }
    }

    /**
     * Paints pointsA cells from the bottom, child 60 upward, and tags them 1; active_gender 0 uses
     * the women's border and any other value the men's. Example: pointsA 3 paints children 60, 59
     * and 58. The clamp to 60 keeps the loop off child 0, and cells above are left as they were.
     */
    public void showPoints(LinearLayout scale,int active_gender,int pointsA){

        if (pointsA > totalItems) {
            pointsA = totalItems;
        }

        if(active_gender == 0){
            int b=0;
            for (int a=0; a < pointsA; a++ ){
                scale.getChildAt(totalItems - b).setBackgroundResource(R.drawable.button_border_woman);
                scale.getChildAt(totalItems - b).setTag(1);
                b++;
            }
        }else{
            int b=0;
            for (int a=0; a < pointsA; a++ ){
                scale.getChildAt(totalItems - b).setBackgroundResource(R.drawable.button_border_man);
                scale.getChildAt(totalItems - b).setTag(1);
                b++;
            }
        }
    }

    /**
     * After 300 ms it plays the sound for the added points. 800 ms later it counts the tagged
     * cells in the column picked by the stored "active_gender" (1 women, any other value men) and
     * starts a timer that paints the next cell up on each 500 ms tick over addedPoints * 500 ms.
     * If addedPoints is not positive or the game is finished, a toast is shown instead.
     */
    public void showPlaySound(int addedPoints){
        if(addedPoints > 0 && !gameFinished){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    // The sound is found by name, so a raw resource named step followed by the
                    // number, such as step4, has to exist for every number of points that can be
                    // added.
                    int soundresid = getResources().getIdentifier("step" + addedPoints , "raw", requireContext().getPackageName());
                    MediaPlayer mediaPlayerResource = MediaPlayer.create(getContext(), soundresid);
                    audio.muteAudio(false);
                    mediaPlayerResource.setOnCompletionListener(MediaPlayer::release);
                    mediaPlayerResource.start();

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // A one-element array lets the anonymous timer keep counting; it
                            // starts at the number of cells already tagged, which is the height
                            // the new cells stack on.
                            final int[] index = {0};
                            for (int i=1; i <= totalItems; i++) {
                                if (StaticUtils.getInt(context, "active_gender") == 1) {
                                    if (women_scale.getChildAt(i).getTag().equals(1)) index[0]++;
                                } else {
                                    if (men_scale.getChildAt(i).getTag().equals(1)) index[0]++;
                                }
                            }

                            // Example: 16 tagged cells and 3 added points give a 1500 ms timer
                            // whose ticks paint child 44, then 43 and so on, each tagged 1 so a
                            // later count includes it.
                            CountDownTimer newtimer = new CountDownTimer(addedPoints * 500, 500) {

                                public void onTick(long millisUntilFinished) {
                                    if (StaticUtils.getInt(context, "active_gender") == 1) {
                                        // Child 0 is the finish line, so the filling stops once the
                                        // counter goes past the top cell, child 1.
                                        if (totalItems - index[0] > 0) {
                                            women_scale.getChildAt(totalItems - index[0]).setBackgroundResource(R.drawable.button_border_woman);
                                            women_scale.getChildAt(totalItems - index[0]).setTag(1);
                                        }
                                    } else {
                                        if (totalItems - index[0] > 0) {
                                            men_scale.getChildAt(totalItems - index[0]).setBackgroundResource(R.drawable.button_border_man);
                                            men_scale.getChildAt(totalItems - index[0]).setTag(1);
                                        }
                                    }
                                    index[0]++;

                                }

                                // Uses the scores read in viewDidAppear, so when either team
                                // reached 60 the bubble appears only after the new cells are
                                // painted.
                                public void onFinish() {

                                    if (pointsM >= totalItems || pointsW >= totalItems) {
                                        showBuble();
                                    }
                                }
                            }.start();
                            timers.add(newtimer);
                        }
                    };
                    handler.postDelayed(runnable, 800);

                }
            };
            handler.postDelayed(runnable, 300);

        }else{
            String message = getResources().getString(R.string.panel_nopoints);
            toastMessage(message);
        }
    }

    public void toastMessage(String message){
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Marks the game finished, fades both bubbles in over 2200 ms and keeps them shown after the
     * animation ends, and gives the back button the main-menu text and the reset listener below.
     */
    public void showBuble(){
        gameFinished = true;
        fadeIn.setDuration(2200);
        buble.startAnimation(fadeIn);
        winner_buble.startAnimation(fadeIn);
        fadeIn.setFillAfter(true);
        backbutton.setText(getResources().getString(R.string.panel_dohlavneho_menu));

        // The reset zeroes the stored scores and pending additions, restores both checkboards,
        // hides the bubbles, clears the "bw" settings and DoubleCardActivity's flag, clears
        // gameFinished and bServerContacted, and starts DoubleMainActivity with "newGame" set to
        // true.
        backbutton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent mainactivity = new Intent(context, DoubleMainActivity.class);
                StaticUtils.save(context,"pointsM",0);
                StaticUtils.save(context,"pointsW",0);
                checkboard1.setImageResource(R.drawable.checkboard);
                checkboard2.setImageResource(R.drawable.checkboard);
                buble.setVisibility(View.INVISIBLE);
                winner_buble.setVisibility(View.INVISIBLE);

                StaticUtils.save(context,"active_gender_addpointsW",0);
                StaticUtils.save(context,"active_gender_addpointsM",0);
                gameFinished = false;
                mainactivity.putExtra("newGame",true);

                StaticUtils.save(context,"bw1",false);
                StaticUtils.save(context,"bw2",false);
                StaticUtils.save(context,"bw3",false);
                StaticUtils.save(context,"bw4",false);
                StaticUtils.save(context,"bw5",false);
                DoubleCardActivity.setBw(false);

                startActivity(mainactivity);
                backbutton.setText(getResources().getString(R.string.panel_karta));
                bServerContacted = false;
            }
        });

    }

    /**
     * Sends the removal notice off the main thread: the address comes from
     * GlobalVars.ALIAS_UPDATE_REMOVAL, osRelease depends on whether the language version is "en",
     * and the app name gets a suffix when the "connected" setting is true. The result of
     * QueryUtils.writeNoticeRemoval goes to onPostExecute.
     */
    private class WriteRemovalTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {

            Uri baseUri = Uri.parse(GlobalVars.ALIAS_UPDATE_REMOVAL);
            Uri.Builder uriBuilder = baseUri.buildUpon();

            String osRelease = "YY";
            String av = "";
            if (Box.getLanguageVersion().equals("en")) osRelease = "XX";
            if (StaticUtils.getBool(context,"connected")) av = " - YES";
            String appName = "DoublePlay" + av;
            return QueryUtils.writeNoticeRemoval(context, uriBuilder.toString(), Locale.getDefault().toString(),
                    appName, osRelease, 0);
        }

        @Override
        protected void onPostExecute(String s) {
            s.equals("OK");
        }
    }

    /**
     * Walks the view tree, detaching each background drawable's callback and emptying each
     * ViewGroup after its children; AdapterView is skipped because its removeAllViews throws.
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
