/*
 * Sends every request to the game server through makeHttpRequest, which does a GET when the form
 * is null and a url-encoded POST otherwise, and turns any status other than 200 into an
 * IOException. getBonus parses the body as an integer, writeNoticeRemoval and writePlayer return
 * the raw body, and fetchPlayersList decodes a JSON array into the static usersList, which
 * getArrayList hands out afterwards. Call fetchPlayersList before getArrayList. Each call blocks
 * its thread for up to the 5 s connect and 5 s read timeouts.
 */
package Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import sk.zalrevex.alias.Model.UserModel;

/**
 * HTTP calls to the game server.
 */
public class QueryUtils {

    private static final String LOG_TAG = QueryUtils.class.getSimpleName();
    /**
     * Starts empty, so getArrayList never returns null, even before the first fetch.
     */
    private static ArrayList<UserModel> usersList = new ArrayList<>();

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo (no active network) gives false, and so does a network that exists
        // but is not connected.
        return info != null && info.isConnected();
    }

    /**
     * The server's whole number for "daily" or "level"; 0 on any failure.
     */
    public static int getBonus(String kind) {
        try {
            // For kind "daily" this requests SERVER + "bonus/daily". A body of " 20\n" trims to
            // 20, while an empty or non-numeric body throws NumberFormatException and gives 0. A
            // negative number is returned as is.
            return Integer.parseInt(makeHttpRequest(GlobalVars.BONUS_URL + "/" + kind, null).trim());
        } catch (IOException | NumberFormatException e) {
            Log.e(LOG_TAG, "bonus " + kind, e);
            return 0;
        }
    }

    /**
     * Fetches the top list rows (the last one carries the asking player's rank); the list is left
     * empty on failure.
     */
    public static void fetchPlayersList(String url) {
        // The list is replaced first, so a failed fetch leaves it empty rather than holding the
        // previous rows.
        usersList = new ArrayList<>();
        try {
            // Gson returns null for an empty body. Malformed JSON, HTTP errors and timeouts all
            // land in the catch below.
            UserModel[] rows = new Gson().fromJson(makeHttpRequest(url, null), UserModel[].class);
            if (rows != null) {
                // Arrays.asList gives a fixed-size list, so the rows are copied into a resizable
                // ArrayList.
                usersList = new ArrayList<>(Arrays.asList(rows));
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "top list", e);
        }
    }

    public static ArrayList<UserModel> getArrayList() {
        // Returns the shared list itself, not a copy. A later fetch assigns a new list rather than
        // changing this one.
        return usersList;
    }

    /**
     * Posts the notice and returns the server's answer ("OK"), or "" on failure.
     */
    public static String writeNoticeRemoval(Context context, String url, String locale, String appName, String osRelease, int value) {
        try {
            // Text values are URL-encoded as UTF-8 so that '&' or '=' in them cannot split fields,
            // while value is a plain int. Installation.id creates its id file on the first use.
            String form = "id=" + URLEncoder.encode(Installation.id(context), "UTF-8")
                    + "&locale=" + URLEncoder.encode(locale, "UTF-8")
                    + "&app=" + URLEncoder.encode(appName, "UTF-8")
                    + "&os=" + URLEncoder.encode(osRelease, "UTF-8")
                    + "&value=" + value;
            return makeHttpRequest(url, form);
        } catch (IOException e) {
            Log.e(LOG_TAG, "removal notice", e);
            return "";
        }
    }

    /**
     * Posts the player's record (passed = words played) and returns the server's answer ("OK"),
     * or "" on failure.
     */
    public static String writePlayer(String url, UserModel user) {
        try {
            // gender, points and passed are appended as their string form without encoding.
            String form = "identification=" + URLEncoder.encode(user.getIdentification(), "UTF-8")
                    + "&name=" + URLEncoder.encode(user.getName(), "UTF-8")
                    + "&country=" + URLEncoder.encode(user.getCountry(), "UTF-8")
                    + "&gender=" + user.getGender()
                    + "&points=" + user.getPoints()
                    + "&passed=" + user.getPassed();
            return makeHttpRequest(url, form);
        } catch (IOException e) {
            Log.e(LOG_TAG, "player record", e);
            return "";
        }
    }

    /**
     * GET, or POST of the form when it is not null; returns the body of a 200 answer.
     */
    private static String makeHttpRequest(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // A server that does not answer ends in a SocketTimeoutException, which is an IOException,
        // after about 5 s to connect or 5 s without data while reading.
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        try {
            if (form != null) {
                conn.setRequestMethod("POST");
                // setDoOutput is needed before getOutputStream can send a body.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body is written and its stream closed before the response code is asked for.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200, including 201 or 204, becomes an IOException, so every
            // caller treats it as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                // The body is decoded only once all bytes are collected, so a multi-byte UTF-8
                // character split across two buffers still decodes correctly.
                return body.toString("UTF-8");
            }
        } finally {
            // Runs both after a normal return and after an exception.
            conn.disconnect();
        }
    }
}
