/*
 * Opens the upload engine's SQLite file lazily: onInitialize() only builds the open helper, and
 * the file is created or opened on the first getWritableDatabase() call, when onCreate makes the
 * three tables. prepare() must run first, since the helper is null until then.
 */
package analytics;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The upload engine's SQLite database: apps, their conditional properties and trigger URIs. */
public class MeasurementDatabase extends Component {
    private SQLiteOpenHelper helper;

    public MeasurementDatabase(UploadEngine engine) {
        super(engine);
    }

    @Override
    public void onInitialize() {
        // Version 1; onUpgrade does nothing, so raising the version leaves existing tables as they
        // are.
        helper = new SQLiteOpenHelper(getContext(), "upload.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table apps (app_id text primary key, gmp_app_id text)");
                // The composite key allows one value per property name per app.
                db.execSQL("create table conditional_properties (app_id text, name text, value text,"
                        + " primary key (app_id, name))");
                db.execSQL("create table trigger_uris (trigger_uri text, timestamp_millis integer not null)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }

    public void performMaintenance() {
        getWritableDatabase().execSQL("vacuum");
    }

    public boolean isTriggerTableReady() {
        // Counts entries in sqlite_master for a table named trigger_uris, so it is true once that
        // table exists.
        return DatabaseUtils.queryNumEntries(getWritableDatabase(), "sqlite_master", "type = 'table' and name = ?",
                new String[]{"trigger_uris"}) > 0;
    }
}
