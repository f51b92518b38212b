/*
 * Keeps process-wide runtime state in a singleton HashMap: storage directory paths under the app
 * files directory, the app version history, and the country and location. init must run first. It
 * builds the instance, whose constructor creates the directories, records versions and resolves
 * localization, and then it calls InitHelper.onRuntimeReady. Get and Set route each key by a rule:
 * the network type is computed live, keys in gSharedPreferenceKeys persist in the game_center
 * preferences, and all other keys live in the map, where Get first checks RuntimeConfig. Before
 * init, the static getters return an empty string.
 */
package com.belsanex.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.text.TextUtils;

import com.belsanex.base.config.RuntimeConfig;
import com.belsanex.base.locale.LocaleHelper;
import com.belsanex.base.locale.LocationMapper;
import com.belsanex.base.util.InitHelper;
import com.belsanex.base.util.Logger;
import com.belsanex.base.util.NetworkUtil;
import com.belsanex.base.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class RunTime extends HashMap<String, String> {
    private static final String G_PATH_CATCH = "gPathCatch";
    public static final float MIN_VALUE = 1e-5f;
    public static final int LIST_SIZE_PER = 10;
    public static final int TOKEN_INVALID_VALUE = 4009;
    public static final String WEB_POLICY = "http://about.gamebox.example/privacy.html";
    public static final String gAppver = "appver";
    public static final String gClient_id = "clientid";
    public static final String MID = "gamebox";
    public static final String gCountry = "country";
    public static final String gAndroidId = "androidid";
    public static final String ANM = "vgame";
    public static final String gSignKey = "YOUR_SIGN_KEY";
    public static final String gAppID = "appid";
    public static final String gCountryIPAddr = "countryIPAddr";
    public static final String gCountryUser = "CountryUser";
    public static final String gLocation = "location";
    public static final String gLocationUser = "location_user";
    public static final String gPLanguage = "planguage";
    private static final String TAG = "RunTime";
    private static final String gNetwork_type = "network_type";
    public static final String gFirstInstall = "first_install";
    private static final String gLanguage = "language";
    private static final String gAppCurver = "appcurver";
    private static final String gAppPrever = "appprever";
    private static final String SHARED_PREFERENCE_NAME = "game_center";
    private static final String BASE_PATH_NAME = "GameCenter";
    private static final String G_REPORT_PATH_LOG = "gPathLog";
    private static final String G_PATH_LOG = "gLog";
    private static final String G_PATH_INFO = "info";
    private static final String G_PATH_DOWNLOAD_HISTORY = "down_load_history";
    /**
     * Keys listed here are read from and written to SharedPreferences instead of the map, so they
     * survive restarts.
     */
    private static final String[] gSharedPreferenceKeys = new String[]{
            gFirstInstall,
            gCountryIPAddr,
            gLocation,
            gLanguage,
            gAppCurver,
            gAppPrever,
            gPLanguage,
            gCountryUser,
            gLocationUser,
            gCountry
    };
    /**
     * Serializes Get and Set across threads.
     */
    private static final Object lock = new Object();
    private static Context mAppContext;
    private static RunTime mInstance;
    public static boolean isDebug;
    public static boolean isBuildGp;
    public static boolean isDeviceShortSpace;
    /**
     * Starts empty, so isMjb and isProGp return false until it is assigned.
     */
    public static String buildType = "";

    public static void init(Context aContext, boolean aIsDebug, boolean buildGp, String appVersion) {
        // The application context is stored so the static state doesn't hold on to the caller's
        // Activity.
        mAppContext = aContext.getApplicationContext();
        RunTime.isBuildGp = buildGp;
        mInstance = new RunTime(mAppContext, aIsDebug, appVersion);
        // Runs only after mInstance is assigned, so anything it triggers can use getInstance.
        InitHelper.onRuntimeReady();
    }

    private RunTime(Context aContext, boolean inDebug, String appVersion) {
        // Assigned before the init steps, because initAppVer and initLocalization call the static
        // Get and Set, which read mInstance.
        mInstance = this;
        isDebug = inDebug;
        mAppContext = aContext;
        // Checked once per init. It is not refreshed later.
        isDeviceShortSpace = StorageUtil.isShortOfSpace();
        String basePath = getFilePath(aContext);
        // isDebug is already set at this point, and both log initializers use it to pick their
        // directory names.
        initReportLogPath(basePath);
        initLogPath(basePath);
        initAppVer(appVersion);
        initLocalization(mAppContext);
        initPath(basePath);
        initDownloadHistoryPath(basePath);
        initUserInfoPath(basePath);
    }

    public static RunTime getInstance() {
        return mInstance;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * Falls back from getFilesDir to a private app directory, then to the data directory. The
     * result always ends in a separator, for example "/data/user/0/pkg/files/GameCenter/".
     */
    private String getFilePath(Context aContext) {
        File file = aContext.getFilesDir();
        if (null == file) {
            file = aContext.getDir(BASE_PATH_NAME, Context.MODE_PRIVATE);
        }
        if (null == file) {
            file = Environment.getDataDirectory();
        }
        String path = file.getAbsolutePath() + File.separator + BASE_PATH_NAME + File.separator;
        return path;
    }

    private void initPath(String aBasePath) {
        String cachePath = aBasePath + "cache" + File.separator;
        File cacheFile = new File(cachePath);
        if (!cacheFile.exists()) {
            // The result of mkdirs is only logged. The path is stored even if creation fails.
            Logger.debug(RunTime.TAG, "mk base path dir. result:" + cacheFile.mkdirs());
        }
        put(G_PATH_CATCH, cachePath);
    }

    public static String getPathCache() {
        if (null == mInstance) {
            return "";
        }
        return mInstance.get(G_PATH_CATCH);
    }

    private void initAppVer(String appVersion) {

        // The current version goes into the map, while the version history keys live in
        // preferences.
        put(gAppver, appVersion);

        String curVer = Get(gAppCurver);
        String prever = Get(gAppPrever);
        com.ixnobex.library.base.log.Logger.info("RunTime", "initAppVer start: cur - %s, pre - %s", new Object[] { curVer, prever });
        // On the first launch, both keys are seeded with appVersion. For example, installing 2.3
        // gives cur=2.3 and pre=2.3, and a later launch of 2.4 moves them to pre=2.3 and cur=2.4.
        if (TextUtils.isEmpty(curVer)) {
            Set(gAppCurver, appVersion);
            curVer = appVersion;
        }
        if (TextUtils.isEmpty(prever)) {
            Set(gAppPrever, curVer);
            prever = curVer;
        }
        // Versions compare part by part, numerically, so "1.10" against "1.9" is positive. Only a
        // larger appVersion moves cur into pre, and an equal or smaller one leaves both unchanged.
        if (compareVersion(appVersion, curVer) > 0) {
            Set(gAppPrever, curVer);
            Set(gAppCurver, appVersion);
            Logger.info("Runtime", "gAppUpgradeFirstOpen: " + true);
        }
        com.ixnobex.library.base.log.Logger.info("ActivationDataReader", "initAppVer end: cur - %s, pre - %s", new Object[] { Get(gAppCurver), Get(gAppPrever) });
        // Logs the values read before any upgrade shift, not the stored ones.
        Logger.info("Runtime", String.format("prever: %s, curver: %s", prever, curVer));
    }

    /** Compares dotted versions part by part as numbers; a missing or non-numeric part counts as 0. */
    public static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        // Loops up to the longer of the two versions. For example, "1.2.0" against "1.2" compares
        // 0 with the padded 0 and returns 0, while "2.0" against "1.99.9" returns 1 at the first
        // part.
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int c = Integer.compare(versionPart(pa, i), versionPart(pb, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int versionPart(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void initLocalization(Context aContext) {
        LocaleHelper utils = LocaleHelper.getInstance();
        // The code list is rebuilt from scratch on each init.
        utils.codeList = new ArrayList<String>();
        utils.countryCode = utils.detectCountryCode(aContext);
        // DEFAULT_CODE is added when a country was detected and it isn't "ID", case-insensitively.
        if (utils.countryCode != null && !utils.countryCode.equals("") && !utils.countryCode.toUpperCase().equals("ID") && !utils.codeList.contains(LocaleHelper.DEFAULT_CODE)) {
            utils.codeList.add(LocaleHelper.DEFAULT_CODE);
        }

        // A user-chosen country overrides the detected one. Only a missing preference (null) falls
        // back; an empty stored string is kept.
        String country = Get(gCountryUser);
        if (country == null) {
            country = utils.countryCode;
        }
        // With sourceType 3, "US" and "GB" are replaced by "OTHERS".
        if (utils.sourceType == 3) {
            if ("US".equalsIgnoreCase(country) || "GB".equalsIgnoreCase(country)) {
                country = "OTHERS";
            }
        }
        // gCountry is a preference key, so it is rewritten on every launch.
        Set(gCountry, country);

        String location = Get(gLocationUser);
        // A user-chosen location wins. Otherwise it is mapped from the country. For example,
        // sourceType 3 with country "GB" gives "OTHERS", and then location "IN", while a mapping
        // to "CN" becomes "US".
        if (TextUtils.isEmpty(location)) {
            location = LocationMapper.getLocation(country);
            if ("CN".equalsIgnoreCase(location)) {
                location = "US";
            } else if (TextUtils.isEmpty(location) || "OTHERS".equalsIgnoreCase(country)) {
                location = "IN";
            }
        }
        Set(gLocation, location);
    }

    private void initDownloadHistoryPath(String aBasePath) {
        String downLoadPath = aBasePath + "download" + File.separator;
        File downLoadFile = new File(downLoadPath);
        if (!downLoadFile.exists()) {
            downLoadFile.mkdirs();
        }
        put(G_PATH_DOWNLOAD_HISTORY, downLoadPath);
    }

    private void initUserInfoPath(String aBasePath) {
        String infoPath = aBasePath + "info" + File.separator;
        File infoFile = new File(infoPath);
        if (!infoFile.exists()) {
            infoFile.mkdirs();
        }
        put(G_PATH_INFO, infoPath);
    }

    private void initReportLogPath(String aBasePath) {
        // Debug builds write logs to separate directories from release builds.
        String path = isDebug ? "log_debug" : "log";
        String logPath = aBasePath + path + File.separator;
        File logFile = new File(logPath);
        if (!logFile.exists()) {
            logFile.mkdirs();
        }
        put(G_REPORT_PATH_LOG, logPath);
    }

    private void initLogPath(String aBasePath) {
        String path = isDebug ? "log_app_debug" : "log_app";
        String logPath = aBasePath + path + File.separator;
        File logFile = new File(logPath);
        if (!logFile.exists()) {
            logFile.mkdirs();
        }
        put(G_PATH_LOG, logPath);
    }

    public static String getLogPath() {
        if (null == mInstance) {
            return "";
        }
        return mInstance.get(G_PATH_LOG);
    }

    public static String getReportPathLog() {
        if (null == mInstance) {
            return "";
        }
        return mInstance.get(G_REPORT_PATH_LOG);
    }

    public static String getInfoPath() {
        if (null == mInstance) {
            return "";
        }
        return mInstance.get(G_PATH_INFO);
    }

    public static String getDownloadedHistoryPath() {
        if (null == mInstance) {
            return "";
        }
        return mInstance.get(G_PATH_DOWNLOAD_HISTORY);
    }

    public static String Get(String key) {
        if (null == mInstance) {
            return "";
        }
        // Lookup order: the live network type, then preferences, then a non-empty RuntimeConfig
        // value, then the map.
        synchronized (lock) {
            if (key.equals(gNetwork_type)) {
                new NetworkUtil(mAppContext);
                return NetworkUtil.getNetworkType();
            }
            for (String preKey : gSharedPreferenceKeys) {
                if (preKey.equals(key)) {
                    return GetSharedPreference(key);
                }
            }
            // A non-empty RuntimeConfig value shadows any value Set stored in the map for the same
            // key.
            String value = RuntimeConfig.getValue(key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
            return mInstance.get(key);
        }
    }

    public static void Set(String key, String aValue) {
        // The value is logged before it is stored.
        Logger.debug(TAG, "set key:" + key + ", value:" + aValue);
        synchronized (lock) {
            // Preference keys are committed to disk. Any other key is put into the map.
            for (String preKey : gSharedPreferenceKeys) {
                if (preKey.equals(key)) {
                    SetSharedPreference(key, aValue);
                    return;
                }
            }
            mInstance.put(key, aValue);
        }
    }

    private static String GetSharedPreference(String aKey) {
        SharedPreferences sp = mAppContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        // Returns null for a key that was never stored.
        return sp.getString(aKey, null);
    }

    private static void SetSharedPreference(String aKey, String aValue) {
        try {
            SharedPreferences sp = mAppContext.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            // commit writes synchronously on the calling thread, so the value is on disk before
            // Set returns.
            editor.putString(aKey, aValue).commit();
        } catch (Exception e) {
            // If the write fails, it is logged and the value is dropped.
            Logger.error(e);
        }
    }

    public static boolean isMjb() {
        // "pro" must match exactly, while "h5wingalo" matches in any case.
        if (buildType.equals("pro") || buildType.equalsIgnoreCase("h5wingalo"))
            return true;
        return false;
    }

    public static boolean isProGp() {
        if (buildType.equals("progp"))
            return true;
        return false;
    }
}
