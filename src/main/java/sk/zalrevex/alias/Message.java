package sk.zalrevex.alias;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One message between the two phones of a double play, sent as JSON with writeUTF to port 8081.
 * Every value is kept as text; read returns "" for a key the message does not hold.
 */
public class Message {

    public static final int PORT = 8081;
    private static final String LOG_TAG = "Message";

    private Map<String, String> values = new LinkedHashMap<>();

    /**
     * Start or stop of a game: the two addresses and the team names.
     */
    public Message(boolean play, int playID, String clientIP, String hostIP, String man, String woman) {
        values.put("play", String.valueOf(play));
        values.put("playID", String.valueOf(playID));
        values.put("clientIP", clientIP);
        values.put("hostIP", hostIP);
        values.put("man", man);
        values.put("woman", woman);
    }

    /**
     * The five words of a card with their marks, the explaining team and the seconds left.
     */
    public Message(boolean play, int playID, String clientIP, String hostIP, String man, String woman,
                   int w1, int w2, int w3, int w4, int w5,
                   boolean valid1, boolean valid2, boolean valid3, boolean valid4, boolean valid5,
                   int gender, int seconds) {
        this(play, playID, clientIP, hostIP, man, woman);
        int[] words = {w1, w2, w3, w4, w5};
        boolean[] valid = {valid1, valid2, valid3, valid4, valid5};
        for (int i = 0; i < 5; i++) {
            values.put("w" + (i + 1), String.valueOf(words[i]));
            values.put("valid" + (i + 1), String.valueOf(valid[i]));
        }
        values.put("gender", String.valueOf(gender));
        values.put("seconds", String.valueOf(seconds));
    }

    /**
     * The countdown: the team, the seconds left and whether the clock is paused.
     */
    public Message(boolean play, int playID, int gender, int seconds, boolean pause) {
        values.put("play", String.valueOf(play));
        values.put("playID", String.valueOf(playID));
        values.put("gender", String.valueOf(gender));
        values.put("seconds", String.valueOf(seconds));
        values.put("pause", String.valueOf(pause));
    }

    /**
     * A received message; a text that is not such JSON gives a message without values.
     */
    public Message(String received) {
        try {
            Map<String, String> parsed = new Gson().fromJson(received, new TypeToken<LinkedHashMap<String, String>>() {}.getType());
            if (parsed != null) {
                values = parsed;
            }
        } catch (RuntimeException e) {
            Log.d(LOG_TAG, "not a message: " + received);
        }
    }

    public String createMessage() {
        return new Gson().toJson(values);
    }

    public String read(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    /**
     * Sends this message to address:8081 on its own thread and returns reply at once; the app
     * always sends in the background. An empty address sends nothing.
     */
    public String send(String address, String reply, boolean background) {
        if (address != null && !address.equals("")) {
            new Thread(() -> exchange(address)).start();
        }
        return reply;
    }

    private void exchange(String address) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address, PORT), 3000);
            socket.setSoTimeout(5000);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream in = new DataInputStream(socket.getInputStream());
            out.writeUTF(createMessage());
            in.readUTF();
        } catch (IOException e) {
            Log.d(LOG_TAG, "not sent to " + address + ": " + e);
        }
    }

    @Override
    public String toString() {
        return createMessage();
    }
}
