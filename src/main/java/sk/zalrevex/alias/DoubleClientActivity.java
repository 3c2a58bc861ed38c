/*
 * Acts as the second phone of a double play. A background thread accepts one connection at a time
 * on Message.PORT, reads one UTF string, lets answer update the fields and pick the reply, and
 * answer posts showCard to the UI thread. Tapping a word flips its mark, redraws it and sends the
 * whole card back to the host address learned from the start message. The static fields outlive
 * any one activity instance; destroyClient clears isRunning and closes the server socket, which
 * ends the thread.
 */
package sk.zalrevex.alias;

import Utils.Animatoo;
import Utils.Box;
import Utils.StaticUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import sk.zalrevex.alias.Model.DatabaseHelper;

/**
 * The second phone of a double play: answers the host on port 8081, shows the host's words, time
 * and explaining team, and sends the marks tapped here back to the host.
 */
public class DoubleClientActivity extends AppCompatActivity {

    /**
     * Set to the peer address of the start message and cleared by a stop message. While it is "",
     * sendWords sends nothing because Message.send skips an empty address.
     */
    public static String requesterIP = "";
    public static boolean clientPaused = false;
    public static boolean isRunning = false;
    /**
     * Marks for the five words, written both by the server thread and by taps on the UI thread.
     * setBws sets all five but does not redraw.
     */
    private static boolean[] bws = new boolean[5];
    /**
     * Kept so that destroyClient, on another thread, can close it.
     */
    private static ServerSocket serverSocket;
    private String LOG_TAG = "DoubleClientActivity";
    private Context context;
    private DatabaseHelper dbase;
    private Handler updateConversationHandler;
    private TextView[] words = new TextView[5];
    /**
     * Word ids of the current card; all zeros after a stop.
     */
    private int[] idword = new int[5];
    private TextView countdownText, team_names, icon2mobiles;
    private ImageView btn_pause;
    private String man = "", woman = "";
    private int gender, seconds;

    public static void setBws(boolean value) {
        for (int i = 0; i < 5; i++) bws[i] = value;
    }

