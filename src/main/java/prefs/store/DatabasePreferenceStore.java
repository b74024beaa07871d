/*
 * Wraps PreferenceStore so that clearing and storing swallow SQLiteConstraintException, while
 * reads pass straight through.
 */
package prefs.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

public class DatabasePreferenceStore extends PreferenceStore {
    public DatabasePreferenceStore(SQLiteDatabase db){
        super(db);
    }
    public void clearValues(Context context){
        try {
            super.clearAll(context);
        }catch (SQLiteConstraintException ignored){ }
    }

    public boolean storeValues(Context context, ContentValues values){
        // result stays false when the constraint exception escapes putValues, so callers see a
        // failed write.
        boolean result = false;
        try {
            result = super.putValues(context, values);
        }catch (SQLiteConstraintException ignored){ }
        return result;
    }

    public Object readValue(Context context, String key, String type){
        return super.getValue(context, key, type);
    }
}
