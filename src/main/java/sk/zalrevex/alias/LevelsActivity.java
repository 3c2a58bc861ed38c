/*
 * Shows the single-play level list of 120 levels. Each level carries the per-genre point counts
 * read from the database and an unlocked flag derived from the total number of guessed words.
 * Cursor rows go into levelsPointsList, and each level looks up its two genre rows there. The
 * finished list goes to LevelsAdapter, and the list scrolls near the current level. Below the list
 * a text shows the gender rates and an optional "from level" note; it bounces in after one second
 * and fades when tapped. Back and home buttons navigate with transition animations.
 */
package sk.zalrevex.alias;

import Utils.Animatoo;
import Utils.Box;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import sk.zalrevex.alias.Model.DatabaseHelper;
import sk.zalrevex.alias.Model.LevelModel;
import sk.zalrevex.alias.Model.LevelsAdapter;

public class LevelsActivity extends Activity {
    private String LOG_TAG = "LevelsActivity";
    private ListView list;
    private TextView percentageRates;
    private ImageView go_back_singleplay, go_home_singlemain;
    DatabaseHelper dbase;
    private static ListAdapter levellistAdapter;
    LevelModel level;
    ArrayList<LevelModel> levelsList;
    ArrayList<LevelModel> levelsPointsList;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_AppCompat_NoActionBar);
        this.setContentView(R.layout.list_levels);

        context = (this).getApplicationContext();
        dbase = new DatabaseHelper( context );

        /*/levelsProgress*/
        levelsPointsList = new ArrayList<LevelModel>();
        LevelModel levelPoint;
        // Columns as read here: 0 is the genre (0 or 1), 1 is the level id, and 2 is the point
        // count.
        Cursor c = dbase.getLevelPoints();

        if (c != null && c.moveToFirst()) {
            do {
                levelPoint = new LevelModel();
                // A row with a level id of zero or less is still added, but with none of its
                // fields set.
                if(c.getInt(1)>0){
                    levelPoint.setId(c.getInt(1));
                    levelPoint.setGenre(c.getInt(0));

                // Genre 0 stores its count in wq_count and any other genre in mq_count, matching
                // the getter each lookup below uses.
                if(c.getInt(0)==0){
                    levelPoint.setWq_count(c.getInt(2));
                }else{
                    levelPoint.setMq_count( c.getInt( 2 ) );
                }
                }
                levelsPointsList.add(levelPoint);
            } while (c.moveToNext());
        }
        c.close();
        /*/levelsProgress*/

         list = findViewById(R.id.levels_arena);
         go_back_singleplay = findViewById(R.id.go_back_singleplay);
         go_home_singlemain = findViewById(R.id.go_home_singlemain);
         percentageRates =  findViewById(R.id.rates);

        levelsList = new ArrayList<LevelModel>();
        // Every 20 guessed words unlock one more level
        int unlockedLevel = dbase.getCountGuessedSingle() / 20;


        for (int i= 0; i< 120; i++) {

            // Each level needs two linear searches, one per genre; -1 means no row, so that count
            // stays 0.
            int indMq = indexOfLevelInArray(levelsPointsList, i+1, 1);
            int indWq = indexOfLevelInArray(levelsPointsList, i+1, 0);
            int valMq = 0;
            int valWq = 0;
            if(indMq>=0){
                 valMq = levelsPointsList.get(indMq).getMq_count();
            }
            if(indWq>=0){
                 valWq = levelsPointsList.get(indWq).getWq_count();
            }

            // Levels above unlockedLevel are locked; with unlockedLevel 2, level 3 is the first
            // locked one.
            if(i+1 > unlockedLevel){
                level = new LevelModel(i + 1, (getResources().getString(R.string.levels_item) + " " + (i +1)), false, valMq, valWq);
            }else{
                level = new LevelModel(i + 1, (getResources().getString(R.string.levels_item) + " " + (i +1)), true, valMq, valWq);
            }
            levelsList.add(level);
        }

        levellistAdapter = new LevelsAdapter(context, levelsList);
        list.setAdapter(levellistAdapter);

        // actLevel is the first level not yet unlocked; for example, 200 guessed words gives 11,
        // and the list scrolls so row 7 (level 8) is at the top.
        int actLevel = dbase.getCountGuessedSingle() / 20 + 1;
        list.setSelection(actLevel-4);

        int womenRate = dbase.getGenderRate( 0 );
        int menRate = dbase.getGenderRate( 1 );

        // An empty result means no "fromLevel" value, so the suffix stays empty; otherwise the
        // stored value is prefixed with the localized label.
        String readfromLevel = Box.readfromTxt( LevelsActivity.this, "fromLevel" );
        if(!readfromLevel.equals( "" )){
            readfromLevel = " "+getResources().getString( R.string.levels_fromlevel )+" "+Box.readfromTxt( LevelsActivity.this, "fromLevel" );
        }

        percentageRates.setText(getResources().getString( R.string.singlecard_muzske )+": "+menRate+"%  "+getResources().getString( R.string.singlecard_zenske)+": "+womenRate+"%\n"+getResources().getString( R.string.levels_success)+readfromLevel);

        // Waits one second before bouncing the rate text; setFillAfter keeps the view at the
        // animation's end state.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                    Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.bounce_animation);
                    animation2.setFillAfter(true);
                    percentageRates.startAnimation(animation2);
                Log.d(LOG_TAG, "actlevel"+actLevel);
            }
        }, 1000);



        go_back_singleplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
                Animatoo.animateSlideRight(LevelsActivity.this);
            }
        });

        go_home_singlemain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SingleMainActivity.class);
                startActivity(intent);
                Animatoo.animateFade(LevelsActivity.this);
            }
        });

        percentageRates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With fillAfter false, the text returns to its normal look once the fade ends.
                Animation animation5 = AnimationUtils.loadAnimation(context, R.anim.animate_fade_exit);
                animation5.setFillAfter(false);
                percentageRates.startAnimation(animation5);
            }
        });
    }

    /**
     * Returns the index of the first entry whose id and genre both match, or -1 when none does.
     */
    private int indexOfLevelInArray(ArrayList<LevelModel> data, int level, int genre) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == level && data.get(i).getGenre()==genre) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // Runs on every resume, including after coming back from another screen.
        Box.topFrameOn(LevelsActivity.this, 0);

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    public  void toastMessage(String message){
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