    public static void destroyClient() {
        isRunning = false;
        try {
            // Closing the socket makes the blocked accept throw, so the thread exits even though
            // isRunning is only checked between connections.
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doubleclient);
        context = getApplicationContext();
        dbase = new DatabaseHelper(context);
        // Created on the UI thread, so it posts to the main looper; the server thread uses it to
        // run showCard.
        updateConversationHandler = new Handler();
        countdownText = findViewById(R.id.countdown);
        team_names = findViewById(R.id.team_names_card);
        icon2mobiles = findViewById(R.id.icon2mobiles);
        btn_pause = findViewById(R.id.pause_button);
        int[] ids = {R.id.w1, R.id.w2, R.id.w3, R.id.w4, R.id.w5};
        for (int i = 0; i < 5; i++) {
            final int n = i;
            words[i] = findViewById(ids[i]);
            words[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Flips the mark, redraws it, then sends all five ids and marks, so the host
                    // always gets the full card.
                    bws[n] = !bws[n];
                    markWord(n);
                    sendWords();
                }
            });
        }
        // Must be true before the thread starts, or its loop would not run at all.
        isRunning = true;
        new SocketServerThread().start();
    }

    private void markWord(int i) {
        if (bws[i]) {
            words[i].setBackgroundResource(R.drawable.button_border_noselect);
            words[i].setTextColor(Color.RED);
        } else {
            words[i].setBackgroundResource(0);
            words[i].setTextColor(ContextCompat.getColor(context, R.color.colorCoko));
        }
    }

    private void showCard() {
        for (int i = 0; i < 5; i++) {
            words[i].setText(dbase.getWord(idword[i], true));
            markWord(i);
        }
        // Gender 0 shows the women's team with the woman's name; any other value shows the men's
        // team.
        if (gender == 0)
            team_names.setText(getResources().getString(R.string.doublemain_womenteam) + " \n " + woman);
        else
            team_names.setText(getResources().getString(R.string.doublemain_menteam) + " \n " + man);
        countdownText.setText("" + seconds);
        btn_pause.setVisibility(clientPaused ? View.VISIBLE : View.INVISIBLE);
        icon2mobiles.setBackgroundResource(requesterIP.equals("") ? R.drawable.wifi_connected_not : R.drawable.wifi_connected);
    }

    private void sendWords() {
        // playID and clientIP are the values saved from the start message.
        Message mail = new Message(true, StaticUtils.getInt(context, "playID"), StaticUtils.get(context, "clientIP"),
                requesterIP, man, woman, idword[0], idword[1], idword[2], idword[3], idword[4],
                bws[0], bws[1], bws[2], bws[3], bws[4], gender, seconds);
        mail.send(requesterIP, "", true);
    }

    /**
     * The reply to one request of the host; a message's news is shown on the UI thread.
     */
    private String answer(String request, String sender) {
        // These two probes get fixed replies without being parsed as JSON or redrawing the screen.
        if (request.equals("alias")) return "OK";
        if (request.equals("alias_model")) return Box.getNameModelDevice(context, true);
        // A text that is not JSON gives a message whose reads all return "", so no branch matches,
        // the reply is "" and the screen is still redrawn.
        Message mail = new Message(request);
        String reply = "";
        // The order matters. Card messages also carry play "true", so testing w1 and pause before
        // play "true" keeps them from being taken for a start message.
        if (mail.read("play").equals("false")) {
            //the game is over on this phone
            requesterIP = "";
            clientPaused = false;
            idword = new int[5];
            seconds = 0;
        } else if (!mail.read("w1").equals("")) {
            for (int i = 0; i < 5; i++) {
                // A non-numeric value throws NumberFormatException, which the server thread
                // catches; no reply is written for that connection.
                idword[i] = Integer.parseInt(mail.read("w" + (i + 1)));
                bws[i] = Boolean.parseBoolean(mail.read("valid" + (i + 1)));
            }
            gender = Integer.parseInt(mail.read("gender"));
            seconds = Integer.parseInt(mail.read("seconds"));
        } else if (!mail.read("pause").equals("")) {
            gender = Integer.parseInt(mail.read("gender"));
            seconds = Integer.parseInt(mail.read("seconds"));
            clientPaused = Boolean.parseBoolean(mail.read("pause"));
        } else if (mail.read("play").equals("true")) {
            //start: the host is the one who sent it
            requesterIP = sender;
            StaticUtils.save(context, "playID", Integer.parseInt(mail.read("playID")));
            StaticUtils.save(context, "clientIP", mail.read("clientIP"));
            man = mail.read("man");
            woman = mail.read("woman");
            gender = 0;
            // Only the start message is answered "OK"; every other message gets "".
            reply = "OK";
        }
        // Posted after every parsed message, including a stop, so the screen shows the reset
        // state.
        updateConversationHandler.post(new Runnable() {
            @Override
            public void run() {
                showCard();
            }
        });
        return reply;
    }

    public class SocketServerThread extends Thread {
        @Override
        public void run() {
            try (ServerSocket server = new ServerSocket()) {
                serverSocket = server;
                // Must come before bind, so a new server can take port 8081 while the previous
                // socket is still in TIME_WAIT.
                server.setReuseAddress(true);
                server.bind(new InetSocketAddress(Message.PORT));
                while (isRunning) {
                    // One request per connection; the socket is closed once the reply is written.
                    try (Socket socket = server.accept()) {
                        try {
                            // A peer that goes silent releases the loop after 5 s. Until then no
                            // other connection is accepted.
                            socket.setSoTimeout(5000);
                            DataInputStream dataInputStream = new DataInputStream(socket.getInputStream());
                            DataOutputStream dataOutputStream = new DataOutputStream(socket.getOutputStream());
                            // readUTF expects the length-prefixed form that Message.exchange
                            // writes with writeUTF.
                            String messageFromHost = dataInputStream.readUTF();
                            Log.d(LOG_TAG, "msg from host " + messageFromHost);
                            dataOutputStream.writeUTF(answer(messageFromHost, socket.getInetAddress().getHostAddress()));
                        } catch (IOException | RuntimeException e) {
                            Log.d(LOG_TAG, "bad request " + e);
                        }
                    }
                }
            } catch (IOException e) {
                // Reached when destroyClient closes the socket or when binding fails.
                Log.d(LOG_TAG, "server stopped " + e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not finish this screen; it opens QuestionActivity marked "client" with the
        // current playID.
        Intent question = new Intent(context, QuestionActivity.class);
        question.putExtra("activity", "client");
        question.putExtra("playID", StaticUtils.getInt(context, "playID"));
        startActivity(question);
        Animatoo.animateFade(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the server before the activity is torn down.
        destroyClient();
        super.onDestroy();
    }
}
