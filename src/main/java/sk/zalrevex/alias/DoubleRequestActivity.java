/*
 * Pairs this device with a second device on the same Wi‑Fi network over TCP port 8081, or starts a
 * game without a partner. The partner is found either from the last address octet the user types,
 * or by three chained background scans over last octets 0–79, 80–169 and 170–254 that collect
 * reachable hosts in the shared static list ips and then send each a handshake. A handshake whose
 * reply is "OK" stores the partner address in both the "clientIP" preference and the static
 * clientIP, resets round state, asks the partner for its name and turns the back button into a
 * start button. When the start message is also answered with "OK", the game screen opens with five
 * word ids; leaving the screen while a partner is known sends a close message to it.
 */
package sk.zalrevex.alias;

import Utils.Box;
import Utils.StaticUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.yodo1.mas.banner.Yodo1MasBannerAdView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.ThreadLocalRandom;

import sk.zalrevex.alias.Model.DatabaseHelper;

public class DoubleRequestActivity extends AppCompatActivity {
    private Context context;
    private DatabaseHelper dbase;
    private String LOG_TAG = "DoubleRequestActivity";
    private Button back_start;
    private Button noclient;
    private Button pairedName;
    private String teamnameW;
    private String teamnameM;
    private EditText inputClient;
    private ImageView drop;
    private ImageButton search;
    private TextView server_panel;
    private TextView icon2mobiles;
    private TextView text_womenteam_connect;
    private ProgressBar pb;
    /**
     * Kept in fields so the search button and onBackPressed can cancel whichever scans are
     * running.
     */
    NetworkSniffTask1 sniff1;
    NetworkSniffTask2 sniff2;
    NetworkSniffTask3 sniff3;
    private LinearLayout linAdvert;
    private ImageView player;
    AnimationDrawable animplayer;
    private VoiceControl audio;
    //null advert*****************
    private Yodo1MasBannerAdView bannerAdView;
    /**
     * Static, reset to 0 in every onCreate and copied into DoubleCardActivity.gender when a paired
     * game starts.
     */
    private static int gender;
    /**
     * Static and shared by all three scan tasks. Only the first-range scan clears it, so the
     * second and third ranges append to what earlier ranges found.
     */
    static ArrayList<String> ips = new ArrayList<>();
    private static final int SocketServerPORT = 8081;
    /**
     * Static partner address, where the empty string means no partner. MyClientTask and
     * showConnectedLayout keep it equal to the "clientIP" preference, and the drop button clears
     * both.
     */
    private static String clientIP = "";
    /**
     * Static flag that the first two scan loops poll so they can stop once a handshake succeeds.
     * showConnectedLayout sets it, and the drop and no-partner buttons clear it.
     */
    static boolean connected=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        context=getApplicationContext();
        dbase=new DatabaseHelper(context);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Copies the stored round length into the card screen's static field before any game can
        // start from here.
        DoubleCardActivity.seconds=StaticUtils.getInt(context,"settings_seconds");
        gender= 0;
        inputClient=findViewById(R.id.myip_request);
        server_panel = findViewById(R.id.server_panel_req);
        text_womenteam_connect=findViewById(R.id.text_womenteam_connect);
        back_start = findViewById(R.id.back_start);
        noclient=findViewById(R.id.play_without_client);
        search=findViewById(R.id.search);
        teamnameM=StaticUtils.get(context,"man");
        teamnameW=StaticUtils.get(context,"woman");
        // The stored flag starts false on every entry, so a scan's chaining check cannot see a
        // pairing left from an earlier visit.
        StaticUtils.save(context,"connected",false);
        pb=findViewById(R.id.progress);
        // The maximum matches the scanned octet range, because the third scan reports octets up to
        // 254.
        pb.setMax(255);
        pb.setProgress(0);
        icon2mobiles=findViewById(R.id.icon2mobiles);
        icon2mobiles.setBackgroundResource(R.drawable.wifi_connected_not);
        pairedName=findViewById(R.id.test);
        drop=findViewById(R.id.drop_paired);
        //null advert*****************
        bannerAdView = findViewById(R.id.yodo1_mas_banner_doublerequest);
        linAdvert=findViewById(R.id.lin4);
        audio=new VoiceControl(context);
        player=findViewById(R.id.doublerequest_player);
        player.setBackgroundResource(R.drawable.animation_doublerequest);
        animplayer = (AnimationDrawable) player.getBackground();
        animplayer.start();
        player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audio.playClickPlayer();
             Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake_player);
                player.startAnimation(shake);
            }
        });
        // Only the preference is cleared here. The static clientIP keeps any value it already had,
        // which is what the search button and onResume read.
        StaticUtils.save(context,"clientIP","");

        // gender was set to 0 just above, so this branch shows the women's team name under the
        // prompt text.
        if (gender==0)
                text_womenteam_connect.setText(getResources().getString(R.string.doublerequest_zacinajuvysvestlovat)+" \n"+teamnameW);
        else
            text_womenteam_connect.setText(teamnameM);
        // Stores the active team as 0 for later screens that read "active_gender".
        StaticUtils.save(context,"active_gender",0);
        //response when client exists
        inputClient.setImeActionLabel("Confirm",KeyEvent.KEYCODE_ENTER);
        inputClient.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputClient.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // Only input shorter than four characters is sent, because an octet has at
                    // most three digits. NEXT is reported as handled even when the input is too
                    // long, so the keyboard does not move on.
                    if(v.length()<4) {
                        MyClientTask myClientTask = new MyClientTask(
                                getPrefix()+v.getText().toString(),
                                SocketServerPORT,"alias");
                        myClientTask.execute();
                        Box.closeKeyboard(DoubleRequestActivity.this);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        //drop the paired client
        drop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forgets the partner locally without sending anything to it. It also puts back
                // the plain back behaviour that showConnectedLayout replaced with the start
                // action.
                clientIP="";
                StaticUtils.save(context,"clientIP","");
                StaticUtils.save(context,"connected",false);
                pairedName.setText("PAIRED DEVICE NAME");
                pairedName.requestLayout();
                connected=false;
                icon2mobiles.setBackgroundResource(R.drawable.wifi_connected_not);
                back_start.setBackgroundResource(R.drawable.button_back_selector);
                // the button goes back again instead of starting the game
                back_start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
                inputClient.setText("");
            }
        });
        //send message  for game without clients
        noclient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //setup words
                setWordsBasicStatus();
                // setWordsBasicStatus runs first, so the word flags, points and a fresh playID are
                // in place before the five word ids are drawn. The third id uses the other word
                // pool (change true).
                Intent i = new Intent(context, StartActivity.class);
                i.putExtra("player_name_women",teamnameW);
                i.putExtra("player_name_men",teamnameM);
                i.putExtra("w1",getWordWoman(false));
                i.putExtra("w2",getWordWoman(false));
                i.putExtra("w3",getWordWoman(true));
                i.putExtra("w4",getWordWoman(false));
                i.putExtra("w5",getWordWoman(false));
                // The close message reads playID after setWordsBasicStatus has replaced it. playID
                // is then stored as 0 before the game screen opens.
                if(!(StaticUtils.get(context,"clientIP").equals(""))){
                    //close connection
                    Message message=new Message (false,
                            StaticUtils.getInt(context,"playID"),
                            StaticUtils.get(context,"clientIP"),
                            "",
                            "",
                            "");
                    message.send(StaticUtils.get(context,"clientIP"),"",true);
                    StaticUtils.save(context,"connected",false);
                    connected=false;
                }
                StaticUtils.save(context,"playID",0);
                startActivity(i);
            }
        });
        //search network
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decides among three cases. Typed input of one to three characters cancels any
                // running scan and connects to that octet directly. With no known partner, a scan
                // starts if Wi‑Fi is on. Otherwise the known partner is contacted again.
                search.setSelected(!search.isSelected());
                server_panel.setText(getResources().getString(R.string.doublerequest_wifi));
                server_panel.requestLayout();
                if(inputClient.getText().toString().length()<4 && inputClient.getText().toString().length()>0) {
                    //if is client ID defined...disconnect all searching
                    if (sniff1!= null )  sniff1.cancel(true);
                    if (sniff2!= null )  sniff2.cancel(true);
                    if (sniff3!= null )  sniff3.cancel(true);
                    //connect to defined ID
                    MyClientTask myClientTask = new MyClientTask(
                            getPrefix()+inputClient.getText().toString(),
                            SocketServerPORT,"alias");
                    myClientTask.execute();
                }
                else if((clientIP.equals(""))){//no client known yet, search the network
                    if(Box.wifiIsOn(DoubleRequestActivity.this)){
                        sniff1 = new NetworkSniffTask1(context);
                        sniff1.execute();
                    }
                    else {
                        toastMessage(getResources().getString(R.string.doublerequest_wifion));
                    }
                }
                else{
                    //client already known, connect to it directly
                    MyClientTask myClientTask = new MyClientTask(
                            clientIP,
                            SocketServerPORT,"alias");
                    myClientTask.execute();
                }
                Box.closeKeyboard(DoubleRequestActivity.this);
            }
        });
        //start or stop
        back_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button starts unselected, so the first tap selects it and goes back. A tap
                // that clears the selection does nothing.
                back_start.setSelected(!back_start.isSelected());
                if(back_start.isSelected())
                     onBackPressed();
            }
        });
        //null advert*****************
        if (StaticUtils.getBool(context,"ads"))
            bannerAdView.loadAd();
    }

    /**
     * Runs each time window focus changes, which happens after layout, so the measured heights
     * read below are real. It sizes the animated player image from whatever room the other blocks
     * leave.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        if(Box.isTablet(context)){
            back_start.setLayoutParams(new LinearLayout.LayoutParams(400,240));
            noclient.setLayoutParams(new LinearLayout.LayoutParams(400,240));
            // On tablets the sizes are fixed. The player is 300dp tall and its width is its pixel
            // height divided by 1.8, so 825px at density 2.75 gives 458px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, dpToPx(30), 0, 0);
            server_panel.setLayoutParams(params);
            player.getLayoutParams().height=dpToPx(300);
            player.getLayoutParams().width = (int)(player.getLayoutParams().height/1.8);
            player.requestLayout();
            text_womenteam_connect.setTextSize(40);
        }
        else {
            //get screen dimensions
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Screen height in dp, from which the dp heights of the other blocks are subtracted.
            // The icon, the texts block and the team text are each counted twice.
            int height = pxToDp(displayMetrics.heightPixels);

            // Worked example: screen 800dp, panel 40, icon 30, texts block 50, team text 40,
            // buttons 80, ad strip 60 gives 800 − (40+60+100+80+80+60) = 380dp left for the
            // player.
            height = height - (getHeightLayout((TextView) findViewById(R.id.server_panel_req))
                    + getHeightLayout(icon2mobiles) * 2
                    + getHeightLayout((RelativeLayout) findViewById(R.id.rel_textesjoined)) * 2
                    + getHeightLayout((TextView) findViewById(R.id.text_womenteam_connect)) * 2
                    + getHeightLayout((LinearLayout) findViewById(R.id.lin_buttons))
                    + getHeightLayout((LinearLayout) findViewById(R.id.lin4))
            );


            player.getLayoutParams().height = dpToPx(height);
            // The width keeps a 1:1.8 ratio to the height, measured in pixels, and the fraction is
            // dropped by the int cast.
            player.getLayoutParams().width = (int) (player.getLayoutParams().height / 1.8);
            player.requestLayout();
        }
    }

    /**
     * Returns the measured height converted to dp. Before the first layout getHeight() is 0, so
     * the result is 0.
     */
    private int getHeightLayout(LinearLayout view)
    {
        int px = view.getHeight();
        return pxToDp(px);
    }

    private int getHeightLayout(RelativeLayout view)
    {
        int px = view.getHeight();
        return pxToDp(px);
    }
    private int getHeightLayout(TextView view)
    {
        int px = view.getHeight();
        return pxToDp(px);
    }
    /**
     * Uses the system display density and truncates. For example 90px at density 2.75 gives 32.7,
     * which becomes 32dp.
     */
    public static int pxToDp(final int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }
    /**
     * The inverse of pxToDp, also truncating. 30dp at density 2.75 gives 82px.
     */
    public static int dpToPx(final int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Called from MyClientTask's worker thread after an "OK" reply. The partner fields are set on
     * that thread, and only the view changes are posted to the UI thread.
     */
    private void showConnectedLayout(){
        clientIP=StaticUtils.get(context, "clientIP");
        connected=true;
        StaticUtils.save(context, "connected", true);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                icon2mobiles.setBackgroundResource(R.drawable.wifi_connected);
                server_panel.setText(clientIP+" connected");
                server_panel.requestLayout();
                pairedName.setText(StaticUtils.get(context,"clientIP_name"));
                pairedName.requestLayout();
                pb.setVisibility(View.INVISIBLE);
                back_start.setBackgroundResource(R.drawable.button_start_selector);
                // Replaces the back action with start. It clears the microphone flag and both
                // scores, builds the start message with the current playID, the partner address,
                // this device's address and both team names, and hands it to SendLayoutTask. The
                // game only opens if the partner answers "OK".
                back_start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StaticUtils.save(context,"microphone",false);
                        StaticUtils.save(context,"pointsM",0);
                        StaticUtils.save(context,"pointsW",0);
                        Message message  = new Message (true,
                                StaticUtils.getInt(context,"playID"),
                                clientIP,
                                Box.getIPAddress(true),
                                teamnameM,
                                teamnameW);

                        String msgToServer=message.createMessage();
                        SendLayoutTask sendLayoutTask =new SendLayoutTask(
                                clientIP,
                                SocketServerPORT,msgToServer);
                        sendLayoutTask.execute();
                        Log.d(LOG_TAG,"play message sent..."+message.toString());
                    }
                });
            }
        });
    }

    /**
     * Resets the stored per-round state: the microphone on, both scores and the point counters at
     * 0, and the five word flags bw1–bw5 false.
     */
    private void setWordsBasicStatus() {
        StaticUtils.save(context,"microphone",true);
        StaticUtils.save(context,"pointsM",0);
        StaticUtils.save(context,"pointsW",0);
        StaticUtils.save(context,"active_gender_addpoints",0);
        StaticUtils.save(context,"bw1",false);
        StaticUtils.save(context,"bw2",false);
        StaticUtils.save(context,"bw3",false);
        StaticUtils.save(context,"bw4",false);
        StaticUtils.save(context,"bw5",false);
        StaticUtils.save(context,"active_gender_addpointsM",0);
        StaticUtils.save(context,"active_gender_addpointsW",0);
        //create and save playID
        int playID= ThreadLocalRandom.current().nextInt(1000, 9999);
        StaticUtils.save(context,"playID",playID);
    }

    //change word for women
    private int getWordWoman(boolean change){
        // Collects the ids that dbase.getFreeids returns, with a second argument of 0 or 1 chosen
        // by change, and picks one at random. getWord is called on the chosen id, and the id is
        // returned for the game screen.
        int n=0;
        ArrayList<Integer> cardIds= new ArrayList<Integer>();
        cardIds.clear();

        Cursor cursor;
        //query for free word ids
        if(!change)
            cursor= dbase.getFreeids(1,0,false);
        else
            cursor= dbase.getFreeids(1,1,false);
        // Reads the first column of every returned row into cardIds, and the cursor is closed once
        // read.
        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            cardIds.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        //if no next word, back to the first, another word cartridge
        if(cardIds.size()==0){
            // When the pool is exhausted, updateWordBack runs for every id from 1 to
            // checkCountAll, and the same query is repeated. checkCountAll is evaluated on every
            // pass of the loop.
            for(int f=1;f<=dbase.checkCountAll();f++)
                dbase.updateWordBack(f,false);
            if(!change)
                cursor= dbase.getFreeids(1,0,false) ;
            else
                cursor= dbase.getFreeids(1,1,false);
            cardIds.clear();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                cardIds.add(cursor.getInt(0));
                cursor.moveToNext();
            }
            cursor.close();

        }
        // Picks a uniform index. With 7 ids, nextInt(0, 7) yields 0 to 6.
        if(cardIds.size()!=0)
            n=ThreadLocalRandom.current().nextInt(0, cardIds.size());
        dbase.getWord(cardIds.get(n),false);
        return cardIds.get(n);
    }

    //Communicate socket
    public class MyClientTask extends AsyncTask<Void, Void, Void> {

        /**
         * Sends one text message to dstAddress:dstPort and reads one reply. Used for the "alias"
         * handshake, either from a scan, from typed input or to a known partner.
         */
        String dstAddress;
        int dstPort;
        String response = "";
        String msgToServer;

        MyClientTask(String addr, int port, String msgTo) {
            dstAddress = addr;
            dstPort = port;
            msgToServer=msgTo;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            Socket socket = null;
            DataOutputStream dataOutputStream = null;
            DataInputStream dataInputStream = null;

            try {
                // Connecting gives up after 3 seconds and the reply after 5, so a host that drops
                // connections does not hold up the scan.
                socket = new Socket();
                socket.connect(new InetSocketAddress(dstAddress, dstPort), 3000);
                socket.setSoTimeout(5000);
                // writeUTF sends a two-byte length followed by modified UTF‑8, and readUTF expects
                // the reply in the same framing.
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
                dataInputStream = new DataInputStream(socket.getInputStream());
                if(msgToServer != null){
                    dataOutputStream.writeUTF(msgToServer);
                }
                // Blocks for at most the 5 second read timeout set above.
                response = dataInputStream.readUTF();
                // Any reply other than "OK" leaves the pairing state unchanged.
                if(response.equals("OK")) {
                    //if connected
                    StaticUtils.save(context, "clientIP", dstAddress);
                    clientIP=dstAddress;
                    // Pairing resets round state and draws a new playID before the connected
                    // layout and the start button are set up.
                    setWordsBasicStatus();
                    showConnectedLayout();
                }
            } catch (UnknownHostException e) {
                response = "UnknownHostException: " + e.toString();
            } catch (IOException e) {
                // The error text is kept in response, and nothing else happens on failure.
                response = "IOException: " + e.toString();
            } finally{
                // Resources are closed in a fixed order, and exceptions from close are ignored so
                // each close still runs.
                if(socket != null){
                    try {
                        socket.close();
                    } catch (IOException e) {
                    }
                }
                if(dataOutputStream != null){
                    try {
                        dataOutputStream.close();
                    } catch (IOException e) {
                    }
                }
                if(dataInputStream != null){
                    try {
                        dataInputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Tests the static clientIP, not this task's own reply. Any handshake finishing while
            // a partner is known asks that partner for its name with "alias_model".
            super.onPostExecute(result);
            //send model name
            if(!clientIP.equals("")){
            MyClientTaskModel model=new MyClientTaskModel(
                    clientIP,
                    SocketServerPORT,"alias_model");
             model.execute();
            }
        }

    }


    //Communicate socket - start the game
    public class SendLayoutTask extends AsyncTask<Void, Void, Void> {

        /**
         * Sends the start message built in showConnectedLayout. The plain Socket constructor is
         * used here, so the 3 and 5 second limits from MyClientTask do not apply.
         */
        String dstAddress;
        int dstPort;
      String response = "";
        String msgToServer;

       SendLayoutTask(String addr, int port, String msgTo) {
            dstAddress = addr;
            dstPort = port;
            msgToServer=msgTo;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            Socket socket = null;
            DataOutputStream dataOutputStream = null;
            DataInputStream dataInputStream = null;

            try {
                socket = new Socket(dstAddress, dstPort);
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
                dataInputStream = new DataInputStream(socket.getInputStream());
                if(msgToServer != null){
                    dataOutputStream.writeUTF(msgToServer);
                }
                response = dataInputStream.readUTF();
                // On "OK" the team gender is handed over and the five word ids are drawn from this
                // worker thread, in the same order and pools as the no-partner start.
                if(response.equals("OK")) {
                    //if start is clicked...start the game

                    DoubleCardActivity.gender =gender;

                    // startActivity is called from the worker thread, using the application
                    // context.
                    Intent i = new Intent(context, StartActivity.class);
                    i.putExtra("player_name_women",teamnameW);
                    i.putExtra("player_name_men",teamnameM);
                    i.putExtra("w1",getWordWoman(false));
                    i.putExtra("w2",getWordWoman(false));
                    i.putExtra("w3",getWordWoman(true));
                    i.putExtra("w4",getWordWoman(false));
                    i.putExtra("w5",getWordWoman(false));
                    startActivity(i);
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                response = "UnknownHostException: " + e.toString();
            } catch (IOException e) {
                e.printStackTrace();
                response = "IOException: " + e.toString();
            } finally{
                if(socket != null){
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(dataOutputStream != null){
                    try {
                        dataOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(dataInputStream != null){
                    try {
                        dataInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }


    private class NetworkSniffTask1 extends AsyncTask <Void, Integer, Void>{

        private static final String TAG = "NetworkSniffTask";

        /**
         * The context is held weakly, and the scan is skipped if it has already been collected.
         */
        private WeakReference<Context> mContextRef;

        private  NetworkSniffTask1(Context context){
            mContextRef = new WeakReference<Context>(context);
        }
        @Override
        protected Void doInBackground(Void... voids) {

            try {
                Context context = mContextRef.get();
                if (context != null) {
                    ConnectivityManager connectivityManager
                            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    connectivityManager.getActiveNetworkInfo();

                    //get prefix of connected wifi
                    String ip = getPrefix();

                    //search the first range of addresses while no client is known
                    if(StaticUtils.get(context,"clientIP").equals(""))
                    {
                        // A scan started with no stored partner begins with an empty list.
                        ips.clear();
                        // Checks octets 0 to 79 in turn. Each unreachable host waits up to 150ms,
                        // so this range alone can take about 12 seconds plus name lookups.
                        for (int i = 0; i < 80; i++) {
                            InetAddress sniffAddress = InetAddress.getByName(ip + i);
                            // A reverse name lookup. The value added to ips may be a host name
                            // rather than the numeric address, and MyClientTask connects to it
                            // either way.
                            String address = sniffAddress.getCanonicalHostName();
                            if (sniffAddress.isReachable(150))
                                ips.add(address);
                            // Stops the range early once a handshake has set the static flag,
                            // which is checked after each host.
                            if (connected  )
                                return null;
                            // Moves the progress bar to the current octet, so it reaches 79 at the
                            // end of this range.
                            publishProgress(i);

                        }
                    }
                    else {
                      //client already known, connect to it directly
                        DoubleRequestActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Posted to the UI thread because AsyncTask.execute must be called
                                // from the main thread.
                                MyClientTask myClientTask = new MyClientTask(
                                        StaticUtils.get(context, "clientIP"),
                                        SocketServerPORT, "alias");
                                myClientTask.execute();
                            }
                        });

                    }
                }

            } catch (Throwable t) {
                // Any failure, including a missing Wi‑Fi service, is logged and ends this range
                // without chaining.
                Log.e(TAG, "Well that's not good.", t);
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {

            // Runs on the UI thread. Passing an Integer selects this activity's
            // setProgress(Integer) over the platform's setProgress(int).
            setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {

            DoubleRequestActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Handshakes are queued only when more than one address was found. They run
                    // one at a time on AsyncTask's default serial executor, and every "OK"
                    // overwrites the partner.
                    if (ips.size() > 1)
                        for (String s : ips) {
                            MyClientTask myClientTask = new MyClientTask(s,
                                    SocketServerPORT, "alias");
                            myClientTask.execute();
                        }
                }
            });
            //if connection is not ok yet
            if(!StaticUtils.getBool(context,"connected")) {
                // The stored flag is read right away, before the queued handshakes have run, so
                // the second range normally starts as well. It then stops early once a handshake
                // succeeds.
                sniff2 = new NetworkSniffTask2(context);
                sniff2.execute();
            }
            }
    }

    //try second range
    private class NetworkSniffTask2 extends AsyncTask <Void, Integer, Void>{

        /**
         * Scans octets 80 to 169, deriving the network prefix the same way getPrefix does.
         */
        private static final String TAG = "NetworkSniffTask";

        private WeakReference<Context> mContextRef;

        private  NetworkSniffTask2(Context context){
            mContextRef = new WeakReference<Context>(context);
        }
        @Override
        protected Void doInBackground(Void... voids) {

            try {
                Context context = mContextRef.get();
                if (context != null) {
                    ConnectivityManager connectivityManager
                            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    connectivityManager.getActiveNetworkInfo();

                    WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    int ipAddress = wifiInfo.getIpAddress();
                    String ip = Formatter.formatIpAddress(ipAddress);

//get prefix of connected wifi
                    ip = ip.substring(0, ip.lastIndexOf(".") + 1);
                    // Progress continues from 80, so the bar carries on where the first range
                    // stopped.
                    for (int i = 80; i < 170; i++) {
                        InetAddress sniffAddress = InetAddress.getByName(ip + i);
                        String address = sniffAddress.getCanonicalHostName();
                        if (sniffAddress.isReachable(150))
                            ips.add(address);
                        if (connected  )
                            return null;
                        publishProgress(i);
                    }
                }

            } catch (Throwable t) {
                Log.e(TAG, "Well that's not good.", t);
            }
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Because ips was not cleared, the handshakes also retry the addresses found in the
            // first range.
            if(!connected) {
                if (ips.size() > 1)
                    for (String s : ips) {
                        MyClientTask myClientTask = new MyClientTask(s,
                                SocketServerPORT, "alias");
                        myClientTask.execute();
                    }

                    //if still not connected, try the third range
                if (!StaticUtils.getBool(context,"connected")  ) {
                    // Chains to the third range under the same early-read rule as the first
                    // range's chaining.
                    sniff3 = new NetworkSniffTask3(context);
                    sniff3.execute();
                }
            }
        }
    }
    //try third range
    private class NetworkSniffTask3 extends AsyncTask <Void, Integer, Void>{

        /**
         * Scans octets 170 to 254, the last range and the one that fills the progress bar.
         */
        private static final String TAG = "NetworkSniffTask";

        private WeakReference<Context> mContextRef;

        private  NetworkSniffTask3(Context context){
            mContextRef = new WeakReference<Context>(context);
        }
        @Override
        protected Void doInBackground(Void... voids) {

            try {
                Context context = mContextRef.get();
                if (context != null) {
                    ConnectivityManager connectivityManager
                            = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    connectivityManager.getActiveNetworkInfo();

                    WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    int ipAddress = wifiInfo.getIpAddress();
                    String ip = Formatter.formatIpAddress(ipAddress);
//get prefix of connected wifi
                    ip = ip.substring(0, ip.lastIndexOf(".") + 1);
                    // This loop has no check of the connected flag, so it always walks the whole
                    // range.
                    for (int i = 170; i < 255; i++) {
                        InetAddress sniffAddress = InetAddress.getByName(ip + i);
                        String address = sniffAddress.getCanonicalHostName();
                        if (sniffAddress.isReachable(150))
                            ips.add(address);

                        // The last value reported is 254, just below the bar's maximum of 255.
                        publishProgress(i);
                    }
                }

            } catch (Throwable t) {
                Log.e(TAG, "Well that's not good.", t);
            }

                return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

            setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // The final pass sends handshakes to every address gathered across all three ranges
            // when no pairing exists, still only if more than one was found.
            if(!connected) {
                if (ips.size() > 1)
                    for (String s : ips) {
                        MyClientTask myClientTask = new MyClientTask(s,
                                SocketServerPORT, "alias");
                        myClientTask.execute();
                }
            }
        }
    }

    /**
     * Sets the bar from scan progress, and is called only from onProgressUpdate on the UI thread.
     */
    public void setProgress(Integer pr){

        pb.setProgress(pr);
    }


    //Utility functions

    private String getPrefix(){
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = Formatter.formatIpAddress(ipAddress);

//get prefix of connected wifi
        return ip.substring(0, ip.lastIndexOf(".") + 1);
    }

    //set top bar invisible
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every touch reapplies Box.topFrameOn with mode 2 before normal touch handling.
        Box.topFrameOn(this,2);
        return super.onTouchEvent(ev); }

    /**
     * On return, for example from the game, mode 0 is applied and the partner name is reloaded
     * from preferences when a partner is known.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Box.topFrameOn(this,0);
        if(!clientIP.equals(""))
            pairedName.setText(StaticUtils.get(context,"clientIP_name"));
    }
    /**
     * Sends the close message when the screen goes away with a peer known, not when the game
     * covers it. Going back therefore sends it from both onBackPressed and onStop.
     */
    @Override
    protected void onStop() {
        // isFinishing is false while StartActivity merely covers this screen, so starting a game
        // does not close the connection.
        if(isFinishing()&&!clientIP.equals("")){
            //close connection
            Message message=new Message (false,
                    StaticUtils.getInt(context,"playID"),
                    clientIP,
                    "",
                    "",
                    "");
            message.send(clientIP,"",true);
        }
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        Log.d(LOG_TAG,"onDestroy");
        // Detaches drawable callbacks and removes every view under the ad container before the
        // activity is destroyed.
        unbindDrawables(linAdvert);
//null advert*****************
        if(StaticUtils.getBool(context,"ads")) {
            linAdvert.removeAllViews();
            linAdvert=null;
        }
        super.onDestroy();
    }

    /**
     * Sends the close message to a known partner, then cancels all three scans before the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {
        //send cancel connection to client
        if(!clientIP.equals("")){
            //close connection
            Message message=new Message (false,
                    StaticUtils.getInt(context,"playID"),
                    clientIP,
                    "",
                    "",
                    "");
            message.send(clientIP,"",true);
        }
          // cancel(true) interrupts the scan threads. The loops do not check isCancelled, so a
          // scan ends at its next interrupted call or its next connected check.
          if (sniff1!= null )  sniff1.cancel(true);
          if (sniff2!= null )  sniff2.cancel(true);
          if (sniff3!= null )  sniff3.cancel(true);
        super.onBackPressed();
    }

    /**
     * Uses the application context, so the toast does not depend on this activity's window.
     */
    public void toastMessage(String message){
        Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Walks the view tree depth first, clearing each background's drawable callback before the
     * children are removed.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because it throws on removeAllViews; its children are managed by
        // its adapter.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
    //inner socket class to get device name
    public class MyClientTaskModel extends AsyncTask<Void, Void, Void> {

        /**
         * Asks the paired device for its name with "alias_model" and stores the whole reply as
         * "clientIP_name". No timeouts are set on this socket.
         */
        String dstAddress;
        int dstPort;
        String response = "";
        String msgToServer;

        MyClientTaskModel(String addr, int port, String msgTo) {
            dstAddress = addr;
            dstPort = port;
            msgToServer=msgTo;
        }

        @Override
        protected Void doInBackground(Void... arg0) {

            Socket socket = null;
            DataOutputStream dataOutputStream = null;
            DataInputStream dataInputStream = null;

            try {
                socket = new Socket(dstAddress, dstPort);
                dataOutputStream = new DataOutputStream(socket.getOutputStream());
                dataInputStream = new DataInputStream(socket.getInputStream());
                if(msgToServer != null){
                    dataOutputStream.writeUTF(msgToServer);
                }
                response = dataInputStream.readUTF();
                // Saved only when a reply is read. On any failure the earlier stored name stays.
                StaticUtils.save(context, "clientIP_name", response);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                response = "UnknownHostException: " + e.toString();
            } catch (IOException e) {
                e.printStackTrace();
                response = "IOException: " + e.toString();
            } finally{
                if(socket != null){
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(dataOutputStream != null){
                    try {
                        dataOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(dataInputStream != null){
                    try {
                        dataInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread and shows whatever name is stored, which may be older if this
            // request failed.
            pairedName.setText(StaticUtils.get(context,"clientIP_name"));
            pairedName.requestLayout();

        }

    }

}
