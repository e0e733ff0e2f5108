/*
 * Loads a bundled or downloaded plugin dex and creates its entry objects by reflection, caching
 * them in one process-wide singleton. Under the instance lock, init asks SdkLoaderImpl to load the
 * plugin, or to prepare and then verify it, and builds the class loader through DexLoader. It then
 * creates the light-play object, gamepad service, gamepad input, key input, message object and
 * bridge service in that order, and pushes the version and hot-update flags into the plugin's
 * factory. The first failing step sets INIT_FAILED, and later init calls return that result at
 * once. Callers reach plugin methods only through the returned Objects and the invoke helpers,
 * which take a MethodInvoker.
 */
package com.draletro.lite.play.dex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.draletro.core.api.InnerFactory;
import com.draletro.lite.play.impl.SdkLoaderImpl;
import com.draletro.lite.play.sdk.LiteSdk;
import com.draletro.lite.play.util.ErrorReporter;
import com.draletro.lite.play.util.LiteLogger;
import com.draletro.lite.play.util.PathUtil;
import com.draletro.lite.play.util.PluginInit;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DexContext {
    private static final String API_FACTORY_CLASS = "com.draletro.core.api.InnerFactory";
    private static final String TAG = "DexContext";
    /**
     * Holds the application context, not the context passed to init.
     */
    private Context mContext;
    private ClassLoader mDexClassLoader;
    private DexLoader mDexLoader;
    private Object mGamePadService;
    private Object mLightPlay;
    /**
     * Volatile because getGamePadBridgeService and getGamePadInput read it outside the lock in
     * double-checked locking.
     */
    private volatile Object mGamePadBridgeService;
    private volatile Object mGamePadInput;


    private static volatile DexContext sInstance;
    /**
     * UN_INIT at construction, then INIT_SUC or INIT_FAILED from init, and RELESAED from release;
     * only the first two make init return early.
     */
    private volatile InitStatus initStatus;

    private Object mKeyInput;
    private Object mMessageImpl;
    private Object lpMessageSDK;

    private DexContext() {
        this.initStatus = InitStatus.UN_INIT;
    }

    /**
     * Calls the factory's public no-argument method with a null target, so the method must be
     * static. The invoke helper swallows failures and returns null, so this reports true whenever
     * the class and method were found. getGamePadBridgeService keeps retrying while the field
     * stays null.
     */
    private boolean createGamePadBridgeService() {
        if (mDexClassLoader == null) {
            LiteLogger.logError(TAG, "ClassLoader is not ready.");
            return false;
        }
        try {
            Class<?> aClass = mDexClassLoader.loadClass(API_FACTORY_CLASS);
            Method declaredMethod = aClass.getMethod("getIGamePadBridgeService");
            mGamePadBridgeService = invoke(declaredMethod, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.appendEventLog("createGamePadBridgeService_err=" + e.getMessage());
            LiteLogger.info(TAG, "createGamePadBridgeService: " + e);
            return false;
        }
    }

    /**
     * Same lookup pattern as the bridge service, against the factory's createGamePadInput method.
     */
    private boolean createGamePadInput() {
        if (mDexClassLoader == null) {
            LiteLogger.logError(TAG, "ClassLoader is not ready.");
            return false;
        }
        try {
            Class<?> aClass = mDexClassLoader.loadClass(API_FACTORY_CLASS);
            Method declaredMethod = aClass.getMethod("createGamePadInput");
            mGamePadInput = invoke(declaredMethod, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.appendEventLog("createGamePadInput_err=" + e.getMessage());
            LiteLogger.info(TAG, "createGamePadInput: " + e);
            return false;
        }
    }

    /**
     * Instantiates the gamepad service class directly through its no-argument constructor instead
     * of going through the factory. With no loader check, a call before the loader exists throws
     * NullPointerException, which the catch turns into false.
     */
    private boolean createIGamePadService() {
        try {
            Class<?> aClass = mDexClassLoader.loadClass("com.controller.gamepad.GamePadServiceImpl");
            mGamePadService = aClass.newInstance();
            LiteLogger.info(TAG, "createIGamePadService: " + mGamePadService);
            return mGamePadService != null;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.appendEventLog("createIGamePadService_err=" + e.getMessage());
            LiteLogger.info(TAG, "createIGamePadService: " + e);
            return false;
        }
    }

    /**
     * Only the three listed exceptions are caught here. Any other failure, such as a
     * NullPointerException when the loader is missing, propagates to init's Throwable handler.
     */
    private boolean createILightPlay() {
        try {
            Class<?> aClass = mDexClassLoader.loadClass(API_FACTORY_CLASS);
            Method declaredMethod = aClass.getMethod("createILightPlay");
            mLightPlay = invoke(declaredMethod, null);
            LiteLogger.info(TAG, "createILightPlay: " + mLightPlay);
            return mLightPlay != null;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalArgumentException e) {
            e.printStackTrace();
            ErrorReporter.appendEventLog("createILightPlay_err=" + e.getMessage());
            LiteLogger.info(TAG, "createILightPlay: " + e);
            return false;
        }
    }

    /**
     * Unlike the other creators, this one writes only the event log entry on failure, not an info
     * line.
     */
    private boolean createKeyInput() {
        if (mDexClassLoader == null) {
            LiteLogger.logError(TAG, "ClassLoader is not ready.");
            return false;
        }
        try {
            Class<?> aClass = mDexClassLoader.loadClass(API_FACTORY_CLASS);
            Method declaredMethod = aClass.getMethod("getKeyInput");
            mKeyInput = invoke(declaredMethod, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.appendEventLog("createKeyInput_err=" + e.getMessage());
        }
        return false;
    }

    /**
     * Requires mLightPlay to be set already, so init runs this after createILightPlay; before
     * that, getMessageImpl returns null.
     */
    private boolean createMessageImpl() {
        if (mDexClassLoader == null || mLightPlay == null) {
            LiteLogger.logError(TAG, "ClassLoader is not ready, please init LightPlay first, and make sure onResult is ok..");
            return false;
        }
        try {
            Class<?> aClass = mDexClassLoader.loadClass("com.zennorio.lpmessage.impl.MessageImpl");
            mMessageImpl = aClass.getDeclaredConstructor().newInstance();
            LiteLogger.info(TAG, "createMessageImpl success");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.appendEventLog("createMessageImpl_err=" + e.getMessage());
            LiteLogger.info(TAG, "createMessageImpl: " + e);
            return false;
        }
    }

    /**
     * Double-checked locking; the volatile sInstance lets other threads see a fully constructed
     * instance.
     */
    public static DexContext getInstance() {
        if (sInstance == null) {
            synchronized (DexContext.class) {
                if (sInstance == null) {
                    sInstance = new DexContext();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only probes that the UI class exists in the plugin. loadClass throws rather than returning
     * null, so the result is true exactly when loading succeeds.
     */
    private boolean hasLightUI() {
        try {
            Class<?> cls = mDexClassLoader.loadClass("com.draletro.ui.LightUi");
            LiteLogger.info(TAG, "check hasLightUI");
            return cls != null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            ErrorReporter.appendEventLog("hasLightUI_err=" + e.getMessage());
            LiteLogger.info(TAG, "hasLightUI: " + e);
            return false;
        }
    }

    /**
     * The enableUpdate field lives on the factory's superclass and is written with the class
     * object as target. The dex loader's parent is the framework loader, so the plugin's
     * InnerFactory is a different class from the host's imported one. That is why the host copy is
     * also updated through InnerFactory.enableHotUpdate, since each copy keeps its own state.
     */
    private boolean setEnableHotUpdate() {
        try {
            Class<?> aClass = mDexClassLoader.loadClass(API_FACTORY_CLASS);
            Class<?> superclass = aClass.getSuperclass();

            Field field = superclass.getDeclaredField("enableUpdate");
            field.setAccessible(true);
            field.set(aClass, true);
            InnerFactory.enableHotUpdate();

            LiteLogger.info(TAG, "enableUpdate suc.");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.appendEventLog("setEnableHotUpdate_err=" + e.getMessage());
            LiteLogger.info(TAG, "setEnableHotUpdate: " + e);
            return false;
        }
    }

    /**
     * Writes the version string and the isInPlugin flag into the plugin's factory class. It then
     * sets the same values on the host's InnerFactory, because the two are separate classes.
     */
    private boolean setLiteVersion() {
        try {
            Class<?> aClass = mDexClassLoader.loadClass(API_FACTORY_CLASS);
            Field field = aClass.getDeclaredField("liteVersion");
            field.setAccessible(true);
            field.set(aClass, "7.40.44");

            Field inPlugin = aClass.getDeclaredField("isInPlugin");
            inPlugin.setAccessible(true);
            inPlugin.set(aClass, true);
            InnerFactory.setLiteVersion("7.40.44");
            InnerFactory.setInPlugin(true);

            LiteLogger.info(TAG, "setLiteVersion suc. version: " + "7.40.44" + "." + 2);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.appendEventLog("setLiteVersion_err=" + e.getMessage());
            LiteLogger.info(TAG, "setLiteVersion: " + e);
            return false;
        }
    }

    private void testResource() {
        Resources resources = PluginResourceProvider.getResources();

        Log.e(TAG, "run: " + resources.toString());
        int identifier = resources.getIdentifier("button_bg", "drawable", "com.lp.sdk.plugin");
        Log.e(TAG, "identifier " + identifier);
        try {
            Drawable drawable = resources.getDrawable(identifier);
            Log.e(TAG, "drawable " + drawable.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until init has run DexLoader.
     */
    public ClassLoader getClassLoader() {
        return mDexClassLoader;
    }

    /**
     * Returns null when the dex lacks the class. Before the loader exists, the call throws
     * NullPointerException instead.
     */
    public Class<?> getClazz(String clazz) {
        try {
            return mDexClassLoader.loadClass(clazz);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取DEX中的GamePadBridgeService.
     *
     * @return GamePadBridgeService.
     */
    public Object getGamePadBridgeService() {
        // Lazily creates the object if init has not done so, locking on the same class monitor
        // that getInstance uses.
        if (mGamePadBridgeService == null) {
            synchronized (DexContext.class) {
                if (mGamePadBridgeService == null) {
                    createGamePadBridgeService();
                }
            }
        }
        return mGamePadBridgeService;
    }

    /**
     * 获取DEX中的GamePadInput
     *
     * @return GamePadInput.
     */
    public Object getGamePadInput() {
        if (mGamePadInput == null) {
            synchronized (DexContext.class) {
                if (mGamePadInput == null) {
                    createGamePadInput();
                }
            }
        }
        return mGamePadInput;
    }

    public Object getGamePadService() {
        return mGamePadService;
    }

    /**
     * 获取DEX中的KeyInput.
     *
     * @return KeyInput.
     */
    public Object getKeyInput() {
        // No lock here, unlike the gamepad getters: concurrent first calls may each run
        // createKeyInput, and the last write wins.
        if (mKeyInput == null) {
            createKeyInput();
        }
        return mKeyInput;
    }

    public Object getLightPlay() {
        return mLightPlay;
    }

    /**
     * Stays null until createILightPlay has succeeded, because createMessageImpl refuses to run
     * before then.
     */
    public Object getMessageImpl() {
        if (mMessageImpl == null) {
            createMessageImpl();
        }
        return mMessageImpl;
    }

    /**
     * Class.getMethod finds only public methods, inherited ones included. Null parameter types are
     * treated as an empty list.
     */
    public Method getMethod(Object obj, String str, Class<?>... clsArr) {
        try {
            return obj.getClass().getMethod(str, clsArr);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e("getMethod Error", "getMethod failed..");
            return null;
        }
    }

    /**
     * Synchronized on the instance, so concurrent callers run the sequence once and the rest see
     * its status. A failure stays in effect until release resets the status.
     */
    public synchronized boolean init(Context context) {
        if (initStatus == InitStatus.INIT_SUC) {
            return true;
        }
        if (initStatus == InitStatus.INIT_FAILED) {
            return false;
        }
        if (context == null) {
            LiteLogger.info(TAG, "init failed for context == null");
            initStatus = InitStatus.INIT_FAILED;
            return false;
        }
        try {
            LiteLogger.info(TAG, "init..");
            // DexLoader receives the passed context and casts it to Application. The caller must
            // therefore pass the Application itself; otherwise the ClassCastException lands in the
            // catch below and init fails.
            mContext = context.getApplicationContext();
            PluginInit.refreshDeviceInfo(context);
            LiteSdk liteSdk = new SdkLoaderImpl();

            // A local plugin is loaded in one step. A remote one is prepared and then verified,
            // and a false result from either stops init.
            if (PathUtil.isLocalPlugin(mContext)) {
                boolean ret = liteSdk.loadLocal(mContext);
                LiteLogger.info(TAG, "load local res: " + ret);
                if (!ret) {
                    initStatus = InitStatus.INIT_FAILED;
                    return false;
                }
            } else {
                boolean ret = liteSdk.prepare(mContext);
                if (!ret) {
                    initStatus = InitStatus.INIT_FAILED;
                    return false;
                }
                ret = liteSdk.verify(mContext);
                if (!ret) {
                    initStatus = InitStatus.INIT_FAILED;
                    return false;
                }
            }

            // The loader must exist before any create step, since they all load classes through
            // mDexClassLoader.
            mDexLoader = new DexLoader(context);
            mDexLoader.load();
            mDexClassLoader = mDexLoader.getClassLoader();

            // one retry when the first attempt fails
            if (!createILightPlay() && !createILightPlay()) {
                initStatus = InitStatus.INIT_FAILED;
                ErrorReporter.setEventLogCount(160);
                return false;
            }
            if (!createIGamePadService()) {
                initStatus = InitStatus.INIT_FAILED;
                ErrorReporter.setEventLogCount(160);
                return false;
            }

            // Hands the plugin resources and package name to the gamepad service. The result is
            // ignored and a missing method only logs, so init continues either way.
            invoke(new MethodInvoker(getGamePadService(), "setResource")
                    .addParameterTypes(Resources.class, String.class)
                    .addArgs(PluginResourceProvider.getResources(), "com.lp.sdk.plugin"));

            if (!createGamePadInput()) {
                initStatus = InitStatus.INIT_FAILED;
                ErrorReporter.setEventLogCount(160);
                return false;
            }
            if (!createKeyInput()) {
                initStatus = InitStatus.INIT_FAILED;
                ErrorReporter.setEventLogCount(160);
                return false;
            }
            // Must come after createILightPlay, because createMessageImpl checks mLightPlay.
            if (!createMessageImpl()) {
                initStatus = InitStatus.INIT_FAILED;
                ErrorReporter.setEventLogCount(160);
                return false;
            }
            if (!createGamePadBridgeService()) {
                initStatus = InitStatus.INIT_FAILED;
                ErrorReporter.setEventLogCount(160);
                return false;
            }
            if (!hasLightUI()) {
                initStatus = InitStatus.INIT_FAILED;
                ErrorReporter.setEventLogCount(160);
                return false;
            }
            if (!setLiteVersion()) {
                initStatus = InitStatus.INIT_FAILED;
                ErrorReporter.setEventLogCount(160);
                return false;
            }
            if (!setEnableHotUpdate()) {
                initStatus = InitStatus.INIT_FAILED;
                ErrorReporter.setEventLogCount(160);
                return false;
            }
            initStatus = InitStatus.INIT_SUC;
            return true;
        } catch (Throwable th) {
            th.printStackTrace();
            initStatus = InitStatus.INIT_FAILED;
            ErrorReporter.setEventLogCount(112);
            ErrorReporter.appendEventLog("exception happened: " + th);
            return false;
        }
    }

    /**
     * Resolves the method on the target's runtime class. Null is returned both when the method is
     * missing and when the call fails, so a null result cannot be told apart from a method that
     * returns null.
     */
    public Object invoke(MethodInvoker invoke) {
        Object target = invoke.getTarget();
        String methodName = invoke.getMethodName();
        Class<?>[] parameterTypes = invoke.getParameterTypes();
        Object[] args = invoke.getArgs();
        Method method = getMethod(target, methodName, parameterTypes);
        if (method != null) {
            return invoke(method, target, args);
        }
        Log.e("Invoke Error", "error: method[" + methodName + "] can not be found");
        return null;
    }

    /**
     * Exceptions thrown by the called method arrive wrapped in InvocationTargetException and are
     * swallowed here.
     */
    public Object invoke(Method method, Object obj, Object... objArr) {
        try {
            return method.invoke(obj, objArr);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Invoke Error", "error: method[" + method + "]");
            return null;
        }
    }

    /**
     * Needs a public constructor matching the parameter types. When getClazz returns null, the
     * NullPointerException is caught and null is returned.
     */
    public Object newInstance(String str, MethodInvoker methodInvoker) {
        Object newInstance = null;
        Class<?> cls = getClazz(str);
        try {
            newInstance = cls.getConstructor(methodInvoker.getParameterTypes()).newInstance(methodInvoker.getArgs());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newInstance;
    }


    /**
     * Only resets the status, so the next init runs the full sequence again. Cached objects are
     * overwritten by the create steps, and DexLoader reuses its static loader.
     */
    public void release() {
        initStatus = InitStatus.RELESAED;
        LiteLogger.info(TAG, "release.");
    }

    /**
     * Builder-style holder for target, method name, parameter types and arguments. Each add call
     * replaces the earlier array rather than appending to it.
     */
    public static class MethodInvoker {
        private Object[] args;
        private String methodName;
        private Class<?>[] parameterTypes;
        private Object target;

        public MethodInvoker() {
        }

        public MethodInvoker(Object obj, String str) {
            this.target = obj;
            this.methodName = str;
        }

        public MethodInvoker addArgs(Object... objArr) {
            this.args = objArr;
            return this;
        }

        public MethodInvoker addParameterTypes(Class<?>... clsArr) {
            this.parameterTypes = clsArr;
            return this;
        }

        public Object[] getArgs() {
            return this.args;
        }

        public String getMethodName() {
            return this.methodName;
        }

        public Class<?>[] getParameterTypes() {
            return this.parameterTypes;
        }

        public Object getTarget() {
            return this.target;
        }
    }
}
