/*
 * Robolectric tests of library pieces used by the app. They cover messages on the web-view Pigeon
 * channels, the failing emoji font load, FontCallback delivery, auto-scroll on a held list,
 * PopupListView's hover runnable and the Toolbar overflow menu. A fake Registrar records every
 * channel message in seen and replies with the answer field, so each test sets answer before
 * posting. The main looper is paused, so queued work runs only when idle() or runOneTask is
 * called. JUnit makes a new instance for each test, so seen, answer, registrar and activity start
 * fresh every time.
 */
package app.tasks;

import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.media.session.a_2;
import android.view.MotionEvent;
import android.webkit.*;
import android.widget.*;
import androidx.appcompat.widget.Toolbar;
import app.fonts.FontCallback;
import app.speech.EmojiLoader;
import app.tasks2.AutoScrollController;
import java.nio.ByteBuffer;
import java.security.*;
import java.security.cert.X509Certificate;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import testing.Ui;
import widget.PopupListView;

/** Web-view channel, emoji font, lists and toolbar. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFragmentsTest {
    /**
     * The channel-name prefix of every recorded message; the class and method name follow it.
     */
    static final String P = "dev.flutter.pigeon.webview_flutter_android.";
    final List<Object> seen = new ArrayList<>();
    /**
     * The reply bytes as JSON; an empty list is a success reply, and post then logs nothing.
     */
    String answer = "[]";
    // The engine's part: records each message, answers with `answer` (null: no connection)
    final Registrar registrar = new Registrar((channel, message, reply) -> {
        // Each entry is the channel name, a space and the message decoded as UTF-8, so tests
        // compare plain strings.
        seen.add(channel + " " + UTF_8.decode(message));
        reply.invoke(answer == null ? null : ByteBuffer.wrap(answer.getBytes(UTF_8)));
    });
    /**
     * Instance ids come from this manager. The expected messages show them assigned in order of
     * addHostCreatedInstance, starting at 65536.
     */
    final InstanceManager instances = registrar.getInstanceManager();

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Posts; returns what PigeonLog logged so far. */
    String post(JsChannel channel, String message) {
        // The reply is handled through the main looper, so the log is read only after idle().
        channel.postMessage(message);
        idle();
        String log = "";
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("PigeonLog")) log += i.msg + "\n";
        return log;
    }

    @Test
    public void postMessageSendsAndReadsTheReply() {
        JsChannel channel = new JsChannel(new ProxyApi(registrar));
        // Registering gives the channel id 65536, which is the first element of the message sent
        // below.
        instances.addHostCreatedInstance(channel);
        assertEquals("", post(channel, "hi"));
        assertEquals(List.of(P + "JavaScriptChannel.postMessage [{\"id\":65536},\"hi\"]"), seen);
        // A three-element reply of code, message and details is an error reply; it is logged as
        // "bad: no".
        answer = "[\"bad\",\"no\",null]";
        assertTrue(post(channel, "a").startsWith("bad: no"));
        // A null reply means no engine listened, and that shows up as a channel-error naming the
        // channel.
        answer = null;
        assertTrue(post(channel, "b").contains("channel-error: Unable to establish connection on channel: \"" + P));
    }

    @Test
    public void unregisteredChannelSendsNothing() {
        // The channel was never added to the instance manager, so it fails with
        // missing-instance-error before anything is sent.
        assertTrue(post(new JsChannel(new ProxyApi(registrar)), "hi").startsWith("missing-instance-error"));
        assertTrue(seen.isEmpty());
    }

    @Test
    public void webClientCallbacksSendOnTheirChannels() {
        WebClient client = new WebClient(new ProxyApi(registrar));
        WebView view = new WebView(RuntimeEnvironment.getApplication());
        WebResourceRequest request = ReflectionHelpers.createNullProxy(WebResourceRequest.class);
        ClientCertRequest cert = new ClientCertRequest() {
            public String[] getKeyTypes() { return null; }
            public Principal[] getPrincipals() { return null; }
            public String getHost() { return null; }
            public int getPort() { return 0; }
            public void proceed(PrivateKey k, X509Certificate[] c) {}
            public void ignore() {}
            public void cancel() {}
        };
        // Registration order fixes the ids: client 65536, view 65537, request 65538, cert 65539,
        // which the expected messages reference.
        for (Object o : new Object[] {client, view, request, cert}) instances.addHostCreatedInstance(o);
        client.onReceivedClientCertRequest(view, cert);
        // The URL override returns true at once; its message, like the cert request's, is queued
        // until idle().
        assertTrue(client.shouldOverrideUrlLoading(view, request));
        idle();
        assertEquals(List.of(P + "WebViewClient.onReceivedClientCertRequest [{\"id\":65536},{\"id\":65537},{\"id\":65539}]",
                P + "WebViewClient.requestLoading [{\"id\":65536},{\"id\":65537},{\"id\":65538}]"), seen);
    }

    @Test
    public void emojiLoadWithoutProviderFailsAndStopsExecutor() throws Exception {
        // The overriding p method records the thread it runs on and the error message, so the test
        // can check both.
        new EmojiLoader(RuntimeEnvironment.getApplication()).load(new a_2() {
            public void onLoaded(Typeface typeface) {}
            public void p(Throwable t) { seen.add(Thread.currentThread()); seen.add(t.getMessage()); }
        });
        // The failure arrives on another thread, so the test waits until both entries are
        // recorded.
        Ui.waitFor(() -> seen.size() == 2);
        assertEquals("EmojiCompat font provider not available on this device.", seen.get(1));
        // the executor's only thread ends once the executor is shut down
        Thread worker = (Thread) seen.get(0);
        // The join is capped at 5 s so a worker that never ends fails the test instead of hanging
        // it.
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void fontCallbackDeliversOnTheMainLooper() {
        new FontCallback() {
            public void onTypefaceLoaded(Typeface t) { seen.add(t); }
        }.callbackSuccessAsync(Typeface.SERIF);
        // Nothing is delivered synchronously; the typeface reaches the callback only once the main
        // looper runs.
        assertTrue(seen.isEmpty());
        idle();
        assertEquals(List.of(Typeface.SERIF), seen);
    }

    /**
     * A set-up activity for the list and toolbar tests, so views get real sizes when set as its
     * content.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    <T extends ListView> T show(T list) {
        // 100 rows are far more than fit on screen, so the list can scroll.
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(100, "слово")));
        activity.setContentView(list);
        idle();
        return list;
    }

    /**
     * Touches at x = 10 and the given y, with zero times and meta state.
     */
    static MotionEvent event(int action, float y) {
        return obtain(0, 0, action, 10, y, 0);
    }

    @Test
    public void autoScrollsWhileHeldAndStopsAfterRelease() {
        ListView list = show(new ListView(activity));
        AutoScrollController scroll = new AutoScrollController(list);
        list.setOnTouchListener(scroll);
        // Pressing 5 px above the bottom edge puts the touch in the zone that scrolls the list
        // down.
        list.dispatchTouchEvent(event(ACTION_DOWN, list.getHeight() - 5));
        // each frame's vsync moves the clock on by a frame: 40 frames are about 600 ms held
        for (int i = 0; i < 40; i++) shadowOf(getMainLooper()).runOneTask();
        int held = list.getFirstVisiblePosition();
        list.dispatchTouchEvent(event(ACTION_UP, list.getHeight() - 5));
        idle();
        assertFalse(scroll.getAnimating());
        int stopped = list.getFirstVisiblePosition();
        // held > 0 shows scrolling while the touch was held. stopped > held shows the list kept
        // moving after release, and stopped < 90 shows it stopped before the end of the 100 rows.
        assertTrue(held > 0 && stopped > held && stopped < 90);
    }

    @Test
    public void hoverExitPostsARunnableThatClearsItself() {
        PopupListView list = show(new PopupListView(activity));
        // A hover exit posts a runnable and keeps it in the field until it runs.
        list.onHoverEvent(event(ACTION_HOVER_EXIT, 0));
        assertNotNull(list.getHoverRunnable());
        idle();
        // Once the looper runs it, the runnable has cleared the field, so a later exit can post
        // again.
        assertNull(list.getHoverRunnable());
    }

    @Test
    public void toolbarShowsItsOverflowMenu() {
        Toolbar toolbar = new Toolbar(activity);
        activity.setContentView(toolbar);
        toolbar.getMenu().add("Настройки");
        // The overflow menu is shown in a post, so it appears only after idle().
        toolbar.postShowOverflowMenu();
        idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Настройки", popup.getMenu().getItem(0).getTitle().toString());
        assertTrue(shadowOf(popup).isShowing());
    }
}
