/*
 * Opens the Settings database through a helper that creates the pref table with its unique key
 * index, and publishes a new DatabasePreferenceStore over it in the static instance on each open.
 * Read-write opens enable write-ahead logging. Read-only opens make sure the file exists and then
 * open it directly with OPEN_READONLY. Any failure while opening leaves the store with a null
 * database.
 */
package prefs.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class PreferenceStoreOpener {
	public final Context context;
	/**
	 * Shared by all openers and replaced by each call to open, so callers read it after open
	 * returns.
	 */
	public static DatabasePreferenceStore instance;
	public SettingsDbHelper helper;
	

	public static class SettingsDbHelper extends SQLiteOpenHelper{
		private final static int DATABASE_VERSION = 3;
		public SettingsDbHelper(Context context) {
			super(context, "Settings", null, DATABASE_VERSION);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(
					" CREATE TABLE pref (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
							" prefKey TEXT NOT NULL, " +
							" prefValue TEXT NOT NULL);"
			);
			db.execSQL("CREATE UNIQUE INDEX idx_prefKey ON pref (prefKey);");
		}
		/**
		 * Version changes run no migration, so the table keeps the shape that onCreate gave it.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
	public PreferenceStoreOpener(Context context){
		this.context=context;
	}
	public PreferenceStoreOpener open(boolean readwrite){
		SQLiteDatabase db=null;
		// A second open first closes what the earlier one opened.
		if (helper != null) close();
		try {
			helper = new SettingsDbHelper(context);
			if (readwrite) {
				db = helper.getWritableDatabase();
                // Write-ahead logging lets reads go on while a write transaction is open.
                db.enableWriteAheadLogging();
			}
            else {
                File databasePath = context.getDatabasePath("Settings");
                if (!databasePath.exists()) {
                    // Create the database file first, then reopen it read-only
                    db = helper.getWritableDatabase();
                    db.close();
                    databasePath = context.getDatabasePath(helper.getDatabaseName());
                    db = SQLiteDatabase.openDatabase(databasePath.toString(), null, SQLiteDatabase.OPEN_READONLY);
                } else {
                    databasePath = context.getDatabasePath(helper.getDatabaseName());
                    db = SQLiteDatabase.openDatabase(databasePath.toString(), null, SQLiteDatabase.OPEN_READONLY);
                }
            }
		} catch (Exception ignored) {
		}
		instance = new DatabasePreferenceStore(db);
		return this;
	}
	public void close(){
		// open() must have run first, because helper is null until then. A read-only database
		// is opened outside the helper, so it is closed here too.
		if (instance != null && instance.db != null) instance.db.close();
		helper.close();
	}
}
