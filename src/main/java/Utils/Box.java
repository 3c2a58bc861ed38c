package Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;

/**
 * Small helpers: language, coin account and text files, screen, keyboard, memory and network.
 */
public class Box {

    private static final String LOG_TAG = "Box";

    /**
     * "sk" or "cz" from the device language, "en" for any other language.
     */
    public static String getLanguageVersion() {
        String language = Locale.getDefault().getLanguage();
        if (language.equals("sk")) return "sk";
        if (language.equals("cs")) return "cz";
        return "en";
    }

    /**
     * Writes text to the named file in the app's files dir, replacing what was there.
     */
    public static void saveTxtfile(Context context, String name, String text) {
        try (Writer writer = new OutputStreamWriter(context.openFileOutput(name, Context.MODE_PRIVATE), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            Log.e(LOG_TAG, "cannot write " + name, e);
        }
    }

    /**
     * Content of the named file in the app's files dir, "" when it is missing.
     */
    public static String readfromTxt(Context context, String name) {
        StringBuilder text = new StringBuilder();
        try (Reader reader = new InputStreamReader(context.openFileInput(name), StandardCharsets.UTF_8)) {
            char[] buffer = new char[256];
            int count;
            while ((count = reader.read(buffer)) > 0) {
                text.append(buffer, 0, count);
            }
        } catch (IOException e) {
            return "";
        }
        return text.toString();
    }

    /**
     * Coins in the "reward" file; 0 when it is missing or holds no number.
     */
    public static int actAccount(Context context) {
        try {
            return Integer.parseInt(readfromTxt(context, "reward").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Adds coins (negative to take them) to the "reward" file.
     */
    public static void changeCoinAccount(Context context, int coins) {
        saveTxtfile(context, "reward", String.valueOf(actAccount(context) + coins));
    }

    /**
     * Hides the status bar (full screen, sticky immersive). Mode 2 hides the navigation bar too
     * (2 is View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); callers pass 0 when the screen comes to the
     * front and 2 after a touch.
     */
    public static void topFrameOn(Activity activity, int mode) {
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (mode == 2) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * True for large and xlarge screens.
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void closeKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static ActivityManager.MemoryInfo getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * First non-loopback address of this device, IPv4 or IPv6 as asked; "" when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(LOG_TAG, "no network interfaces", e);
        }
        return "";
    }

    /**
     * Device model, with the manufacturer in front when withManufacturer is true. The context is
     * not needed.
     */
    public static String getNameModelDevice(Context context, boolean withManufacturer) {
        return withManufacturer ? Build.MANUFACTURER + " " + Build.MODEL : Build.MODEL;
    }

    /**
     * Display size in pixels, e.g. "1080x1920".
     */
    public static String getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    public static boolean wifiIsOn(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }
}
