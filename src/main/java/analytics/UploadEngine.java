/*
 * Owns the measurement database and the components that handle uploads. The constructor only
 * prepares the worker; the components and started are not set here, and checkStarted guards calls
 * that need them. runPendingTasks drains work queued before start-up. The database methods read
 * the apps table and change conditional_properties.
 */
package analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/** Stores measurement data for upload; task type 20 builds and starts its components on the worker. */
public class UploadEngine extends Host {
    public final MeasurementConfig config;
    public final ConfigSource configSource;
    public NetworkState networkState;
    public MeasurementDatabase database;
    public UploadState uploadState;
    public UploadCoordinator coordinator;
    public RemoteConfigLoader remoteConfigLoader;
    public ResponseParser responseParser;
    public UploadWorker uploadWorker;
    public boolean started;
    /**
     * Becomes null once runPendingTasks has drained it.
     */
    public List<Runnable> pendingTasks;
    /** The worker and the five components that start-up prepares. */
    public int expectedComponents = 6;
    /**
     * Incremented by componentInitialized, once for each component that reports in.
     */
    public int initializedComponents;

    public UploadEngine(Context context, ConfigSource configSource) {
        super(context);
        this.configSource = configSource;
        config = new MeasurementConfig(context);
        worker.prepare();
    }

    public void checkStarted() {
        if (!started) {
            throw new IllegalStateException("UploadEngine is not started");
        }
    }

    /** Runs and empties the queue. */
    public void runPendingTasks() {
        // The list is detached before anything runs. Tasks therefore cannot change the list being
        // iterated, and a nested runPendingTasks finds null and returns.
        List<Runnable> tasks = pendingTasks;
        pendingTasks = null;
        if (tasks != null) {
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    /** The stored app, or null when the app id is unknown. */
    public AppInfo loadAppInfo(String appId) {
        try (Cursor c = database.getWritableDatabase()
                .rawQuery("select gmp_app_id from apps where app_id = ?", new String[]{appId})) {
            // moveToFirst is false when no row matches, which gives null; when several rows match,
            // only the first is used.
            return c.moveToFirst() ? new AppInfo(appId, c.getString(0)) : null;
        }
    }

    public void setConditionalProperty(ConditionalProperty property, AppInfo app) {
        ContentValues values = new ContentValues();
        values.put("app_id", app.appId);
        values.put("name", property.userProperty.name);
        values.put("value", property.userProperty.getValue());
        // When a unique constraint conflicts, the old row is replaced instead of the insert
        // failing.
        database.getWritableDatabase().insertWithOnConflict("conditional_properties", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void clearConditionalProperty(ConditionalProperty property, AppInfo app) {
        // Matches on app id and property name only, ignoring the value; if nothing matches,
        // nothing is deleted.
        database.getWritableDatabase().delete("conditional_properties", "app_id = ? and name = ?",
                new String[]{app.appId, property.userProperty.name});
    }

    public MeasurementConfig getConfig() {
        return config;
    }

    public void onStarted() {
        log.info.log("Upload engine started");
    }

    @Override
    public void componentInitialized() {
        initializedComponents++;
    }
}
