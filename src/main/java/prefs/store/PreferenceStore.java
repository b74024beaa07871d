/*
 * Keeps preferences in two stores at once: an SQLite table named pref with one text row per key,
 * and the app's default SharedPreferences. Writes go to both, with the write lock held around the
 * database part, and reads try the table under the read lock before falling back to
 * SharedPreferences by requested type. A null database skips the table entirely. Errors in either
 * store are swallowed, so callers see only a false return or a null value.
 */
package prefs.store;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class PreferenceStore {
    /**
     * One lock pair per instance: getValue readers can run together, but they block while clearAll
     * or putValues holds the write lock.
     */
    public final ReentrantReadWriteLock rwLock=new ReentrantReadWriteLock();
    public final Lock readLock =rwLock.readLock();
    public final Lock writeLock=rwLock.writeLock();

    /**
     * May be null when opening failed, and every method checks it before touching the table.
     */
    public SQLiteDatabase db;
    public PreferenceStore(SQLiteDatabase db){
        this.db=db;
    }

    /**
     * Empties the table under the write lock, then clears every default SharedPreferences entry,
     * including ones never written through this store. apply writes the clear to disk
     * asynchronously.
     */
    public void clearAll(Context context){
        if (db != null){
            writeLock.lock();
            try {
                db.execSQL("DELETE FROM pref");
            } finally {
                writeLock.unlock();
            }
        }

        SharedPreferences.Editor sharePrefEditor = PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext()).edit();
        sharePrefEditor.clear();
        sharePrefEditor.apply();
    }

    /**
     * Returns true only when the database transaction committed. SharedPreferences is updated even
     * when the database part failed or the database is null, so the return value says nothing
     * about that write.
     */
    public boolean putValues(Context context, ContentValues values){
        boolean success=false;
        if (db!=null) {
            // The write lock is taken before the transaction takes the connection and released
            // after it ends, so it is held for the whole transaction and getValue can't read a
            // half-replaced key. Taken inside the transaction, it would wait on a reader that
            // holds the read lock and waits for the same connection.
            writeLock.lock();
            try {
                db.beginTransactionWithListenerNonExclusive(new SQLiteTransactionListener() {
                    @Override
                    public void onBegin() {
                    }

                    @Override
                    public void onCommit() {
                    }

                    @Override
                    public void onRollback() {
                    }
                });
                String sql;
                // Each key is deleted and then inserted, because the unique index on prefKey
                // rejects a second row. Every value is stored as its String.valueOf text, and a
                // null value only deletes the key.
                for (Map.Entry<String, Object> entry:values.valueSet()) {
                    sql="DELETE FROM pref WHERE prefKey = ?;";
                    db.execSQL(sql, new Object[]{String.valueOf(entry.getKey())});
                    if (entry.getValue() == null) continue;

                    sql="INSERT INTO pref ('prefKey','prefValue') VALUES (?,?)";
                    db.execSQL(sql, new Object[]{String.valueOf(entry.getKey()), String.valueOf(entry.getValue())});
                }
                // Reached only when every delete and insert succeeded. If any of them throws, the
                // catch skips this line, and endTransaction rolls back every key of this call
                // together.
                db.setTransactionSuccessful();
                success=true;
            }catch(Exception ignored){
            }finally {
                // endTransaction runs before the lock is released, so no reader sees the table
                // between the writes and the commit or rollback.
                db.endTransaction();
                writeLock.unlock();
            }
        }
        try {
            SharedPreferences.Editor sharePrefEditor = PreferenceManager
                    .getDefaultSharedPreferences(context.getApplicationContext()).edit();
            // Typed values go to SharedPreferences under their own types, unlike the table's text.
            // A value of any other type, such as Double, is neither stored nor removed here.
            for(Map.Entry<String, Object> entry : values.valueSet()) {
                Object val=entry.getValue();
                String key=entry.getKey();
                if(val==null)
                    sharePrefEditor.remove(key);
                else if (val instanceof String) {
                    sharePrefEditor.putString(key, (String) val);
                } else if (val instanceof Boolean) {
                    sharePrefEditor.putBoolean(key, (Boolean) val);
                } else if (val instanceof Long) {
                    sharePrefEditor.putLong(key, (Long) val);
                } else if (val instanceof Integer) {
                    sharePrefEditor.putInt(key, (Integer) val);
                } else if (val instanceof Float) {
                    sharePrefEditor.putFloat(key, (Float) val);
                }
            }
            sharePrefEditor.apply();
        }catch(Exception ignored){
        }
        return success;
    }
    /**
     * Returns the table's text whenever the key has a row, even when type asks for a boolean or
     * number. Only when the row is missing, the table is unavailable or the query fails does it
     * read SharedPreferences. It then returns a typed value, or null if the key is absent or type
     * matches no case.
     */
    public Object getValue(Context context, String key, String type){
        Object result=null;
        boolean foundInDatabase=false;
        if (db != null) {
            readLock.lock();
            try {
                Cursor c=null;
                try{
                    c = db.rawQuery("SELECT prefValue FROM pref WHERE prefKey = ?;", new String[]{key});
                    if (c.moveToFirst()) {
                        result = c.getString(0);
                        foundInDatabase = true;
                    }
                } catch (Exception ignored) { } finally {
                    if (c!=null){
                        try {
                            c.close();
                        } catch (Exception ignored) { }
                    }
                }
            } finally {
                readLock.unlock();
            }
        }
        // Fall back to the default shared preferences when the database has no value
        if (!foundInDatabase){
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                if (!prefs.contains(key)) {
                    return null;
                }
                switch (type) {
                    case "string":
                        result = prefs.getString(key, null);
                        break;
                    case "boolean":
                        // A key stored as an int or a String is read as that type instead, so a
                        // "boolean" request may return an Integer or a String.
                        try {
                            result = prefs.getBoolean(key, false);
                        } catch (ClassCastException e1) {
                            try {
                                result = prefs.getInt(key, 0);
                            } catch (ClassCastException e2) {
                                result = prefs.getString(key, "false");
                            }
                        }
                        break;
                    case "long":
                        // There is no fallback here: a key held under another type throws
                        // ClassCastException, the outer catch swallows it, and the method returns
                        // null.
                        result = prefs.getLong(key, 0);
                        break;
                    case "integer":
                        try {
                            result = prefs.getInt(key, 0);
                        } catch (ClassCastException e1) {
                            result = prefs.getString(key, "0");
                        }
                        break;
                    case "float":
                        try {
                            result = prefs.getFloat(key, 0);
                        } catch (ClassCastException e1) {
                            result = prefs.getString(key, "0");
                        }
                        break;
                }
            } catch (Exception ignored){ }
        }
        return result;
    }
}
