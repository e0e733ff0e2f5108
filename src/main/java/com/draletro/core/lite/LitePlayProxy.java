/*
 * Hands out one shared ILightPlay dynamic proxy whose handler chooses, at init time, whether calls
 * go to the lite SDK proxy or to the local SDKManager. Any of the four init-style calls sets the
 * log flag, configures the factory and helper with a uuid taken from the arguments, picks the
 * target, and passes a credentials bundle to the loader; the call itself is then forwarded to that
 * target. A release after an init clears error reporting and factory state before being forwarded.
 * Calls made before any init, and every getVersion call, go to SDKManager.
 */
package com.draletro.core.lite;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.draletro.core.api.APIFactory;
import com.draletro.core.api.ILightPlay;
import com.draletro.core.api.InnerFactory;
import com.draletro.core.api.SdkHelper;
import com.draletro.core.helper.PreferenceHelper;
import com.draletro.core.SDKManager;
import com.draletro.lite.play.impl.LightPlaySdkProxy;
import com.draletro.lite.play.impl.SdkLoaderImpl;
import com.draletro.lite.play.sdk.LiteSdk;
import com.draletro.lite.play.util.ErrorReporter;
import com.draletro.lite.play.util.LiteLogger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class LitePlayProxy {

    /**
     * Volatile so threads reading it outside the lock see a fully built proxy.
     */
    private static volatile ILightPlay instance;

    public static ILightPlay getPlayer() {
        if (instance == null) {
            synchronized (LitePlayProxy.class) {
                // Second check under the lock ensures only one proxy is created when two threads
                // race past the first check.
                if (instance == null) {
                    // 通过 InvocationHandler 转发调用
                    instance = (ILightPlay) Proxy.newProxyInstance(ILightPlay.class.getClassLoader(), new Class[] { ILightPlay.class }, new SdkInvocationHandler());
                }
            }
        }
        return instance;
    }

    private static class SdkInvocationHandler implements InvocationHandler {

        /**
         * Null until an init call runs initPlayer; while null, calls fall through to SDKManager.
         */
        private Object target;
        /**
         * Set by any init call and cleared by the first release after it, so cleanup runs once per
         * init.
         */
        private boolean initialized;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
            Log.d("SDKInvoker", "Method: " + method.getName() + ", args count:" + (args == null ? 0 : args.length));
            // 初始化 SDK 时，拦截并获取参数
            boolean init = method.getName().equals("init") || method.getName().equals("initSDK")
                    || method.getName().equals("initAuth") || method.getName().equals("initSDKWithTicket");
            // All four init methods must pass a Context as args[0]. initPlayer sets target before
            // the forwarding below, so the init call itself reaches the chosen SDK.
            if (init) {
                initialized = true;
                initLogFlag((Context) args[0]);
                initPlayer((Context) args[0], method, args);
                sendInitBundle(proxy, method, args);
            }
            // Cleanup runs before release is forwarded and is skipped for repeated releases with
            // no init in between.
            if (TextUtils.equals(method.getName(), "release")) {
                if (initialized) {
                    initialized = false;
                    ErrorReporter.release();
                    InnerFactory.release();
                }
            }
            // getVersion bypasses target and always reaches SDKManager.
            if (!TextUtils.equals(method.getName(), "getVersion")) {
                if (target != null) {
                    return method.invoke(target, args);
                }
            }
            // getVersion 始终调用本地 SDK
            return method.invoke(SDKManager.getInstance(), args);
        }

        private void initLogFlag(Context context) {
            // Logging is enabled only when the stored value is exactly "1"; a missing or other
            // value disables it.
            LiteLogger.setEnabled(TextUtils.equals(PreferenceHelper.getString(context, "LITE_LOG_FLAG"), "1"));
        }
        private void initPlayer(Context context, Method method, Object[] args) {
            APIFactory.initContext(context);
            // Context is given to APIFactory before shouldUseLite is asked below.
            SdkHelper.configure(context, extractUuid(method, args));

            String desc;
            if (APIFactory.shouldUseLite()) {
                target = LightPlaySdkProxy.getInstance();
                desc = "Proxy";
            } else {
                target = SDKManager.getInstance();
                desc = "Local";
            }
            Log.d("SDKInvoker", desc);
        }

        /**
         * The uuid position depends on the method: index 5 for init, index 1 for initSDK (a
         * Bundle's "uuid" or a plain String), index 7 for initAuth and index 1 for
         * initSDKWithTicket.
         */
        private String extractUuid(Method method, Object[] args) {
            try {
                if (TextUtils.equals(method.getName(), "init")) {
                    return args[7] instanceof Boolean ? (String) args[5] : (String) args[5];
                } else if (TextUtils.equals(method.getName(), "initSDK")) {
                    Object obj = args[1];
                    if (obj instanceof Bundle) {
                        return ((Bundle) obj).getString("uuid");
                    } else {
                        return (String) obj;
                    }
                } else if (TextUtils.equals(method.getName(), "initAuth")) {
                    return (String) args[7];
                } else if (TextUtils.equals(method.getName(), "initSDKWithTicket")) {
                    return (String) args[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returned when the name matches none of these or a cast or index fails.
            return "";
        }

        private void sendInitBundle(Object proxy, Method method, Object[] args) {
            LiteSdk sdkLoader = new SdkLoaderImpl();
            Bundle bundle = new Bundle();

            // Defaults to empty so unset fields still go into the bundle, though Bundle.getString
            // below can yield null for a missing key.
            String uuid = "";
            String appUserId = "";
            String accessKey = "";
            String appId = "";

            try {
                // init 的参数含义取决于 args[7] 是否为 Boolean
                if (TextUtils.equals(method.getName(), "init")) {
                    // A Boolean at index 7 means index 5 is the uuid; otherwise it is the
                    // appUserId. Example: with a Boolean there, uuid = args[5] and appUserId stays
                    // "".
                    if (args[7] instanceof Boolean) {
                        uuid = (String) args[5];
                    } else {
                        appUserId = (String) args[5];
                    }
                    accessKey = (String) args[2];
                    appId = (String) args[1];
                } else if (TextUtils.equals(method.getName(), "initSDK")) {
                    Object obj = args[1];
                    if (obj instanceof Bundle) {
                        Bundle initBundle = (Bundle) obj;
                        uuid = initBundle.getString("uuid");
                        appUserId = initBundle.getString("appUserId");
                        accessKey = initBundle.getString("accessKey");
                        appId = initBundle.getString("appId");
                    } else {
                        uuid = (String) obj;
                        accessKey = (String) args[2];
                    }

                } else if (TextUtils.equals(method.getName(), "initAuth")) {
                    uuid = (String) args[7];
                    accessKey = (String) args[2];
                    appId = (String) args[1];
                } else if (TextUtils.equals(method.getName(), "initSDKWithTicket")) {
                    uuid = (String) args[1];
                    accessKey = (String) args[2];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            bundle.putString("uuid", uuid);
            bundle.putString("appUserId", appUserId);
            bundle.putString("accessKey", accessKey);
            bundle.putString("appId", appId);

            // The loader runs only when SdkHelper is enabled, but app info is reported either way.
            if (SdkHelper.isEnabled()) {
                sdkLoader.load(((Context)args[0]), bundle);
            }
            ErrorReporter.setAppInfo(appId, appUserId);
        }
    }
}
