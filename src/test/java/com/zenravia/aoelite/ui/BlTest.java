/*
 * Checks the Bl screen, which shows and edits the comma-joined "blockedUsers_string" preference.
 * setUp seeds "dumy09,bob" and then builds the tested activity with setup, so it reads the seed
 * when created. The io scheduler becomes a trampoline and is reset afterwards. Tests add a name
 * through the menu dialog or remove one through a row button, then check the stored string, the
 * "blocked_settingschanged" stamp in settingsPref and the adapter count.
 */
package com.zenravia.aoelite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.zenravia.aoelite.R;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import applist.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class BlTest {
    private Bl activity;

    @Before
    public void setUp() {
        // The store work runs in line; its result still comes back through the main looper.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Built but never set up; it only serves as a Context for writing the seed before the
        // tested activity exists.
        Bl first = Robolectric.buildActivity(Bl.class).get();
        PrefsHelper.getPrefs(first).edit().putString("blockedUsers_string", "dumy09,bob").apply();
        activity = Robolectric.buildActivity(Bl.class).setup().get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private String stored() {
        return PrefsHelper.getPrefs(activity).getString("blockedUsers_string", null);
    }

    private SharedPreferences settingsPref() {
        return activity.getSharedPreferences("settingsPref", 0);
    }

    private RecyclerView list() {
        // A RecyclerView has no view holders until it is measured and laid out, so this forces a
        // 1080 by 1920 pass before rows are looked up by position.
        RecyclerView rv = activity.findViewById(R.id.rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private void add(String typed) {
        // Types into the EditText that is the first child of the dialog's custom frame, confirms,
        // and then idles so the result posted back to the main looper can update the list.
        shadowOf(activity).clickMenuItem(R.id.add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup custom = dialog.findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheStoredNamesWithoutThePlaceholder() {
        RecyclerView rv = list();
        // The seed holds two names, but only bob becomes a row, so "dumy09" is kept out of the
        // display.
        assertEquals(1, rv.getAdapter().getItemCount());
        TextView name = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.blocked_name);
        assertEquals("bob", name.getText().toString());
    }

    @Test
    public void addsATypedNameAndStampsTheChange() {
        // Padded, mixed-case input is stored trimmed and lower-cased as "alice"; comparing sets
        // ignores where it was appended.
        add("  Alice ");
        assertEquals(new HashSet<>(Arrays.asList("dumy09", "bob", "alice")),
                new HashSet<>(Arrays.asList(stored().split(","))));
        // Any positive stamp passes; only that the change was stamped is checked.
        assertTrue(settingsPref().getLong("blocked_settingschanged", 0) > 0);
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void anEmptyEntryIsNotAdded() {
        // An all-space entry changes nothing: the string keeps its seed order, the stamp key is
        // absent, and there is still one row.
        add("   ");
        assertEquals("dumy09,bob", stored());
        assertFalse(settingsPref().contains("blocked_settingschanged"));
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void removesANameFromItsRow() {
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.blocked_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Removing the only visible row leaves just "dumy09" stored.
        assertEquals("dumy09", stored());
        assertTrue(settingsPref().getLong("blocked_settingschanged", 0) > 0);
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void aNameAddedTwiceIsKeptOnce() {
        add("Bob");
        assertEquals(new HashSet<>(Arrays.asList("dumy09", "bob")),
                new HashSet<>(Arrays.asList(stored().split(","))));
        // "Bob" matches the stored bob after lower-casing. The raw length of 2 rules out a
        // duplicate that the set comparison alone would hide.
        assertEquals(2, stored().split(",").length);
        assertEquals(1, list().getAdapter().getItemCount());
    }
}
