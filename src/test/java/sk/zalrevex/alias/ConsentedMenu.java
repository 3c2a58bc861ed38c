package sk.zalrevex.alias;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;

import java.time.Duration;

import org.robolectric.util.ReflectionHelpers;

/** The menu after a fresh install, with the GDPR popup accepted. */
final class ConsentedMenu {

    private ConsentedMenu() {
    }

    static MainActivity open() {
        MainActivity menu = AppHost.firstLaunch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        PopupWindow gdpr = ReflectionHelpers.getField(menu, "mPopupWindow");
        gdpr.getContentView().findViewById(R.id.confirm_gdpr).performClick();
        return menu;
    }
}
