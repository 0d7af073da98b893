// Stand-in for datatransport's SchemaManager: the SQLite helper of the events database.
package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class EventsDbHelper extends SQLiteOpenHelper {
    public static int schemaVersion = 1;

    public EventsDbHelper(int version, Context context, String name) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, payload BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all stored events; SchemaManager instead runs step-by-step migrations.
        db.execSQL("DROP TABLE IF EXISTS events");
        onCreate(db);
    }
}
