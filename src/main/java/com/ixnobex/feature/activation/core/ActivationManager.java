/*
 * Runs device activation: a DID is obtained, then a sign-in request is sent and an install report
 * is sent or scheduled. init stores the config and, when channels are enabled, registers with the
 * channel service. It then migrates legacy data once and records version, install-time and
 * first-open state in prefs and in the shared ActivationStore. startActivation leads to
 * startRequest, which either requests a DID from the server or goes straight to sign-in and a
 * delayed install. Overlap between requests is prevented by the installing and signinInProgress
 * flags, and shouldInstall decides from the version flag and the install keys whether an install
 * report is due.
 */
package com.ixnobex.feature.activation.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixnobex.feature.activation.data.ActivationStore;
import com.ixnobex.feature.activation.data.DidFetcher;
import com.ixnobex.feature.activation.data.InstallDelayTask;
import com.ixnobex.feature.activation.data.PrefsStore;
import com.ixnobex.feature.activation.util.ActivationContext;
import com.ixnobex.feature.activation.publish.ActivationApi;
import com.ixnobex.feature.activation.publish.config.ActivationConfig;
import com.ixnobex.feature.activation.publish.callback.ActivationListener;
import com.ixnobex.feature.activation.publish.entity.DidEntity;
import com.ixnobex.feature.activation.publish.entity.SigninEntity;
import com.ixnobex.feature.activation.request.ActivationException;
import com.ixnobex.feature.activation.request.DidRequest;
import com.ixnobex.feature.activation.request.InstallRequest;
import com.ixnobex.feature.activation.request.RequestFactory;
import com.ixnobex.feature.activation.request.SigninRequest;
import com.ixnobex.feature.base.publish.ImplProvider;
import com.ixnobex.feature.channel.constant.ChannelConstants;
import com.ixnobex.feature.channel.service.ChannelListener;
import com.ixnobex.feature.channel.service.ChannelService;
import com.ixnobex.feature.channel.service.ChannelStateListener;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;
import com.ixnobex.library.base.entity.BaseRequestEntity;
import com.ixnobex.library.base.log.Logger;
import com.ixnobex.library.base.util.AppInfoUtils;

/**
 * getInstance casts whatever ImplProvider has registered for ActivationApi, so that registration
 * must be an instance of this class.
 */
public class ActivationManager implements ActivationApi, ChannelListener, ChannelStateListener {

    /**
     * Null until init runs; ActivationChannelInfo and every response callback read it through this
     * field.
     */
    public ActivationConfig config;
    private ChannelService channelService;
    /**
     * Stays true until a sign-in response carries data; after that, invokeSignin sends nothing
     * more on this instance.
     */
    private boolean needSignin = true;
    /**
     * Set while an install request is in flight; both install callbacks clear it.
     */
    private boolean installing = false;
    private boolean signinInProgress = false;
    /**
     * Counts install requests sent by this instance, failures included; a reinstall asked for by
     * sign-in is honoured only while this is below 5.
     */
    private int installAttempts = 0;
    /**
     * Non-null while a posted delayed install has not yet run; the sign-in reinstall path is
     * skipped while it is set.
     */
    private InstallDelayTask delayedInstallTask;

    public static ActivationManager getInstance() {
        return (ActivationManager) ImplProvider.getImpl(ActivationApi.class);
    }

