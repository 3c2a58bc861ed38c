package sk.zalrevex.alias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import Utils.Box;
import Utils.StaticUtils;
import sk.zalrevex.alias.Model.DatabaseHelper;

/**
 * Both phones of a double play in one process: one server on port 8081 at a time, all on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoPhonesTest {

    private ActivityController<StartActivity> card;

    @After
    public void closeServers() {
        DoubleClientActivity.destroyClient();
        if (card != null) card.pause().stop().destroy();
    }

    /** The menu after the word import, the Wi-Fi at 127.0.0.1 and the setup screen. */
    private DoubleMainActivity setup() throws Exception {
        AppHost.firstLaunch();
        Context app = AppHost.app();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        StaticUtils.save(app, "volume_policy_granted", true);
        // ads off (as paid): leaving shows no interstitial first
        StaticUtils.save(app, "ads", false);
        StaticUtils.save(app, "man", "Lions");
        StaticUtils.save(app, "woman", "Roses");
        AppHost.idleUntil(() -> AppHost.nextStarted() == null, 500);
        return AppHost.launch(DoubleMainActivity.class);
    }

    private static DoubleClientActivity connect(DoubleMainActivity setup) {
        setup.findViewById(R.id.connect_double_play).performClick();
        return AppHost.launch(AppHost.nextStarted());
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean marked(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getCurrentTextColor() == Color.RED;
    }

    private static boolean background(View screen, int id, int drawable) {
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId() == drawable;
    }

    private static void confirmLeaving(Intent question) {
        QuestionActivity leave = AppHost.launch(question);
        leave.findViewById(R.id.exit_message2).performClick();
        Intent menu = AppHost.awaitStarted(1000);
        assertEquals(DoubleMainActivity.class.getName(), menu.getComponent().getClassName());
    }

    @Test
    public void hostPairsStartsAndEndsTheGameOnTheSecondPhone() throws Exception {
        DoubleMainActivity setup = setup();
        DoubleClientActivity client = connect(setup);
        View clientView = client.getWindow().getDecorView();
        setup.findViewById(R.id.start).performClick();
        DoubleRequestActivity host = AppHost.launch(AppHost.nextStarted());
        View hostView = host.getWindow().getDecorView();
        String device = Box.getNameModelDevice(host, true);

        // the typed last number of the second phone
        for (int pairing = 0; pairing < 2; pairing++) {
            ((TextView) host.findViewById(R.id.myip_request)).setText("1");
            host.findViewById(R.id.search).performClick();
            assertTrue(AppHost.idleUntil(() -> text(hostView, R.id.test).equals(device), 5000));
            assertEquals("127.0.0.1 connected", text(hostView, R.id.server_panel_req));
            assertEquals("127.0.0.1", StaticUtils.get(host, "clientIP"));
            if (pairing == 0) {
                host.findViewById(R.id.drop_paired).performClick();
                assertEquals("PAIRED DEVICE NAME", text(hostView, R.id.test));
                assertEquals("", StaticUtils.get(host, "clientIP"));
                assertFalse(DoubleRequestActivity.connected || StaticUtils.getBool(host, "connected"));
            }
        }

        host.findViewById(R.id.back_start).performClick();
        Intent game = AppHost.awaitStarted(5000);
        assertEquals(StartActivity.class.getName(), game.getComponent().getClassName());
        assertNotEquals(0, game.getIntExtra("w1", 0));
        assertEquals("127.0.0.1", DoubleClientActivity.requesterIP);
        assertTrue(AppHost.idleUntil(() -> text(clientView, R.id.team_names_card).contains("Roses"), 1000));
        assertTrue(background(clientView, R.id.icon2mobiles, R.drawable.wifi_connected));

        // the host leaves: the game is over on the second phone
        confirmLeaving(new Intent(host, QuestionActivity.class).putExtra("activity", "card"));
        assertTrue(AppHost.idleUntil(() -> background(clientView, R.id.icon2mobiles, R.drawable.wifi_connected_not), 2000));
        assertEquals("", DoubleClientActivity.requesterIP);
        host.findViewById(R.id.drop_paired).performClick();

        // then the second phone leaves: its server stops
        client.onBackPressed();
        confirmLeaving(AppHost.nextStarted());
        try (Socket socket = new Socket("127.0.0.1", 8081)) {
            throw new AssertionError("the second phone's server still answers");
        } catch (ConnectException expected) {
        }
    }

    /** Counts the app's AsyncTasks queued or running; they still run one by one on the serial executor. */
    private static AtomicInteger countTasks() {
        AtomicInteger pending = new AtomicInteger();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
        return pending;
    }

    @Test
    public void hostFindsTheSecondPhoneByScanningTheSubnet() throws Exception {
        DoubleMainActivity setup = setup();
        connect(setup);
        setup.findViewById(R.id.start).performClick();
        DoubleRequestActivity host = AppHost.launch(AppHost.nextStarted());
        View hostView = host.getWindow().getDecorView();
        AtomicInteger tasks = countTasks();
        // nothing typed: 127.0.0.0 to .79 all answer and are asked in turn (the last stays), then the scan stops
        host.findViewById(R.id.search).performClick();
        assertTrue(AppHost.idleUntil(() -> tasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle(), 30000));
        assertEquals(Box.getNameModelDevice(host, true), text(hostView, R.id.test));
        assertEquals("127.0.0.79", StaticUtils.get(host, "clientIP"));
        assertEquals("127.0.0.79 connected", text(hostView, R.id.server_panel_req));
        host.findViewById(R.id.drop_paired).performClick();
    }

    @Test
    public void secondPhoneShowsTheCardAndSendsMarksToTheHost() throws Exception {
        DoubleClientActivity client = connect(setup());
        View clientView = client.getWindow().getDecorView();
        Context app = AppHost.app();
        DatabaseHelper db = new DatabaseHelper(app);
        int free = db.checkCountFree(0, 2, false) + db.checkCountFree(1, 2, false);
        int playID = 4321;

        // what the host's pairing and card send
        assertEquals("OK", new Message(true, playID, "127.0.0.1", "", "Lions", "Roses").send("127.0.0.1", "", false));
        new Message(true, playID, "127.0.0.1", "", "Lions", "Roses", 1, 2, 3, 4, 5,
                false, true, false, false, false, 1, 42).send("127.0.0.1", "", false);
        assertTrue(AppHost.idleUntil(() -> text(clientView, R.id.countdown).equals("42"), 2000));
        assertEquals(db.getWord(1, true), text(clientView, R.id.w1));
        assertFalse(text(clientView, R.id.w5).isEmpty());
        assertTrue(marked(clientView, R.id.w2) && !marked(clientView, R.id.w1));
        assertTrue(text(clientView, R.id.team_names_card).contains("Lions"));
        assertEquals(free, db.checkCountFree(0, 2, false) + db.checkCountFree(1, 2, false));
        new Message(true, playID, 1, 17, true).send("127.0.0.1", "", false);
        assertTrue(AppHost.idleUntil(() -> text(clientView, R.id.countdown).equals("17"), 2000));
        assertTrue(DoubleClientActivity.clientPaused);
        assertEquals(View.VISIBLE, client.findViewById(R.id.pause_button).getVisibility());

        // the host's card takes port 8081 once the second phone's server is gone; it is given no
        // address to answer, as this process is both phones
        DoubleClientActivity.destroyClient();
        StaticUtils.save(app, "connected", true);
        StaticUtils.save(app, "clientIP", "");
        Intent words = new Intent(app, StartActivity.class);
        for (int i = 1; i <= 5; i++) words.putExtra("w" + i, i);
        card = Robolectric.buildActivity(StartActivity.class, words).setup();
        assertTrue(AppHost.idleUntil(() -> DoubleCardActivity.serverSocket != null
                && DoubleCardActivity.serverSocket.isBound() && !DoubleCardActivity.serverSocket.isClosed(), 2000));
        View cardView = card.get().getWindow().getDecorView();
        assertFalse(marked(cardView, R.id.w3));

        client.findViewById(R.id.w3).performClick();
        assertTrue(AppHost.idleUntil(() -> marked(cardView, R.id.w3), 3000));
        assertTrue(marked(cardView, R.id.w2) && !marked(cardView, R.id.w1));

        // the second phone leaves: the card shows the phones apart
        client.onBackPressed();
        Intent question = AppHost.nextStarted();
        assertEquals("client", question.getStringExtra("activity"));
        assertEquals(playID, question.getIntExtra("playID", 0));
        confirmLeaving(question);
        assertTrue(AppHost.idleUntil(() -> background(cardView, R.id.icon2mobiles, R.drawable.wifi_connected_not), 3000));
    }
}
