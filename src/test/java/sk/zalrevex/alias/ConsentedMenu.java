package sk.zalrevex.alias;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

/** The menu after a fresh install, with the GDPR popup accepted. */
final class ConsentedMenu {

    private ConsentedMenu() {
    }

    static MainActivity open() {
        MainActivity menu = AppHost.firstLaunch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        shadowOf(AppHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm_gdpr).performClick();
        return menu;
    }
}
