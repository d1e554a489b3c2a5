/*
 * Drives the measurement runtime through DispatchTask and checks the effects in SharedPreferences,
 * in consent state, in the FA log and in the trigger registrar. Each test calls start first. start
 * builds a fresh MeasurementRuntime and runs initialization on its worker executor, and the later
 * steps share the rt and r fields it sets. Manifest metadata and permissions are set through
 * Robolectric shadows before start, because initialization reads them. Most steps go through
 * work(), which also drains follow-up jobs on the worker so that their effects are visible when
 * the test asserts.
 */
package app.dispatch;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import analytics.*;
import com.google.android.gms.internal.measurement.*;
import com.google.android.gms.measurement.AppMeasurementReceiver;
import com.google.android.gms.measurement.internal.*;
import com.google.common.util.concurrent.Futures;
import holder.CallbackHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {
    Application app = RuntimeEnvironment.getApplication();
    MeasurementRuntime rt;
    EventRecorder r;

    /**
     * Returns the manifest metaData Bundle of the test package and creates it when it is absent.
     * It is the same Bundle for the whole test, so keys put in earlier stay until clear() is
     * called.
     */
    Bundle meta() {
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("app.dispatch").applicationInfo;
        return info.metaData = info.metaData == null ? new Bundle() : info.metaData;
    }

    void work(Runnable t) {
        try {
            // After t, three empty jobs are submitted, and each one is awaited and followed by a 5
            // ms sleep. This gives work queued behind t a chance to finish before work returns.
            for (Runnable each : asList(t, () -> { }, () -> { }, () -> { })) {
                rt.worker.executor.submit(each).get();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // get() reports a job's failure as an ExecutionException, and its cause is rethrown
            // inside a RuntimeException. That is why the tests read e.getCause().getMessage().
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * Each call creates a new runtime, so a second start in the same test sees the preferences
     * left by the first one. The consent Bundle is passed as zzg of the init parameters, and null
     * means none is given.
     */
    SharedPreferences start(Bundle consent) {
        rt = new MeasurementRuntime(app);
        r = rt.recorder;
        InitOptions options = new InitOptions();
        options.initParams = new zzdw();
        options.initParams.zzg = consent;
        work(new DispatchTask(options, rt, 9));
        return rt.persistedState.prefs;
    }

    /**
     * Sets an app id and grants both network permissions before starting, so that initialization
     * finds them.
     */
    SharedPreferences start(String gmpAppId) {
        meta().putString("google_app_id", gmpAppId);
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        return start((Bundle) null);
    }

    @Test
    public void startKeepsIdsOnceAndClearsOnNewId() {
        meta().putString("com.google.android.gms.ads.APPLICATION_ID", "ca-1");
        SharedPreferences p = start("1:a");
        // After the first start, both app ids from the manifest and the initialized flag are
        // stored.
        assertEquals("1:a ca-1 true", p.getString("gmp_app_id", "") + " " + p.getString("admob_app_id", "") + " " + p.getBoolean("initialized", false));
        assertEquals(rt.startTime, rt.persistedState.firstOpenTime.get());
        assertEquals(rt.expectedComponents, rt.initializedComponents.get());
        // A second initialization of the same runtime fails. Its message sits one level down
        // because work() wraps the cause.
        Exception e = assertThrows(RuntimeException.class, () -> work(new DispatchTask(new InitOptions(), rt, 9)));
        assertEquals("Can't initialize twice", e.getCause().getMessage());
        p.edit().putString("stale", "x").commit();
        new DispatchTask(false, r, 14).run();
        p = start("1:b");
        // The expression is false only if stale is gone and measurement_enabled is stored as
        // false. So the start with the new id 1:b removed other keys, but the false given to the
        // task before it survives.
        assertFalse(p.contains("stale") || p.getBoolean("measurement_enabled", true));
    }

    @Test
    public void manifestConsentBeatsBundle() {
        Bundle b = new Bundle();
        b.putString("analytics_storage", "granted");
        meta().putBoolean("google_analytics_default_allow_analytics_storage", false);
        start(b);
        // The manifest default wins over the granted value in the init bundle. After the metadata
        // is cleared, the next start takes the bundle's value instead.
        assertEquals("-10:0200", rt.persistedState.getConsent().toString());
        meta().clear();
        start(b);
        assertEquals("30:0100", rt.persistedState.getConsent().toString());
    }

    @Test
    public void notReadyLogsMissing() {
        // 2 is PackageManager.COMPONENT_ENABLED_STATE_DISABLED and 0 means no flags. No app id or
        // permissions are set for this start.
        app.getPackageManager().setComponentEnabledSetting(new android.content.ComponentName(app, AppMeasurementReceiver.class), 2, 0);
        start((Bundle) null);
        String log = ShadowLog.getLogsForTag("FA").toString();
        assertTrue(log.contains("missing INTERNET") && log.contains("missing ACCESS") && log.contains("Receiver not")
                && log.contains("Uploading is not") && !log.contains("Service not"));
    }

    /**
     * Empties the pending list and then completes a task with an already failed future for uri, so
     * each call shows how that one failure alone is handled.
     */
    void failed(TriggerUri uri, Exception e) {
        work(() -> {
            r.pendingTriggerUris().clear();
            new DispatchTask(Futures.immediateFailedFuture(e), new CallbackHolder(r, uri), 21).run();
        });
    }

    @Test
    public void triggersRegisteredRetriedOrDropped() throws Exception {
        start("1:a");
        // Marks id 1 as done up to timestamp 100. After that, a1 (50, id 1) is skipped, while a2
        // (200) and b (id 2, which has no mark) are registered, and trigger_done_1 moves up to
        // 200.
        work(() -> r.markTriggerDone(new TriggerUri("x", 100, 1)));
        work(new DispatchTask(r, asList(new TriggerUri("a1", 50, 1), new TriggerUri("a2", 200, 1), new TriggerUri("b", 10, 2)), 11));
        assertEquals(asList("a2", "b"), r.triggerRegistrar.registered);
        assertEquals(200L, rt.persistedState.prefs.getLong("trigger_done_1", 0));
        TriggerUri uri = new TriggerUri("t", 5, 7);
        // A background-start failure keeps the URI pending and sets backgroundRestricted, but
        // schedules no retry.
        failed(uri, new IllegalStateException("Background start"));
        assertTrue(r.pendingTriggerUris().contains(uri) && r.backgroundRestricted && r.retryTask == null);
        // Any other runtime failure keeps the URI pending, and retryDelaySeconds becomes 2.
        failed(uri, new RuntimeException("boom"));
        assertTrue(r.retryDelaySeconds == 2 && r.pendingTriggerUris().contains(uri));
        // The retry has registered t after this wait and one more drain of the worker.
        Thread.sleep(1500);
        work(() -> { });
        assertEquals(asList("a2", "b", "t"), r.triggerRegistrar.registered);
        // A SecurityException drops the URI instead of retrying, yet its timestamp 9 is still
        // recorded as done for id 8.
        failed(new TriggerUri("d", 9, 8), new SecurityException("no"));
        assertTrue(r.pendingTriggerUris().isEmpty() && rt.persistedState.prefs.getLong("trigger_done_8", 0) == 9);
    }

    @Test
    public void tokenSessionIdAndInterceptor() {
        start("1:a");
        for (String t : asList("t1", "t1", "t2")) {
            new DispatchTask(r, t, 12).run();
        }
        // The sequence t1, t1, t2 gives exactly one change, so repeating a token counts nothing.
        assertEquals(1, rt.appMetadata.tokenChanges);
        PersistedState state = rt.persistedState;
        Bundle[] got = new Bundle[1];
        // The lambda keeps the Bundle it is given, so got[0] shows what the task answered.
        Runnable ask = new DispatchTask((zzdo) b -> got[0] = b, r, 13);
        ask.run();
        // While the last activity is recent, the answer carries the current session id under
        // result.
        assertEquals(state.sessionId.get(), got[0].getLong("result"));
        // With lastActivity set to 0, the callback receives null.
        state.lastActivity.set(0);
        ask.run();
        assertNull(got[0]);
        state.lastActivity.set(System.currentTimeMillis());
        state.prefs.edit().putString("consent_settings", "9:0200").commit();
        // got[0] is set to a non-null Bundle beforehand, so a null afterwards proves the callback
        // was called with null under the consent 9:0200 rather than skipped.
        got[0] = new Bundle();
        ask.run();
        assertNull(got[0]);
        AppMeasurementDynamiteService module = new AppMeasurementDynamiteService(rt);
        CallbackHolder first = new CallbackHolder(r, 1);
        // The same holder may be set again, and null in between is accepted as well. Only a
        // different holder, below, fails.
        for (CallbackHolder h : asList(first, first, null, first)) {
            work(new DispatchTask(h, module, 16));
        }
        Exception e = assertThrows(RuntimeException.class, () -> work(new DispatchTask(new CallbackHolder(r, 2), module, 16)));
        assertEquals("EventInterceptor already set.", e.getCause().getMessage());
    }

    @Test
    public void dmaScreensAndReconnects() {
        start("1:a");
        ServiceConnector c = rt.serviceConnector;
        LocalMeasurementService s = (LocalMeasurementService) c.service;
        // Consent updates are sent from source 20 and then from source 10. Afterwards, the
        // service's second received entry and the stored dma_consent_settings both hold the
        // source-20 string.
        for (int source : new int[] {20, 10}) {
            work(new DispatchTask(new DmaConsent(source == 20, source, null, null), r, 15));
        }
        assertEquals("20:0010;null", s.received.get(1));
        assertEquals(s.received.get(1), rt.persistedState.prefs.getString("dma_consent_settings", null));
        // After version is set to 0, the next update leaves the connector with a different service
        // object.
        s.version = 0;
        work(new DispatchTask(new DmaConsent(false, 30, null, null), r, 15));
        assertNotSame(s, c.service);
        s = (LocalMeasurementService) c.service;
        ScreenInfo screen = new ScreenInfo();
        screen.id = 5;
        // The screen's id 5 arrives as the first element of currentScreen.
        new DispatchTask(screen, c, 17).run();
        assertEquals(5L, s.currentScreen.get(0));
        // A null screen is sent as id 0, two nulls and the package name.
        new DispatchTask(null, c, 17).run();
        assertEquals("[0, null, null, app.dispatch]", "" + s.currentScreen);
        // Two handler tasks and a screen send run inside one worker job. The send fails and is
        // logged, and the connector ends up with yet another service.
        work(() -> {
            new DispatchTask(null, c.handler, 18).run();
            new DispatchTask(null, c.handler, 18).run();
            new DispatchTask(null, c, 17).run();
        });
        assertTrue(ShadowLog.getLogsForTag("FA").toString().contains("Failed to send current screen"));
        assertTrue(c.service != null && c.service != s);
    }
}
