/*
 * Exercises the NXPWebSocket singleton against a SessionServer on a port it picks itself. Each
 * test sets the session token, initializes the socket, and checks what the server receives (LINK,
 * UNLINK, ACK) and what the registered observers get. The singleton and the lifecycle callback
 * manager outlive a test, so stopServer closes the socket through the pause callbacks and resets
 * private fields by reflection; the next initialize then starts fresh. Timers run on Robolectric's
 * main looper in virtual time, while network I/O runs on real client threads, so the helpers wait
 * on both: server round trips, then looper idles.
 */
package kr.co.callalin.mdev.network.session.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callalin.core.android.NXPGameActivityLifecycleCallbackInterface;
import com.callalin.core.android.NXPGameActivityLifecycleCallbackManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.socket.WebSocketInterface;
import com.callalin.dominations.asia.MainActivity;
import com.callalin.stub.sessionserver.SessionServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gameplugin.GamePluginCalls;

import kr.co.callalin.mdev.network.session.socket.listener.NXPSessionMessageObserver;
import kr.co.callalin.mdev.network.session.socket.model.NXPSessionMessage;
import kr.co.callalin.npaccount.jnisupport.NXPSessionMessageObserverJNISupport;

/** The session socket against the session server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NXPWebSocketTest {
    /**
     * Upper bound in real milliseconds for waits on server events and client threads.
     */
    private static final long WAIT = 5000;
    private SessionServer server;
    private final List<NXPSessionMessage> delivered = new ArrayList<>();
    /**
     * Checks that delivery runs on the main looper; if it ran elsewhere, the assertion would throw
     * inside the delivery.
     */
    private final NXPSessionMessageObserver observer = message -> {
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        delivered.add(message);
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port; pointClientHere points the client at it.
        server = SessionServer.start(0);
        server.pointClientHere();
        // Each test starts from an empty token.
        NXToySessionManager.getInstance().getSession().setNPToken("");
    }

    @After
    public void stopServer() throws Exception {
        forgetSocket();
        server.stop();
        // Clears this port property so no value is left behind for later tests.
        System.clearProperty("session.port");
    }

    /** Closes the socket as a game pause does and forgets it, as a process end would. */
    private void forgetSocket() throws Exception {
        // The manager's private list of registered lifecycle callbacks, read by reflection.
        List<NXPGameActivityLifecycleCallbackInterface> callbacks = field(NXPGameActivityLifecycleCallbackManager.getInstance(), "gameActivityLifecycleCallbackList");
        for (NXPGameActivityLifecycleCallbackInterface callback : callbacks) {
            // Sends each callback a game pause, which closes the socket without reconnecting, as
            // the pause test shows.
            callback.onGameProcessPause();
        }
        // With the list emptied, later activity pauses and resumes reach only callbacks registered
        // after this point.
        callbacks.clear();
        // Waits for the closing connection threads to end before the singleton's fields are reset
        // below.
        awaitClientThreadsEnded();
        Field initialized = NXPWebSocket.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        // Together with the observer reset below, this leaves the singleton uninitialized and with
        // no observers, as in a new process.
        initialized.set(NXPWebSocket.getInstance(), false);
        Field observers = NXPWebSocket.class.getDeclaredField("observerList");
        observers.setAccessible(true);
        observers.set(NXPWebSocket.getInstance(), null);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's virtual clock on and runs delayed posts that fall due; no real time
     * passes.
     */
    private static void idleSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Order matters: the token is set first, then initialize; the wait expects one more opened
     * path than before, which also holds after a restart; then updateUserInfo sends LINK with the
     * token, or UNLINK when the token is empty.
     */
    private void start(String npToken) throws Exception {
        NXToySessionManager.getInstance().getSession().setNPToken(npToken);
        NXPWebSocket.getInstance().initialize();
        assertTrue(server.awaitOpened(server.openedPaths().size() + 1, WAIT));
        NXPWebSocket.getInstance().updateUserInfo();
    }

    /** Pushes messages and waits until the client has handled them and its posted work ran. */
    private void push(String... messages) throws Exception {
        for (String message : messages) {
            server.push(message);
        }
        // roundTrip makes sure the client has handled the pushes; idle then runs the main-thread
        // work, where observers are called.
        server.roundTrip();
        idle();
    }

    /**
     * Builds one server message. The payload is a JSON string that holds escaped JSON, and npsn is
     * left out when it is 0. Example: ("m1", "UNICAST", 77) gives
     * {"id":"m1","type":"UNICAST","publishTimestamp":<now>,"payload":"{\"gift\":7}","npsn":77}.
     */
    private static String message(String id, String type, long npsn) {
        return "{\"id\":\"" + id + "\",\"type\":\"" + type + "\",\"publishTimestamp\":" + System.currentTimeMillis()
                + ",\"payload\":\"{\\\"gift\\\":7}\"" + (npsn == 0 ? "" : ",\"npsn\":" + npsn) + "}";
    }

    private List<String> deliveredIds() {
        List<String> ids = new ArrayList<>();
        for (NXPSessionMessage message : delivered) {
            ids.add(message.id);
        }
        return ids;
    }

    /** Waits until the client's connection threads have ended (a closed or refused connection is fully handled). */
    private static void awaitClientThreadsEnded() throws Exception {
        // One deadline is shared by all threads, so the whole wait is at most WAIT; Math.max(1,
        // ...) avoids join(0), which would wait without limit.
        long end = System.currentTimeMillis() + WAIT;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Only threads named with this prefix are waited on; other threads are ignored.
            if (thread.getName().startsWith("WebSocketConnectReadThread")) {
                thread.join(Math.max(1, end - System.currentTimeMillis()));
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void initializeConnectsWithTheUuidAndLinksUntilAckedAndUnlinksWithoutToken() throws Exception {
        // With acks off, the server never answers LINK, so the client's resend timer can be
        // observed.
        server.setAckLinks(false);
        start("token-1");
        assertEquals("/" + NXToyCommonPreferenceController.getInstance().getUUID(), server.openedPaths().get(0));
        assertTrue(server.awaitReceived("LINK", 1, WAIT));
        assertEquals("token-1", server.received("LINK").get(0).getString("npToken"));

        // No ack: LINK again after 10 s, and again until LINK_ACK comes.
        idleSeconds(9);
        // At 9 virtual seconds there is still one LINK; the round trip makes sure none was in
        // flight when counting.
        server.roundTrip();
        assertEquals(1, server.received("LINK").size());
        // The tenth second brings the second LINK.
        idleSeconds(1);
        assertTrue(server.awaitReceived("LINK", 2, WAIT));
        server.setAckLinks(true);
        // Acks are on now, so the LINK at 20 s is answered; 40 more seconds then bring no fourth
        // LINK.
        idleSeconds(10);
        assertTrue(server.awaitReceived("LINK", 3, WAIT));
        server.roundTrip();
        idleSeconds(40);
        server.roundTrip();
        assertEquals(3, server.received("LINK").size());

        // Signed out: an empty token unlinks.
        NXToySessionManager.getInstance().getSession().setNPToken("");
        // An empty token makes updateUserInfo send UNLINK instead of LINK.
        NXPWebSocket.getInstance().updateUserInfo();
        assertTrue(server.awaitReceived("UNLINK", 1, WAIT));
    }

    @Test
    public void serverMessagesReachObserversOnTheMainThreadAckedAndOnlyOnce() throws Exception {
        start("token-2");
        // Before any observer the message waits.
        push(message("m1", "UNICAST", 77));
        assertTrue(delivered.isEmpty());
        // Registering the first observer hands over the waiting message; the idle runs that
        // delivery on the main thread.
        NXPWebSocket.getInstance().registerSessionMessageObserver(observer);
        idle();
        assertEquals(List.of("m1"), deliveredIds());
        NXPSessionMessage first = delivered.get(0);
        assertEquals("UNICAST", first.type);
        // The payload stays the inner JSON string; it is not parsed into an object.
        assertEquals("{\"gift\":7}", first.payload);
        assertEquals(77, first.npsn);

        // Without npsn the ack names the uuid; bad JSON and a repeated id are not delivered.
        push(message("m2", "UNICAST", 0), "{not json", message("m1", "UNICAST", 77), message("b1", "BROADCAST", 0));
        // Four pushes, three deliveries: the bad JSON is dropped, and the repeated m1 is seen and
        // skipped.
        assertEquals(List.of("m1", "m2", "b1"), deliveredIds());
        List<JSONObject> acks = server.received("ACK");
        // Three ACKs: m1, m2, and the repeated m1 again; the broadcast b1 gets none.
        assertEquals(3, acks.size());
        assertEquals("m1", acks.get(0).getString("id"));
        assertEquals(77, acks.get(0).getLong("npsn"));
        assertEquals("m2", acks.get(1).getString("id"));
        // m2 had no npsn, so its ack carries the device uuid in its place.
        assertEquals(NXToyCommonPreferenceController.getInstance().getUUID(), acks.get(1).getString("uuid"));
        assertEquals("m1", acks.get(2).getString("id"));
    }

    @Test
    public void theLastTwentyIdsStaySeenAfterARestart() throws Exception {
        start("token-3");
        NXPWebSocket.getInstance().registerSessionMessageObserver(observer);
        push(message("m1", "UNICAST", 5));

        // Resets the observers and the initialized flag; the seen ids are still expected to
        // survive, as the test name says.
        forgetSocket();
        start("token-3");
        NXPWebSocket.getInstance().registerSessionMessageObserver(observer);
        push(message("m1", "UNICAST", 5));
        // After the restart, m1 is not delivered again but is acked again, so there are two ACKs.
        assertEquals(List.of("m1"), deliveredIds());
        assertEquals(2, server.received("ACK").size());

        // Twenty new ids, x0 to x19, push m1 out of a window of the last twenty.
        for (int i = 0; i < 20; i++) {
            push(message("x" + i, "UNICAST", 5));
        }
        // m1 is no longer among the last 20 ids; x0 still is.
        push(message("x0", "UNICAST", 5), message("m1", "UNICAST", 5));
        // Traced: m1, then x0 to x19, then m1 again makes 22; the repeated x0 is still in the
        // window and is skipped.
        assertEquals(22, delivered.size());
        assertEquals("m1", delivered.get(21).id);
    }

    @Test
    public void serverCloseReconnectsAtOnceThenEveryTenSecondsAndAGamePauseClosesUntilResume() throws Exception {
        // The game activity is built so that its pause and resume drive the socket's lifecycle
        // callbacks.
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        start("token-4");
        assertTrue(server.awaitReceived("LINK", 1, WAIT));

        // Closed by the server: reconnects at once (no time passes) and links again.
        server.closeConnections();
        // Polls with real sleeps and looper idles, because the reconnect involves both posted work
        // and real I/O.
        long end = System.currentTimeMillis() + WAIT;
        while (server.openedPaths().size() < 2 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(2, server.openedPaths().size());
        assertTrue(server.awaitReceived("LINK", 2, WAIT));

        // Server down: the at-once attempt fails, the next one comes 10 s later.
        int port = server.getPort();
        server.stop();
        // The first wait covers the dropped connection; the idle runs the immediate reconnect,
        // which fails; the second wait covers that failed attempt's thread.
        awaitClientThreadsEnded();
        idle();
        awaitClientThreadsEnded();
        // Restarts on the same port so the client's next attempt has something to reach.
        server = SessionServer.start(port);
        idleSeconds(9);
        // After 9 s there has been no new connection yet; a short real wait is enough to show it.
        assertFalse(server.awaitOpened(1, 300));
        idleSeconds(1);
        assertTrue(server.awaitOpened(1, WAIT));
        assertTrue(server.awaitReceived("LINK", 1, WAIT));

        // A game pause closes without reconnecting; resume reconnects and links.
        game.pause();
        awaitClientThreadsEnded();
        // Thirty virtual seconds would cover three 10 s retries; after a pause none happen.
        idleSeconds(30);
        assertFalse(server.awaitOpened(2, 300));
        game.resume();
        assertTrue(server.awaitOpened(2, WAIT));
        assertTrue(server.awaitReceived("LINK", 2, WAIT));
    }

    @Test
    public void observersThatCameWhileClosedGetTheWaitingMessageAndOneLeavingSkipsNoOther() throws Exception {
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class).setup();
        start("token-5");
        push(message("m1", "UNICAST", 5));
        game.pause();
        awaitClientThreadsEnded();
        // An observer that unregisters itself while a message is being delivered; it sits before
        // `observer`, so removing it must not skip the next one.
        NXPWebSocket.getInstance().registerSessionMessageObserver(new NXPSessionMessageObserver() {
            @Override
            public void onMessage(NXPSessionMessage message) {
                NXPWebSocket.getInstance().unregisterSessionMessageObserver(this);
            }
        });
        NXPWebSocket.getInstance().registerSessionMessageObserver(observer);
        List<String> onTheSocket = new ArrayList<>();
        // The underlying socket, read from the private webSocket field.
        WebSocketInterface socket = field(NXPWebSocket.getInstance(), "webSocket");
        // Records raw messages on the socket; the loop below waits for the first one.
        socket.registerMessageObserver(onTheSocket::add);

        game.resume();
        long end = System.currentTimeMillis() + WAIT;
        while (onTheSocket.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
        // The waiting m1 still reaches `observer` even though the self-removing observer came
        // before it.
        assertEquals(List.of("m1"), deliveredIds());
        // Exactly one raw message arrived on the reconnected socket.
        assertEquals(1, onTheSocket.size());
    }

    @Test
    public void anUnregisteredObserverGetsNoMoreMessagesAndTheNativeObserverGetsTheJson() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup(); // the engine loads the plugin library
        start("");
        // Drains earlier native calls so that the next take shows only what this test causes.
        GamePluginCalls.take();
        NXPWebSocket.getInstance().registerSessionMessageObserver(observer);
        // Observer with native handle 42; it forwards each message to the native side.
        NXPWebSocket.getInstance().registerSessionMessageObserver(new NXPSessionMessageObserverJNISupport(42));
        NXPWebSocket.getInstance().unregisterSessionMessageObserver(observer);
        push(message("m1", "UNICAST", 9));
        assertTrue(delivered.isEmpty());
        List<String> calls = new ArrayList<>(List.of(GamePluginCalls.take()));
        // Finalize calls are dropped before counting; only the OnMessage call is checked.
        calls.removeIf(call -> call.contains(".Finalize("));
        assertEquals(1, calls.size());
        // The native side gets the handle and the raw message JSON as a string; the unregistered
        // Java observer got nothing.
        assertTrue(calls.get(0), calls.get(0).startsWith("NXPSessionMessageObserverJNISupport.OnMessage(42, {\"id\":\"m1\",\"type\":\"UNICAST\""));
    }
}
