/*
 * Launches the app as a fresh install under Robolectric, with GameServer listening on the port of
 * GlobalVars.SERVER. It follows each activity the app starts and prints the visible views of each
 * screen until a MainActivity appears. It then moves the looper clock forward, prints the consent
 * popup if one is showing, and stops the server.
 */
package sk.zalrevex.alias;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import Utils.GlobalVars;
import server.GameServer;

/**
 * The start: the host's part of launching the app as a fresh install, with the game server's
 * stand-in running, printing what each screen shows. Run with: mvn -B -ntp -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server must be listening before the first screen, on the port of the app's server
        // URL.
        GameServer.start(URI.create(GlobalVars.SERVER).getPort());
        AppHost.startProviders();
        Activity screen = AppHost.launch(MainActivity.class);
        Intent next;
        // Each started intent is launched in turn; when no activity is started within a minute,
        // awaitStarted returns null and the loop ends.
        while ((next = AppHost.awaitStarted(60000)) != null) {
            screen = AppHost.launch(next);
            if (screen instanceof Reading) {
                ProgressBar progress = screen.findViewById(R.id.progress_main);
                // Waits up to five seconds for Reading's progress to rise above 0, so the printout
                // catches the import under way.
                AppHost.idleUntil(() -> progress.getProgress() > 0, 5000);
            }
            print(screen.getWindow().getDecorView(), screen.getClass().getSimpleName());
            // The first MainActivity is launched before the loop and never checked here, so the
            // loop stops at the one opened after Reading.
            if (screen instanceof MainActivity) {
                break;
            }
        }
        // Moves the main looper clock 1.6 s ahead, so tasks posted with a delay up to that long
        // get to run before the popup check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            print(popup.getContentView(), "MainActivity, consent popup");
        }
        GameServer.stop();
    }

    private static void print(View root, String title) {
        System.out.println("=== " + title);
        printView(root, "");
    }

    private static void printView(View view, String indent) {
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view with no positive id, or with no resources, gets an empty id name.
        String id = view.getId() > 0 && view.getResources() != null ? idName(view) : "";
        // A view prints at most one line: text views with text, progress bars as a percentage, and
        // other leaf views only when they have an id. Groups print nothing themselves but are
        // still descended.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + id + "] \"" + ((TextView) view).getText() + "\""
                    + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof ProgressBar) {
            System.out.println(indent + "[" + id + "] progress " + ((ProgressBar) view).getProgress() + "%");
        } else if (!id.isEmpty() && !(view instanceof ViewGroup)) {
            System.out.println(indent + "[" + id + "] " + view.getClass().getSimpleName()
                    + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printView(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            // An id with no resource entry throws, and that gives an empty name.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }
}
