/*
 * Tests Sv under Robolectric with a shadow media player whose every source lasts 300 ms. Each run
 * starts with picker "1" and prefex "pkg", so preferences are read and written under keys
 * beginning "pkg_", with "reminder_" keys tested as defaults. A pick is simulated by answering the
 * ringtone picker request with a fixed content URI. Saving that pick needs p; otherwise a SaPur
 * request with code 11 is expected, and only a RESULT_OK reply lets the next save store it.
 */
package com.zenravia.aoelite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenravia.aoelite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import applist.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SvTest {
    private static final Uri PICKED = Uri.parse("content://media/internal/audio/media/7");

    @Before
    public void setUp() {
        // Every sound the player is given lasts 300 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    private PrefsHelper.PrefsReader prefs() {
        return PrefsHelper.getPrefs(RuntimeEnvironment.getApplication());
    }

    private ActivityController<Sv> controller() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Sv.class)
                .putExtra("picker", "1").putExtra("prefex", "pkg");
        // setup() runs create, start and resume, so the activity has already loaded its sound when
        // the test receives it.
        return Robolectric.buildActivity(Sv.class, intent).setup();
    }

    private Sv start() {
        return controller().get();
    }

    private Sv startAndPick() {
        Sv activity = start();
        activity.findViewById(R.id.choose).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The choose button starts the platform ringtone picker for a result; the test checks that
        // action and replies to that exact request.
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // The reply carries PICKED under EXTRA_RINGTONE_PICKED_URI, as the platform picker does on
        // RESULT_OK.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, PICKED));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String shownName(Sv activity) {
        return ((TextView) activity.findViewById(R.id.sound_name)).getText().toString();
    }

    @Test
    public void withNoStoredSoundTheBeepIsLoaded() {
        Sv activity = start();
        // With no pkg_soundPath and no reminder fallback stored, the shown name is the defaultt
        // string and the player is prepared.
        assertEquals(activity.getString(R.string.defaultt), shownName(activity));
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(activity.mediaPlayer).getState());
    }

    @Test
    public void theStoredSoundOfThePrefixIsLoaded() {
        prefs().edit().putString("pkg_soundPath", "content://media/internal/audio/media/5").apply();
        Sv activity = start();
        assertEquals(DataSource.toDataSource(activity, Uri.parse("content://media/internal/audio/media/5")),
                shadowOf(activity.mediaPlayer).getDataSource());
        // The shown name is expected to be the URI's last path segment, "5" for .../media/5.
        assertEquals("5", shownName(activity));
    }

    @Test
    public void playPausesAndSeeks() {
        Sv activity = start();
        activity.findViewById(R.id.sound_play).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        activity.soundSeekBar.setProgress(150);
        // setProgress alone does not fire onStopTrackingTouch, so it is called to mimic releasing
        // the bar at 150 of the 300 ms.
        activity.onStopTrackingTouch(activity.soundSeekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(150, activity.mediaPlayer.getCurrentPosition());
        // A second click on the play toggle leaves the player paused, not stopped.
        activity.findViewById(R.id.sound_play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(activity.mediaPlayer).getState());
    }

    @Test
    public void leavingWhilePlayingUnchecksPlayAndClosingReleasesThePlayer() {
        ActivityController<Sv> controller = controller();
        Sv activity = controller.get();
        activity.findViewById(R.id.sound_play).performClick();
        // Pausing and resuming the activity while playing must leave the play toggle unchecked.
        controller.pause().resume();
        assertFalse(((CompoundButton) activity.findViewById(R.id.sound_play)).isChecked());
        // Kept in a local so its state can still be read after destroy.
        MediaPlayer player = activity.mediaPlayer;
        controller.pause().stop().destroy();
        // END is the shadow player's state after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void choosingTakesThePickedSound() {
        Sv activity = startAndPick();
        assertEquals(DataSource.toDataSource(activity, PICKED), shadowOf(activity.mediaPlayer).getDataSource());
        assertEquals("7", shownName(activity));
    }

    @Test
    public void followRingModeIsStoredAtOnce() {
        Sv activity = start();
        activity.findViewById(R.id.reminder_sound_mode).performClick();
        // The checkbox writes pkg_follow_ringmode at once, without a save click.
        assertTrue(prefs().getBoolean("pkg_follow_ringmode", false));
    }

    @Test
    public void saveWithTheFullVersionStoresThePickedSoundForThePrefix() {
        prefs().edit().putBoolean("p", true).apply();
        Sv activity = startAndPick();
        activity.findViewById(R.id.save).performClick();
        assertEquals(PICKED.toString(), prefs().getString("pkg_soundPath", null));
        // Saving also finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelLeaves() {
        Sv activity = start();
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theReminderSoundAndRingModeAreThePrefixDefaults() {
        prefs().edit().putString("reminder_soundPath", PICKED.toString())
                .putBoolean("reminder_follow_ringmode", true).apply();
        Sv activity = start();
        assertEquals(DataSource.toDataSource(activity, PICKED), shadowOf(activity.mediaPlayer).getDataSource());
        // reminder_follow_ringmode being true checks the box even though the prefex is pkg.
        assertTrue(activity.followRingModeBox.isChecked());
    }

    @Test
    public void saveWithoutAPickLeavesAndOnlyAnOkPurchaseUnlocksSaving() {
        Sv unpicked = start();
        // With nothing picked, save just finishes and starts no purchase screen.
        unpicked.findViewById(R.id.save).performClick();
        assertTrue(unpicked.isFinishing());
        assertNull(shadowOf(unpicked).getNextStartedActivity());

        Sv activity = startAndPick();
        activity.findViewById(R.id.save).performClick();
        ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SaPur.class.getName(), purchase.intent.getComponent().getClassName());
        // The purchase screen is started for a result with request code 11, which receiveResult
        // below answers.
        assertEquals(11, purchase.requestCode);
        assertNull(prefs().getString("pkg_soundPath", null));
        // A cancelled purchase keeps saving locked, so the next save starts SaPur again.
        shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
        activity.findViewById(R.id.save).performClick();
        purchase = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SaPur.class.getName(), purchase.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(purchase.intent, Activity.RESULT_OK, null);
        // After RESULT_OK, the same save stores PICKED under pkg_soundPath even though the test
        // never sets p.
        activity.findViewById(R.id.save).performClick();
        assertEquals(PICKED.toString(), prefs().getString("pkg_soundPath", null));
    }
}
