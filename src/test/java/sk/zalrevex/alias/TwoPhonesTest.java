package sk.zalrevex.alias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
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

    /**
     * Kept so that closeServers can destroy the card and its server after each test.
     */
    private ActivityController<StartActivity> card;
    private ActivityController<DoubleRequestActivity> pairing;

    @After
    public void closeServers() {
        // Stops the second phone's server first, so that the port is free.
        DoubleClientActivity.destroyClient();
        if (card != null) card.pause().stop().destroy();
        // the pairing screen's statics outlive it in this process; the next test is a new one
        if (pairing != null) pairing.get().findViewById(R.id.drop_paired).performClick();
    }

    /** The menu after the word import, the Wi-Fi at 127.0.0.1 and the setup screen. */
    private DoubleMainActivity setup() throws Exception {
        AppHost.firstLaunch();
        Context app = AppHost.app();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The app sees loopback as its own address, so the subnet it scans and pairs in is
        // 127.0.0.x.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        StaticUtils.save(app, "volume_policy_granted", true);
        // ads off (as paid): leaving shows no interstitial first
        StaticUtils.save(app, "ads", false);
        StaticUtils.save(app, "man", "Lions");
        StaticUtils.save(app, "woman", "Roses");
        // Drains intents started during the first launch, polling for up to 500 ms, so later
        // nextStarted calls see only the tests' own intents.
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
        // A word counts as marked when it is drawn in red.
        return ((TextView) screen.findViewById(id)).getCurrentTextColor() == Color.RED;
    }

    private static boolean background(View screen, int id, int drawable) {
        // Compares the resource the background was created from, which tells the connected icon
        // from the disconnected one.
        return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId() == drawable;
    }

    private static void confirmLeaving(Intent question) {
        QuestionActivity leave = AppHost.launch(question);
        leave.findViewById(R.id.exit_message2).performClick();
        // Confirming must return to the setup screen within 1 s.
        Intent menu = AppHost.awaitStarted(1000);
        assertEquals(DoubleMainActivity.class.getName(), menu.getComponent().getClassName());
    }

    /**
     * Pairs with the typed last number (once dropped and found again when asked), starts the game
     * and lets it cover the pairing screen, as Android pauses and stops it.
     */
    private Intent pairAndStart(DoubleMainActivity setup, boolean dropOnce) {
        setup.findViewById(R.id.start).performClick();
        pairing = Robolectric.buildActivity(DoubleRequestActivity.class, AppHost.nextStarted()).setup();
        DoubleRequestActivity host = pairing.get();
        View hostView = host.getWindow().getDecorView();
        // With dropOnce there are two rounds: pair, drop and check that everything is cleared,
        // then pair again.
        for (int pairings = dropOnce ? 2 : 1; pairings > 0; pairings--) {
            pairByNumber(host);
            if (pairings == 2) {
                host.findViewById(R.id.drop_paired).performClick();
                assertEquals("PAIRED DEVICE NAME", text(hostView, R.id.test));
                assertEquals("", StaticUtils.get(host, "clientIP"));
                // Both the static flag and the stored preference must be cleared.
                assertFalse(DoubleRequestActivity.connected || StaticUtils.getBool(host, "connected"));
            }
        }
        host.findViewById(R.id.back_start).performClick();
        Intent game = AppHost.awaitStarted(5000);
        assertEquals(StartActivity.class.getName(), game.getComponent().getClassName());
        // Pausing and stopping without destroying is what Android does when the game covers the
        // pairing screen.
        pairing.pause().stop();
        return game;
    }

    @Test
    public void hostPairsStartsAndEndsTheGameOnTheSecondPhone() throws Exception {
        DoubleMainActivity setup = setup();
        DoubleClientActivity client = connect(setup);
        View clientView = client.getWindow().getDecorView();
        Intent game = pairAndStart(setup, true);
        // Pairing tells the second phone the host's address.
        assertEquals("127.0.0.1", DoubleClientActivity.requesterIP);

        // the host's card, while the second phone holds port 8081: its words, team and pause reach the second phone
        card = Robolectric.buildActivity(StartActivity.class, game).setup();
        DoubleCardActivity host = DoublePlayTest.card(card.get());
        DatabaseHelper db = new DatabaseHelper(AppHost.app());
        String first = db.getWord(game.getIntExtra("w1", 0), true);
        // The host's first word, given as the w1 extra, must appear on the second phone within 3
        // s.
        assertTrue(AppHost.idleUntil(() -> text(clientView, R.id.w1).equals(first), 3000));
        assertTrue(text(clientView, R.id.team_names_card).contains("Roses"));
        assertTrue(background(clientView, R.id.icon2mobiles, R.drawable.wifi_connected));
        // Tapping the countdown pauses the game, which the second phone shows with its pause
        // button.
        host.getView().findViewById(R.id.countdown).performClick();
        assertTrue(AppHost.idleUntil(() -> DoubleClientActivity.clientPaused, 3000));
        assertTrue(AppHost.idleUntil(() -> client.findViewById(R.id.pause_button).getVisibility() == View.VISIBLE, 1000));

        // the host leaves: the game is over on the second phone
        confirmLeaving(new Intent(setup, QuestionActivity.class).putExtra("activity", "card"));
        // The second phone shows itself as disconnected and forgets the host's address.
        assertTrue(AppHost.idleUntil(() -> background(clientView, R.id.icon2mobiles, R.drawable.wifi_connected_not), 2000));
        assertEquals("", DoubleClientActivity.requesterIP);

        // then the second phone leaves: its server stops
        client.onBackPressed();
        confirmLeaving(AppHost.nextStarted());
        // A refused connection proves the server is gone; connecting at all reaches the
        // AssertionError.
        try (Socket socket = new Socket("127.0.0.1", Message.PORT)) {
            throw new AssertionError("the second phone's server still answers");
        } catch (ConnectException expected) {
        }
    }

    /** Counts the app's AsyncTasks queued or running; they still run one by one on the serial executor. */
    private static AtomicInteger countTasks() {
        AtomicInteger pending = new AtomicInteger();
        // Each task raises the count when queued and lowers it in finally once it has run, even if
        // it throws, so zero together with an idle looper means the scan has settled.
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
        // Waits up to 30 s for the tasks and the main looper to settle.
        assertTrue(AppHost.idleUntil(() -> tasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle(), 30000));
        assertEquals(Box.getNameModelDevice(host, true), text(hostView, R.id.test));
        // Every address answers, and the last one asked, .79, is the one kept.
        assertEquals("127.0.0.79", StaticUtils.get(host, "clientIP"));
        assertEquals("127.0.0.79 connected", text(hostView, R.id.server_panel_req));
        host.findViewById(R.id.drop_paired).performClick();
    }

    @Test
    public void secondPhoneSendsMarksToTheHostsCard() throws Exception {
        DoubleMainActivity setup = setup();
        DoubleClientActivity client = connect(setup);
        Intent game = pairAndStart(setup, false);

        DoubleCardActivity host = hostCard(game);
        View cardView = host.getView();

        client.findViewById(R.id.w1).performClick();
        // Each tap on the second phone must turn the host's word red within 3 s.
        assertTrue(AppHost.idleUntil(() -> marked(cardView, R.id.w1), 3000));
        client.findViewById(R.id.w3).performClick();
        assertTrue(AppHost.idleUntil(() -> marked(cardView, R.id.w3), 3000));
        DoublePlayTest.endRound(host, 0);
        // Two marked words end the round as 2 points stored under pointsW and none under pointsM.
        assertEquals(2, StaticUtils.getInt(client, "pointsW"));
        assertEquals(0, StaticUtils.getInt(client, "pointsM"));

        // the second phone leaves: the card shows the phones apart
        client.onBackPressed();
        Intent question = AppHost.nextStarted();
        // Leaving from the second phone asks with activity "client"; once that is confirmed, the
        // host's card shows the phones apart.
        assertEquals("client", question.getStringExtra("activity"));
        confirmLeaving(question);
        assertTrue(AppHost.idleUntil(() -> background(cardView, R.id.icon2mobiles, R.drawable.wifi_connected_not), 3000));
    }

    /** Types the second phone's last number and searches: the host pairs with it. */
    private static void pairByNumber(DoubleRequestActivity host) {
        View hostView = host.getWindow().getDecorView();
        ((TextView) host.findViewById(R.id.myip_request)).setText("1");
        host.findViewById(R.id.search).performClick();
        assertTrue(AppHost.idleUntil(() -> text(hostView, R.id.test).equals(Box.getNameModelDevice(host, true)), 5000));
        assertEquals("127.0.0.1 connected", text(hostView, R.id.server_panel_req));
        assertEquals("127.0.0.1", StaticUtils.get(host, "clientIP"));
    }

    private static boolean cardServerUp() {
        // The card's server socket is static, so it can be checked across the card's restarts.
        ServerSocket server = DoubleCardActivity.serverSocket;
        return server != null && server.isBound() && !server.isClosed();
    }

    /**
     * The host's card takes port 8081 once the second phone's server is gone; it is given no
     * address to answer, as this process is both phones.
     */
    private DoubleCardActivity hostCard(Intent game) {
        // The second phone's server must close first, or the card could not bind the shared port.
        DoubleClientActivity.destroyClient();
        // With no stored address, the card does not try to answer the second phone.
        StaticUtils.save(AppHost.app(), "clientIP", "");
        card = Robolectric.buildActivity(StartActivity.class, game).setup();
        assertTrue(AppHost.idleUntil(TwoPhonesTest::cardServerUp, 2000));
        return DoublePlayTest.card(card.get());
    }

    @Test
    public void afterDroppingThePhoneTheButtonGoesBack() throws Exception {
        DoubleMainActivity setup = setup();
        connect(setup);
        setup.findViewById(R.id.start).performClick();
        pairing = Robolectric.buildActivity(DoubleRequestActivity.class, AppHost.nextStarted()).setup();
        DoubleRequestActivity host = pairing.get();
        pairByNumber(host);
        host.findViewById(R.id.drop_paired).performClick();
        host.findViewById(R.id.back_start).performClick();
        assertTrue(host.isFinishing());
        // After a drop, going back only finishes the pairing screen, and no game starts within 2
        // s.
        assertNull(AppHost.awaitStarted(2000));
    }

    @Test
    public void pairingGivesUpOnAHostThatDropsConnections() throws Exception {
        DoubleMainActivity setup = setup();
        setup.findViewById(R.id.start).performClick();
        DoubleRequestActivity host = AppHost.launch(AppHost.nextStarted());
        AtomicInteger tasks = countTasks();
        // 127.0.0.2's queue on port 8081 is full: it drops further connections unanswered
        try (ServerSocket full = new ServerSocket(Message.PORT, 1, InetAddress.getByName("127.0.0.2"));
             Socket first = new Socket("127.0.0.2", Message.PORT); Socket second = new Socket("127.0.0.2", Message.PORT)) {
            ((TextView) host.findViewById(R.id.myip_request)).setText("2");
            // The search runs while the full queue is held open, which is why the wait for its
            // tasks stays inside the try.
            host.findViewById(R.id.search).performClick();
            assertTrue(AppHost.idleUntil(() -> tasks.get() == 0, 6000));
        }
        // Pairing gives up and stores no address.
        assertEquals("", StaticUtils.get(host, "clientIP"));
    }

    @Test
    public void hostsCardAnswersEachMessageAndKeepsServing() throws Exception {
        DoubleMainActivity setup = setup();
        DoubleClientActivity client = connect(setup);
        View cardView = hostCard(pairAndStart(setup, false)).getView();

        // a phone that goes away halfway through its message
        try (Socket broken = new Socket("127.0.0.1", Message.PORT)) {
            // Announces 100 bytes of a writeUTF string, then closes without sending them; the card
            // must survive the broken read.
            new DataOutputStream(broken.getOutputStream()).writeShort(100);
        }
        // each message is answered and its connection closed
        for (int i = 0; i < 2; i++) {
            try (Socket socket = new Socket("127.0.0.1", Message.PORT)) {
                socket.setSoTimeout(3000);
                new DataOutputStream(socket.getOutputStream()).writeUTF("{}");
                DataInputStream in = new DataInputStream(socket.getInputStream());
                // The answer to "{}" is an empty string followed by end of stream, since the card
                // closes each connection after answering.
                assertEquals("", in.readUTF());
                assertEquals(-1, in.read());
            }
        }

        // the settings cover the game and it comes back: the card answers the second phone again
        cardView.findViewById(R.id.settings_double).performClick();
        // Settings opens over the game; pausing, stopping, restarting and resuming the card must
        // bring its server back.
        assertEquals(SettingsActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
        card.pause().stop();
        card.restart().resume();
        assertTrue(AppHost.idleUntil(TwoPhonesTest::cardServerUp, 2000));
        client.findViewById(R.id.w2).performClick();
        // After the restart, a tap on the second phone again marks the host's word.
        assertTrue(AppHost.idleUntil(() -> marked(cardView, R.id.w2), 3000));
    }
}
