/*
 * Lazily created singleton that builds and caches one Resources object, configured for the current
 * Language. It is built either from the given Context or, when a resource path is given, from an
 * AssetManager pointed at that path. init must run before the static string getters return
 * anything but "". On API levels at or above mNewResourceMinOSVersionCode, lookups use the cached
 * Resources. Below that level, lookups read the application Resources, switching its locale for
 * the call and then restoring it. updateLanguage and updateResourceByOSVersionCode rebuild the
 * cache from the stored context and path.
 */
package com.privilin.hmcp.business;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import com.privilin.hmcp.beans.Language;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * @Description ResourceManager单例，提供获取Resources的方法
 */
public class ResourceManager {

    public static final String TAG = "ResourceManager";
    /**
     * Created on the first getInstance call, with no locking.
     */
    private static ResourceManager mResourceManager = null;
    /**
     * 当前语言，默认为Language的默认语言
     */

    private static Language sCurrentLanguage = Language.getDefaultLanguage();
    private Resources mResources;
    private Context mContext;
    private String resPath;

    /**
     * API level from which resources are built through a configuration context; below it, the
     * locale is written into the Resources configuration. Defaults to 26 and can be changed
     * through updateResourceByOSVersionCode, with a floor of 17.
     */
    private int mNewResourceMinOSVersionCode = 26;

    public Resources getResources() {
        return mResources;
    }

    private ResourceManager() {
    }

    /**
     * 获取ResourceManager实例
     */
    public static ResourceManager getInstance() {
        if (mResourceManager == null) {
            mResourceManager = new ResourceManager();
        }
        return mResourceManager;
    }

    /**
     * Returns "" while no instance exists. Otherwise the instance chooses the lookup path by API
     * level.
     */
    public static String getString(int resId) {
        String result = "";
        if (mResourceManager != null) {
            result = mResourceManager.getResourceString(resId);
        }
        LogUtils.d(TAG, "ResourceManager::getString language = " + sCurrentLanguage + ", resId = " + getHexResId(resId) + " , result = " + result);
        return result;
    }

    public static String getQuantityString(int resId, int quantity, Object... formatArgs) {
        String result = "";
        if (mResourceManager != null) {
            result = mResourceManager.getResourceQuantityString(resId, quantity, formatArgs);
        }
        LogUtils.d(TAG, "ResourceManager::getQuantityString language = " + sCurrentLanguage + ", resId = " + getPluralsResId(resId) + " quantity = " + quantity + " formatArgs = " + JsonUtil.toJsonString(formatArgs) + " , result = " + result);
        return result;
    }

    private static String getHexResId(int resId) {
        return Integer.toHexString(resId);
    }

    /**
     * Only the first call that produces non-null Resources takes effect. Later calls keep the
     * cached object even when they pass a different path. If a build left mResources null, the
     * next call tries again.
     */
    public void init(Context context, String resPath) {
        if (context == null) {
            LogUtils.e(TAG, "init context can't be null,return");
            return;
        }
        if (!hasInit()) {
            mResources = getResources(context, resPath);
            LogUtils.i(TAG, "ResourceManager init success! resPath= " + resPath);
        } else {
            LogUtils.i(TAG, "ResourceManager already init! resPath= " + resPath);
        }
    }

    private boolean hasInit() {
        return mResourceManager != null && mResourceManager.mResources != null;
    }

