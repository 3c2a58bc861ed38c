/*
 * Shows the online leaderboard and the active player's own row. The player comes from
 * DatabaseHelper. A request URL is built from a base URL chosen by language and by sort mode
 * (points sum or average), plus the URL-encoded identification and name. PlayersTask fetches on a
 * background thread into QueryUtils, then reads the list back on the UI thread, fills the ListView
 * and the player's rank, average and points. The list starts at half the screen height and shrinks
 * in onWindowFocusChanged when the other views take too much room. A Facebook share button posts
 * the shown points, and a banner ad loads when the "ads" flag is set.
 */
package sk.zalrevex.alias;

import Utils.AutoResizeTextView;
import Utils.Box;
import Utils.GlobalVars;
import Utils.QueryUtils;
import Utils.StaticUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.yodo1.mas.banner.Yodo1MasBannerAdView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import sk.zalrevex.alias.Model.DatabaseHelper;
import sk.zalrevex.alias.Model.PlayersAdapter;
import sk.zalrevex.alias.Model.UserModel;

public class TopListActivity extends Activity
{
    /**
     * Static, so it is shared by every instance and replaced on each complete fetch.
     */
    private  static ListAdapter userlistAdapter;
    private AutoResizeTextView player_order;
    private AutoResizeTextView player_name;
    private AutoResizeTextView player_average;
    private AutoResizeTextView player_points;
    private AutoResizeTextView  sortAverage;
    private  AutoResizeTextView sortPoints;
    private  AutoResizeTextView messageNoInternet;

    private  ListView list;
    private  ImageView fb;
    private TableLayout menu1;
    private TableLayout menu2;
    private TableLayout activeuserLayout;
    private TableLayout buttonsLayout;
    private LinearLayout linAdvert;
    private Context context;
    private String LOG_TAG = TopListActivity.class.getSimpleName();
    DatabaseHelper dbase;
    UserModel user;
    private Yodo1MasBannerAdView bannerAdView;
    /**
     * Screen height in pixels, read once in onCreate; both list height rules are derived from it.
     */
    private int mobileDisplayHeight;
    ShareDialog shareDialog;
    CallbackManager callbackManager;
    /**
     * Rank of the active player, taken from the extra last entry of the server list.
     */
    private static int orderActiveUser;

