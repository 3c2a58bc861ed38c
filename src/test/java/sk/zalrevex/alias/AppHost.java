package sk.zalrevex.alias;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.facebook.internal.FacebookInitProvider;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part under Robolectric, for the tests and the start: what Android does around the
 * app (content providers, the main looper, activities that the app starts).
 */
public final class AppHost {

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Android starts the manifest's content providers before the first activity. */
    public static void startProviders() {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "sk.zalrevex.alias.FacebookInitProvider");
    }

    /** Runs the main looper, letting background tasks work, until the condition holds. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and returns its intent, or null. */
    public static Intent awaitStarted(long timeoutMillis) {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = nextStarted()) != null, timeoutMillis);
        return started[0];
    }

    /** Creates, starts, resumes and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(app(), type));
    }

    /**
     * A fresh install's first launch: MainActivity sends to Reading, which imports the word files
     * and opens MainActivity again; returns that second MainActivity.
     */
    public static MainActivity firstLaunch() {
        startProviders();
        launch(MainActivity.class);
        Intent reading = awaitStarted(5000);
        launch(reading);
        Intent menu = null;
        long end = System.currentTimeMillis() + 60000;
        while (menu == null || !menu.getComponent().getClassName().equals(MainActivity.class.getName())) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the word import did not open the menu");
            }
            menu = awaitStarted(1000);
        }
        return launch(menu);
    }
}
