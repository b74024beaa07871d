/*
 * Drives the Ma activity with the intents it is started with and checks the overlay it shows, how
 * long it stays, which broadcasts it sends and what closes it. Native graphics mode lets
 * Eo2Test.frame render the overlay to pixels for the blank check. Time only moves when idle
 * advances the main looper clock by the given milliseconds, so display and reminder timings are
 * asserted to within a tenth of a second. Preferences are seeded before start, and fromNlil builds
 * the base notification intent that tests extend with extras such as kill or reminder.
 */
package com.zenravia.aoelite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenravia.aoelite.ui.overlay.Eo2Test;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import applist.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaTest {
    private static final String PKG = "com.example.chat";
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private ActivityController<Ma> start(Intent intent) {
        // Sets Ma as the target class on the given intent and runs create, start and resume.
        return Robolectric.buildActivity(Ma.class, intent.setClass(app, Ma.class)).setup();
    }

    private Intent fromNlil() {
        // The title is "Anna::Hello"; the show test expects only the part before "::" as the
        // label.
        return new Intent().putExtra("pkg", PKG).putExtra("title", "Anna::Hello").putExtra("fromService", "true");
    }

    @Test
    public void showsTheMainScreensPreviewOverTheLockScreenUntilClosed() {
        // The pkg extra is the literal text "null", not a null value.
        Ma ma = start(new Intent().putExtra("preview", "").putExtra("pkg", "null")).get();
        assertSame(ma.overlay, ((ViewGroup) ma.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(shadowOf(ma).getShowWhenLocked());
        assertTrue(shadowOf(ma).getTurnScreenOn());
        assertFalse(Eo2Test.blank(Eo2Test.frame(ma.overlay)));
        idle(60000);
        // The preview is still showing after a full minute of clock time, so it has no display
        // timeout.
        assertFalse(ma.isFinishing());
    }

    @Test
    public void theSettingsQuickPreviewShowsTheSettingsBeingEdited() {
        PrefsHelper.getPrefs(app).edit().putString("type", "stable").putString("st_type", "pulse").commit();
        // With the "ss" quick preview, the st_ prefixed type, pulse, wins over "type".
        assertEquals("pulse", start(new Intent().putExtra("quickPreview", "ss")).get().overlay.type);
    }

    @Test
    public void showsANotificationAsNlilStartsItAndClosesWhenItsTimeIsUp() {
        PrefsHelper.getPrefs(app).edit().putInt(PKG + "_time", 4).putString(PKG + "_type", "stable").putInt(PKG + "_colornum", 1).commit();
        // The first show is for org.first; the newIntent below switches the running screen to PKG.
        ActivityController<Ma> controller = start(fromNlil().putExtra("pkg", "org.first"));
        // Nlil brings the running screen to the front for the next notification.
        controller.newIntent(fromNlil().putExtra("kill", "true").putExtra("fromNoty", "true"));
        Ma ma = controller.get();
        assertEquals(PKG, ma.overlay.sourcePackage);
        assertEquals("Anna", ma.overlay.appLabel);
        assertEquals("com.zenravia.aoelite.APP_STARTED", shadowOf(app).getBroadcastIntents().get(0).getAction());
        idle(3900);
        assertFalse(ma.isFinishing());
        // A _time of 4 means 4000 ms: the screen is still open at 3900 ms and finishing after
        // another 200.
        idle(200);
        assertTrue(ma.isFinishing());
        // Unread, the lighting asks Nlil for the reminder after the reminder time.
        Intent reminder = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.zenravia.aoelite.SET_REMINDER", reminder.getAction());
        assertEquals(15000, reminder.getIntExtra("remindAfter", 0));
    }

    @Test
    public void closesOnNlilsBroadcastsAndWhenLeftWithKill() {
        // Each pair is an action and its "pack" extra; the tagged actions carry PKG, the package
        // being shown.
        String[][] closing = {{"com.zenravia.aoelite.CLOSE_APP", ""}, {"com.zenravia.aoelite.HIDE", ""},
                {"com.zenravia.aoelite.CLOSE_APP_TAG", PKG}, {"com.zenravia.aoelite.NOTIFICATION_LISTENER_REMOVED", PKG}};
        for (String[] broadcast : closing) {
            Ma ma = start(fromNlil()).get();
            // A tagged close for another package goes first and must not close the screen.
            // setPackage addresses the broadcast to this app's receivers.
            app.sendBroadcast(new Intent("com.zenravia.aoelite.CLOSE_APP_TAG").putExtra("pack", "org.other")
                    .setPackage(app.getPackageName()));
            idle(10);
            assertFalse(ma.isFinishing());
            app.sendBroadcast(new Intent(broadcast[0]).putExtra("pack", broadcast[1]).setPackage(app.getPackageName()));
            idle(10);
            assertTrue(broadcast[0], ma.isFinishing());
        }
        // Leaving through pause and stop finishes the screen only when the intent carried kill
        // "true".
        assertFalse(start(fromNlil()).pause().stop().get().isFinishing());
        assertTrue(start(fromNlil().putExtra("kill", "true")).pause().stop().get().isFinishing());
    }

    private static void touch(Ma ma, int action, long downTime, long at, float y) {
        // x stays at 100; at is the event time in milliseconds after downTime.
        ma.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + at, action, 100, y, 0));
    }

    private boolean askedForReminder() {
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.zenravia.aoelite.SET_REMINDER".equals(sent.getAction())) return true;
        }
        return false;
    }

    @Test
    public void theAppSettingsGesturesCloseItAsReadAndTheIconShowsWhereTheySay() {
        PrefsHelper.getPrefs(app).edit().putInt(PKG + "_time", 60).putBoolean("doubletoclose", false)
                .putBoolean("fingerprinticon", true).putInt("fingerBottom", 20).commit();
        Ma ma = start(fromNlil()).get();
        assertEquals(View.VISIBLE, ma.fingerprintIcon.getVisibility());
        // The 20 is scaled by display density into the icon's pixel bottom margin.
        assertEquals((int) (20 * app.getResources().getDisplayMetrics().density),
                ((FrameLayout.LayoutParams) ma.fingerprintIcon.getLayoutParams()).bottomMargin);
        // A double tap is off: Ma stays.
        long t = SystemClock.uptimeMillis();
        touch(ma, MotionEvent.ACTION_DOWN, t, 0, 500);
        touch(ma, MotionEvent.ACTION_UP, t, 50, 500);
        // The second tap starts 150 ms after the first.
        touch(ma, MotionEvent.ACTION_DOWN, t + 150, 0, 500);
        touch(ma, MotionEvent.ACTION_UP, t + 150, 50, 500);
        idle(10);
        assertFalse(ma.isFinishing());
        // A swipe is on: Ma closes, and nothing asks for the reminder.
        t = SystemClock.uptimeMillis();
        touch(ma, MotionEvent.ACTION_DOWN, t, 0, 500);
        // Upward swipe from y 500 to 100 within 40 ms.
        touch(ma, MotionEvent.ACTION_MOVE, t, 20, 300);
        touch(ma, MotionEvent.ACTION_UP, t, 40, 100);
        assertTrue(ma.isFinishing());
        idle(60000);
        // A full minute later there is still no SET_REMINDER, so closing by gesture counts as
        // read.
        assertFalse(askedForReminder());
    }

    @Test
    public void eachShowPlaysItsSound() {
        String sound = "content://media/external/audio/media/7";
        // Registers the sound URI with a 60-second duration so the shadow player can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
        PrefsHelper.getPrefs(app).edit().putBoolean(PKG + "_isReminderSound", true).putString(PKG + "_soundPath", sound).commit();
        ActivityController<Ma> controller = start(fromNlil().putExtra("reminder", "true"));
        MediaPlayer first = controller.get().overlay.mediaPlayer;
        assertTrue(first.isPlaying());
        // As on a device, a released player throws on any further call.
        shadowOf(first).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Advances past the 60-second length of the first play.
        idle(61000);
        // Nlil brings the screen up again for the same lighting: the sound plays again.
        controller.newIntent(fromNlil().putExtra("reminder", "true"));
        idle(10);
        // If the new show had called the first, released player, the ASSERT behaviour would have
        // failed the test.
        assertTrue(controller.get().overlay.mediaPlayer.isPlaying());
    }
}