    ArrayList<UserModel> usersList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_users);
        getApplicationContext().setTheme(R.style.Theme_AppCompat_NoActionBar);
        context = getApplicationContext();
        dbase = new DatabaseHelper(context);
        // May be null when no player is active; the sort handlers check for that before building a
        // URL.
        user = dbase.getActiveUser();
        list = findViewById(R.id.users_arena);

        player_order= findViewById(R.id.active_u_order);
        player_name= findViewById(R.id.active_u_name);
        player_average= findViewById(R.id.active_u_average);
        player_points= findViewById(R.id.active_u_points);
        sortAverage= findViewById(R.id.sortAve);
        sortPoints= findViewById(R.id.sortPoints);
        messageNoInternet= findViewById(R.id.line0);
        fb = findViewById(R.id.fb);
        menu1 = findViewById(R.id.menu);
        menu2 = findViewById(R.id.popis);
        activeuserLayout = findViewById(R.id.menu2);
        buttonsLayout = findViewById(R.id.toplist_buttons);
        linAdvert= findViewById(R.id.lin_advert1);
        bannerAdView = findViewById(R.id.yodo1_mas_banner_toplist);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mobileDisplayHeight = metrics.heightPixels;
        // Half the screen height: on a 1920-pixel display the list gets 960 pixels.
        final ViewGroup.LayoutParams params = list.getLayoutParams();
        // list takes half of the screen height
        params.height = (int) (mobileDisplayHeight*0.5);
        list.setLayoutParams(params);
        list.requestLayout();
        // Points sorting is highlighted first, matching the initial request below, which uses the
        // sum URL.
        sortPoints.setBackgroundResource(R.drawable.rounded_green_border);
        sortAverage.setBackgroundColor(Color.TRANSPARENT);
        sortAverage.requestLayout();
        sortAverage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a player or a connection no request is sent, but the highlight still
                // moves to the clicked button.
                if (user!=null) {
                    try {
                        // "en" selects the English endpoint; any other language uses the default
                        // one.
                        if (Box.getLanguageVersion().equals("en")) {
                            if (QueryUtils.isOnline(context))
                                new PlayersTask().execute(GlobalVars.ALIASES_AVE_URL_ENGLISH+"/"+URLEncoder.encode(user.getIdentification(), "UTF-8")+"/" + URLEncoder.encode(user.getName(), "UTF-8"));
                        } else {
                            if (QueryUtils.isOnline(context))
                                new PlayersTask().execute(GlobalVars.ALIASES_AVE_URL+"/"+URLEncoder.encode(user.getIdentification(), "UTF-8")+"/" + URLEncoder.encode(user.getName(), "UTF-8"));
                        }
                    } catch (UnsupportedEncodingException e)
                    {e.printStackTrace();}
                }
                // The green border marks the active sort while the other button goes transparent;
                // both are re-laid out.
                sortAverage.setBackgroundResource(R.drawable.rounded_green_border);
                sortPoints.setBackgroundColor(Color.TRANSPARENT);
                sortAverage.requestLayout();
                sortPoints.requestLayout();
            }
        });
        sortPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the average handler, but requests the points-sum ranking.
                if (user!=null) {
                    try {
                        if (Box.getLanguageVersion().equals("en")) {
                            if (QueryUtils.isOnline(context))
                                new PlayersTask().execute(GlobalVars.ALIASES_SUM_URL_ENGLISH+"/"+URLEncoder.encode(user.getIdentification(), "UTF-8")+"/" + URLEncoder.encode(user.getName(), "UTF-8"));
                        } else {
                            if (QueryUtils.isOnline(context))
                                new PlayersTask().execute(GlobalVars.ALIASES_SUM_URL+"/"+URLEncoder.encode(user.getIdentification(), "UTF-8")+"/" + URLEncoder.encode(user.getName(), "UTF-8"));
                        }
                    } catch (UnsupportedEncodingException e)
                      {e.printStackTrace();}
                }
                sortPoints.setBackgroundResource(R.drawable.rounded_green_border);
                sortAverage.setBackgroundColor(Color.TRANSPARENT);
                sortAverage.requestLayout();
                sortPoints.requestLayout();
            }
        });

        // Online with a named active player loads the points ranking; online without one shows a
        // toast; offline shows the no-internet text in red at size 25.
        if (QueryUtils.isOnline(context)) {
            if (!dbase.getActiveUserName().equals("")) {
                try {
                    if (Box.getLanguageVersion().equals("en"))
                        new PlayersTask().execute(GlobalVars.ALIASES_SUM_URL_ENGLISH+"/"+URLEncoder.encode(user.getIdentification(), "UTF-8")+"/" + URLEncoder.encode(user.getName(), "UTF-8"));
                    else
                        new PlayersTask().execute(GlobalVars.ALIASES_SUM_URL+"/"+URLEncoder.encode(user.getIdentification(), "UTF-8")+"/" + URLEncoder.encode(user.getName(), "UTF-8"));
                } catch (UnsupportedEncodingException e)
                    {e.printStackTrace();}
            }
            else  {
                toastMessage(getResources().getString(R.string.toplist_nouser));
            }
        }
        else {
            messageNoInternet.setTextColor(Color.RED);
            messageNoInternet.setText(getResources().getString(R.string.singlmain_internet));
            messageNoInternet.setTextSize(25);
        }

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The quote reads player_points' current text, so sharing before a fetch completes
                // posts whatever the layout holds. The link is the store page built from the
                // package name.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(getResources().getString(R.string.toplist_reach) + " " + player_points.getText().toString() + " "
                        + getResources().getString(R.string.toplist_points))
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()))
                        .build();
                // The dialog opens only when link sharing is available; otherwise the click does
                // nothing.
                if (ShareDialog.canShow(ShareLinkContent.class)) {shareDialog.show(content);}
            }
        });

        // The banner loads only when the stored "ads" flag is true; onDestroy checks the same
        // flag.
        if (StaticUtils.getBool(context, "ads")) {
            bannerAdView.loadAd();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Measured heights are valid here because the window has been laid out by the time it
        // gains focus.
        int fbHeight = fb.getMeasuredHeight();
        int menu1Height = menu1.getMeasuredHeight();
        int listHeight = list.getMeasuredHeight();
        int line0Height = messageNoInternet.getMeasuredHeight();
        int menu2Height = menu2.getMeasuredHeight();
        int activeUserHeight = activeuserLayout.getMeasuredHeight();
        int buttonsHeight = buttonsLayout.getMeasuredHeight();
        int linAdvertHeight = linAdvert.getMeasuredHeight();
        // The other views may use 30% of the screen. For example, on a 2000-pixel screen that is
        // 600; if they measure 700, the list becomes 1000 − 100 = 900.
        double maxUIheight = mobileDisplayHeight * 0.3;
        double otherUIheight = (fbHeight+menu1Height+line0Height+menu2Height+activeUserHeight+buttonsHeight+linAdvertHeight);

        if (otherUIheight> maxUIheight) {
            // The height is recomputed from the half-screen base each time, so repeated focus
            // changes don't keep shrinking the list.
            final ViewGroup.LayoutParams params = list.getLayoutParams();
            // shrink the list by the height the other views overflow
            params.height = (int) (mobileDisplayHeight * 0.5 - (otherUIheight - maxUIheight));
            list.setLayoutParams(params);
            list.requestLayout();
        }
    }

     @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        Box.topFrameOn(this, 2);
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TASK with NEW_TASK empties the task and starts MainActivity as its only activity;
        // super then finishes this screen.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Box.topFrameOn(this, 0);
    }

    @Override
    protected void onDestroy() {
        // The ad container is cleared only when ads were enabled in onCreate.
        if (StaticUtils.getBool(context, "ads")) {
            linAdvert.removeAllViews();
            linAdvert = null;
        }
        super.onDestroy();
    }

    public void toastMessage(String message){
        Toast.makeText(getApplicationContext(),message,Toast.LENGTH_LONG).show();
    }

    /**
     * Results pass through QueryUtils' shared list, not through the task's return value, which is
     * always "OK".
     */
    private class PlayersTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // The URI is only parsed and rebuilt without adding parameters, so the logged and
            // fetched address equals the input.
            Uri baseUri = Uri.parse(params[0]);
            Uri.Builder uriBuilder = baseUri.buildUpon();
            Log.d("String Url ---->",uriBuilder.toString());
            // Fills the list that onPostExecute reads with QueryUtils.getArrayList.
            QueryUtils.fetchPlayersList(uriBuilder.toString());
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            // Update the information displayed to the user

            usersList=QueryUtils.getArrayList();
            boolean allUsersServer = true;
            // Fewer than 50 entries, including none, counts as an incomplete download. The
            // no-internet text is shown at size 21, and the list and player row keep their
            // previous content.
            if (usersList.size() < 50) {
                messageNoInternet.setTextColor(Color.RED);
                messageNoInternet.setText(getResources().getString(R.string.singlmain_internet));
                messageNoInternet.setTextSize(21);
                allUsersServer = false;
            }
            if ((usersList.size()>0) && (allUsersServer)) {
                // last entry carries the active user's rank
                orderActiveUser = usersList.get(usersList.size()-1).getId();
                // Removed before building the adapter so the rank entry isn't listed as a player.
                usersList.remove(usersList.size()-1);
                userlistAdapter =  new PlayersAdapter(getApplicationContext(),usersList);
                list.setAdapter(userlistAdapter);
                // The rank is shown only after more than 7 passed rounds; otherwise the row shows
                // "-".
                if (user.getPassed()>7)
                    player_order.setText(orderActiveUser+".");
                else
                    player_order.setText("-");
                player_order.requestLayout();
                player_name.setText(user.getName());
                // Double division; a zero count shows an average of 0. For example, 125 points
                // over 40 gives "3.125".
                int guessed = dbase.getCountGuessedSingle();
                double average = guessed == 0 ? 0 : (double) user.getPoints() / guessed;
                DecimalFormat df = new DecimalFormat("0.000");
                player_average.setText(df.format(average));
                player_points.setText(""+user.getPoints());
                // Yellow points flag that DatabaseHelper reports no completed server contact.
                if (!dbase.checkServerContact())
                    player_points.setTextColor(Color.YELLOW);
            }
        }
    }
}
