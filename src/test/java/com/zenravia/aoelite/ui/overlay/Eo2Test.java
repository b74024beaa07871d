/*
 * These Robolectric tests drive the overlay view Eo2 through show(context, package, text, flag),
 * after writing its settings through PrefsHelper. They then check what the view picked (type,
 * delayMillis, appLabel), the frame it draws, whether its mediaPlayer plays, and when it leaves
 * the window manager. Settings written earlier in a test stay in place for later calls in that
 * test. For that reason each helper rewrites every key it depends on before it builds a new view.
 */
package com.zenravia.aoelite.ui.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.airbnb.lottie.LottieTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import applist.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Eo2Test {
    private static final String PKG = "com.example.chat";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loadAnimationsAtOnce() {
        // Lottie parses compositions on this executor, so running it inline has each animation
        // loaded by the time show() returns, which the getComposition() check in light() needs.
        LottieTask.EXECUTOR = Runnable::run;
    }

    private PrefsHelper.PrefsEditor prefs() {
        return PrefsHelper.getPrefs(app).edit();
    }

    /**
     * Advances the main looper's clock by the given time and runs only the messages that fall due
     * within it, so timed callbacks can be stepped through.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lays the view out at the display size, lets its animations run and draws a frame. */
    public static Bitmap frame(Eo2 view) {
        // The view's own screenWidth and screenHeight set the bitmap and layout size, so the frame
        // covers the whole display the view expects.
        int w = view.screenWidth, h = view.screenHeight;
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        // Robolectric runs the animators to their end when the looper idles (an endless repeat is
        // cut short there). The tides end with their gradient slid past the edges, where a device
        // would start the next round, so they are drawn as they start.
        if (!view.isTides) shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static boolean blank(Bitmap bitmap) {
        // A fresh bitmap of the same size and config is fully transparent, so this is true only
        // when the view drew nothing at all.
        return bitmap.sameAs(Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()));
    }

    /**
     * Only an exact ARGB match counts, so blended or anti-aliased edge pixels are ignored and at
     * least one pixel must carry the full colour.
     */
    private static boolean shows(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int pixel : pixels) if (pixel == color) return true;
        return false;
    }

    /** Stores the package's lighting settings and shows it as Nlil does; returns the frame. */
    private Bitmap light(String type, int sides, int colors, String what) {
        // Colours 1 to 3 are red, green and blue, so with one colour the only lighting colour is
        // red, which the callers look for; commit() writes before the view reads.
        prefs().putString(PKG + "_type", type).putInt(PKG + "_sidesOnlyy", sides).putInt(PKG + "_colornum", colors)
                .putInt(PKG + "1", Color.RED).putInt(PKG + "2", Color.GREEN).putInt(PKG + "3", Color.BLUE)
                .putInt("notchTop", 12).commit();
        Eo2 view = new Eo2(app);
        view.setIniter("Nli");
        // The last argument false shows the lighting without the reminder sound; the text holds a
        // sender and a message joined by "::".
        view.show(app, PKG, "Anna::Hello", false);
        assertEquals(what, type, view.type);
        Bitmap bitmap = frame(view);
        assertFalse(what + " draws", blank(bitmap));
        // Only some types create a lottieView; when one exists, its animation must have loaded.
        if (view.lottieView != null) assertNotNull(what, view.lottieView.getComposition());
        view.releaseResources();
        return bitmap;
    }

    @Test
    public void showsEachKindOfLightingWithThePackagesSettings() {
        String[] types = {"shine", "shine_led", "tides", "sparkle", "stable", "flicker", "worm", "celebrate",
                "expansion", "glare", "pulse", "follow"};
        // i % 3 cycles the colour count, so for example "tides" at i = 2 uses 3 colours and
        // "sparkle" at i = 3 goes back to 1.
        for (int i = 0; i < types.length; i++) {
            light(types[i], 0, 1 + i % 3, types[i] + " on all sides, " + (1 + i % 3) + " colours");
        }
        // all, vertical, horizontal, notch ring, text, galaxy, status bar: in the package's colour
        for (int sides : new int[]{0, 1, 2, 3, 5, 6, 7}) {
            // Sides 4 is not among the values tried.
            assertTrue("sides " + sides, shows(light("stable", sides, 1, "sides " + sides), Color.RED));
        }
        // The animations: the LED ones by their type, the notch shine by cutout and device.
        for (int lep = 0; lep <= 13; lep++) {
            // Each LED type from 0 to 13 is stored before light() builds its view, and every one
            // is drawn on sides 3.
            prefs().putInt(PKG + "_lep_type", lep).commit();
            assertTrue("led " + lep, shows(light("shine_led", 3, 1, "led " + lep), Color.RED));
        }
        for (String notch : new String[]{"others", "o", "oo"}) {
            prefs().putString("notchType", notch).commit();
            assertTrue(notch, shows(light("shine", 3, 1, "shine " + notch), Color.RED));
        }
        // Build.DEVICE is changed here while notchType still holds "oo" from the loop above.
        for (String device : new String[]{"beyond0", "beyondX"}) {
            ShadowBuild.setDevice(device);
            assertTrue(device, shows(light("shine", 3, 1, "shine " + device), Color.RED));
        }
    }

    @Test
    public void playsTheSoundWhereTheSettingsSay() {
        String sound = "content://media/external/audio/media/7";
        // Robolectric's player needs media info registered for a data source before it will accept
        // it; this one lasts 500 ms and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        prefs().putBoolean(PKG + "_isReminderSound", true).putString(PKG + "_soundPath", sound)
                .putBoolean(PKG + "_follow_ringmode", true).commit();
        Eo2 reminder = new Eo2(app);
        reminder.show(app, PKG, "", true);
        // The platform calls the prepared listener after prepare(); Robolectric's player leaves it to the test.
        shadowOf(reminder.mediaPlayer).invokePreparedListener();
        assertTrue(reminder.mediaPlayer.isPlaying());

        Eo2 plain = new Eo2(app);
        plain.show(app, PKG, "", false);
        // The same sound settings apply, but with the last argument false the player is set up and
        // does not start.
        assertFalse(plain.mediaPlayer.isPlaying());

        // Following the ring mode, a silent ringer keeps the reminder quiet.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        Eo2 silent = new Eo2(app);
        silent.show(app, PKG, "", true);
        assertFalse(silent.mediaPlayer.isPlaying());
    }

    @Test
    public void removesItselfFromTheWindowManagerAfterItsTime() {
        // With _time_on 3 the view should be gone 3000 ms after it is added: the idles total 2900
        // ms while it is still there and 3100 ms once it has been removed.
        prefs().putInt(PKG + "_time_on", 3).putString(PKG + "_type", "stable").putInt(PKG + "_colornum", 1).commit();
        Eo2 view = new Eo2(app);
        view.show(app, PKG, "", false);
        view.addToWindow();
        // The shadow of the window manager lists the views added to it, which lets the test see
        // the removal.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(WindowManager.class));
        idle(100);
        assertTrue(wm.getViews().contains(view));
        idle(2800);
        assertTrue(wm.getViews().contains(view));
        idle(200);
        assertFalse(wm.getViews().contains(view));
        assertFalse(view.isAttachedToWindow());
    }

    @Test
    public void thePackagesKeysWinTheCustomContactsNextAndTheLockScreenSetIgnoresTheOnKeys() {
        // The package's key here is PKG + "st_on_type" with no underscore, and the contact list
        // holds "anna" in lower case.
        prefs().putString("type", "stable").putString("st_on_type", "glare")
                .putString(PKG + "_type", "pulse").putString(PKG + "st_on_type", "worm")
                .putInt(PKG + "_time", 5).putInt(PKG + "_time_on", 7)
                .putString("customUsers_string", "dumy09,anna,").putString("anna_type", "tides").commit();
        Eo2 view = new Eo2(app);
        view.show(app, "org.other", "", false);
        // The other package has no keys of its own, so the global st_on_type "glare" is used
        // rather than the global type "stable".
        assertEquals("glare", view.type);
        view.show(app, PKG, "Bob::Hi", false);
        // The same view is reused, so each show() call reads the settings again; _time_on 7
        // becomes 7000 ms.
        assertEquals("worm", view.type);
        assertEquals(7000, view.delayMillis);
        // A sender in the custom contacts takes the contact's settings.
        view.show(app, PKG, "Anna::Hi", false);
        assertEquals("tides", view.type);
        assertEquals("Anna", view.appLabel);

        Eo2 lock = new Eo2(app);
        lock.setIsOnLockForPreview(true);
        lock.show(app, PKG, "", false);
        // In the lock-screen preview the package's _type "pulse" and _time 5 (5000 ms) apply in
        // place of the st_on_type and _time_on keys.
        assertEquals("pulse", lock.type);
        assertEquals(5000, lock.delayMillis);
    }
}
