/*
 * Runs the app against a local GameServer. With the server up, the top list shows the server's
 * rankings and the player's own rank in either sort, the menu takes its bonus values into
 * GlobalVars, and the panel sends a single notice once the men pass 15 points. With no server, the
 * fetches fail and the list stays empty. tearDown stops the server, clears the recorded notices
 * and puts the bonus values back to 20 and 50, the defaults the last test expects.
 */
package sk.zalrevex.alias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;

import com.facebook.FacebookActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import Utils.GlobalVars;
import Utils.StaticUtils;
import server.GameServer;
import sk.zalrevex.alias.Model.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /** A player of stubs/server/players.csv: 45th by sum, 52nd by average. */
    private static final String MAREK = "d23f0824-128b-4f33-8c5c-7fd0a6a3a450";

    @After
    public void tearDown() {
        GameServer.stop();
        GameServer.notices.clear();
        GlobalVars.DAILY_BONUS = 20;
        GlobalVars.LEVEL_BONUS = 50;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rules screen's link opens the top list. */
    private static TopListActivity openTopList() {
        // Goes through the rules screen's link and launches the top list from the intent it
        // started.
        AppHost.launch(RulesActivity.class).findViewById(R.id.top_players_activity).performClick();
        return AppHost.launch(AppHost.nextStarted());
    }

    @Test
    public void topListShowsTheServerRankingsAndThePlayersRank() throws Exception {
        // The server is started before the first launch so that the menu's fetches reach it.
        GameServer.start(8095);
        AppHost.firstLaunch();
        DatabaseHelper db = new DatabaseHelper(AppHost.app());
        // Eight words are marked as used with 3 each and the points set to 24, so the screen must
        // show 24 points and an average of 24 / 8 = "3.000".
        db.AddUser("Marek65", MAREK, 1, "CZ");
        for (int id = 1; id <= 8; id++) {
            db.updateWordUsed(id, true, 3);
        }
        db.updatePoints(24);
        TopListActivity top = openTopList();
        ListView list = top.findViewById(R.id.users_arena);
        View window = top.getWindow().getDecorView();
        // The player is 45th when sorted by sum; the list holds 49 rows and starts with Eva30.
        assertTrue(AppHost.idleUntil(() -> text(window, R.id.active_u_order).equals("45."), 10000));
        assertEquals(49, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1.", text(first, R.id.order));
        assertEquals("Eva30", text(first, R.id.nick));
        assertTrue(text(first, R.id.update).matches("\\d\\d-\\w{3}\n2025"));
        assertEquals("Marek65", text(window, R.id.active_u_name));
        assertEquals("24", text(window, R.id.active_u_points));
        assertEquals("3.000", text(window, R.id.active_u_average));

        // Sorting by average moves the player to 52nd with Petra40 on top; sorting by points
        // restores 45th.
        top.findViewById(R.id.sortAve).performClick();
        assertTrue(AppHost.idleUntil(() -> text(window, R.id.active_u_order).equals("52."), 10000));
        assertEquals("Petra40", text(list.getAdapter().getView(0, null, list), R.id.nick));
        top.findViewById(R.id.sortPoints).performClick();
        assertTrue(AppHost.idleUntil(() -> text(window, R.id.active_u_order).equals("45."), 10000));

        // No Facebook app here, so canShow picks the SDK's web dialog, opened in FacebookActivity.
        // Android grants the manifest's INTERNET permission at install; Robolectric does not.
        shadowOf(AppHost.app()).grantPermissions(Manifest.permission.INTERNET);
        // Drains every pending started intent so the next one taken is the share.
        while (AppHost.nextStarted() != null) { }
        top.findViewById(R.id.fb).performClick();
        Intent share = AppHost.nextStarted();
        assertEquals(FacebookActivity.class.getName(), share.getComponent().getClassName());
        // The share's parameters sit in the "params" bundle inside METHOD_ARGS; the quote is
        // toplist_reach, the points and toplist_points joined by spaces.
        Bundle feed = share.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals(top.getString(R.string.toplist_reach) + " 24 " + top.getString(R.string.toplist_points), feed.getString("quote"));
    }

    @Test
    public void menuTakesTheBonusValuesFromTheServer() throws Exception {
        GameServer.start(8095);
        AppHost.firstLaunch();
        // The server's bonus values, 30 and 75, must replace the defaults.
        assertTrue(AppHost.idleUntil(() -> GlobalVars.DAILY_BONUS == 30 && GlobalVars.LEVEL_BONUS == 75, 10000));
    }

    @Test
    public void removalNoticeReachesTheServerOnceTheMenPass15Points() throws Exception {
        GameServer.start(8095);
        // The panel's static bServerContacted flag is cleared by reflection, and the card's state
        // is reset, so this test starts from no notice sent.
        Field sent = PanelActivity.class.getDeclaredField("bServerContacted");
        sent.setAccessible(true);
        sent.set(null, false);
        DoublePlayTest.newGameProcess();
        ActivityController<StartActivity> game =
                Robolectric.buildActivity(StartActivity.class, DoublePlayTest.playWithoutPhone()).setup();
        StartActivity a = game.get();
        DoubleCardActivity card = DoublePlayTest.card(a);
        // From 10, the women's one-mark round leaves the men alone and the men's five-mark round
        // brings them to 15; opening the panel at exactly 15 sends nothing.
        StaticUtils.save(AppHost.app(), "pointsM", 10);
        // the women's turn, then the men's: 15 points
        DoublePlayTest.endRound(card, 1);
        DoublePlayTest.endRound(card, 5);
        assertEquals(15, StaticUtils.getInt(AppHost.app(), "pointsM"));
        a.setCurrentItem(1, false);
        AppHost.idleUntil(() -> false, 500);
        assertTrue(GameServer.notices.isEmpty());
        // 16, then 17 points: one notice in all
        for (int round = 0; round < 2; round++) {
            a.setCurrentItem(0, false);
            DoublePlayTest.endRound(card, 1);
            DoublePlayTest.endRound(card, 1);
            a.setCurrentItem(1, false);
            assertTrue(AppHost.idleUntil(() -> GameServer.notices.size() == 1, 10000));
        }
        AppHost.idleUntil(() -> false, 500);
        assertEquals(1, GameServer.notices.size());
        // The notice must carry the app and os query values.
        assertTrue(GameServer.notices.get(0).contains("app=DoublePlay&os=XX"));
        // The controller is local, so this test ends the pager's lifecycle itself.
        game.pause().stop().destroy();
    }

    @Test
    public void withTheServerDownTheFetchesFailAndTheListStaysEmpty() throws Exception {
        // With no server started and no user, the top list toasts toplist_nouser.
        AppHost.firstLaunch();
        openTopList();
        assertEquals(AppHost.app().getString(R.string.toplist_nouser), ShadowToast.getTextOfLatestToast());

        // With a user present, the fetch fails: line0 shows the red no-internet message and the
        // list gets no adapter.
        new DatabaseHelper(AppHost.app()).AddUser("Marek65", MAREK, 1, "CZ");
        TopListActivity top = openTopList();
        TextView message = top.findViewById(R.id.line0);
        String noInternet = top.getString(R.string.singlmain_internet);
        assertTrue(AppHost.idleUntil(() -> message.getText().toString().equals(noInternet), 10000));
        assertEquals(Color.RED, message.getCurrentTextColor());
        assertNull(((ListView) top.findViewById(R.id.users_arena)).getAdapter());
        // The bonus tasks ran before the top list's fetch (one serial executor): defaults kept.
        assertEquals(20, GlobalVars.DAILY_BONUS);
        assertEquals(50, GlobalVars.LEVEL_BONUS);
    }
}
