/*
 * Checks the main menu on a fresh install. The first launch fills the word database and the
 * starting account and reapplies the word files on each start. A consent popup keeps the buttons
 * disabled until answered and stores the answer as a suffix of the database language value; a
 * refusal finishes the menu and brings the popup back on the next start. Once consent is given,
 * each button starts its own screen and the support button thanks with a toast. The popup shows
 * after a delay, so awaitPopup idles the main looper before looking for it.
 */
package sk.zalrevex.alias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import Utils.Box;
import Utils.GlobalVars;
import Utils.StaticUtils;
import sk.zalrevex.alias.Model.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstLaunchImportsTheWordsAndTheRefreshRestoresThem() {
        // The first launch must import SINGLEPLAY_QUESTIONS words and credit STARTING_BONUS to the
        // account.
        MainActivity menu = AppHost.firstLaunch();
        DatabaseHelper db = new DatabaseHelper(AppHost.app());
        assertEquals(GlobalVars.SINGLEPLAY_QUESTIONS, db.checkCountAll());
        assertEquals(GlobalVars.STARTING_BONUS, Box.actAccount(menu));
        String word = db.getWord(7, true);
        assertFalse(word.isEmpty());

        // The marker words are not in this word list, so each start reapplies the word files.
        db.UpdateDescription(7, null, null, null, null, "changed", null);
        AppHost.launch(MainActivity.class);
        assertTrue(AppHost.idleUntil(() -> db.getWord(7, true).equals(word), 20000));
    }

    @Test
    public void menuAsksForConsentThenOpensEachScreen() {
        MainActivity menu = AppHost.firstLaunch();
        View single = menu.findViewById(R.id.singleplay);
        // The buttons stay disabled until the popup is answered.
        assertFalse(single.isEnabled());
        PopupWindow popup = awaitPopup();
        popup.getContentView().findViewById(R.id.confirm_gdpr).performClick();
        assertTrue(single.isEnabled());
        // Acceptance is stored as the "_GDPR_YES" suffix of the language value.
        assertTrue(new DatabaseHelper(menu).getLanguage().endsWith("_GDPR_YES"));
        // Billing answers unpaid, so ads stay on.
        assertTrue(StaticUtils.getBool(menu, "ads"));

        int[] buttons = {R.id.singleplay, R.id.doubleplay, R.id.settings, R.id.rules, R.id.options};
        Class<?>[] screens = {SingleMainActivity.class, DoubleMainActivity.class, SettingsActivity.class,
                RulesActivity.class, OptionsActivity.class};
        // Each poll takes one started intent, so this drains those started during launch and every
        // nextStarted in the loop then gets the screen its click opened.
        AppHost.idleUntil(() -> AppHost.nextStarted() == null, 1000);
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent started = AppHost.nextStarted();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        menu.findViewById(R.id.support_developer).performClick();
        AppHost.idleUntil(() -> menu.getString(R.string.main_thanks).equals(ShadowToast.getTextOfLatestToast()), 2000);
        assertEquals(menu.getString(R.string.main_thanks), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void supportThanksEachTimeOnTheMenuThatABonusScreenCovered() {
        MainActivity menu = ConsentedMenu.open();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // The menu is paused while a bonus card activity runs through its whole lifecycle, then
        // resumed, to check that the support button still thanks after being covered.
        instrumentation.callActivityOnPause(menu);
        Robolectric.buildActivity(BonusCardActivity.class).setup().pause().stop().destroy();
        instrumentation.callActivityOnResume(menu);
        String thanks = menu.getString(R.string.main_thanks);
        for (int tap = 0; tap < 2; tap++) {
            // Resetting the toasts before each tap keeps the first tap's toast from satisfying the
            // second check.
            ShadowToast.reset();
            menu.findViewById(R.id.support_developer).performClick();
            assertTrue(AppHost.idleUntil(() -> thanks.equals(ShadowToast.getTextOfLatestToast()), 2000));
        }
    }

    @Test
    public void refusedConsentIsStoredClosesTheAppAndAsksAgainAtOnce() {
        MainActivity menu = AppHost.firstLaunch();
        // Refusal finishes the menu and stores the "_GDPR_NO" suffix; the next start asks again
        // after only 100 of idling and keeps the buttons disabled.
        awaitPopup().getContentView().findViewById(R.id.cancel_gdpr).performClick();
        assertTrue(menu.isFinishing());
        assertTrue(new DatabaseHelper(menu).getLanguage().endsWith("_GDPR_NO"));

        MainActivity again = AppHost.launch(MainActivity.class);
        AppHost.idleUntil(() -> false, 100);
        assertNotNull(shadowOf(AppHost.app()).getLatestPopupWindow());
        assertFalse(again.findViewById(R.id.singleplay).isEnabled());
    }

    private static PopupWindow awaitPopup() {
        // Idles 1600 ms first, then polls until the latest popup is showing; the one-element array
        // lets the lambda store the popup, since it can only capture effectively final locals. If
        // the limit passes, the result may be null or a popup that is not showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        PopupWindow[] popup = new PopupWindow[1];
        AppHost.idleUntil(() -> (popup[0] = shadowOf(AppHost.app()).getLatestPopupWindow()) != null
                && popup[0].isShowing(), 5000);
        return popup[0];
    }
}