    /**
     * Reaches the hidden addAssetPath through reflection. If that call throws, the AssetManager is
     * still returned with no path added. null is returned only when construction itself fails.
     */
    private AssetManager createAssetManager(String apkPath) {
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            try {
                Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
                addAssetPath.invoke(assetManager, apkPath);
            } catch (Exception e) {
                LogUtils.e(TAG, "createAssetManager Exception", e);
            }
            return assetManager;
        } catch (Exception e) {
            LogUtils.e(TAG, "createAssetManager Exception", e);
            return null;
        }
    }

    /**
     * Stores the application context and path for later rebuilds, then builds in one of four ways:
     * from the context's own resources or from a new AssetManager, each either through a
     * configuration context or by the older in-place locale update.
     */
    private Resources getResources(Context context, String resPath) {
        Resources resources = null;
        if (context == null) {
            LogUtils.d(TAG, "context can not be null!,return");
            return null;
        }
        final int osSdkInt = Build.VERSION.SDK_INT;
        mContext = context.getApplicationContext();
        this.resPath = resPath;
        // Example: on API 30 with the default threshold of 26 this is true; on API 24 it is false.
        // The > 17 check decides the result only when the threshold is 17.
        boolean useNewResource = osSdkInt > 17 && osSdkInt >= mNewResourceMinOSVersionCode;
        String notice = "mNewResourceMinOSVersionCode:" + mNewResourceMinOSVersionCode + ",apkPath:" + resPath + ",osSdkInt:" + osSdkInt + ",useNewResource:" + useNewResource;
        LogUtils.d(TAG, "getResources:" + notice);
        if (TextUtils.isEmpty(resPath)) {
            //apkPath为空使用当前Context的Resources
            if (useNewResource) {
                resources = getContextConfigurationContext().getResources();
            } else {
                resources = context.getResources();
                updateResourcesConfigurationForOld(resources);
            }
            mResources = resources;
            return mResources;
        }

        //apkPath不为空则创建对应的Resource
        AssetManager assetManager = createAssetManager(resPath);
        if (useNewResource) {
            Context configurationContext = getContextConfigurationContext();
            // The Resources over the new AssetManager take display metrics and configuration from
            // the language-specific context.
            resources = new Resources(assetManager, configurationContext.getResources().getDisplayMetrics(), configurationContext.getResources().getConfiguration());
        } else {
            resources = new Resources(assetManager, mContext.getResources().getDisplayMetrics(), mContext.getResources().getConfiguration());
            updateResourcesConfigurationForOld(resources);
        }
        mResources = resources;
        return mResources;
    }

    /**
     * Sets the current language's locale on the configuration read from the application Resources,
     * then builds a context from it whose Resources resolve in that language.
     */
    private Context getContextConfigurationContext() {
        Configuration conf = mContext.getResources().getConfiguration();
        conf.locale = sCurrentLanguage.getLocale();
        return mContext.createConfigurationContext(conf);
    }

    private String getResourceQuantityString(int resId, int quantity, Object... formatArgs) {
        // Below the threshold, every lookup uses the locale-swap path on the application
        // Resources, whatever the cached object holds.
        if (Build.VERSION.SDK_INT < mNewResourceMinOSVersionCode) {
            return getQuantityStringByOldWay(resId, quantity, formatArgs);
        }
        if (mResources != null) {
            return mResources.getQuantityString(resId, quantity, formatArgs);
        } else if (mContext != null) {
            // Rebuilds the cache from the stored context and path, then retries against the new
            // object.
            getResources(mContext, resPath);
            return getResourceQuantityString(resId, quantity, formatArgs);
        } else {
            return "";
        }
    }

    private String getQuantityStringByOldWay(int resId, int quantity, Object[] formatArgs) {
        final Locale locale = sCurrentLanguage.getLocale();
        if (mContext == null) {
            LogUtils.d(TAG, "getQuantityStringByOldWay: resId = " + getPluralsResId(resId) + ", mContext == null return empty");
            return "";
        }
        String stringResult;
        Resources resources = mContext.getResources();
        final Locale oriLocale = resources.getConfiguration().locale;
        // The locale is swapped in only for this lookup and restored afterwards, so the
        // application Resources keep their original language between calls.
        if (!locale.equals(oriLocale)) {
            resources.getConfiguration().locale = locale;
            resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
            stringResult = resources.getQuantityString(resId, quantity, formatArgs);
            resources.getConfiguration().locale = oriLocale;
            resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
            LogUtils.d(TAG, "getQuantityStringByOldWay: resId = " + getPluralsResId(resId) + " quantity = " + quantity + " formatArgs = " + JsonUtil.toJsonString(formatArgs) + "oriLocale = " + oriLocale + " locale = " + locale + " result = " + stringResult);
        } else {
            stringResult = resources.getQuantityString(resId, quantity, formatArgs);
            LogUtils.d(TAG, "getQuantityStringByOldWay: resId = " + getPluralsResId(resId) + " quantity = " + quantity + " formatArgs = " + JsonUtil.toJsonString(formatArgs) + "oriLocale and current is same " + oriLocale + " result = " + stringResult);
        }
        return stringResult;
    }

    private static String getPluralsResId(int resId) {
        return Integer.toHexString(resId);
    }

    private String getResourceString(int resId) {
        if (Build.VERSION.SDK_INT < mNewResourceMinOSVersionCode) {
            return getResourceStringOldWay(resId);
        }
        if (mResources != null) {
            return mResources.getString(resId);
        } else if (mContext != null) {
            getResources(mContext, resPath);
            return getResourceString(resId);
        } else {
            return "";
        }
    }

    /**
     * Same locale swap as getQuantityStringByOldWay, for plain strings.
     */
    private String getResourceStringOldWay(int resId) {
        final Locale locale = sCurrentLanguage.getLocale();
        if (mContext == null) {
            LogUtils.d(TAG, "getResourceStringOldWay: resId = " + getHexResId(resId) + ", mContext == null return empty");
            return "";
        }
        String stringResult;
        Resources resources = mContext.getResources();
        final Locale oriLocale = resources.getConfiguration().locale;
        if (!locale.equals(oriLocale)) {
            resources.getConfiguration().locale = locale;
            resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
            stringResult = resources.getString(resId);
            resources.getConfiguration().locale = oriLocale;
            resources.updateConfiguration(resources.getConfiguration(), resources.getDisplayMetrics());
            LogUtils.d(TAG, "getResourceStringOldWay: resId = " + getHexResId(resId) + "oriLocale = " + oriLocale + " locale = " + locale + " result = " + stringResult);
        } else {
            stringResult = resources.getString(resId);
            LogUtils.d(TAG, "getResourceStringOldWay: resId = " + getHexResId(resId) + "oriLocale and current is same " + oriLocale + " result = " + stringResult);
        }
        return stringResult;
    }

    /**
     * 语言发生变更后，语言跟随应用语言，统一更新Resources
     */
    public void updateLanguage(Language language) {
        if (language == null) {
            LogUtils.d(TAG, "updateLanguage language == null,return");
            return;
        }
        // Languages are compared by their config string. A matching config skips the rebuild.
        if (TextUtils.equals(sCurrentLanguage.getConfig(), language.getConfig())) {
            LogUtils.d(TAG, "updateLanguage " + language + "and current is same ,return");
            return;
        }
        sCurrentLanguage = language;
        // Before init, mContext is null and getResources returns early. Only the language is
        // recorded, and it takes effect when init builds the resources.
        getResources(mContext, resPath);
    }

    /**
     * Looks the name up in the cached Resources under a fixed package name. As with getIdentifier,
     * 0 means the name was not found.
     */
    public int getResourceId(Context context, String type, String name) {
        Resources resources = getResources();
        return resources.getIdentifier(name, type, "com.privilin.me.plugin");
    }

    //设置使用新方式加载Resources的最低系统版本（最小为17），并重新加载Resources
    public void updateResourceByOSVersionCode(int versionCode) {
        LogUtils.d(TAG, "setResourceLevel:" + versionCode + ",mContext:" + mContext + ",resPath:" + resPath);
        // Values below 17 are raised to 17. For example, 10 becomes 17 and 28 stays 28.
        mNewResourceMinOSVersionCode = versionCode < 17 ? 17 : versionCode;
        getResources(mContext, resPath);
    }

    //旧方式：直接更新Resources配置中的locale
    private void updateResourcesConfigurationForOld(Resources resources) {
        if (resources == null) {
            return;
        }
        Configuration configuration = resources.getConfiguration();
        final Locale appLocale = sCurrentLanguage.getLocale();
        // Updates only when the locale differs, so repeated builds with the same language skip
        // updateConfiguration.
        if (!appLocale.equals(configuration.locale)) {
            configuration.locale = appLocale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            LogUtils.d(TAG, "updateResourcesConfigurationForLowerApi21: locale updated to " + appLocale);
        }
    }
}
