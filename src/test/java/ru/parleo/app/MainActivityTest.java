package ru.parleo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import java.time.Duration;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;
import testing.StandInBackend;
import testing.Ui;
import testing.Views;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void backend() {
        StandInBackend.ensureRunning();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Each action is sent in the "eb_action" extra, the same key WordInputActivity uses when it
     * returns.
     */
    private static Intent action(String action) {
        return new Intent(app(), MainActivity.class).putExtra("eb_action", action);
    }

    @Test
    public void launcherScreenHandsOnTheOtherScreensResults() {
        // The launcher intent must resolve to MainActivity, so the test starts the screen the same
        // way the home screen does.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        View screen = c.get().findViewById(android.R.id.content);
        assertEquals(Arrays.asList("Скажи фразу или введи слово", "Слушать", "Ввести слово"), Views.texts(screen));

        // newIntent sends further actions to the same running screen; the two extras are shown on
        // two lines of the status.
        c.newIntent(action("xlate").putExtra("eb_en", "good day").putExtra("eb_ru", "хороший день"));
        assertEquals("good day\nхороший день", c.get().status.getText().toString());
        // The word after "add:" is taken from the action string itself.
        c.newIntent(action("add:apple"));
        assertEquals("Слово: apple", c.get().status.getText().toString());
        Views.byText(screen, "Ввести слово").performClick();
        assertEquals(WordInputActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listenAsksForWhatIsMissingThenStartsThePanel() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, action("listen")).setup().get();
        // With no overlay permission, the first step is the overlay settings page.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        Views.byText(a.getWindow().getDecorView(), "Слушать").performClick();
        // With the overlay allowed but no microphone, the screen asks for RECORD_AUDIO and starts
        // no service.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(app()).getNextStartedService());

        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Robolectric.buildActivity(MainActivity.class, action("listen")).setup();
        // With both permissions, a new "listen" screen starts the panel service directly.
        assertEquals(ListenBubbleService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void resumedScreenMovesEarpieceRouteToSpeaker() {
        AudioManager am = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo earpiece = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE).build();
        AudioDeviceInfo speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build();
        shadowOf(am).setAvailableCommunicationDevices(Arrays.asList(earpiece, speaker));
        // The earpiece is chosen before the screen starts, so the test can see the screen move it.
        am.setCommunicationDevice(earpiece);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The move happens in posted work, so it shows only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, am.getCommunicationDevice().getType());

        c.pause();
        am.setCommunicationDevice(earpiece);
        // While paused, the screen leaves the earpiece route alone, even after 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, am.getCommunicationDevice().getType());
        c.resume();
        // After resuming, the route is back on the speaker within 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, am.getCommunicationDevice().getType());
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Each event is recycled once dispatched, since every touch creates a new one.
        e.recycle();
    }

    @Test
    public void bubbleMovesWhenDraggedAndOpensWordInputOnTap() {
        BubbleService s = Robolectric.buildService(BubbleService.class).create().get();
        // The bubble is the first view the service added to its window manager.
        View bubble = ((ShadowWindowManagerImpl) Shadow.extract(s.windowManager)).getViews().get(0);
        assertEquals("Слово", s.bubble.getText().toString());
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) bubble.getLayoutParams();
        int x = p.x;
        touch(bubble, MotionEvent.ACTION_DOWN, 100, 100);
        touch(bubble, MotionEvent.ACTION_MOVE, 160, 130);
        touch(bubble, MotionEvent.ACTION_UP, 160, 130);
        // A 60 px move right shifts the window by 60, and a drag opens nothing.
        assertEquals(x + 60, p.x);
        assertNull(shadowOf(app()).getNextStartedActivity());

        touch(bubble, MotionEvent.ACTION_DOWN, 160, 130);
        // A 1 px move still counts as a tap, so the release opens word input.
        touch(bubble, MotionEvent.ACTION_MOVE, 161, 131);
        touch(bubble, MotionEvent.ACTION_UP, 161, 131);
        assertEquals(WordInputActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    private static CaptureActivity capture(String selected) {
        Intent i = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, selected);
        // The component is found by querying ACTION_PROCESS_TEXT, so the test also checks that
        // CaptureActivity handles that action.
        i.setComponent(app().getPackageManager().queryIntentActivities(i, 0).get(0).activityInfo.getComponentName());
        return Robolectric.buildActivity(CaptureActivity.class, i).create().get();
    }

    @Test
    public void captureAddsTheSelectedWord() {
        // A selection of only spaces finishes at once and shows no toast.
        assertTrue(capture("  ").isFinishing());
        Ui.waitFor(() -> true);
        assertNull(ShadowToast.getLatestToast());

        // Surrounding spaces are accepted, and the add succeeds.
        assertTrue(capture(" water ").isFinishing());
        Ui.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("\u2713 слово добавлено в Parleo", ShadowToast.getTextOfLatestToast());

        StandInBackend.unreachable(() -> {
            capture("water");
            // The failure toast is the second toast shown, which is why the count is 2.
            Ui.waitFor(() -> ShadowToast.shownToastCount() == 2);
        });
        assertEquals("Не удалось добавить слово", ShadowToast.getTextOfLatestToast());
    }
}
