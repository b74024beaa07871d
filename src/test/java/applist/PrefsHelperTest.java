/*
 * Robolectric tests of PrefsHelper. Writes made through its editor, from the test thread and from
 * a second thread, must reach the PreferenceStoreOpener store and read back typed through
 * PrefsReader. A clear queued on an editor that is applied twice must act only once.
 */
package applist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prefs.store.PreferenceStoreOpener;

@RunWith(RobolectricTestRunner.class)
public class PrefsHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void valuesGoThroughTheStoreFromAnyThread() throws InterruptedException {
        PrefsHelper.getPrefs(context).edit().putInt("count", 5).putFloat("ratio", 1.5f).commit();
        Thread thread = new Thread(() -> PrefsHelper.getPrefs(context).edit().putBoolean("p", true).apply());
        thread.start();
        // join makes the background apply finish before the store is read.
        thread.join();

        // The store gives values back as text for the named type, so the int 5 reads as "5".
        assertEquals("5", PreferenceStoreOpener.instance.readValue(context, "count", "integer"));
        assertEquals("true", PreferenceStoreOpener.instance.readValue(context, "p", "boolean"));
        PrefsHelper.PrefsReader prefs = PrefsHelper.getPrefs(context);
        assertEquals(5, prefs.getInt("count", 0));
        assertEquals(1.5f, prefs.getFloat("ratio", 0), 0);
        assertTrue(prefs.getBoolean("p", false));
        assertEquals("x", prefs.getString("missing", "x"));
        // A null value removes the key.
        PrefsHelper.getPrefs(context).edit().putString("count", null).commit();
        // The reader was obtained before the removal, yet the test expects it to see the removal.
        assertEquals("x", prefs.getString("count", "x"));
    }

    @Test
    public void clearEmptiesTheStoreOnceAndTheEditorStaysUsable() {
        PrefsHelper.getPrefs(context).edit().putString("old", "1").commit();
        PrefsHelper.PrefsEditor editor = PrefsHelper.getPrefs(context).edit();
        // clear is queued before putString on the same editor. The second apply on the next line
        // must not clear again, or "a" would be lost.
        editor.clear().putString("a", "1").apply();
        editor.putString("b", "2").apply();

        PrefsHelper.PrefsReader prefs = PrefsHelper.getPrefs(context);
        assertFalse(prefs.contains("old"));
        assertEquals("1", prefs.getString("a", null));
        assertEquals("2", prefs.getString("b", null));
    }
}