    @Override
    public final void init(ActivationConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("ActivationConfig must be init!");
        }
        this.config = config;
        // All store setup below runs only when channels are enabled; otherwise init only stores
        // the config and may register the lifecycle tracker.
        if (config.channelEnabled) {
            channelService = ImplProvider.getImpl(ChannelService.class);
            channelService.addStateListener(this);
            channelService.addChannelListener(this);

            final ActivationStore store = ActivationStore.getInstance();
            ChannelService service = ImplProvider.getImpl(ChannelService.class);
            if (service != null) {
                service.registerProvider(store);
            }

            // move data kept by the old storage into the current store, only once
            Logger.logTagged("ActivationDataReader", "migrateOldData: start", new Object[0]);
            store.legacyData = getInstance().config.legacyDataSource;
            // Runs only when a legacy source is set and migrate_flag is not yet true. The flag is
            // written last, so an exception part way through leaves it false and the next init
            // repeats the migration.
            if (store.legacyData != null && !PrefsStore.getBoolean("migrate_flag")) {
                Logger.logTagged("ActivationDataReader", "migrateOldData: migrate pre", new Object[0]);
                String softwareId = store.legacyData.getSoftwareId();
                Logger.logTagged("ActivationDataReader", "setSoftwareId: " + softwareId, new Object[0]);
                // Empty legacy values are skipped, so the existing prefs are not overwritten with
                // blanks.
                if (!TextUtils.isEmpty(softwareId)) {
                    store.softwareId = softwareId;
                    PrefsStore.put("sid", softwareId);
                }
                String androidId = store.legacyData.getAndroidId();
                Logger.logTagged("ActivationDataReader", "setAndroidId: " + androidId, new Object[0]);
                if (!TextUtils.isEmpty(androidId)) {
                    store.androidId = androidId;
                    PrefsStore.put("aid", androidId);
                }
                // Unlike the string values, the installed flag is copied without any emptiness
                // check.
                store.setInstalled(store.legacyData.isInstalled());
                String lastVersionName = store.legacyData.getLastVersionName();
                Logger.logTagged("ActivationDataReader", "setLastVersionName: " + lastVersionName, new Object[0]);
                if (!TextUtils.isEmpty(lastVersionName)) {
                    store.lastVersion = lastVersionName;
                    PrefsStore.put("lastver", lastVersionName);
                }
                String currentVersionName = store.legacyData.getCurrentVersionName();
                Logger.logTagged("ActivationDataReader", "setCurrentVersionName: " + currentVersionName,
                        new Object[0]);
                if (!TextUtils.isEmpty(currentVersionName)) {
                    store.currentVersion = currentVersionName;
                    PrefsStore.put("curver", currentVersionName);
                }
                ActivationStore.saveDidExtra(store.legacyData.getDidExtra());
                ActivationStore.saveCountryCode(store.legacyData.getCountryCode());
                String channel = store.legacyData.getChannel();
                Logger.logTagged("ActivationDataReader", "setChannel: " + channel, new Object[0]);
                // Channel and sub-channel go only to prefs; no store field is set for them.
                if (!TextUtils.isEmpty(channel)) {
                    PrefsStore.put("cha", channel);
                }
                String subChannel = store.legacyData.getSubChannel();
                Logger.logTagged("ActivationDataReader", "setSubChannel: " + subChannel, new Object[0]);
                if (!TextUtils.isEmpty(subChannel)) {
                    PrefsStore.put("sub", subChannel);
                }
                String installInfo = store.legacyData.getInstallInfo();
                Logger.logTagged("ActivationDataReader", "setInstallInfo: " + installInfo, new Object[0]);
                if (!TextUtils.isEmpty(installInfo)) {
                    PrefsStore.put("instinfo", installInfo);
                }
                // The DID is saved together with its sign, key and extra, and only when the legacy
                // DID is non-empty.
                if (!TextUtils.isEmpty(store.legacyData.getDid())) {
                    store.saveDid(new DidEntity(store.legacyData.getDid(), store.legacyData.getDidSign(),
                            store.legacyData.getDidKey(), store.legacyData.getDidExtra()));
                }
                PrefsStore.put("migrate_flag", true);
                Logger.logTagged("ActivationDataReader", "migrateOldData: migrate post", new Object[0]);
            }
            store.initExtraInfo();

            try {
                store.lastVersion = store.readLastVersion();
                // An in-memory current version, for example one just set by the migration, takes
                // precedence over the value in prefs.
                String curVer = TextUtils.isEmpty(store.currentVersion) ?
                        PrefsStore.getString("curver", "") : store.currentVersion;
                store.currentVersion = curVer;
                String latestVer = AppInfoUtils.getVersionName(ActivationContext.getContext());
                // If no last version is stored, this is a first launch: last and current are both
                // set to the running version. Otherwise, if stored current is 1.2 and the app now
                // reports 1.3, last becomes 1.2, current becomes 1.3 and versionChanged is set.
                // When the versions are equal, nothing changes.
                if (TextUtils.isEmpty(store.lastVersion)) {
                    store.firstLaunch = true;
                    store.lastVersion = latestVer;
                    store.currentVersion = latestVer;
                    PrefsStore.put("lastver", latestVer);
                    PrefsStore.put("curver", latestVer);
                } else if (!latestVer.equals(curVer)) {
                    store.lastVersion = curVer;
                    store.currentVersion = latestVer;
                    PrefsStore.put("lastver", store.lastVersion);
                    PrefsStore.put("curver", store.currentVersion);
                    store.versionChanged = true;
                }
            } catch (Throwable ignored) {
            }

            // The install time is written only when none is stored (zero or less), so later inits
            // keep the first recorded value.
            long installTime = store.readInstallTime();
            Logger.logTagged("ActivationDataReader", "initInstallTime pre: " + installTime, new Object[0]);
            if (installTime <= 0L) {
                long time = System.currentTimeMillis();
                Logger.logTagged("ActivationDataReader", "initInstallTime post: " + time, new Object[0]);
                PrefsStore.put("insttime", time);
            }
            store.firstOpenTime = store.readFirstOpenTime();
            // An existing first-open time is kept unless the version changed, in which case it is
            // reset to now. A missing one is seeded from the install time written just above, with
            // now as the fallback.
            if (store.firstOpenTime > 0L) {
                if (store.versionChanged) {
                    store.firstOpenTime = System.currentTimeMillis();
                    PrefsStore.put("fstopen", store.firstOpenTime);
                }
            } else {
                store.firstOpenTime = store.readInstallTime();
                if (store.firstOpenTime <= 0L) {
                    store.firstOpenTime = System.currentTimeMillis();
                }
                PrefsStore.put("fstopen", store.firstOpenTime);
            }
        }

