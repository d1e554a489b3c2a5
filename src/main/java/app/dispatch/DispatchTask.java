/*
 * Bundles many unrelated deferred actions into one Runnable whose behavior is chosen by an integer
 * task type, with two Object slots, owner and payload, that each case casts back to the types it
 * needs. A caller builds the task with one of the constructors and hands it to whatever thread or
 * executor should run it; run() switches on the type and either does the work inline or calls one
 * of the private helpers. The cases cover menu popups, activity recreation, loader completion,
 * messenger IPC, measurement and upload startup, consent handling, trigger registration with retry
 * backoff, realtime socket frames, reference cleanup and callable completion. Any type without its
 * own case completes a task source, and toString gives a custom description only for type 21.
 */
package app.dispatch;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.google.android.gms.internal.measurement.zzdo;
import com.google.android.gms.internal.measurement.zzdw;
import com.google.android.gms.internal.measurement.zzpn;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.tasks.TaskCompletionSource;

import analytics.MeasurementUtils;
import analytics.UploadCoordinator;

import java.io.EOFException;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch run() takes; values 0 through 28 have cases, and any other value runs
     * completeTask().
     */
    public final int taskType;
    /**
     * First per-type argument; for example the load result for type 5, the messenger connection
     * for type 6, the reference queue for type 28.
     */
    public final Object owner;
    /**
     * Second per-type argument; for example the finished load task for type 5, the runnable queued
     * on the upload engine for type 19, the registry set for type 28.
     */
    public final Object payload;

    /**
     * Stores the same three slots as the next constructor with the arguments in a different order,
     * so (owner, payload, type) and (type, payload, owner) build tasks with equal fields.
     */
    public DispatchTask(Object owner, Object payload, int taskType) {
        this.taskType = taskType;
        this.owner = owner;
        this.payload = payload;
    }

    public DispatchTask(int taskType, Object payload, Object owner) {
        this.taskType = taskType;
        this.payload = payload;
        this.owner = owner;
    }

    /**
     * Fixes the type at 19, so run() appends the runnable to the engine's pending list and drains
     * it.
     */
    public DispatchTask(analytics.UploadEngine engine, Runnable runnable) {
        this.taskType = 19;
        this.owner = engine;
        this.payload = runnable;
    }

    /**
     * Each branch casts owner and payload to the types it expects, so a task built with the wrong
     * objects fails with ClassCastException when it runs, not when it is created.
     */
    @Override
    public final void run() {
        switch (this.taskType) {
            // Opens the overflow popup for the presenter: the menu's callback is told about the
            // mode change first, then the popup is shown only if the menu view is still attached
            // to a window.
            case 0: {
                OverflowMenuPresenter presenter = (OverflowMenuPresenter) this.payload;
                menus.MenuModel menu = presenter.menu;
                if (menu != null) {
                    menus.MenuModeCallback callback = menu.callback;
                    if (callback != null) {
                        callback.onMenuModeChange(menu);
                    }
                }
                View view = presenter.menuView;
                // A null window token means the view is not attached, so the popup step is skipped
                // entirely and only the pending runnable reference is cleared.
                if (view != null && view.getWindowToken() != null) {
                    OverflowPopupHelper popup = (OverflowPopupHelper) this.owner;
                    boolean shown;
                    // A popup that is already showing counts as shown; otherwise it can only be
                    // shown when it has an anchor view, in which case showPopup is called at
                    // offset 0,0.
                    if (!popup.isShowing()) {
                        if (popup.anchorView == null) {
                            shown = false;
                        } else {
                            popup.showPopup(0, 0, false, false);
                            shown = true;
                        }
                    } else {
                        shown = true;
                    }
                    if (shown) {
                        // Only a shown popup is recorded, so overflowPopup keeps its old value
                        // when there was no anchor.
                        presenter.overflowPopup = popup;
                    }
                }
                // Cleared on every path, including when the view was detached, so the presenter no
                // longer holds this task as pending.
                presenter.postedOpenRunnable = null;
                break;
            }
            // Runs the runnable held in owner; payload is not used.
            case 1:
                ((Runnable) this.owner).run();
                break;
            // Records payload as the activity on the recreation callbacks held in owner.
            case 2:
                ((recreate.RecreationCallbacks) this.owner).activity = this.payload;
                break;
            // Removes the recreation callbacks from the application, so they stop receiving
            // activity lifecycle events.
            case 3:
                ((Application) this.owner).unregisterActivityLifecycleCallbacks((recreate.RecreationCallbacks) this.payload);
                break;
            // Stops the activity in owner by reflection, passing payload and false; the variant
            // that also takes a reason string is used when its Method is present.
            case 4: {
                try {
                    // When performStopWithReason is null, the two-argument performStop is used; if
                    // that one is null too, the resulting NullPointerException is not a plain
                    // RuntimeException and is swallowed by the handler below.
                    Method stopWithReason = recreate.RecreationMethods.performStopWithReason;
                    if (stopWithReason != null) {
                        stopWithReason.invoke(this.owner, this.payload, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        recreate.RecreationMethods.performStop.invoke(this.owner, this.payload, Boolean.FALSE);
                    }
                } catch (RuntimeException e) {
                    // only the framework's own "Unable to stop" failure is passed on
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null
                            && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable t) {
                    // Any other failure, such as reflective access errors or a wrapped exception
                    // from the stop call, is logged and swallowed so recreation continues.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
                }
                break;
            }
            // Delivers the outcome of a finished load task, with owner as the result and payload
            // as the task; every path ends by marking the task FINISHED.
            case 5: {
                loader.LoadTask task = (loader.LoadTask) this.payload;
                Object result = this.owner;
                // A cancelled task never delivers its result; if it is the task being cancelled,
                // that slot is freed and the next pending task is started.
                if (task.cancelled.get()) {
                    loader.AsyncLoader asyncLoader = task.loader;
                    if (asyncLoader.cancellingTask == task) {
                        asyncLoader.cancellingTask = null;
                        asyncLoader.executePendingTask();
                    }
                } else {
                    loader.AsyncLoader asyncLoader = task.loader;
                    // A task that is no longer current has been replaced, so its result is
                    // dropped, and the cancelling slot is released as above if it matches.
                    if (asyncLoader.currentTask != task) {
                        if (asyncLoader.cancellingTask == task) {
                            asyncLoader.cancellingTask = null;
                            asyncLoader.executePendingTask();
                        }
                    } else if (!asyncLoader.abandoned) {
                        asyncLoader.currentTask = null;
                        loader.LoadCompleteListener listener = asyncLoader.listener;
                        if (listener != null) {
                            loaderstate.LoaderResult liveResult = (loaderstate.LoaderResult) listener;
                            // setValue is used when already on the main looper; from any other
                            // thread postValue hands the value over instead.
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                liveResult.setValue(result);
                            } else {
                                liveResult.postValue(result);
                            }
                        }
                    }
                }
                task.status = loader.TaskStatus.FINISHED;
                break;
            }
            // Completes a messenger service binding, with owner as the connection and payload as
            // the binder; all state changes happen under the connection's monitor.
            case 6: {
                ipc.MessengerConnection connection = (ipc.MessengerConnection) this.owner;
                IBinder binder = (IBinder) this.payload;
                synchronized (connection) {
                    // A null binder closes the connection with error code 0 and no worker is
                    // started.
                    if (binder == null) {
                        connection.closeWithError(0, "Null service connection");
                    } else {
                        try {
                            connection.messenger = new holder.CallbackHolder(binder);
                        } catch (RemoteException e) {
                            // If wrapping the binder throws, the connection is closed with the
                            // exception message and run returns at once, skipping state 2 and the
                            // worker.
                            connection.closeWithError(0, e.getMessage());
                            return;
                        }
                        // State 2 is set only after the messenger is in place, then a worker of
                        // kind 0 is queued on the client's executor.
                        connection.state = 2;
                        connection.client.executor.execute(new ipc.ConnectionWorker(connection, 0));
                    }
                }
                break;
            }
            // Times out one request: its id is looked up in the connection's pending map under the
            // connection's monitor.
            case 7: {
                ipc.MessengerConnection connection = (ipc.MessengerConnection) this.owner;
                int requestId = ((ipc.PendingRequest) this.payload).requestId;
                synchronized (connection) {
                    ipc.PendingRequest request = connection.pendingRequests.get(requestId);
                    // A request no longer in the map is left alone; otherwise it is removed,
                    // failed with a timeout error, and disconnectIfIdle is called.
                    if (request != null) {
                        Log.w("MessengerIpcClient", "Timing out request: " + requestId);
                        connection.pendingRequests.remove(requestId);
                        request.fail(new androidx.camera.core.impl.s_2("Timed out waiting for response", null));
                        connection.disconnectIfIdle();
                    }
                }
                break;
            }
            // Fires a delayed measurement task on the worker; when run on the main thread it
            // re-posts this same task to the worker, so the second run takes the else branch.
            case 8: {
                analytics.WorkerComponent component = (analytics.WorkerComponent) this.owner;
                component.checkOnWorker();
                if (analytics.ThreadChecks.isMainThread()) {
                    component.getScheduler().runOnWorker(this);
                } else {
                    analytics.DelayedTask delayedTask = (analytics.DelayedTask) this.payload;
                    // A scheduledAt of 0 is treated as not scheduled; zeroing it before fire()
                    // makes a repeat run of this task do nothing.
                    boolean wasScheduled = delayedTask.scheduledAt != 0L;
                    delayedTask.scheduledAt = 0L;
                    if (wasScheduled) {
                        delayedTask.fire();
                    }
                }
                break;
            }
            // Runs the one-time measurement startup on the worker: builds and prepares four
            // components, initializes three more, logs setup hints, applies default consent from
            // manifest values and init params, registers listeners, checks app ids and
            // permissions, and finally marks persisted state initialized.
            case 9: {
                analytics.MeasurementRuntime runtime = (analytics.MeasurementRuntime) this.payload;
                analytics.InitOptions options = (analytics.InitOptions) this.owner;
                analytics.WorkerScheduler worker = runtime.worker;
                analytics.MeasurementRuntime.checkInitialized(worker);
                worker.assertOnWorker();
                // Each new component is constructed with the runtime and only published on the
                // runtime after its prepare() returns.
                analytics.EnvironmentInfo environmentInfo = new analytics.EnvironmentInfo(runtime);
                environmentInfo.prepare();
                runtime.environmentInfo = environmentInfo;
                analytics.AppMetadata appMetadata = new analytics.AppMetadata(runtime, options.launchTime);
                appMetadata.prepare();
                runtime.appMetadata = appMetadata;
                analytics.LocalDataStore localStore = new analytics.LocalDataStore(runtime);
                localStore.prepare();
                runtime.localStore = localStore;
                analytics.ServiceConnector serviceConnector = new analytics.ServiceConnector(runtime);
                serviceConnector.prepare();
                runtime.serviceConnector = serviceConnector;
                MeasurementUtils utils = runtime.utils;
                // Utils, persisted state and app metadata each get the same sequence in turn:
                // refuse a second initialization, run the hook, bump the runtime's shared counter,
                // then set the flag.
                if (utils.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                utils.onInitialize();
                ((analytics.MeasurementRuntime) utils.runtime).initializedComponents.incrementAndGet();
                utils.initialized = true;
                analytics.PersistedState state = runtime.persistedState;
                if (state.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                state.onInitialize();
                ((analytics.MeasurementRuntime) state.runtime).initializedComponents.incrementAndGet();
                state.initialized = true;
                analytics.AppMetadata metadata = runtime.appMetadata;
                if (metadata.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                metadata.onInitialize();
                ((analytics.MeasurementRuntime) metadata.runtime).initializedComponents.incrementAndGet();
                metadata.initialized = true;
                analytics.MeasurementLog log = runtime.log;
                analytics.MeasurementRuntime.checkInitialized(log);
                analytics.LogChannel info = log.info;
                // Reports the measurement version as the constant 106000.
                info.log("App measurement initialized, version", 106000L);
                analytics.MeasurementRuntime.checkInitialized(log);
                info.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                String appId = appMetadata.getAppId();
                // The debug-mode hint is logged only when no preset app id is configured; whether
                // the app id matches the configured debug app picks between the disable and enable
                // instructions.
                if (TextUtils.isEmpty(runtime.presetAppId)) {
                    String message;
                    if (utils.matchesDebugApp(appId, runtime.config.debugApp)) {
                        analytics.MeasurementRuntime.checkInitialized(log);
                        message = "Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.";
                    } else {
                        analytics.MeasurementRuntime.checkInitialized(log);
                        message = "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "
                                + appId;
                    }
                    info.log(message);
                }
                analytics.MeasurementRuntime.checkInitialized(log);
                log.debug.log("Debug-level message logging enabled");
                // Compares the expected count with the shared counter bumped above and by other
                // components; a mismatch is logged as an error but startup continues.
                int expectedComponents = runtime.expectedComponents;
                AtomicInteger initializedComponents = runtime.initializedComponents;
                if (expectedComponents != initializedComponents.get()) {
                    analytics.MeasurementRuntime.checkInitialized(log);
                    log.error.log("Not all components initialized", expectedComponents, initializedComponents.get());
                }
                runtime.initialized = true;
                zzdw initParams = options.initParams;
                analytics.WorkerScheduler scheduler = runtime.worker;
                analytics.MeasurementRuntime.checkInitialized(scheduler);
                scheduler.assertOnWorker();
                // A receiver for the TRIGGERS_AVAILABLE broadcast is registered as exported only
                // when the availability check, the TRIGGER_REGISTRATION flag and utils' trigger
                // support all agree.
                boolean triggersAvailable = zzpn.zza();
                analytics.MeasurementConfig config = runtime.config;
                if (triggersAvailable && config.isEnabled(null, analytics.Flags.TRIGGER_REGISTRATION)) {
                    analytics.MeasurementRuntime.checkPresent(utils);
                    if (utils.supportsTriggers()) {
                        utils.assertOnWorker();
                        IntentFilter filter = new IntentFilter();
                        filter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                        analytics.MeasurementRuntime receiverOwner = (analytics.MeasurementRuntime) utils.runtime;
                        support.AppBroadcastReceiver receiver = new support.AppBroadcastReceiver(receiverOwner, 3, 0);
                        compat.ReceiverCompat.registerReceiver(utils.getContext(), receiver, filter, Context.RECEIVER_EXPORTED);
                        utils.getLog().debug.log("Registered app receiver");
                    }
                }
                analytics.MeasurementRuntime.checkPresent(state);
                analytics.ConsentSettings consent = state.getConsent();
                // Either manifest default may come back UNINITIALIZED, which the branch below
                // treats as not set.
                analytics.ConsentValue adStorage = config.getConsentDefault("google_analytics_default_allow_ad_storage", false);
                analytics.ConsentValue analyticsStorage = config.getConsentDefault("google_analytics_default_allow_analytics_storage", false);
                analytics.ConsentValue uninitialized = analytics.ConsentValue.UNINITIALIZED;
                long startTime = runtime.startTime;
                analytics.EventRecorder recorder = runtime.recorder;
                analytics.ConsentSettings overrideConsent = null;
                // When neither storage default is set, or the state rejects source -10, the
                // manifest is not used: with a GMP app id and a stored source of 0, 10, 30 or 40
                // an empty consent at source -10 is recorded; otherwise, with no GMP app id, init
                // params at source 30 may supply an override.
                if (adStorage == uninitialized && analyticsStorage == uninitialized || !state.acceptsConsentSource(-10)) {
                    boolean defaultApplied = false;
                    if (!TextUtils.isEmpty(runtime.getAppMetadata().getGmpAppId())) {
                        int source = consent.source;
                        if (source == 0 || source == 30 || source == 10 || source == 40) {
                            analytics.MeasurementRuntime.checkActive(recorder);
                            recorder.setConsent(new analytics.ConsentSettings(-10), startTime, false);
                            defaultApplied = true;
                        }
                    }
                    if (!defaultApplied && TextUtils.isEmpty(runtime.getAppMetadata().getGmpAppId()) && initParams != null
                            && initParams.zzg != null && state.acceptsConsentSource(30)) {
                        analytics.ConsentSettings fromParams = analytics.ConsentSettings.fromBundle(30, initParams.zzg);
                        if (fromParams.isSet()) {
                            overrideConsent = fromParams;
                        }
                    }
                } else {
                    // At least one manifest default is set and source -10 is accepted, so both
                    // values go into an override at source -10, even if one of them is still
                    // UNINITIALIZED.
                    EnumMap<analytics.ConsentType, analytics.ConsentValue> map = new EnumMap<>(analytics.ConsentType.class);
                    map.put(analytics.ConsentType.AD_STORAGE, adStorage);
                    map.put(analytics.ConsentType.ANALYTICS_STORAGE, analyticsStorage);
                    overrideConsent = new analytics.ConsentSettings(map, -10);
                }
                // An override is recorded with the flag argument true and replaces the stored
                // consent that applyConsent then uses.
                if (overrideConsent != null) {
                    analytics.MeasurementRuntime.checkActive(recorder);
                    recorder.setConsent(overrideConsent, startTime, true);
                    consent = overrideConsent;
                }
                analytics.MeasurementRuntime.checkActive(recorder);
                recorder.applyConsent(consent);
                // DMA settings follow a similar order: manifest ad user data wins when source -10
                // may override the stored source; with a GMP app id and stored source 0 or 30 an
                // empty -10 entry is written; otherwise init params at source 30 are tried.
                int dmaSource = state.getDmaConsent().source;
                analytics.ConsentValue adPersonalization = config.getConsentDefault("google_analytics_default_allow_ad_personalization_signals", true);
                // Ad personalization from the manifest is only logged here; this branch does not
                // store it.
                if (adPersonalization != uninitialized) {
                    analytics.MeasurementRuntime.checkInitialized(log);
                    log.verbose.log("Default ad personalization consent from Manifest", adPersonalization);
                }
                analytics.ConsentValue adUserData = config.getConsentDefault("google_analytics_default_allow_ad_user_data", true);
                if (adUserData != uninitialized && analytics.ConsentSettings.canOverride(-10, dmaSource)) {
                    analytics.MeasurementRuntime.checkActive(recorder);
                    EnumMap<analytics.ConsentType, analytics.ConsentValue> map = new EnumMap<>(analytics.ConsentType.class);
                    map.put(analytics.ConsentType.AD_USER_DATA, adUserData);
                    recorder.setDmaConsent(new analytics.DmaConsent(map, -10, null, null), true);
                } else if (!TextUtils.isEmpty(runtime.getAppMetadata().getGmpAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                    analytics.MeasurementRuntime.checkActive(recorder);
                    recorder.setDmaConsent(new analytics.DmaConsent((Boolean) null, -10, (Boolean) null, (String) null), true);
                } else {
                    if (TextUtils.isEmpty(runtime.getAppMetadata().getGmpAppId()) && initParams != null && initParams.zzg != null
                            && analytics.ConsentSettings.canOverride(30, dmaSource)) {
                        analytics.DmaConsent fromParams = analytics.DmaConsent.fromBundle(30, initParams.zzg);
                        if (fromParams.hasValues()) {
                            analytics.MeasurementRuntime.checkActive(recorder);
                            recorder.setDmaConsent(fromParams, true);
                        }
                    }
                    // With no GMP app id, personalization from init params becomes the
                    // allow_personalized_ads user property, but only while no npa setting is
                    // stored.
                    if (TextUtils.isEmpty(runtime.getAppMetadata().getGmpAppId()) && initParams != null && initParams.zzg != null
                            && state.npaSetting.get() == null) {
                        Boolean allowPersonalizedAds = analytics.DmaConsent.readAdPersonalization(initParams.zzg);
                        if (allowPersonalizedAds != null) {
                            analytics.MeasurementRuntime.checkActive(recorder);
                            recorder.setUserProperty(initParams.zze, "allow_personalized_ads", allowPersonalizedAds.toString(), false);
                        }
                    }
                }
                // A missing manifest value counts as enabled, so the TCF listener is registered
                // unless the manifest sets false.
                Boolean tcfEnabled = config.getManifestBoolean("google_analytics_tcf_data_enabled");
                if (tcfEnabled == null || tcfEnabled) {
                    analytics.MeasurementRuntime.checkInitialized(log);
                    log.debug.log("TCF client enabled.");
                    analytics.MeasurementRuntime.checkActive(recorder);
                    recorder.assertOnWorker();
                    recorder.getLog().debug.log("Register tcfPrefChangeListener.");
                    // The scheduled task and the listener are created only on the first
                    // registration and reused afterwards.
                    if (recorder.tcfListener == null) {
                        analytics.MeasurementRuntime recorderRuntime = (analytics.MeasurementRuntime) recorder.runtime;
                        recorder.tcfTask = new analytics.ScheduledTask(recorder, recorderRuntime, 1);
                        recorder.tcfListener = new analytics.TcfPreferenceListener(recorder);
                    }
                    recorder.getPersistedState().getDefaultPrefs().registerOnSharedPreferenceChangeListener(recorder.tcfListener);
                    analytics.MeasurementRuntime.checkActive(recorder);
                    recorder.refreshTcfData();
                }
                analytics.LongPreference firstOpenTime = state.firstOpenTime;
                // A stored 0 means no first open was persisted, so the runtime start time becomes
                // the first open time; later starts leave it unchanged.
                if (firstOpenTime.get() == 0L) {
                    analytics.MeasurementRuntime.checkInitialized(log);
                    log.verbose.log("Persisting first open", startTime);
                    firstOpenTime.set(startTime);
                }
                analytics.MeasurementRuntime.checkActive(recorder);
                analytics.ResetPolicy resetPolicy = recorder.resetPolicy;
                // When the reset policy is enabled and due, the persisted reset entry is cleared.
                if (resetPolicy.isEnabled() && resetPolicy.shouldReset()) {
                    analytics.PersistedState policyState = resetPolicy.runtime.persistedState;
                    analytics.MeasurementRuntime.checkPresent(policyState);
                    policyState.resetEntry.set(null);
                }
                // When the runtime is not ready but measurement is enabled, each missing
                // permission or component is logged as an error, ending with an error that
                // uploading is impossible; nothing is thrown.
                if (!runtime.isReady()) {
                    if (runtime.isEnabled()) {
                        analytics.MeasurementRuntime.checkPresent(utils);
                        if (!utils.hasPermission("android.permission.INTERNET")) {
                            analytics.MeasurementRuntime.checkInitialized(log);
                            log.error.log("App is missing INTERNET permission");
                        }
                        if (!utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                            analytics.MeasurementRuntime.checkInitialized(log);
                            log.error.log("App is missing ACCESS_NETWORK_STATE permission");
                        }
                        Context context = runtime.context;
                        // Receiver and job service checks are skipped for instant apps and when
                        // the config is service side.
                        if (!wrappers.PackageChecks.forContext(context).isInstantApp() && !config.isServiceSide()) {
                            if (!MeasurementUtils.isReceiverEnabled(context)) {
                                analytics.MeasurementRuntime.checkInitialized(log);
                                log.error.log("AppMeasurementReceiver not registered/enabled");
                            }
                            boolean serviceEnabled;
                            try {
                                PackageManager packageManager = context.getPackageManager();
                                if (packageManager != null) {
                                    ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context,
                                            "com.google.android.gms.measurement.AppMeasurementJobService"), 0);
                                    // A missing package manager, an unknown service name and a
                                    // disabled service all count as not enabled.
                                    serviceEnabled = serviceInfo != null && serviceInfo.enabled;
                                } else {
                                    serviceEnabled = false;
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                serviceEnabled = false;
                            }
                            if (!serviceEnabled) {
                                analytics.MeasurementRuntime.checkInitialized(log);
                                log.error.log("AppMeasurementService not registered/enabled");
                            }
                        }
                        analytics.MeasurementRuntime.checkInitialized(log);
                        log.error.log("Uploading is not possible. App measurement disabled");
                    }
                } else {
                    // App id bookkeeping runs only when there is a GMP app id or, failing that, an
                    // admobAppId; with neither, checkAppIds becomes false.
                    boolean noGmpAppId = TextUtils.isEmpty(runtime.getAppMetadata().getGmpAppId());
                    analytics.StringPreference appInstanceId = state.appInstanceId;
                    boolean checkAppIds = true;
                    if (noGmpAppId) {
                        analytics.AppMetadata loadedMetadata = runtime.getAppMetadata();
                        loadedMetadata.checkLoaded();
                        if (TextUtils.isEmpty(loadedMetadata.admobAppId)) {
                            checkAppIds = false;
                        }
                    }
                    if (checkAppIds) {
                        runtime.prepareAppIds();
                        String gmpAppId = runtime.getAppMetadata().getGmpAppId();
                        state.assertOnWorker();
                        String storedGmpAppId = state.getPrefs().getString("gmp_app_id", null);
                        analytics.AppMetadata currentMetadata = runtime.getAppMetadata();
                        currentMetadata.checkLoaded();
                        String admobAppId = currentMetadata.admobAppId;
                        state.assertOnWorker();
                        // If the current ids differ from the stored ones, all preferences are
                        // cleared except measurement enabled, which is read first and written
                        // back, and the local store, service connection, first open time and app
                        // instance id are reset.
                        if (MeasurementUtils.appIdsChanged(gmpAppId, storedGmpAppId, admobAppId, state.getPrefs().getString("admob_app_id", null))) {
                            analytics.MeasurementRuntime.checkInitialized(log);
                            log.info.log("Rechecking which service to use due to a GMP App Id change");
                            state.assertOnWorker();
                            Boolean measurementEnabled = state.getMeasurementEnabled();
                            SharedPreferences.Editor editor = state.getPrefs().edit();
                            editor.clear();
                            editor.apply();
                            if (measurementEnabled != null) {
                                state.setMeasurementEnabled(measurementEnabled);
                            }
                            analytics.MeasurementRuntime.checkActive(runtime.localStore);
                            runtime.localStore.reset();
                            runtime.serviceConnector.resetConnection();
                            runtime.serviceConnector.ensureConnected();
                            firstOpenTime.set(startTime);
                            appInstanceId.set(null);
                        }
                        // The current ids are written after the comparison, so the next start
                        // compares against them.
                        String newGmpAppId = runtime.getAppMetadata().getGmpAppId();
                        state.assertOnWorker();
                        SharedPreferences.Editor editor = state.getPrefs().edit();
                        editor.putString("gmp_app_id", newGmpAppId);
                        editor.apply();
                        analytics.AppMetadata admobMetadata = runtime.getAppMetadata();
                        admobMetadata.checkLoaded();
                        String newAdmobAppId = admobMetadata.admobAppId;
                        state.assertOnWorker();
                        SharedPreferences.Editor editor2 = state.getPrefs().edit();
                        editor2.putString("admob_app_id", newAdmobAppId);
                        editor2.apply();
                    }
                    // Without analytics storage consent the stored app instance id is cleared
                    // first, so the recorder receives null.
                    if (!state.getConsent().isGranted(analytics.ConsentType.ANALYTICS_STORAGE)) {
                        appInstanceId.set(null);
                    }
                    analytics.MeasurementRuntime.checkActive(recorder);
                    recorder.setAppInstanceId(appInstanceId.get());
                    analytics.MeasurementRuntime.checkPresent(utils);
                    boolean hasRemoteConfig = false;
                    // Detects the remote config library by loading its class; if the class is
                    // absent, any stored active rollouts are cleared with a warning.
                    try {
                        utils.getContext().getClassLoader()
                                .loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                        hasRemoteConfig = true;
                    } catch (ClassNotFoundException e) {}
                    if (!hasRemoteConfig) {
                        analytics.StringPreference activeRollouts = state.activeRollouts;
                        if (!TextUtils.isEmpty(activeRollouts.get())) {
                            analytics.MeasurementRuntime.checkInitialized(log);
                            log.warning.log("Remote config removed with active feature rollouts");
                            activeRollouts.set(null);
                        }
                    }
                    boolean hasAnyAppId = true;
                    if (TextUtils.isEmpty(runtime.getAppMetadata().getGmpAppId())) {
                        analytics.AppMetadata loadedMetadata = runtime.getAppMetadata();
                        loadedMetadata.checkLoaded();
                        if (TextUtils.isEmpty(loadedMetadata.admobAppId)) {
                            hasAnyAppId = false;
                        }
                    }
                    if (hasAnyAppId) {
                        boolean enabled = runtime.isEnabled();
                        SharedPreferences prefs = state.prefs;
                        // The deferred collection flag is only written when neither preferences
                        // nor config already supply it, and it is set to the opposite of enabled.
                        if ((prefs == null || !prefs.contains("deferred_analytics_collection")) && !config.hasDeferredCollectionOverride()) {
                            state.setDeferredCollection(!enabled);
                        }
                        if (enabled) {
                            analytics.MeasurementRuntime.checkActive(recorder);
                            recorder.enableCollection();
                        }
                        analytics.SessionTracker sessionTracker = runtime.sessionTracker;
                        analytics.MeasurementRuntime.checkActive(sessionTracker);
                        sessionTracker.engagement.start();
                        // Requests the app instance id into a throwaway reference, then queues a
                        // bundle task of kind 13 carrying the default event parameters.
                        runtime.getServiceConnector().fetchAppInstanceId(new AtomicReference<>());
                        analytics.ServiceConnector connector = runtime.getServiceConnector();
                        Bundle bundle = state.defaultEventParams.getBundle();
                        connector.assertOnWorker();
                        connector.checkReady();
                        analytics.AppInfo appInfo = connector.buildAppInfo(false);
                        connector.enqueue(new tasks.BundleTask(connector, appInfo, bundle, 13));
                    }
                }
                // Repeats the trigger check and, when supported, runs recorder task kind 0 on a
                // new plain thread rather than on the worker.
                if (zzpn.zza() && config.isEnabled(null, analytics.Flags.TRIGGER_REGISTRATION)) {
                    analytics.MeasurementRuntime.checkPresent(utils);
                    if (utils.supportsTriggers()) {
                        analytics.MeasurementRuntime.checkActive(recorder);
                        analytics.RecorderTask recorderTask = new analytics.RecorderTask(recorder, 0);
                        new Thread(recorderTask).start();
                    }
                }
                // Reached only after every step above returned normally; an exception earlier
                // leaves this flag false.
                state.initializedFlag.set(true);
                break;
            }
            // Sets or clears a conditional user property: a null value clears it, anything else
            // sets it. Both paths require a non-null app id and skip the change when the engine
            // has no app info for that id.
            case 10: {
                analytics.ServiceCallHandler handler = (analytics.ServiceCallHandler) this.payload;
                handler.engine.checkStarted();
                analytics.ConditionalProperty property = (analytics.ConditionalProperty) this.owner;
                if (property.userProperty.getValue() == null) {
                    analytics.UploadEngine engine = handler.engine;
                    String appId = property.appId;
                    preconditions.Checks.checkNotNull(appId);
                    analytics.AppInfo appInfo = engine.loadAppInfo(appId);
                    if (appInfo != null) {
                        engine.clearConditionalProperty(property, appInfo);
                    }
                } else {
                    analytics.UploadEngine engine = handler.engine;
                    String appId = property.appId;
                    preconditions.Checks.checkNotNull(appId);
                    analytics.AppInfo appInfo = engine.loadAppInfo(appId);
                    if (appInfo != null) {
                        engine.setConditionalProperty(property, appInfo);
                    }
                }
                break;
            }
            // Queues trigger URIs for registration only on Android R (API 30) and later; on older
            // versions the list is ignored.
            case 11: {
                analytics.EventRecorder recorder = (analytics.EventRecorder) this.owner;
                List triggers = (List) this.payload;
                recorder.assertOnWorker();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    SparseArray timestamps = recorder.getPersistedState().getTriggerTimestamps();
                    for (analytics.TriggerUri trigger : (List<analytics.TriggerUri>) triggers) {
                        // skip triggers already handled at or after this timestamp
                        if (timestamps.contains(trigger.id) && (Long) timestamps.get(trigger.id) >= trigger.timestamp) {
                            continue;
                        }
                        // A trigger with no recorded timestamp, or a newer one, is queued; for
                        // example recorded 100 and trigger 150 is queued, while recorded 150 and
                        // trigger 150 is skipped.
                        recorder.pendingTriggerUris().add(trigger);
                    }
                    // The queue is processed once, after all new triggers have been added.
                    recorder.processTriggerQueue();
                }
                break;
            }
            // Stores the new token and calls onTokenChanged only when a previous token existed and
            // differs; for example previous a and new b triggers it, while a first token with
            // previous null or the same token again does not.
            case 12: {
                analytics.ScopedComponent component = (analytics.EventRecorder) this.owner;
                String token = (String) this.payload;
                analytics.AppMetadata metadata = component.getAppMetadata();
                String previous = metadata.currentToken;
                boolean changed = previous != null && !previous.equals(token);
                metadata.currentToken = token;
                if (changed) {
                    component.getAppMetadata().onTokenChanged();
                }
                break;
            }
            // Answers a session id request with payload as the recorder and owner as the callback
            // receiver. An id is sent only with analytics consent, an unexpired session and a
            // stored id other than 0; every other case sends null.
            case 13: {
                analytics.EventRecorder recorder = (analytics.EventRecorder) this.payload;
                androidx.camera.core.impl.l0_2 sessionSource = recorder.getSessionSource();
                Long sessionId;
                if (!sessionSource.x().getConsent().allowsAnalytics()) {
                    sessionSource.zzj().notice.log("Analytics storage consent denied; will not get session id");
                    sessionId = null;
                } else {
                    analytics.PersistedState state = sessionSource.x();
                    // Expiry is judged against the current wall clock time.
                    if (!state.isSessionExpired(System.currentTimeMillis()) && sessionSource.x().sessionId.get() != 0L) {
                        sessionId = sessionSource.x().sessionId.get();
                    } else {
                        sessionId = null;
                    }
                }
                Object receiver = this.owner;
                if (sessionId != null) {
                    MeasurementUtils utils = ((analytics.MeasurementRuntime) recorder.runtime).utils;
                    analytics.MeasurementRuntime.checkPresent(utils);
                    utils.sendLong((zzdo) receiver, sessionId);
                } else {
                    // A failure while delivering the null answer is logged instead of thrown.
                    try {
                        ((zzdo) receiver).zza(null);
                    } catch (RemoteException e) {
                        analytics.MeasurementLog log = ((analytics.MeasurementRuntime) recorder.runtime).log;
                        analytics.MeasurementRuntime.checkInitialized(log);
                        log.error.log("getSessionId failed with exception", e);
                    }
                }
                break;
            }
            // Applies the Boolean in owner as the measurement enabled setting, with the second
            // argument true.
            case 14:
                ((analytics.EventRecorder) this.payload).setMeasurementEnabled((Boolean) this.owner, true);
                break;
            // Stores DMA consent only if its source may override the stored one; a stored consent
            // is then pushed to the service, by a queued connector task when the service is up to
            // date or by reconnecting otherwise, while a rejected one is only logged.
            case 15: {
                analytics.EventRecorder recorder = (analytics.EventRecorder) this.payload;
                analytics.PersistedState state = recorder.getPersistedState();
                analytics.DmaConsent consent = (analytics.DmaConsent) this.owner;
                state.assertOnWorker();
                analytics.DmaConsent current = state.getDmaConsent();
                boolean stored;
                if (analytics.ConsentSettings.canOverride(consent.source, current.source)) {
                    SharedPreferences.Editor editor = state.getPrefs().edit();
                    // The serialized form replaces any previous value under the same key.
                    editor.putString("dma_consent_settings", consent.serialized);
                    editor.apply();
                    stored = true;
                } else {
                    stored = false;
                }
                if (stored) {
                    recorder.getLog().verbose.log("Setting DMA consent(FE)", consent);
                    boolean upToDate = recorder.getServiceConnector().isServiceUpToDate();
                    analytics.ServiceConnector connector = recorder.getServiceConnector();
                    if (upToDate) {
                        connector.assertOnWorker();
                        connector.checkReady();
                        connector.enqueue(new analytics.ConnectorTask(connector, 1));
                    } else {
                        connector.reconnect(false);
                    }
                } else {
                    recorder.getLog().info.log("Lower precedence consent source ignored, proposed source", consent.source);
                }
                break;
            }
            // Installs or clears the event interceptor on the worker. Setting a non-null
            // interceptor while a different one is set fails checkState; setting the same one
            // again or passing null skips that check, so null always clears it.
            case 16: {
                analytics.EventRecorder recorder = ((AppMeasurementDynamiteService) this.payload).a.recorder;
                analytics.MeasurementRuntime.checkActive(recorder);
                holder.CallbackHolder interceptor = (holder.CallbackHolder) this.owner;
                recorder.assertOnWorker();
                recorder.checkReady();
                if (interceptor != null) {
                    analytics.EventInterceptor current = recorder.eventInterceptor;
                    if (interceptor != current) {
                        preconditions.Checks.checkState(current == null, "EventInterceptor already set.");
                    }
                }
                recorder.eventInterceptor = interceptor;
                break;
            }
            // Sends the current screen to the bound service; a null screen sends id 0 with null
            // name and class, and the package name is sent in both cases.
            case 17: {
                analytics.ServiceConnector connector = (analytics.ServiceConnector) this.payload;
                analytics.MeasurementService service = connector.service;
                // Without a bound service the update is only logged as an error, not queued for
                // later.
                if (service == null) {
                    connector.getLog().error.log("Failed to send current screen to service");
                } else {
                    try {
                        analytics.ScreenInfo screen = (analytics.ScreenInfo) this.owner;
                        String className;
                        String packageName;
                        long id;
                        String name;
                        if (screen == null) {
                            packageName = connector.getContext().getPackageName();
                            id = 0L;
                            name = null;
                            className = null;
                        } else {
                            id = screen.id;
                            name = screen.name;
                            className = screen.className;
                            packageName = connector.getContext().getPackageName();
                        }
                        service.setCurrentScreen(id, name, className, packageName);
                        // Connector activity is recorded only after a successful call; a
                        // RemoteException skips it and is logged.
                        connector.recordServiceActivity();
                    } catch (RemoteException e) {
                        connector.getLog().error.log("Failed to send current screen to the service", e);
                    }
                }
                break;
            }
            // Handles a service disconnect: the service reference is dropped and ensureConnected
            // called only if a service was set, so a repeated disconnect does nothing.
            case 18: {
                analytics.ServiceConnector connector = ((analytics.ServiceConnectionHandler) this.payload).connector;
                ComponentName name = (ComponentName) this.owner;
                connector.assertOnWorker();
                if (connector.service != null) {
                    connector.service = null;
                    connector.getLog().verbose.log("Disconnected from device MeasurementService", name);
                    connector.assertOnWorker();
                    connector.ensureConnected();
                }
                break;
            }
            // Appends the runnable to the engine's pending list, creating the list on first use,
            // and asks the engine to run pending tasks; it requires a started engine and the
            // worker thread.
            case 19: {
                analytics.UploadEngine engine = (analytics.UploadEngine) this.owner;
                engine.checkStarted();
                Runnable task = (Runnable) this.payload;
                engine.getScheduler().assertOnWorker();
                if (engine.pendingTasks == null) {
                    engine.pendingTasks = new ArrayList<>();
                }
                engine.pendingTasks.add(task);
                engine.runPendingTasks();
                break;
            }
            // Starts the upload engine on the worker: builds, prepares and publishes each
            // component, links the config source into the config, marks the engine started, runs
            // database maintenance, prunes stale trigger URIs and records the first run time.
            case 20: {
                analytics.UploadEngine engine = (analytics.UploadEngine) this.payload;
                engine.getScheduler().assertOnWorker();
                engine.networkState = new analytics.NetworkState(engine);
                analytics.MeasurementDatabase database = new analytics.MeasurementDatabase(engine);
                database.prepare();
                engine.database = database;
                analytics.MeasurementConfig config = engine.getConfig();
                analytics.ConfigSource configSource = engine.configSource;
                // A null config source fails here, before it is linked into the config.
                preconditions.Checks.checkNotNull(configSource);
                config.configSource = configSource;
                analytics.UploadState uploadState = new analytics.UploadState(engine);
                uploadState.prepare();
                engine.uploadState = uploadState;
                UploadCoordinator coordinator = new UploadCoordinator(engine);
                coordinator.prepare();
                engine.coordinator = coordinator;
                analytics.RemoteConfigLoader remoteConfigLoader = new analytics.RemoteConfigLoader(engine);
                remoteConfigLoader.prepare();
                engine.remoteConfigLoader = remoteConfigLoader;
                analytics.ResponseParser responseParser = new analytics.ResponseParser(engine);
                responseParser.prepare();
                engine.responseParser = responseParser;
                engine.uploadWorker = new analytics.UploadWorker(engine);
                // A count mismatch is only logged; started is set regardless.
                if (engine.expectedComponents != engine.initializedComponents) {
                    engine.getLog().error.log("Not all upload components initialized", engine.expectedComponents, engine.initializedComponents);
                }
                engine.started = true;
                engine.getScheduler().assertOnWorker();
                analytics.MeasurementDatabase maintained = engine.database;
                analytics.UploadEngine.checkInitialized(maintained);
                maintained.performMaintenance();
                analytics.MeasurementDatabase triggerDatabase = engine.database;
                analytics.UploadEngine.checkInitialized(triggerDatabase);
                triggerDatabase.assertOnWorker();
                triggerDatabase.checkReady();
                // Pruning runs only when the trigger table is ready and the age flag is non-zero,
                // so a flag of 0 disables it.
                if (triggerDatabase.isTriggerTableReady()) {
                    analytics.Flag staleTriggerAge = analytics.Flags.STALE_TRIGGER_URI_AGE;
                    if (((Long) staleTriggerAge.get(null)).longValue() != 0L) {
                        SQLiteDatabase sqlite = triggerDatabase.getWritableDatabase();
                        // Deletes rows whose timestamp is more than the flag's age away from now
                        // in either direction; for example with age 1000 and now 5000, rows at
                        // 3900 and 6100 are deleted and a row at 4500 stays.
                        int deleted = sqlite.delete("trigger_uris",
                                "abs(timestamp_millis - ?) > cast(? as integer)",
                                new String[]{String.valueOf(System.currentTimeMillis()),
                                String.valueOf(staleTriggerAge.get(null))});
                        if (deleted > 0) {
                            triggerDatabase.getLog().verbose.log("Deleted stale trigger uris. rowsDeleted", deleted);
                        }
                    }
                }
                // First run time is recorded once, only while it is still 0.
                if (engine.uploadState.firstRunTime.get() == 0L) {
                    engine.uploadState.firstRunTime.set(System.currentTimeMillis());
                }
                engine.onStarted();
                break;
            }
            // Handles the outcome of an async trigger registration: owner is the completed future,
            // and the payload holder carries the recorder as host and the trigger URI as item.
            case 21: {
                Future future = (Future) this.owner;
                if (future instanceof futures.FailureAccessFuture) {
                    throw null;
                }
                holder.CallbackHolder callback = (holder.CallbackHolder) this.payload;
                boolean failed = false;
                Throwable cause = null;
                try {
                    // Failures are captured as the cause of an ExecutionException or as a runtime
                    // exception or error thrown directly.
                    util.FutureResults.getCompleted(future);
                } catch (ExecutionException e) {
                    failed = true;
                    cause = e.getCause();
                } catch (RuntimeException e) {
                    failed = true;
                    cause = e;
                } catch (Error e) {
                    failed = true;
                    cause = e;
                }
                analytics.EventRecorder recorder = (analytics.EventRecorder) callback.host;
                recorder.assertOnWorker();
                if (failed) {
                    recorder.registeringTrigger = false;
                    // Without TRIGGER_RESULT_HANDLING a failure only moves the queue on and logs;
                    // the URI is not re-added.
                    if (!recorder.getConfig().isEnabled(null, analytics.Flags.TRIGGER_RESULT_HANDLING)) {
                        recorder.processTriggerQueue();
                        recorder.getLog().error.log("registerTriggerAsync failed with throwable", cause);
                        break;
                    }
                    // 1: retry soon, 2: retry with growing delay, 3: drop the URI
                    int outcome = 3;
                    // With classification, a null message gives 2; IllegalStateException, a
                    // garbage collected message or ServiceUnavailableException gives 1;
                    // SecurityException gives 3 unless its message ends with READ_DEVICE_CONFIG;
                    // anything else gives 2. Without classification every failure gives 2.
                    if (recorder.getConfig().isEnabled(null, analytics.Flags.TRIGGER_ERROR_CLASSIFICATION)) {
                        String message = cause.getMessage();
                        // backgroundRestricted is reset on each classified failure and set again
                        // only when a retriable message contains Background.
                        recorder.backgroundRestricted = false;
                        if (message != null) {
                            if (cause instanceof IllegalStateException || message.contains("garbage collected")
                                    || cause.getClass().getSimpleName().equals("ServiceUnavailableException")) {
                                if (message.contains("Background")) {
                                    recorder.backgroundRestricted = true;
                                }
                                outcome = 1;
                            } else if (!(cause instanceof SecurityException)
                                    || message.endsWith("READ_DEVICE_CONFIG")) {
                                outcome = 2;
                            }
                        } else {
                            outcome = 2;
                        }
                    } else {
                        outcome = 2;
                    }
                    if (outcome == 1) {
                        recorder.getLog().warning.log("registerTriggerAsync failed with retriable error. Will try later. App ID, throwable",
                                analytics.MeasurementLog.redact(recorder.getAppMetadata().getAppId()),
                                analytics.MeasurementLog.redact(cause.toString()));
                        // A retriable error resets the backoff to 1 and re-queues the URI without
                        // scheduling a retry here.
                        recorder.retryDelaySeconds = 1;
                        recorder.pendingTriggerUris().add((analytics.TriggerUri) callback.item);
                    } else if (outcome == 2) {
                        recorder.pendingTriggerUris().add((analytics.TriggerUri) callback.item);
                        // Backoff doubles from 1: delays of 1, 2, 4, 8, 16 and 32 seconds are
                        // scheduled, then the next failure sees 64, resets to 1 and schedules
                        // nothing, though the URI stays queued.
                        if (recorder.retryDelaySeconds > 32) {
                            recorder.retryDelaySeconds = 1;
                            recorder.getLog().warning.log("registerTriggerAsync failed. May try later. App ID, throwable",
                                    analytics.MeasurementLog.redact(recorder.getAppMetadata().getAppId()),
                                    analytics.MeasurementLog.redact(cause.toString()));
                            break;
                        }
                        recorder.getLog().warning.log("registerTriggerAsync failed. App ID, delay in seconds, throwable",
                                analytics.MeasurementLog.redact(recorder.getAppMetadata().getAppId()),
                                analytics.MeasurementLog.redact(String.valueOf(recorder.retryDelaySeconds)),
                                analytics.MeasurementLog.redact(cause.toString()));
                        int delaySeconds = recorder.retryDelaySeconds;
                        // The retry task is created once with kind 0 and reused for later
                        // schedules.
                        if (recorder.retryTask == null) {
                            analytics.MeasurementRuntime recorderRuntime = (analytics.MeasurementRuntime) recorder.runtime;
                            recorder.retryTask = new analytics.ScheduledTask(recorder, recorderRuntime, 0);
                        }
                        // The delay in seconds is multiplied by 1000 before scheduling, then
                        // doubled for the next failure.
                        recorder.retryTask.schedule(delaySeconds * 1000);
                        recorder.retryDelaySeconds <<= 1;
                    } else if (outcome == 3) {
                        recorder.getLog().error.log("registerTriggerAsync failed. Dropping URI. App ID, Throwable",
                                analytics.MeasurementLog.redact(recorder.getAppMetadata().getAppId()), cause);
                        // Dropping marks the callback done, resets the backoff and moves on to the
                        // next queued URI.
                        callback.markDone();
                        recorder.retryDelaySeconds = 1;
                        recorder.processTriggerQueue();
                    }
                    break;
                }
                // On success both paths clear registeringTrigger and process the queue; only with
                // result handling is the callback marked done and the backoff reset.
                if (recorder.getConfig().isEnabled(null, analytics.Flags.TRIGGER_RESULT_HANDLING)) {
                    callback.markDone();
                    recorder.registeringTrigger = false;
                    recorder.retryDelaySeconds = 1;
                    recorder.getLog().debug.log("Successfully registered trigger URI", ((analytics.TriggerUri) callback.item).uri);
                    recorder.processTriggerQueue();
                } else {
                    recorder.registeringTrigger = false;
                    recorder.processTriggerQueue();
                    recorder.getLog().debug.log("registerTriggerAsync ran. uri", ((analytics.TriggerUri) callback.item).uri);
                }
                break;
            }
            // Sends an "oc" request for the listen target's path with a DisconnectCallback built
            // from the repository, target and node: directly when connected, otherwise queued on
            // the connection's pending disconnects; checkIdle runs in both cases.
            case 22: {
                holder.CallbackHolder callback = (holder.CallbackHolder) this.payload;
                core.Repository repository = (core.Repository) callback.item;
                core.ListenTarget target = (core.ListenTarget) callback.host;
                snapshot.SnapshotNode node = ((snapshot.SnapshotWrapper) this.owner).node;
                realtime.SyncConnection connection = repository.connection;
                ArrayList path = target.toPathSegments();
                core.DisconnectCallback listener = new core.DisconnectCallback(repository, target, node);
                if (connection.state == realtime.ConnectionState.Connected) {
                    connection.sendRequest(listener, null, "oc", path);
                } else {
                    connection.pendingDisconnects.add(new realtime.QueuedDisconnect("oc", path, null, listener));
                }
                connection.checkIdle();
                break;
            }
            case 23:
                handleFrameText();
                break;
            case 24:
                handleSocketError();
                break;
            // Clears the helper's scheduled task reference before running owner, so it is already
            // null while the action runs.
            case 25:
                ((frames.RetryHelper) this.payload).scheduledTask = null;
                ((Runnable) this.owner).run();
                break;
            case 26:
                raiseEvents();
                break;
            // Builds two descriptions from the storage task and reports them with the app
            // instance's name, calling ensureActive before the name is read.
            case 27: {
                reporting.UploadReporter reporter = (reporting.UploadReporter) this.owner;
                com.google.firebase.storage.b0_2 task = (com.google.firebase.storage.b0_2) this.payload;
                String first = util.Describer.describe(task.q);
                String second = util.Describer.describeDetail(task.r);
                appcore.AppInstance app = task.l.b.a;
                app.ensureActive();
                reporter.report(app.name, first, second);
                break;
            }
            case 28:
                drainReferenceQueue();
                break;
            // Any type without its own case, including negative values and values above 28,
            // completes a task source from a callable.
            default:
                completeTask();
                break;
        }
    }

    /**
     * Handles one text message for the socket connection. When no frame is being assembled,
     * numeric text of at most six characters sets the expected frame count and is consumed, while
     * any other text starts a one-frame message. Text is appended to the reader, and when the
     * remaining count reaches 0 the joined parts are parsed as JSON and passed to the delegate.
     */
    private void handleFrameText() {
        realtime.WebSocketConnection connection = (realtime.WebSocketConnection) ((realtime.SocketClient) this.payload).target;
        String text = (String) this.owner;
        // Messages after close are ignored entirely, without resetting the keep-alive.
        if (!connection.closed) {
            connection.resetKeepAlive();
            if (connection.frameReader == null) {
                // a short numeric message announces how many frames follow
                boolean handled = false;
                if (text.length() <= 6) {
                    try {
                        // For example "3" sets a count of 3 and returns; "0" or "-2" parse but set
                        // no count, yet are still consumed because text becomes null.
                        int frameCount = Integer.parseInt(text);
                        if (frameCount > 0) {
                            connection.handleFrameCount(frameCount);
                        }
                        text = null;
                        handled = true;
                    } catch (NumberFormatException e) {}
                }
                if (!handled) {
                    // Non-numeric or longer text, such as a whole JSON body, is treated as a
                    // message of exactly one frame and falls through to be appended.
                    connection.handleFrameCount(1);
                }
                if (text == null) {
                    return;
                }
            }
            logging.ComponentLogger logger = connection.logger;
            frames.FrameTextReader reader = connection.frameReader;
            // A frozen reader means parsing has already begun, so adding more text is an error.
            if (reader.frozen) {
                throw new IllegalStateException("Trying to add string after reading");
            }
            // Empty text still counts as a frame but adds no part.
            if (text.length() > 0) {
                reader.parts.add(text);
            }
            // Each message decrements the counter, and only the decrement that reaches exactly 0
            // triggers parsing.
            if ((connection.remainingFrames -= 1L) == 0L) {
                Exception error;
                StringBuilder builder;
                try {
                    frames.FrameTextReader completeReader = connection.frameReader;
                    if (completeReader.frozen) {
                        throw new IllegalStateException("Trying to freeze frozen StringListReader");
                    }
                    completeReader.frozen = true;
                    HashMap map = json.JsonParsing.parseJson(completeReader.toString());
                    // The reader is cleared only after successful parsing, so the error path below
                    // can still print the collected text.
                    connection.frameReader = null;
                    if (logger.isDebugEnabled()) {
                        logger.debug("handleIncomingFrame complete frame: " + map, null);
                    }
                    // Returning after delivery means the close and shutdown below run only after a
                    // parse or cast failure.
                    connection.delegate.onMessage(map);
                    return;
                } catch (IOException e) {
                    error = e;
                    builder = new StringBuilder("Error parsing frame: ");
                } catch (ClassCastException e) {
                    error = e;
                    builder = new StringBuilder("Error parsing frame (cast error): ");
                }
                // A failure logs the raw collected text with the error, closes the socket and
                // shuts the connection down.
                logger.error(builder.append(connection.frameReader.toString()).toString(), error);
                connection.closeSocket();
                connection.shutdown();
            }
        }
    }

    /**
     * Logs a socket failure, as a plain EOF message when the cause is an EOFException and with the
     * failure attached otherwise, then lets the connection handle the close in both cases.
     */
    private void handleSocketError() {
        websocket.WebSocketFailure failure = (websocket.WebSocketFailure) this.owner;
        Throwable cause = failure.getCause();
        realtime.SocketClient client = (realtime.SocketClient) this.payload;
        if (cause != null && failure.getCause() instanceof EOFException) {
            ((realtime.WebSocketConnection) client.target).logger.debug("WebSocket reached EOF.", null);
        } else {
            ((realtime.WebSocketConnection) client.target).logger.debug("WebSocket error.", failure);
        }
        realtime.WebSocketConnection.handleClosed((realtime.WebSocketConnection) client.target);
    }

    /**
     * Fires each event in list order on the calling thread, logging it first when debug logging is
     * enabled.
     */
    private void raiseEvents() {
        for (events.RaisableEvent event : (ArrayList<events.RaisableEvent>) this.owner) {
            realtime.SocketClient client = (realtime.SocketClient) this.payload;
            if (((logging.ComponentLogger) client.target).isDebugEnabled()) {
                ((logging.ComponentLogger) client.target).debug("Raising " + event.toString(), null);
            }
            event.fire();
        }
    }

    /**
     * Blocks on the reference queue and runs cleanup actions until the registry is empty. Each
     * dequeued reference is first removed from its own registry, and one that was already removed
     * is skipped, so its action runs at most once from here.
     */
    private void drainReferenceQueue() {
        ReferenceQueue queue = (ReferenceQueue) this.owner;
        Set registry = (Set) this.payload;
        // Emptiness is tested only between removals, so the loop keeps waiting while any
        // registered reference has not been enqueued.
        while (!registry.isEmpty()) {
            // An interrupt is swallowed and the loop simply waits again, so only an empty registry
            // ends it.
            try {
                cleanup.CleanupReference reference = (cleanup.CleanupReference) queue.remove();
                if (!reference.registry.remove(reference)) {
                    continue;
                }
                reference.clear();
                reference.action.run();
            } catch (InterruptedException e) {}
        }
    }

    /**
     * Runs the callable and completes the source with its result, with a ProcessingException as
     * is, or with any other exception wrapped in a new ProcessingException. Errors are not caught,
     * so they propagate out of run and leave the source incomplete.
     */
    private void completeTask() {
        Callable callable = (Callable) this.owner;
        TaskCompletionSource source = (TaskCompletionSource) this.payload;
        Object result;
        try {
            result = callable.call();
        } catch (errors.ProcessingException e) {
            source.setException(e);
            return;
        } catch (Exception e) {
            source.setException(new errors.ProcessingException("Internal error has occurred when executing ML Kit tasks", e));
            return;
        }
        source.setResult(result);
    }

    /**
     * Type 21 describes itself by appending one unnamed entry holding the callback holder to the
     * builder's entry list; every other type uses Object's default.
     */
    @Override
    public final String toString() {
        switch (this.taskType) {
            case 21: {
                describe.DescriptionBuilder builder = objects.ObjectDescriptions.builderFor(this);
                holder.CallbackHolder callback = (holder.CallbackHolder) this.payload;
                support.DescriptionEntry entry = new support.DescriptionEntry(null);
                // The entry is linked after the current tail and becomes the new tail, so the
                // builder's output includes it when toString is called.
                builder.tail.next = entry;
                builder.tail = entry;
                entry.value = callback;
                return builder.toString();
            }
            default:
                return super.toString();
        }
    }
}
