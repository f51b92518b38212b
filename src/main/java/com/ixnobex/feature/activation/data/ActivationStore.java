package com.ixnobex.feature.activation.data;

import android.text.TextUtils;

import com.belsanex.base.device.DeviceIdManager;
import com.ixnobex.feature.activation.publish.config.ActivationConfig;
import com.ixnobex.feature.activation.publish.entity.DidEntity;
import com.ixnobex.feature.base.host.ActivationReader;
import com.ixnobex.feature.channel.constant.ChannelConstants;

/**
 * Activation state: ids, versions, times and flags, kept in memory and in PrefsStore. It answers
 * ActivationReader (did and sid) for the features.
 */
public final class ActivationStore implements ActivationReader {

    private static final ActivationStore INSTANCE = new ActivationStore();

    public ActivationConfig.LegacyDataSource legacyData;
    public String softwareId;
    public String androidId;
    public String lastVersion;
    public String currentVersion;
    /** The stored did read at the start of activation ("" when there is none). */
    public String did;
    public boolean firstLaunch;
    public boolean versionChanged;
    public long firstOpenTime;
    public DidFetcher.DidCallback didCallback;
    /** Given to the DidFetcher: hands the fetched id on to didCallback. */
    public final DidFetcher.DidCallback fetcherCallback = new DidFetcher.DidCallback() {
        @Override
        public void onSuccess(String id) {
            if (didCallback != null) {
                didCallback.onSuccess(id);
            }
        }

        @Override
        public void onFailure() {
            if (didCallback != null) {
                didCallback.onFailure();
            }
        }
    };

    private String didExtra;
    private String countryCode;

    private ActivationStore() {
    }

    public static ActivationStore getInstance() {
        return INSTANCE;
    }

    public void setInstalled(boolean installed) {
        PrefsStore.put("installed", installed);
    }

    /** Keeps the did, its sign, key and extra; an entity without a did changes nothing. */
    public void saveDid(DidEntity entity) {
        if (entity == null || TextUtils.isEmpty(entity.did)) {
            return;
        }
        did = entity.did;
        PrefsStore.put("did", entity.did);
        PrefsStore.put("didsign", entity.sign == null ? "" : entity.sign);
        PrefsStore.put("didkey", entity.key == null ? "" : entity.key);
        saveDidExtra(entity.extra);
        DeviceIdManager.load();
    }

    public static void saveDidExtra(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return;
        }
        INSTANCE.didExtra = extra;
        PrefsStore.put("didextra", extra);
    }

    public static void saveCountryCode(String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        INSTANCE.countryCode = code;
        PrefsStore.put("country", code);
    }

    /** Loads the ids and the extra info kept from earlier runs. */
    public void initExtraInfo() {
        softwareId = PrefsStore.getString("sid", softwareId);
        androidId = PrefsStore.getString("aid", androidId);
        didExtra = PrefsStore.getString("didextra", didExtra);
        countryCode = PrefsStore.getString("country", countryCode);
    }

    public String readLastVersion() {
        return PrefsStore.getString("lastver", "");
    }

    public long readInstallTime() {
        return PrefsStore.getLong("insttime");
    }

    public long readFirstOpenTime() {
        return PrefsStore.getLong("fstopen");
    }

    public String readDid() {
        return PrefsStore.getString("did", "");
    }

    /** The key of this install: the install info (referrer) the channel gave, else UNKNOWN_KEY. */
    public String getInstallKey() {
        return PrefsStore.getString("instinfo", ChannelConstants.UNKNOWN_KEY);
    }

    public void saveInstallKey(String key) {
        PrefsStore.put("instkey", key);
    }

    public String getStoredInstallKey() {
        return PrefsStore.getString("instkey", "");
    }

    /** The did the server gave, or null when there is none yet. */
    public String getCachedDid() {
        return PrefsStore.getString("did", null);
    }

    @Override
    public String getDid() {
        String d = getCachedDid();
        return d == null ? "" : d;
    }

    @Override
    public String getSid() {
        String sid = PrefsStore.getString("sid", softwareId);
        return sid == null ? "" : sid;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