        // The tracker is registered whether or not channels are enabled; the cast requires the
        // context to be the Application.
        if (config.lifecycleCallback != null) {
            ((Application) ActivationContext.getContext()).registerActivityLifecycleCallbacks(
                    new ActivityLifecycleTracker());
        }
    }

    @Override
    public final void startActivation() {
        Logger.log("Activation - startActivation", new Object[]{""});
        final ActivationStore store = ActivationStore.getInstance();

        // On success, activation proceeds to startRequest; failure does nothing, so activation
        // stops until startActivation is called again.
        DidFetcher.DidCallback didCallback = new DidFetcher.DidCallback() {
            @Override public void onSuccess(String did) {
                startRequest();
            }

            @Override public void onFailure() {
            }
        };
        store.did = store.readDid();
        store.didCallback = didCallback;
        // Without a stored DID, the fetch runs asynchronously: the fetcher gets
        // store.fetcherCallback, the callback above is left in store.didCallback, and this method
        // returns without calling startRequest.
        if (TextUtils.isEmpty(store.did)) {
            DidFetcher fetcher = new DidFetcher();
            fetcher.callback = store.fetcherCallback;
            fetcher.start();
            return;
        }
        // With a stored DID, startRequest runs straight away on the calling thread.
        didCallback.onSuccess(store.did);
    }

    @Override
    public final void resetInstallFlags() {
        ActivationStore store = ActivationStore.getInstance();
        store.versionChanged = false;
        store.firstLaunch = false;
    }

    /**
     * Runs on the main looper once the delay ends; clearing the field afterwards lets the sign-in
     * reinstall path run again.
     */
    private void runDelayedInstall() {
        invokeInstall();
        delayedInstallTask = null;
    }

    private void startRequest() {
        Logger.log("Activation - startRequest", new Object[]{""});
        // This checks the store's cached DID, not the store.did field set in startActivation. When
        // the cache is null, a DID is requested first, and sign-in and install wait for that
        // response.
        if (isDidEmpty()) {
            invokeGetDid();
            return;
        }
        // Sign-in is sent immediately, while the install report is only scheduled.
        invokeSignin();
        scheduleInstall();
    }

    private void invokeGetDid() {
        if (!isDidEmpty()) {
            return;
        }
        Logger.log("Activation - invokeGetDid", new Object[]{""});
        ResponseCallback getDidCallback = new ResponseCallback() {
            @Override
            public void onResponseSuccess(Object o, Object ext, boolean from) {
                BaseRequestEntity entity = (BaseRequestEntity) o;
                // Success needs a non-null entity, a success status and data. The DID is saved
                // before install and sign-in start, so the isDidEmpty check in invokeInstall
                // passes when the delayed task fires.
                if (entity != null && entity.isSuccess() && entity.getData() != null) {
                    ActivationStore.getInstance().saveDid((DidEntity) entity.getData());
                    scheduleInstall();
                    invokeSignin();
                    if (config != null && config.listener != null) {
                        ActivationListener listener = config.listener;
                        entity.getData();
                        listener.onSuccess();
                    }
                } else if (config != null && config.listener != null) {
                    ActivationListener listener = config.listener;
                    new ActivationException(entity == null ? -1 : entity.getStatus(),
                            entity == null ? "unknown" : entity.getMsg());
                    listener.onFailure();
                }
            }

            @Override
            public void onResponseFailure(Exception e, Object ext) {
                if (config == null) {
                    return;
                }
                if (config.listener != null) {
                    config.listener.onFailure();
                }
            }
        };
        // Request id 50000; sign-in and install use 50002 and 50001.
        new DidRequest(RequestFactory.create(50000, getDidCallback)).sendRequest();
    }

    final void scheduleInstall() {
        // With a null key, shouldInstall is true only when the version changed or no install key
        // is stored, so a delay is scheduled only in those two cases.
        if (!shouldInstall(null)) {
            return;
        }
        Logger.log("Activation - waitInvokeInstall", new Object[]{""});
        delayedInstallTask = new InstallDelayTask();
        delayedInstallTask.action = this::runDelayedInstall;
        // Each call builds a new task and overwrites the field; a task posted earlier still runs
        // when its own delay ends.
        new Handler(Looper.getMainLooper()).postDelayed(delayedInstallTask, delayedInstallTask.delayMillis);
    }

    @Override
    public final void tryInstall() {
        // The check is skipped only when a config exists with checkEnabled false; a null config
        // still reaches invokeInstall.
        if (config != null && !config.checkEnabled) {
            return;
        }
        invokeInstall();
    }

    private synchronized void invokeInstall() {

        if (installing) {
            return;
        }

        if (isDidEmpty()) {
            return;
        }

        // The key is captured now and saved only when the response succeeds, so the next
        // shouldInstall compares against the key of the last successful install.
        final String installKey = ActivationStore.getInstance().getInstallKey();
        if (!shouldInstall(installKey)) {
            return;
        }

        // Set before sending, so calls from the delayed task, tryInstall or the sign-in reinstall
        // return early until a callback clears it.
        installing = true;
        Logger.log("Activation - invokeInstall", new Object[]{""});
        installAttempts++;

        ResponseCallback installCallback = new ResponseCallback() {
            @Override public void onResponseSuccess(Object o, Object extra, boolean fromCache) {
                final BaseRequestEntity entity = (BaseRequestEntity) o;
                installing = false;
                // A successful install marks the store as installed, stores the captured key and
                // saves the DID entity from the response.
                if (entity != null && entity.isSuccess() && entity.getData() != null) {
                    ActivationStore.getInstance().setInstalled(true);
                    ActivationStore.getInstance().saveInstallKey(installKey);
                    ActivationStore.getInstance().saveDid((DidEntity) entity.getData());
                    if (config != null) {
                        if (config.installListener != null) {
                            entity.getData();
                        }
                    }
                } else if (config != null) {
                    if (config.installListener != null) {
                        new ActivationException(entity == null ? -1 : entity.getStatus(),
                                entity == null ? "unknown" : entity.getMsg());
                    }
                }
            }

            @Override public void onResponseFailure(Exception e, Object extra) {
                // On a transport failure, installed is cleared and the key is left as it was, so a
                // later call compares against the previous stored key.
                installing = false;
                ActivationStore.getInstance().setInstalled(false);
                if (config == null) {
                    return;
                }
                ActivationConfig currentConfig = config;
            }
        };

        new InstallRequest(RequestFactory.create(
                50001, installCallback)).sendRequest();
    }

    /**
     * At most one sign-in is in flight at a time, and once one succeeds with data, no further
     * sign-in is sent by this instance.
     */
    final synchronized void invokeSignin() {

        if (signinInProgress) {
            return;
        }

        if (!needSignin) {
            return;
        }

        signinInProgress = true;

        Logger.log("Activation - invokeSignin", new Object[]{""});

        ResponseCallback signinCallback = new ResponseCallback() {
            @Override public void onResponseSuccess(Object o, Object extra, boolean fromCache) {
                BaseRequestEntity entity = (BaseRequestEntity) o;
                signinInProgress = false;
                // Unlike the DID and install callbacks, this one does not check isSuccess;
                // non-null data is enough.
                if (entity != null && entity.getData() != null) {
                    needSignin = false;
                    ActivationStore.getInstance().saveDid((DidEntity) entity.getData());
                    ActivationStore.getInstance().saveCountryCode(((SigninEntity) entity.getData()).getIpcountry());
                    // When the server reports reinstall as 1, an install is sent immediately,
                    // provided fewer than 5 attempts have been made and no delayed install is
                    // pending. invokeInstall still applies its own guards.
                    if (1 == ((SigninEntity) entity.getData()).getReinstall()) {
                        if (installAttempts < 5 && delayedInstallTask == null) {
                            Logger.log("Activation - reInstall", new Object[] { "" });
                            invokeInstall();
                        }
                    }
                    if (config != null) {
                        if (config.signinListener != null) {
                            entity.getData();
                        }
                    }
                } else if (config != null) {
                    if (config.signinListener != null) {
                        new ActivationException(entity == null ? -1 : entity.getStatus(),
                                entity == null ? "unknown" : entity.getMsg());
                    }
                }
            }

            @Override public void onResponseFailure(Exception e, Object extra) {
                // needSignin stays true, so the next invokeSignin call tries again.
                signinInProgress = false;
                if (config == null) {
                    return;
                }
                ActivationConfig currentConfig = config;
            }
        };

        new SigninRequest(RequestFactory.create(
                50002, signinCallback)).sendRequest();
    }

    private static boolean isDidEmpty() {
        // Only null counts as empty; a cached empty string counts as a DID being present.
        return ActivationStore.getInstance().getCachedDid() == null;
    }

    /**
     * A version change or an empty stored key always allows an install. Otherwise, with stored key
     * A: current key B gives true, A gives false, and an empty key or UNKNOWN_KEY gives false.
     */
    private static boolean shouldInstall(String curInstallKey) {
        if (ActivationStore.getInstance().versionChanged) {
            return true;
        }

        String preInstallKey = ActivationStore.getInstance().getStoredInstallKey();
        if (TextUtils.isEmpty(preInstallKey)) {
            return true;
        } else {
            if (TextUtils.isEmpty(curInstallKey)
                    || ChannelConstants.UNKNOWN_KEY.equals(curInstallKey)) {
                return false;
            }

            return !preInstallKey.equals(curInstallKey);
        }
    }
}
