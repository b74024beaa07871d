/*
 * These tests cover DatabasePreferenceStore in two setups. With a database, storeValues writes to
 * the table and also to the default SharedPreferences, and readValue returns the table's text.
 * Without one, storeValues reports false but the values can still be read back from
 * SharedPreferences as typed objects.
 */
package prefs.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabasePreferenceStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedValuesAreReadBackFromTheTableAndTheSharedPreferences() {
        // App opened the store on start.
        DatabasePreferenceStore store = PreferenceStoreOpener.instance;
        ContentValues values = new ContentValues();
        values.put("color1", 42);
        values.put("enabled", true);
        values.put("name", "abc");
        // True means the table took the values.
        assertTrue(store.storeValues(context, values));

        // The database path returns text: the int 42 reads back as "42" and the boolean as "true".
        assertEquals("42", store.readValue(context, "color1", "integer"));
        assertEquals("true", store.readValue(context, "enabled", "boolean"));
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals(42, shared.getInt("color1", 0));
        assertTrue(shared.getBoolean("enabled", false));
        assertEquals("abc", shared.getString("name", null));

        // Clearing empties both the table and the shared preferences, as the two checks below
        // show.
        store.clearValues(context);
        assertNull(store.readValue(context, "name", "string"));
        assertFalse(shared.contains("name"));
    }

    @Test
    public void withoutADatabaseTheSharedPreferencesServeByType() {
        // A null database makes readValue fall back to the shared preferences, which return the
        // stored type rather than text.
        DatabasePreferenceStore store = new DatabasePreferenceStore(null);
        ContentValues values = new ContentValues();
        values.put("count", 7);
        values.put("flag", true);
        values.put("ratio", 1.5f);
        values.put("since", 9L);
        values.put("text", "x");
        // False means no table took the values, yet the reads below still find them in the shared
        // preferences.
        assertFalse(store.storeValues(context, values));

        assertEquals(7, store.readValue(context, "count", "integer"));
        assertEquals(true, store.readValue(context, "flag", "boolean"));
        assertEquals(1.5f, store.readValue(context, "ratio", "float"));
        assertEquals(9L, store.readValue(context, "since", "long"));
        assertEquals("x", store.readValue(context, "text", "string"));
        // A flag stored as an int is read as that int; an absent key is null.
        assertEquals(7, store.readValue(context, "count", "boolean"));
        // An absent key gives null rather than a default value.
        assertNull(store.readValue(context, "missing", "integer"));
    }
}
