package Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

import sk.zalrevex.alias.Model.UserModel;

/**
 * HTTP calls to the game server.
 */
public class QueryUtils {

    private static ArrayList<UserModel> usersList = new ArrayList<>();

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int getBonus(String kind) {
        return 0;
    }

    public static void fetchPlayersList(String url) {
        usersList = new ArrayList<>();
    }

    public static ArrayList<UserModel> getArrayList() {
        return usersList;
    }

    public static String writeNoticeRemoval(Context context, String url, String locale, String appName, String osRelease, int value) {
        return "";
    }
}
