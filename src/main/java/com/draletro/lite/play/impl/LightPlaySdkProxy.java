/*
 * Implements ILightPlay by forwarding each call to an engine object taken from DexContext, sent as
 * a DexContext.MethodInvoker that names the method, its parameter types and its arguments. Host
 * enums, callbacks and data objects are converted on the way. Enums map by ordinal onto constants
 * of classes looked up by name through dexContext. Callbacks become Proxy or RefUtil proxies built
 * in the dexContext class loader, and results come back as host types by name, ordinal or field
 * reads. Most methods first check isSdkReady and return a default or do nothing. Several listener
 * setters register one forwarding proxy and afterwards only swap a host field; release clears
 * those fields, the dispatcher and the DexContext.
 */
package com.draletro.lite.play.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.core.api.AddressConfig;
import com.draletro.core.api.BitrateAdjustMode;
import com.draletro.core.api.EScreenMode;
import com.draletro.core.api.ILightPlay;
import com.draletro.core.api.InputEntity;
import com.draletro.core.api.NetStatusInfo;
import com.draletro.core.api.ReportParams;
import com.draletro.core.common.log.logger.LogAdapter;
import com.draletro.core.common.upload.IUploadListener;
import com.draletro.core.datacenter.DevMode;
import com.draletro.core.datacenter.entity.UserResourceInfo;
import com.draletro.lite.play.dex.DexContext;
import com.draletro.lite.play.dex.PluginResourceProvider;
import com.draletro.lite.play.util.LiteLogger;
import com.draletro.lite.play.util.RefUtil;
import com.draletro.lite.play.util.StringUtil;
import com.draletro.play.api.ActionType;
import com.draletro.play.api.AreaSpecInfo;
import com.draletro.play.api.BaseCallBack;
import com.draletro.play.api.DevType;
import com.draletro.play.api.EDataScene;
import com.draletro.play.api.FileTransferAction;
import com.draletro.play.api.GameAction;
import com.draletro.play.api.GameType;
import com.draletro.play.api.LPEnv;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.NetworkPriority;
import com.draletro.play.api.OnAsyncTaskCallback;
import com.draletro.play.api.OnAudioDataListener;
import com.draletro.play.api.OnAudioListener;
import com.draletro.play.api.OnCatonListener;
import com.draletro.play.api.OnChangeResolutionCallBack;
import com.draletro.play.api.OnCloudTaskListener;
import com.draletro.play.api.OnControlVPadCallBack;
import com.draletro.play.api.OnFileDataCallBack;
import com.draletro.play.api.OnForceQuitListener;
import com.draletro.play.api.OnFrameCaptureCallback;
import com.draletro.play.api.OnFrameInfoListener;
import com.draletro.play.api.OnFrameRenderedListener;
import com.draletro.play.api.OnGameDataListener;
import com.draletro.play.api.OnGamePadDataListener;
import com.draletro.play.api.OnInputControllerListener;
import com.draletro.play.api.OnLocationListener;
import com.draletro.play.api.OnLogUploadListener;
import com.draletro.play.api.OnPermissionListener;
import com.draletro.play.api.OnPlayErrorListener;
import com.draletro.play.api.OnPlayNetStatusListener;
import com.draletro.play.api.OnPlayPreparedListener;
import com.draletro.play.api.OnPlayReleasedListener;
import com.draletro.play.api.OnPlayStatusExListener;
import com.draletro.play.api.OnPlayStatusListener;
import com.draletro.play.api.OnPlayStreamDataListener;
import com.draletro.play.api.OnPlayStreamParamsListener;
import com.draletro.play.api.OnRestartGameCallBack;
import com.draletro.play.api.OnResultCallBack;
import com.draletro.play.api.OnScreenshotCallBack;
import com.draletro.play.api.OnSensorListener;
import com.draletro.play.api.OnStatsReportListener;
import com.draletro.play.api.OnUserResouceInfoCallBack;
import com.draletro.play.api.OnVibrateDataListener;
import com.draletro.play.api.OnWebAddressCallBack;
import com.draletro.play.api.PlayBitRate;
import com.draletro.play.api.PlayFrameRate;
import com.draletro.play.api.PlayMode;
import com.draletro.play.api.PlayOrientation;
import com.draletro.play.api.PlayQualityLevel;
import com.draletro.play.api.PlayStreamFitType;
import com.draletro.play.api.VideoCodecType;
import com.draletro.play.api.VideoColorSpace;
import com.draletro.play.api.network.IDownloadLimitListener;

import io.welvilio.VideoFrame;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Proxy handlers created below read the listener fields on whichever thread the engine invokes the
 * proxy from. The setters write those fields on the caller's thread, and no locking is used for
 * them.
 */
public class LightPlaySdkProxy implements ILightPlay {
    private static final String TAG = "SDKProxy";
    /**
     * Written once, under the class lock in getInstance. Being volatile, a thread that sees a
     * non-null reference also sees the fields the constructor assigned.
     */
    private static volatile LightPlaySdkProxy instance;
    /**
     * Assigned only in the constructor. isSdkReady requires this and lightPlayObject to be
     * non-null.
     */
    private DexContext dexContext;
    /**
     * Receives error and status events after the host listeners have run. Both release overloads
     * clear it.
     */
    private PlayEventDispatcher eventDispatcher;

    /**
     * Target of every MethodInvoker in this class. It is read once from dexContext.getLightPlay()
     * and never reassigned here, so if that returned null, every guarded method stays a no-op for
     * the life of the singleton.
     */
    private Object lightPlayObject;
    /**
     * Null until the first setOnStatusListener call after construction or release. A non-null list
     * means the engine already holds the forwarding proxy, so later calls only append.
     */
    private List<OnPlayStatusListener> statusListeners;
    /**
     * Same lifecycle as statusListeners, driven by setOnStatusExListener.
     */
    private List<OnPlayStatusExListener> statusExListeners;
    /**
     * Doubles as the register-once flag for setGameDataListener, and the proxy reads it on every
     * event. The single-listener fields that follow work the same way with their own setters.
     */
    private OnGameDataListener gameDataListener;
    private OnPlayPreparedListener preparedListener;

    /**
     * Null until setOnErrorListener first runs. Once created, the list only grows until release
     * discards it.
     */
    private List<OnPlayErrorListener> errorListeners;
    /**
     * Same lifecycle as errorListeners, driven by setOnReleasedListener.
     */
    private List<OnPlayReleasedListener> releasedListeners;
    private OnPlayNetStatusListener netStatusListener;
    private OnPlayStreamParamsListener streamParamsListener;
    private OnStatsReportListener statsReportListener;
    private OnFrameInfoListener frameInfoListener;
    private OnCatonListener catonListener;
    private OnAudioListener audioListener;
    /**
     * Read by every proxy that getAllUserResourceInfo has handed out. Because each call reassigns
     * it, the most recent caller receives the answers to all pending queries.
     */
    private OnUserResouceInfoCallBack userResourceInfoCallBack;
    /**
     * Also serves as the register-once flag in setOnPermissionCallback.
     */
    private OnPermissionListener permissionListener;

    /**
     * Read by the proxy from setFileTransferAction. Neither release overload resets it.
     */
    private FileTransferAction fileTransferAction;




    /**
     * Private, so only getInstance creates an instance. It takes the DexContext and
     * PlayEventDispatcher singletons and asks dexContext for the engine object at that moment.
     */
    private LightPlaySdkProxy() {
        dexContext = DexContext.getInstance();
        eventDispatcher = PlayEventDispatcher.getInstance();
        lightPlayObject = dexContext.getLightPlay();
    }
    /**
     * Double-checked locking. The unsynchronized read keeps later calls lock-free, and the second
     * check inside the lock stops two threads that both saw null from building two instances.
     */
    public static LightPlaySdkProxy getInstance() {
        if (instance == null) {
            synchronized (LightPlaySdkProxy.class) {
                if (instance == null) {
                    instance = new LightPlaySdkProxy();
                }
            }
        }
        return instance;
    }

    /**
     * Maps a host enum to the constant at the same ordinal in enumClass, so both enums must
     * declare their constants in the same order. It returns null when enumClass is not an enum
     * (getEnumConstants gives null) or has too few constants. Example: a host constant with
     * ordinal 2 maps to values[2] when enumClass has three or more constants, and to null when it
     * has only two. The callers pass that null on to the engine rather than skipping the call.
     */
    private Object toEnumConstant(Class<?> enumClass, Enum<?> value) {
        Object[] values = enumClass.getEnumConstants();
        if (values != null
                && value.ordinal() < values.length) {
            return values[value.ordinal()];
        }
        return null;
    }

    /**
     * Checked at the start of most forwarding methods. Each failing check writes one debug line
     * through LiteLogger, so repeated calls before readiness produce one line per call.
     */
    private boolean isSdkReady() {
        if (dexContext != null && lightPlayObject != null) {
            return true;
        } else {
            LiteLogger.debug(TAG, "SDK init is not finished!!!");
            return false;
        }
    }

    @Override
    public boolean isGameVibrateOpend() {
        if (!isSdkReady()) {
            return false;
        }
        return (boolean) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "isGameVibrateOpend"));
    }

    @Override
    public void hideSystemMouse(boolean hide) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "hideSystemMouse")
                .addParameterTypes(boolean.class)
                .addArgs(hide));
    }


    @Override
    public void allocateControlVPad(OnControlVPadCallBack onControlVPadCallBack, int padType) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnControlVPadCallBack");
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onControlVPadCallBack);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "allocateControlVPad")
                        .addParameterTypes(callbackKlass, int.class)
                        .addArgs(proxy, padType));
    }

    @Override
    public void asyncUploadLog(Context context, OnLogUploadListener onLogUploadListener) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnLogUploadListener");
        if (callbackKlass==null){
            android.util.Log.e(TAG, "asyncUploadLog: com.draletro.play.api.OnLogUploadListener not found ");
            return;
        }
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onLogUploadListener);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "asyncUploadLog")
                        .addParameterTypes(Context.class, callbackKlass)
                        .addArgs(context, proxy));
    }

    @Override
    public void captureFrame(OnFrameCaptureCallback onFrameCaptureCallback) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnFrameCaptureCallback");
        if (callbackKlass==null){
            android.util.Log.e(TAG, "captureFrame: com.draletro.play.api.OnFrameCaptureCallback not found ");
            return;
        }
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onFrameCaptureCallback);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "captureFrame")
                        .addParameterTypes(callbackKlass)
                        .addArgs(proxy));

    }

    @Override
    public void closeSensor(int sensorType) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "closeSensor")
                        .addParameterTypes(int.class)
                        .addArgs(sensorType));
    }


    @Override
    public Object debug_get(String arg){
        if (!isSdkReady()) {
            return "";
        }
        return dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "debug_get")
                        .addParameterTypes(String.class)
                        .addArgs(arg));
    }
    @Override
    public boolean debug_set(String para1,
                             Object para2,
                             Object para3,
                             Object para4,
                             Object para5){
        if (!isSdkReady()) {
            return false;
        }
        return (boolean) dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "debug_set")
                        .addParameterTypes(String.class,
                                Object.class,
                                Object.class,
                                Object.class,
                                Object.class)
                        .addArgs(para1, para2, para3, para4, para5));
    }

    @Override
    public void disableAllInputCmd(boolean disable) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "disableAllInputCmd")
                        .addParameterTypes(boolean.class)
                        .addArgs(disable));
    }

    @Override
    public void disableDecodeFlow(){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "disableDecodeFlow"));
    }
    @Override
    public void disableInputMouseAndKeyBoard(boolean disable) {
        // isDisableInputMouseAndKeyBoard reads this value back from the engine. disableAllInputCmd
        // is a separate engine switch, and neither call affects the other here.
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "disableInputMouseAndKeyBoard")
                .addParameterTypes(boolean.class)
                .addArgs(disable));
    }

    @Override
    public void enableAutoRequestPermission(boolean enable) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "enableAutoRequestPermission")
                .addParameterTypes(boolean.class)
                .addArgs(enable));
    }


    @Override
    public void enableNativeIME(boolean enable) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "enableNativeIME")
                .addParameterTypes(boolean.class)
                .addArgs(enable));
    }

    @Override
    public void enableVfr(boolean vfr){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "enableVfr")
                .addParameterTypes(boolean.class)
                .addArgs(vfr));
    }

    @Override
    public void fileExplorer(int mode) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "fileExplorer")
                .addParameterTypes(int.class)
                .addArgs(mode));
    }

    @Override
    public void forceH265(boolean h265) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "forceH265")
                .addParameterTypes(boolean.class)
                .addArgs(h265));
    }

    @Override
    public List<com.draletro.core.api.InputEntity> getAllInputDeviceInfo() {
        if (!isSdkReady()) {
            return null;
        }
        List<com.draletro.core.api.InputEntity> mList = new ArrayList<>();
        List deviceInfos = (List) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "getAllInputDeviceInfo"));
        Class<?> klass = this.dexContext.getClazz("com.draletro.core.api.InputEntity");
        if (deviceInfos != null) {
            for (int i = 0; i < deviceInfos.size(); i++) {
                try {
                    com.draletro.core.api.InputEntity item = (com.draletro.core.api.InputEntity) RefUtil.fromObject(InputEntity.class, klass, deviceInfos.get(i));
                    if (item != null) {
                        mList.add(item);
                    }
                } catch (Exception e) {
                    LiteLogger.error(TAG, "getAllInputDeviceInfo", e);
                }
            }
        }
        return mList;
    }


    /**
     * Every call stores the callback and sends a new query with a proxy that reads the field at
     * callback time.
     */
    @Override
    public void getAllUserResourceInfo(final OnUserResouceInfoCallBack onUserResouceInfoCallBack) {
        if (!isSdkReady()) {
            return;
        }
        // The proxy below forwards to the field userResourceInfoCallBack, not to the parameter, so
        // it is created before the field is updated.
        Class<?> klass = dexContext.getClazz("com.draletro.play.api.OnUserResouceInfoCallBack");
            Object o = Proxy.newProxyInstance(dexContext.getClassLoader(), new Class[]{klass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchFieldException, InvocationTargetException {
                    // When the field is null, each callback is ignored and the handler returns
                    // null.
                    if (userResourceInfoCallBack != null) {
                        if (TextUtils.equals("onSuccess", method.getName())) {
                            // onSuccess carries a list of engine objects. Each must expose public
                            // uuid and vPad fields readable as long, because getField finds only
                            // public fields. A null or empty list still reaches the host as an
                            // empty list. Example: two engine entries produce two UserResourceInfo
                            // objects in the same order.
                            List list = (List) args[0];
                            List<UserResourceInfo> infos = new ArrayList<>();
                            if (list != null && list.size() > 0) {
                                for (Object obj : list) {
                                    Field uuID = obj.getClass().getField("uuid");
                                    Field vPad = obj.getClass().getField("vPad");
                                    UserResourceInfo info = new UserResourceInfo();
                                    info.setUuid(uuID.getLong(obj));
                                    info.setvPad(vPad.getLong(obj));
                                    infos.add(info);
                                }
                            }
                            userResourceInfoCallBack.onSuccess(infos);
                        } else {
                            // Forward any other callback method to the listener's method of the same name
                            Method[] methods = userResourceInfoCallBack.getClass().getMethods();
                            // Only the method name is compared, so the first public method with
                            // that name wins, whichever overload it is, and the engine's args
                            // array is passed on unchanged. A name the host listener lacks falls
                            // through to the final return null.
                            for (Method m : methods) {
                                // java.util.Objects exists on Android only from API 19 (KITKAT),
                                // so older devices compare the names with StringUtil.isEqual
                                // instead.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                                        ? Objects.equals(method.getName(), m.getName()) : StringUtil.isEqual(method.getName(), m.getName())) {
                                    return m.invoke(userResourceInfoCallBack, args);
                                }
                            }
                        }
                    }
                    return null;
                }
            });
        // Assigned after the proxy exists but before the engine call. An answer delivered even
        // during that call therefore reaches the new callback.
        this.userResourceInfoCallBack = onUserResouceInfoCallBack;
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "getAllUserResourceInfo")
                .addParameterTypes(klass)
                .addArgs(o));

    }

    @Override
    public PlayBitRate getBitRate() {
        if (!isSdkReady()) {
            return PlayBitRate.MIDDLE;
        }
        Enum<?> type =
                (Enum<?>)
                        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "getBitRate"));
        return PlayBitRate.valueOf(type.name());
    }

    @Override
    public int getBitRateKbps() {
        if (!isSdkReady()) {
            return 0;
        }
        return (int) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "getBitRateKbps"));
    }

    @Override
    public BitrateAdjustMode getBitrateAdjustMode() {
        if (!isSdkReady()) {
            return BitrateAdjustMode.FLUENCY_FIRST;
        }
        Enum<?> mode =
                (Enum<?>)
                        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "getBitrateAdjustMode"));
        return BitrateAdjustMode.valueOf(mode.name());
    }

    @Override
    public String getChargeId() {
        if (!isSdkReady()) {
            return "";
        }
        return (String) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"getChargeId"));
    }

    @Override
    public Bundle getClientAreaInfo() {
        if (!isSdkReady()) {
            return null;
        }
        return (Bundle) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "getClientAreaInfo"));
    }

    @Override
    public VideoColorSpace getColorSpace() {
        if (!isSdkReady()) {
            return VideoColorSpace.VIDEO_CS_DEFAULT;
        }
        try {
            Object colorSpace = dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"getColorSpace"));
            if (colorSpace != null) {
                int value = colorSpace.getClass().getField("value").getInt(colorSpace);
                return VideoColorSpace.getColorSpaceByValue(value);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
        return VideoColorSpace.VIDEO_CS_DEFAULT;
    }

    @Override
    public int getCurrentVPadId() {
        if (!isSdkReady()) {
            return 0;
        }
        return (int) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"getCurrentVPadId"));
    }

    @Override
    public DevMode getDevMode() {
        if (!isSdkReady()) {
            return DevMode.PHONE_DEV_TYPE;
        }
        // Mapped to the host DevMode by ordinal, as setDevMode does.
        Enum<?> mode =
                (Enum<?>)
                        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "getDevMode"));
        // Example: an engine constant with ordinal 1 becomes DevMode.values()[1]. A null from the
        // engine yields null here, while the not-ready path yields PHONE_DEV_TYPE.
        return mode == null ? null : DevMode.values()[mode.ordinal()];
    }

    @Override
    public String getDownloadImageUrlWithFile(String fileName) {
        if (!isSdkReady()) {
            return "";
        }
        return (String) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"getDownloadImageUrlWithFile")
                .addParameterTypes(String.class)
                .addArgs(fileName));
    }

    @Override
    public int getEngineServerBasePort() {
        if (!isSdkReady()) {
            return 0;
        }
        return (int) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"getEngineServerBasePort"));

    }

    @Override
    public String getEngineServerIp() {
        if (!isSdkReady()) {
            return "";
        }
        return (String) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"getEngineServerIp"));
    }

    @Override
    public void getFileData(String filePath, String fileName, OnFileDataCallBack onFileDataCallBack) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnFileDataCallBack");
        if (callbackKlass==null){
            android.util.Log.e(TAG, "getFileData: com.draletro.play.api.OnFileDataCallBack not found ");
            return;
        }
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onFileDataCallBack);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "getFileData")
                        .addParameterTypes(String.class, String.class, callbackKlass)
                        .addArgs(filePath, fileName, proxy));

    }

    @Override
    public String getFlowId() {
        if (!isSdkReady()) {
            return "";
        }
        return (String) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"getFlowId"));
    }

    @Override
    public PlayFrameRate getFrameRate() {
        if (!isSdkReady()) {
            return PlayFrameRate.F60;
        }
        Enum<?> type =
                (Enum<?>)
                        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "getFrameRate"));
        return PlayFrameRate.valueOf(type.name());
    }

    @Override
    public String getGameDataLogAddress() {
        if (!isSdkReady()) {
            return "";
        }
        return (String) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"getGameDataLogAddress"));
    }

    @Override
    public void getLocation(OnLocationListener onLocationListener){
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnLocationListener");
        if (callbackKlass==null){
            android.util.Log.e(TAG, "getLocation: com.draletro.play.api.OnLocationListener not found ");
            return;
        }
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onLocationListener);
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "getLocation")
                    .addParameterTypes(callbackKlass)
                    .addArgs(proxy));
    }

    @Override
    public int getMaxTotalVPad() {
        if (!isSdkReady()) {
            return 0;
        }
        return (int) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"getMaxTotalVPad"));
    }

    @Override
    public void getMiniProgramParamsAsync(boolean refresh, OnWebAddressCallBack onWebAddressCallBack) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnWebAddressCallBack");
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onWebAddressCallBack);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "getMiniProgramParamsAsync")
                        .addParameterTypes(boolean.class, callbackKlass)
                        .addArgs(refresh, proxy));
    }

    @Override
    public NetworkPriority getNetworkPriority() {
        if (!isSdkReady()) {
            return NetworkPriority.Normal;
        }
        Enum<?> priority =
                (Enum<?>) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "getNetworkPriority"));
        return NetworkPriority.valueOf(priority.name());
    }

    @Override
    public String getQrcodeAddress() {
        if (!isSdkReady()) {
            return "";
        }
        return (String) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"getQrcodeAddress"));
    }
    @Override
    public PlayQualityLevel getQuality() {
        if (!isSdkReady()) {
            return null;
        }
        Enum<?> level =
                (Enum<?>) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "getQuality"));
        return PlayQualityLevel.valueOf(level.name());
    }

    @Override
    public int[] getRealVideoSize() {
        if (!isSdkReady()) {
            return new int[] {0, 0};
        }
        return (int[]) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"getRealVideoSize"));
    }

    @Override
    public int getRetrievedTime() {
        if (!isSdkReady()) {
            return 0;
        }
        return (int) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"getRetrievedTime"));
    }

    @Override
    public void getScreenShotFile(String filePath, String fileName, final OnResultCallBack onResultCallBack) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnResultCallBack");
        if (callbackKlass==null){
            android.util.Log.e(TAG, "getScreenShotFile: com.draletro.play.api.OnResultCallBack not found ");
            return;
        }
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onResultCallBack);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "getScreenShotFile")
                        .addParameterTypes(String.class,String.class, callbackKlass)
                        .addArgs(filePath, fileName,proxy));

    }

    @Override
    public void getSessionTimeout(String timeout, OnAsyncTaskCallback onAsyncTaskCallback) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnAsyncTaskCallback");
        if (callbackKlass==null){
            android.util.Log.e(TAG, "getSessionTimeout: com.draletro.play.api.OnAsyncTaskCallback not found ");
            return;
        }
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onAsyncTaskCallback);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "getSessionTimeout")
                        .addParameterTypes(String.class, callbackKlass)
                        .addArgs(timeout, proxy));

    }
    @Override
    public SurfaceView getStreamView(){
        if (!isSdkReady()) {
            return null;
        }
        return (SurfaceView)dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"getStreamView"));
    }

    @Override
    public String getUploadImageUrl() {
        if (!isSdkReady()) {
            return "";
        }
        return (String) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "getUploadImageUrl"));
    }

    @Override
    public String getUuId(){
        if (!isSdkReady()) {
            return null;
        }
        return (String)dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "getUuId"));
    }
    @Override
    public String getVersion(){
        if (!isSdkReady()) {
            return "7.40.44";
        }
        return (String)dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "getVersion"));

    }
    @Override
    public Vibrator getVibrator(){
        if (!isSdkReady()) {
            return null;
        }
        return (Vibrator)dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "getVibrator"));
    }

    @Override
    public void getVolumeAsync(){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "getVolumeAsync"));
    }

    @Override
    public void getWebAddressAsync(boolean isSuccess, boolean noduplicationTab, OnWebAddressCallBack onWebAddressCallBack) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnWebAddressCallBack");
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onWebAddressCallBack);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "getWebAddressAsync")
                        .addParameterTypes(boolean.class,boolean.class,callbackKlass)
                        .addArgs(isSuccess,noduplicationTab, proxy));
    }

    @Override
    public String getWebGamePadAddress(){
        if (!isSdkReady()) {
            return null;
        }
        return (String) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"getWebGamePadAddress"));
    }

    @Override
    public void getWebTouchAddressAsync(boolean isSuccess, boolean noduplicationTab, OnWebAddressCallBack onWebAddressCallBack) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnWebAddressCallBack");
        if (callbackKlass==null){
            android.util.Log.e(TAG, "getWebTouchAddressAsync: com.draletro.play.api.OnWebAddressCallBack not found ");
            return;
        }
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onWebAddressCallBack);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "getWebTouchAddressAsync")
                        .addParameterTypes(boolean.class,boolean.class, callbackKlass)
                        .addArgs(isSuccess, noduplicationTab, proxy));
    }

    @Override
    public void hideParentView(boolean hide){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "hideParentView")
                .addParameterTypes(boolean.class)
                .addArgs(hide));
    }

    @Override
    public void init(Context context, String planId, String uid, String token, String hwid, String serverId, String appType, boolean newInstance){
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "init")
                .addParameterTypes(Context.class, String.class, String.class,String.class,String.class,String.class,String.class,boolean.class)
                .addArgs(context, planId, uid,token,hwid,serverId,appType,newInstance));
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setResource")
                        .addParameterTypes(Resources.class, String.class)
                        .addArgs(PluginResourceProvider.getResources(), "com.lp.sdk.plugin"));

    }

    @Override
    public void init(Context context, String planid, String userId, String appUserId, String serverId, String appType, boolean useHttpServer) {
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "init")
                .addParameterTypes(Context.class, String.class, String.class,String.class,String.class,String.class,boolean.class)
                .addArgs(context, planid, userId,appUserId,serverId,appType,useHttpServer));
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setResource")
                        .addParameterTypes(Resources.class, String.class)
                        .addArgs(PluginResourceProvider.getResources(), "com.lp.sdk.plugin"));

    }

    @Override
    public void initAuth(Context context, String appId, String accessKey, String bizId, String sign, long timestamp, String nonce, String uuid, String appToken, boolean isPhone) {
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "initAuth")
                .addParameterTypes(Context.class, String.class, String.class, String.class, String.class,long.class,String.class,String.class,String.class,boolean.class)
                .addArgs(context,appId,accessKey,bizId,sign,timestamp,nonce,uuid,appToken,isPhone));
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setResource")
                        .addParameterTypes(Resources.class, String.class)
                        .addArgs(PluginResourceProvider.getResources(), "com.lp.sdk.plugin"));

    }

    @Override
    public void initSDK(Context context, Bundle bundle){
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "initSDK")
                        .addParameterTypes(Context.class, Bundle.class)
                        .addArgs(context.getApplicationContext(), bundle));
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setResource")
                        .addParameterTypes(Resources.class, String.class)
                        .addArgs(PluginResourceProvider.getResources(), "com.lp.sdk.plugin"));

    }
    @Override
    public void initSDK(Context context, String appUserId, String accessKey, String accessKeySecret){
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "initSDK")
                        .addParameterTypes(Context.class, String.class,String.class, String.class )
                        .addArgs(context.getApplicationContext(), appUserId,accessKey,accessKeySecret));
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setResource")
                        .addParameterTypes(Resources.class, String.class)
                        .addArgs(PluginResourceProvider.getResources(), "com.lp.sdk.plugin"));

    }
    @Override
    public void initSDKWithTicket(Context context, String appUserId, String accessKey, String ticketKey, String ticketValue, long ticketTime){
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "initSDKWithTicket")
                        .addParameterTypes(Context.class, String.class, String.class, String.class, String.class, long.class)
                        .addArgs(context.getApplicationContext(), appUserId, accessKey, ticketKey, ticketValue, ticketTime));
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setResource")
                        .addParameterTypes(Resources.class, String.class)
                        .addArgs(PluginResourceProvider.getResources(), "com.lp.sdk.plugin"));

    }

    @Override
    public void interceptFirstCmdAndConsume(boolean intercept) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "interceptFirstCmdAndConsume")
                        .addParameterTypes(boolean.class)
                        .addArgs(intercept));
    }

    @Override
    public boolean isDisableAllInputCmd() {
        if (!isSdkReady()) {
            return false;
        }
        return (boolean) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "isDisableAllInputCmd"));
    }

    @Override
    public boolean isDisableInputMouseAndKeyBoard() {
        if (!isSdkReady()) {
            return false;
        }
        return (boolean) dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "isDisableInputMouseAndKeyBoard"));
    }

    @Override
    public boolean isFullScreen(){
        if (!isSdkReady()) {
            return false;
        }
        return (boolean)dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"isFullScreen"));
    }

    @Override
    public boolean isH265(){
        if (!isSdkReady()) {
            return false;
        }
        return (boolean)dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"isH265"));

    }
    @Override
    public boolean isInterceptFirstCmd() {
        if (!isSdkReady()) {
            return false;
        }
        return (boolean)dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"isInterceptFirstCmd"));

    }

    @Override
    public boolean isLsUseIpV6(){
        if (!isSdkReady()) {
            return false;
        }
        return (boolean)dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"isLsUseIpV6"));

    }

    @Override
    public boolean isMouseRelativeMode() {
        if (!isSdkReady()) {
            return false;
        }
        return (boolean)dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"isMouseRelativeMode"));

    }

    @Override
    public boolean isNativeIME() {
        if (!isSdkReady()) {
            return false;
        }
        return (boolean)dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"isNativeIME"));

    }

    @Override
    public boolean isPlaying() {
        if (!isSdkReady()) {
            return false;
        }
        return (boolean)dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"isPlaying"));

    }

    @Override
    public boolean isShowCursor() {
        if (!isSdkReady()) {
            return false;
        }
        return (boolean)dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"isShowCursor"));

    }

    @Override
    public boolean isSupport4K(String gpuName) {
        if (!isSdkReady()) {
            return false;
        }
        return (boolean)dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"isSupport4K")
                .addParameterTypes(String.class)
                .addArgs(gpuName));

    }

    @Override
    public boolean isVibrateOpend() {
        if (!isSdkReady()) {
            return false;
        }
        return (boolean)dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"isVibrateOpend"));

    }

    @Override
    public void manageRecycleControlVPad(OnControlVPadCallBack onControlVPadCallBack, int padId, long time) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnControlVPadCallBack");
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onControlVPadCallBack);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "manageRecycleControlVPad")
                        .addParameterTypes(callbackKlass,int.class,long.class)
                        .addArgs(proxy,padId,time));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "onActivityResult")
                        .addParameterTypes(int.class,int.class,Intent.class)
                        .addArgs(requestCode, resultCode, data));
    }

    @Override
    public void onConfigurationChanged(OnChangeResolutionCallBack onChangeResolutionCallBack) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnChangeResolutionCallBack");
        if (callbackKlass==null){
            android.util.Log.e(TAG, "onConfigurationChanged: com.draletro.play.api.OnChangeResolutionCallBack not found ");
            return;
        }
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onChangeResolutionCallBack);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "onConfigurationChanged")
                        .addParameterTypes(callbackKlass)
                        .addArgs(proxy));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "onRequestPermissionsResult")
                        .addParameterTypes(int.class,String[].class,int[].class)
                        .addArgs(requestCode, permissions, grantResults));
    }
    @Override
    public void onResume(){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "onResume"));
    }


    @Override
    public void onStop(){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "onStop"));

    }

    @Override
    public void openFloatViewInput(boolean open) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "openFloatViewInput")
                        .addParameterTypes(boolean.class)
                        .addArgs(open));
    }

    @Override
    public void openGamePadMouseMode(boolean open) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "openGamePadMouseMode")
                        .addParameterTypes(boolean.class)
                        .addArgs(open));

    }

    @Override
    public void openSensor(int sensorType, int delay) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "openSensor")
                        .addParameterTypes(int.class,int.class)
                        .addArgs(sensorType,delay));
    }

    @Override
    public void openUsbDriverService() {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "openUsbDriverService"));

    }

    @Override
    public void pauseGame(){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "pauseGame"));

    }

    @Override
    public void pauseRecording() {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "pauseRecording"));

    }

    @Override
    public void pauseStream(){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "pauseStream"));

    }

    @Override
    public void prepare(String appType) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "prepare")
                .addParameterTypes(String.class)
                .addArgs(appType));

    }

    @Override
    public void prepare(String appType,String prepareoptions) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "prepare")
                .addParameterTypes(String.class,String.class)
                .addArgs(appType,prepareoptions));

    }
    @Override
    public void prepareForParams(String flowId, Bundle bundle) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "prepareForParams")
                .addParameterTypes(String.class,Bundle.class)
                .addArgs(flowId,bundle));
    }

    @Override
    public void prepareForParams(String appType, String groupId, String uid) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "prepareForParams")
                .addParameterTypes(String.class,String.class,String.class)
                .addArgs(appType,groupId,uid));

    }

    @Override
    public void prepareForParams(String appType, byte[] beParams, byte[] lsParams) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "prepareForParams")
                .addParameterTypes(String.class,byte[].class,byte[].class)
                .addArgs(appType,beParams,lsParams));

    }
    @Override
    public void queryInputType(){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "queryInputType"));

    }

    @Override
    public void recoverStream() {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "recoverStream"));

    }
    @Override
    public void release(){
        if (isSdkReady()) {
            dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "release"));
        }
        this.gameDataListener = null;
        this.preparedListener = null;
        this.statusListeners = null;
        this.statusExListeners = null;
        this.errorListeners = null;
        this.releasedListeners = null;
        this.netStatusListener = null;
        this.streamParamsListener = null;
        this.statsReportListener = null;
        this.frameInfoListener = null;
        this.catonListener = null;
        this.audioListener = null;
        // Only this overload resets userResourceInfoCallBack.
        this.userResourceInfoCallBack = null;
        this.permissionListener = null;
        // Each status and error handler checks its list for null before dispatching. Once the
        // lists above are null, proxies still held by the engine stop reaching the dispatcher as
        // well as the host listeners.
        eventDispatcher.clear();
        if (dexContext != null) {
            // Runs last, after the engine has been told to release and the host fields are
            // cleared.
            dexContext.release();
        }

    }

    /**
     * Returns early when not ready, so in that case no host state is cleared. When it runs, it
     * leaves userResourceInfoCallBack as it was.
     */
    @Override
    public void release(boolean sync) {
        if (!isSdkReady()) {
            return;
        }
        // sync is passed on to the engine. The host-side clearing below happens only after this
        // call returns.
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "release")
                .addParameterTypes(boolean.class)
                .addArgs(sync));
        this.gameDataListener = null;
        this.preparedListener = null;
        this.statusListeners = null;
        this.statusExListeners = null;
        this.errorListeners = null;
        this.releasedListeners = null;
        this.netStatusListener = null;
        this.streamParamsListener = null;
        this.statsReportListener = null;
        this.frameInfoListener = null;
        this.catonListener = null;
        this.audioListener = null;
        this.permissionListener = null;
        eventDispatcher.clear();
        if (dexContext != null) {
            dexContext.release();
        }

    }

    @Override
    public void releaseControlVPad(OnControlVPadCallBack onControlVPadCallBack, int padId) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnControlVPadCallBack");
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onControlVPadCallBack);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "releaseControlVPad")
                        .addParameterTypes(callbackKlass,int.class)
                        .addArgs(proxy,padId));

    }

    @Override
    public void releaseGamePadAsync(InputEntity inputEntity, OnWebAddressCallBack onWebAddressCallBack){
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnWebAddressCallBack");
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onWebAddressCallBack);
        Class<?> klass = this.dexContext.getClazz("com.draletro.core.api.InputEntity");
        Object input = null;
        try {
            input = RefUtil.fromObject(klass, InputEntity.class, inputEntity);
        } catch (Exception e) {
            LiteLogger.error(TAG, "releaseGamePadAsync", e);
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "releaseGamePadAsync")
                        .addParameterTypes(klass,callbackKlass)
                        .addArgs(input,proxy));
    }
    @Override
    public void removeListeners(){

    }
    @Override
    public void reportErrcode(int errcode) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "reportErrcode")
                        .addParameterTypes(int.class)
                        .addArgs(errcode));
    }

    @Override
    public void resetHangUpTime(int time) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "resetHangUpTime")
                .addParameterTypes(int.class)
                .addArgs(time));

    }

    @Override
    public void restartGame(OnRestartGameCallBack onRestartGameCallBack){
        if (!isSdkReady()) {
            return;
        }

        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnRestartGameCallBack");
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onRestartGameCallBack);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "restartGame")
                        .addParameterTypes(callbackKlass)
                        .addArgs(proxy));
    }
    @Override
    public void resumeGame(){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "resumeGame"));
    }

    @Override
    public void resumeRecording() {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "resumeRecording"));
    }

    @Override
    public void resumeStream(){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "resumeStream"));

    }
    @Override
    public void saveFile(String url, int type){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "saveFile")
                        .addParameterTypes(String.class,int.class)
                        .addArgs(url,type));
    }

    @Override
    public void sendAudioAacData(byte[] data) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "sendAudioAacData")
                .addParameterTypes(byte[].class)
                .addArgs(data));
    }
    @Override
    public void sendDataToClipBoard(String text){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "sendDataToClipBoard")
                        .addParameterTypes(String.class)
                        .addArgs(text));

    }

    @Override
    public void sendFileData(ActionType actionType, Object o) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> klass = dexContext.getClazz("com.draletro.play.api.ActionType");
        Object[] enumConstants = klass.getEnumConstants();
        if (actionType.ordinal() < enumConstants.length) {
            dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "sendFileData")
                    .addParameterTypes(klass, Object.class)
                    .addArgs(enumConstants[actionType.ordinal()], o));
        }
    }

    @Override
    public void sendGameActionData(GameAction gameAction, String value) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> klass = dexContext.getClazz("com.draletro.play.api.GameAction");
        Object[] enumConstants = klass.getEnumConstants();
        if (enumConstants != null && gameAction.ordinal() < enumConstants.length) {
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "sendGameActionData")
                            .addParameterTypes(klass, String.class)
                            .addArgs(enumConstants[gameAction.ordinal()], value));
        }
    }

    @Override
    public void sendGameData(byte[] data) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "sendGameData")
                .addParameterTypes(byte[].class).addArgs(data));
    }

    @Override
    public void sendInputCoverData(String data) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "sendInputCoverData")
                .addParameterTypes(String.class)
                .addArgs(data));
    }

    @Override
    public void sendPasteData(String data) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "sendPasteData")
                .addParameterTypes(String.class)
                .addArgs(data));
    }

    @Override
    public void setActiveState(){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setActiveState"));

    }

    @Override
    public void setAddressConfig(com.draletro.core.api.AddressConfig addressConfig) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> klass = dexContext.getClazz("com.draletro.core.api.AddressConfig");
        Object addressConfigRef = null;
        try {
            addressConfigRef = RefUtil.fromObject(klass, addressConfig.getClass(), addressConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setAddressConfig")
                        .addParameterTypes(klass)
                        .addArgs(addressConfigRef));
    }

    @Override
    public void setAppToken(String token) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setAppToken")
                .addParameterTypes(String.class)
                .addArgs(token));
    }

    @Override
    public void setArchiveId(long id) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setArchiveId")
                .addParameterTypes(long.class)
                .addArgs(id));
    }

    @Override
    public void setArchiveName(String name) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setArchiveName")
                        .addParameterTypes(String.class)
                        .addArgs(name));
    }

    @Override
    public void setAreaType(int areaType) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setAreaType")
                .addParameterTypes(int.class)
                .addArgs(areaType));
    }

    @Override
    public void setAreaType(int areaType, List<AreaSpecInfo> areaSpecInfos){
        if (!isSdkReady()) {
            return;
        }
        Class<?> areaInfoClazz = dexContext.getClazz("com.draletro.play.api.AreaSpecInfo");
        List<Object> areaSpecInfosRef = new ArrayList<>();
        if (areaSpecInfos != null && areaSpecInfos.size() > 0) {
            for (AreaSpecInfo info : areaSpecInfos) {
                try {
                    // The constructor is looked up again for each entry, although the result does
                    // not change between iterations.
                    Constructor<?> constructor = areaInfoClazz.getDeclaredConstructor(int.class, int.class);
                    areaSpecInfosRef.add(constructor.newInstance(info.getSpec_id(), info.getArea_type()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setAreaType")
                        .addParameterTypes(int.class,List.class)
                        .addArgs(areaType,areaSpecInfosRef));
    }
    @Override
    public void setAudioMute(boolean mute){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setAudioMute")
                        .addParameterTypes(boolean.class)
                        .addArgs(mute));
    }

    @Override
    public void setBitRateEnum(PlayBitRate playBitRate){
        if (!isSdkReady()) {
            return;
        }
        Class<?> bitRateClazz = dexContext.getClazz("com.draletro.play.api.PlayBitRate");
        Object[] enumConstants = bitRateClazz.getEnumConstants();
        if (enumConstants != null && playBitRate.ordinal() < enumConstants.length) {
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setBitRateEnum")
                            .addParameterTypes(bitRateClazz)
                            .addArgs(enumConstants[playBitRate.ordinal()]));
        }
    }
    @Override
    public void setBitRateKbps(int bitRateKbps) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setBitRateKbps")
                .addParameterTypes(int.class)
                .addArgs(bitRateKbps));
    }

    @Override
    public void setBitRateLevel(int level) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setBitRateLevel")
                .addParameterTypes(int.class)
                .addArgs(level));
    }

    @Override
    public void setBitrateAdjustMode(BitrateAdjustMode bitrateAdjustMode) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> mode = dexContext.getClazz("com.draletro.core.api.BitrateAdjustMode");
        if (mode==null){
            android.util.Log.e(TAG, "setEnv: com.draletro.play.api.BitrateAdjustMode not found ");
            return;
        }
        Object[] enumConstants = mode.getEnumConstants();
        if (enumConstants != null && bitrateAdjustMode.ordinal() < enumConstants.length) {
            dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setBitrateAdjustMode")
                    .addParameterTypes(mode)
                    .addArgs(enumConstants[bitrateAdjustMode.ordinal()]));
        }
    }

    @Override
    public void setBrightnessRatio(float value) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setBrightnessRatio")
                .addParameterTypes(float.class)
                .addArgs(value));
    }

    @Override
    public boolean setCloudYUVData(int yStride, int uStride, int vStride) {
        if (!isSdkReady()) {
            return false;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setCloudYUVData")
                        .addParameterTypes(int.class,int.class,int.class)
                        .addArgs(yStride,uStride,vStride));
        return true;

    }

    @Override
    public void setContrastRatio(float value) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setContrastRatio")
                .addParameterTypes(float.class)
                .addArgs(value));

    }
    @Override
    public void setCutoutSize(int top, int bottom){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setCutoutSize")
                        .addParameterTypes(int.class,int.class)
                        .addArgs(top,bottom));
    }
    @Override
    public void setDataChannelMonitorConfig(int dataChannelDisconnectMode, int playerHangUpTime, int playerNoFrameTime){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setDataChannelMonitorConfig")
                        .addParameterTypes(int.class,int.class,int.class)
                        .addArgs(dataChannelDisconnectMode,playerHangUpTime,playerNoFrameTime));
    }

    @Override
    public void setDecodeLowLatency(boolean lowLatency) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setDecodeLowLatency")
                .addParameterTypes(boolean.class)
                .addArgs(lowLatency));
    }

    @Override
    public void setDevMode(DevMode mode) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> devMode = dexContext.getClazz("com.draletro.core.datacenter.DevMode");
        Object[] enumConstants = devMode.getEnumConstants();
        if (enumConstants != null && mode.ordinal() < enumConstants.length) {
            dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setDevMode")
                    .addParameterTypes(devMode)
                    .addArgs(enumConstants[mode.ordinal()]));
        }
    }

    @Override
    public void setDevModeInt(int devMode) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setDevModeInt")
                .addParameterTypes(int.class)
                .addArgs(devMode));
    }

    @Override
    public void setDevType(DevType devType) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> devTypeClazz = dexContext.getClazz("com.draletro.play.api.DevType");
        if (devTypeClazz==null){
            android.util.Log.e(TAG, "setEnv: com.draletro.play.api.DevType not found ");
            return;

        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setDevType")
                .addParameterTypes(devTypeClazz)
                .addArgs(toEnumConstant(devTypeClazz, devType)));
    }

    @Override
    public void setDirectDownloadMode(boolean directDownload) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setDirectDownloadMode")
                .addParameterTypes(boolean.class)
                .addArgs(directDownload));

    }

    @Override
    public void setEntryUuid(long uuid) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setEntryUuid")
                .addParameterTypes(long.class)
                .addArgs(uuid));

    }

    @Override
    public void setEnv(LPEnv env) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> dev = dexContext.getClazz("com.draletro.play.api.LPEnv");
        if (dev==null){
            android.util.Log.e(TAG, "setEnv: com.draletro.play.api.LPEnv not found ");
            return;
        }
        Object[] enumConstants = dev.getEnumConstants();
        if (enumConstants != null && env.ordinal() < enumConstants.length) {
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setEnv")
                            .addParameterTypes(dev)
                            .addArgs(enumConstants[env.ordinal()]));
        }
    }

    @Override
    public void setFileTransferAction(FileTransferAction fileTransferAction1) {
        if (!isSdkReady()) {
            android.util.Log.e(TAG, "setFileTransferAction: isSDKLoaded fail ");
            return;
        }
        Class<?> fileTransferClazz = dexContext.getClazz("com.draletro.play.api.FileTransferAction");
        if (fileTransferClazz==null){
            android.util.Log.e(TAG, "setFileTransferAction: com.draletro.play.api.FileTransferAction not found ");
            return;
        }
        this.fileTransferAction = fileTransferAction1;
        Object o = Proxy.newProxyInstance(dexContext.getClassLoader(), new Class[]{fileTransferClazz}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
                if (TextUtils.equals("onAction", method.getName())) {
                    if (fileTransferAction == null) {
                        return null;
                    }
                    // The engine's enum is not cast to the host ActionType. Its ordinal() is
                    // called by reflection instead.
                    Class<? extends Object> cls = args[0].getClass();
                    Method ordinal = cls.getMethod("ordinal");
                    ordinal.setAccessible(true);
                    int ordina = (int) ordinal.invoke(args[0]);
                    ActionType actionType = null;
                    // Scans for the host constant at that ordinal. An ordinal outside the host
                    // enum falls back to BEFORE_ALBUM_OPEN. Example: ordinal 1 selects
                    // ActionType.values()[1], while an ordinal equal to values.length leaves
                    // actionType null, so the fallback applies.
                    ActionType[] values = ActionType.values();
                    for (int i = 0; i < values.length; i++) {
                        if (ordina == i) {
                            actionType = values[i];
                        }
                    }
                    if(actionType==null){
                        actionType = ActionType.BEFORE_ALBUM_OPEN;
                    }
                    // The host action's return value goes back to the engine as the proxy's return
                    // value.
                    return fileTransferAction.onAction(actionType, args[1]);
                } else if (TextUtils.equals("equals", method.getName())) {
                    // equals is answered without delegating, and every comparison is false.
                    return false;
                }
                return null;
            }
        });
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setFileTransferAction")
                        .addParameterTypes(fileTransferClazz)
                        .addArgs(o));
    }

    @Override
    public void setFrameRate(PlayFrameRate frameRate) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> frameRateClazz = dexContext.getClazz("com.draletro.play.api.PlayFrameRate");
        Object[] enumConstants = frameRateClazz.getEnumConstants();
        if (enumConstants != null && frameRate.ordinal() < enumConstants.length) {
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setFrameRate")
                            .addParameterTypes(frameRateClazz)
                            .addArgs(enumConstants[frameRate.ordinal()]));
        }
    }

    @Override
    public void setFullScreenMode(boolean isFullScreen) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setFullScreenMode")
                .addParameterTypes(boolean.class)
                .addArgs(isFullScreen));

    }

    @Override
    public void setGameDataListener(final OnGameDataListener onGameDataListener) {
        if (!isSdkReady()) {
            return;
        }
        if (gameDataListener == null) {
            Class<?> klass = dexContext.getClazz("com.draletro.play.api.OnGameDataListener");
            Object o = Proxy.newProxyInstance(dexContext.getClassLoader(), new Class[]{klass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args){
                    // onGameData's single argument is cast to byte[] and handed to the current
                    // listener as is.
                    if (TextUtils.equals("onGameData", method.getName())) {
                        if (gameDataListener != null) {
                            gameDataListener.onGameData((byte[]) args[0]);
                        }
                    } else if (TextUtils.equals("equals", method.getName())) {
                        return false;
                    }
                    return null;
                }
            });
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setGameDataListener")
                            .addParameterTypes(klass)
                            .addArgs(o));
        }
        this.gameDataListener = onGameDataListener;
    }

    @Override
    public void setGameParams(GameType gameType, String value) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> klass = dexContext.getClazz("com.draletro.play.api.GameType");
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setGameParams")
                .addParameterTypes(klass, String.class)
                .addArgs(toEnumConstant(klass, gameType), value));

    }

    @Override
    public void setGameType(int gameType) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setGameType")
                .addParameterTypes(int.class)
                .addArgs(gameType));
    }

    @Override
    public void setGameVibrate(boolean open) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setGameVibrate")
                .addParameterTypes(boolean.class)
                .addArgs(open));

    }

    @Override
    public void setIpV6Priority(boolean priority) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setIpV6Priority")
                        .addParameterTypes(boolean.class)
                        .addArgs(priority));
    }

    @Override
    public void setJoinMethod(PlayMode joinMethod) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> playMode = dexContext.getClazz("com.draletro.play.api.PlayMode");
        Object[] enumConstants = playMode.getEnumConstants();
        if (enumConstants != null && joinMethod.ordinal() < enumConstants.length) {
            dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setJoinMethod")
                    .addParameterTypes(playMode)
                    .addArgs(enumConstants[joinMethod.ordinal()]));
        }
    }

    @Override
    public void setKeyEventHandleInSDK(boolean handleInSDK) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setKeyEventHandleInSDK")
                .addParameterTypes(boolean.class)
                .addArgs(handleInSDK));

    }

    @Override
    public void setKeyEventRemapping(String keyEventRemapping) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setKeyEventRemapping")
                .addParameterTypes(String.class)
                .addArgs(keyEventRemapping));

    }

    @Override
    public void setLogAdapter(LogAdapter logAdapter) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> klass = dexContext.getClazz("com.draletro.core.common.log.logger.LogAdapter");
        if (klass==null){
            android.util.Log.e(TAG, "setLogAdapter: com.draletro.core.common.log.logger.LogAdapter not found ");
            return;
        }
        Object logAdapterRef = RefUtil.createRefProxy(dexContext.getClassLoader(), klass, logAdapter);
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setLogAdapter")
                .addParameterTypes(klass)
                .addArgs(logAdapterRef));

    }

    @Override
    public void setLogPath(String logPath) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setLogPath")
                .addParameterTypes(String.class)
                .addArgs(logPath));

    }

    @Override
    public void setMeetingId(String meetingId) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setMeetingId")
                .addParameterTypes(String.class)
                .addArgs(meetingId));

    }

    @Override
    public void setMouseRelativeMode(boolean relative) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setMouseRelativeMode")
                .addParameterTypes(boolean.class)
                .addArgs(relative));

    }

    @Override
    public void setNativeFullScreen(boolean full){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setNativeFullScreen")
                        .addParameterTypes(boolean.class)
                        .addArgs(full));

    }

    @Override
    public void setNetworkPriority(NetworkPriority networkPriority) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> priority = dexContext.getClazz("com.draletro.play.api.NetworkPriority");
        Object[] enumConstants = priority.getEnumConstants();
        if (enumConstants != null && networkPriority.ordinal() < enumConstants.length) {
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setNetworkPriority")
                            .addParameterTypes(priority)
                            .addArgs(enumConstants[networkPriority.ordinal()]));
        }
    }

    @Override
    public void setNoFreeVPad(boolean isNoFree){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setNoFreeVPad")
                .addParameterTypes(boolean.class)
                .addArgs(isNoFree));

    }
    @Override
    public void setOnAudioDataListener(final OnAudioDataListener onAudioDataListener, EDataScene eDataScene){
        if (!isSdkReady()) {
            return;
        }
        Class<?> audioDataListenerClazz = dexContext.getClazz("com.draletro.play.api.OnAudioDataListener");
        if (audioDataListenerClazz==null){
            android.util.Log.e(TAG, "setOnAudioDataListener: com.draletro.play.api.OnPlayStreamDataListener not found ");
            return;
        }
        Class<?> sceneClass = dexContext.getClazz("com.draletro.play.api.EDataScene");
        Object proxy =  RefUtil.createRefProxy(dexContext.getClassLoader(), audioDataListenerClazz, onAudioDataListener);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setOnAudioDataListener")
                        .addParameterTypes(audioDataListenerClazz,sceneClass)
                        .addArgs(proxy,toEnumConstant(sceneClass, eDataScene)));
    }

    @Override
    public void setOnCatonListener(final OnCatonListener onCatonListener) {
        if (!isSdkReady()) {
            return;
        }
        if (catonListener == null) {
            Class<?> klass = dexContext.getClazz("com.draletro.play.api.OnCatonListener");
            Object o = Proxy.newProxyInstance(dexContext.getClassLoader(), new Class[]{klass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args){
                    if (TextUtils.equals("onCaton", method.getName())) {
                        if (catonListener != null) {
                            catonListener.onCaton((Long) args[0]);
                        }
                    } else if (TextUtils.equals("equals", method.getName())) {
                        return false;
                    }
                    return null;
                }
            });
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setOnCatonListener")
                            .addParameterTypes(klass)
                            .addArgs(o));
        }
        this.catonListener = onCatonListener;
    }

    @Override
    public void setOnCloudTaskListener(final OnCloudTaskListener onCloudTaskListener){
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnCloudTaskListener");
        if (callbackKlass==null){
            android.util.Log.e(TAG, "setOnCloudTaskListener: com.draletro.play.api.OnCloudTaskListener not found ");
            return;
        }
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onCloudTaskListener);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setOnCloudTaskListener")
                        .addParameterTypes(callbackKlass)
                        .addArgs(proxy));

    }
    @Override
    public void setOnErrorListener(final OnPlayErrorListener onErrorListener) {
        if (!isSdkReady()) {
            return;
        }
        if (errorListeners == null) {
            errorListeners = new ArrayList();
            Class<?> klass = dexContext.getClazz("com.draletro.play.api.OnPlayErrorListener");
            Object o = Proxy.newProxyInstance(dexContext.getClassLoader(), new Class[]{klass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args){
                    if (TextUtils.equals("onError", method.getName())) {
                        if (errorListeners != null) {
                            // Each listener gets the same three values, with the string passed as
                            // null when the engine sends null. After the host listeners, the event
                            // goes to eventDispatcher, even when the list is empty, but not once
                            // release has set the list to null.
                            for (OnPlayErrorListener onError : errorListeners) {
                                if (onError != null) {
                                    onError.onError((int) args[0],(int) args[1],args[2] == null ? null : (String) args[2]);
                                }
                            }
                            eventDispatcher.dispatchError( (int) args[0],(int) args[1],
                                    args[2] == null ? null : (String) args[2]);
                        }
                    } else if (TextUtils.equals("equals", method.getName())) {
                        return false;
                    }
                    return null;
                }
            });
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setOnErrorListener")
                            .addParameterTypes(klass)
                            .addArgs(o));
        }
        if (onErrorListener != null && !errorListeners.contains(onErrorListener)) {
            errorListeners.add(onErrorListener);
        }

    }

    @Override
    public void setOnForceQuitListener(OnForceQuitListener onForceQuitListener){
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnForceQuitListener");
        if (callbackKlass==null){
            android.util.Log.e(TAG, "setOnForceQuitListener: com.draletro.play.api.OnForceQuitListener not found ");
            return;
        }
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onForceQuitListener);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setOnForceQuitListener")
                        .addParameterTypes(callbackKlass)
                        .addArgs(proxy));

    }

    @Override
    public void setOnFrameInfoListener(final OnFrameInfoListener onFrameInfoListener) {
        if (!isSdkReady()) {
            return;
        }
        if (frameInfoListener == null) {
            Class<?> klass = dexContext.getClazz("com.draletro.play.api.OnFrameInfoListener");
            Object o = Proxy.newProxyInstance(dexContext.getClassLoader(), new Class[]{klass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args){
                    if (TextUtils.equals("onFrameMsInfo", method.getName())) {
                        if (frameInfoListener != null) {
                            frameInfoListener.onFrameMsInfo( (long) args[0], (String) args[1]);
                        }
                    } else if (TextUtils.equals("equals", method.getName())) {
                        return false;
                    }
                    return null;
                }
            });
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setOnFrameInfoListener")
                            .addParameterTypes(klass)
                            .addArgs(o));
        }
        this.frameInfoListener = onFrameInfoListener;
    }

    @Override
    public void setOnFrameRenderedListener(OnFrameRenderedListener onFrameRenderedListener){
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnFrameRenderedListener");
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onFrameRenderedListener);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setOnFrameRenderedListener")
                        .addParameterTypes(callbackKlass)
                        .addArgs(proxy));

    }

    @Override
    public void setOnGamePadDataBackListener(OnGamePadDataListener onGamePadDataListener){
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnGamePadDataListener");
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onGamePadDataListener);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setOnGamePadDataBackListener")
                        .addParameterTypes(callbackKlass)
                        .addArgs(proxy));
    }

    @Override
    public void setOnGenericMotionListener(View.OnGenericMotionListener onGenericMotionListener){
        if (!isSdkReady()) {
            return;
        }
        Class<?> viewClazz = dexContext.getClazz("android.view.View");
        if (viewClazz == null){
            android.util.Log.e(TAG, "setOnGenericMotionListener: android.view.View not found ");
            return;
        }
        Class<?> onGenericMotionListenerClass = null;
        Class<?>[] clazzes = viewClazz.getDeclaredClasses();
        for (int i = 0; i < clazzes.length; i++) {
            final Class<?> clazz = clazzes[i];
            if (clazz!=null&&TextUtils.equals("android.view.View$OnGenericMotionListener",clazz.getName())){
                onGenericMotionListenerClass = clazz;
                break;
            }
        }
        if(onGenericMotionListenerClass==null){
            android.util.Log.e(TAG, "setOnGenericMotionListener: android.view.View$OnGenericMotionListenernot found ");
            return;
        }

        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), onGenericMotionListenerClass, onGenericMotionListener);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setOnGenericMotionListener")
                        .addParameterTypes(onGenericMotionListenerClass)
                        .addArgs(proxy));
    }

    @Override
    public void setOnInputControllerListener(OnInputControllerListener onInputControllerListener){
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnInputControllerListener");
        if (callbackKlass==null){
            android.util.Log.e(TAG, "setOnInputControllerListener: com.draletro.play.api.OnInputControllerListener not found ");
            return;
        }
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onInputControllerListener);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setOnInputControllerListener")
                        .addParameterTypes(callbackKlass)
                        .addArgs(proxy));

    }

    @Override
    public void setOnNetStatusListener(final OnPlayNetStatusListener onNetStatusListener) {
        if (!isSdkReady()) {
            return;
        }
        if (netStatusListener == null) {
            Class<?> klass = dexContext.getClazz("com.draletro.play.api.OnPlayNetStatusListener");
            Object o = Proxy.newProxyInstance(dexContext.getClassLoader(), new Class[]{klass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchFieldException {
                    if (TextUtils.equals("onNetStatus", method.getName())) {
                        Field delay = args[0].getClass().getField("delay");
                        Field packectLossRate = args[0].getClass().getField("packectLossRate");
                        NetStatusInfo netStatusInfo = new NetStatusInfo();
                        netStatusInfo.delay = delay.getLong(args[0]);
                        netStatusInfo.packectLossRate = packectLossRate.getLong(args[0]);
                        if (netStatusListener != null) {
                            netStatusListener.onNetStatus(netStatusInfo);
                        }
                    } else if (TextUtils.equals("equals", method.getName())) {
                        return false;
                    }
                    return null;
                }
            });
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setOnNetStatusListener")
                            .addParameterTypes(klass)
                            .addArgs(o));
        }
        this.netStatusListener = onNetStatusListener;
    }

    @Override
    public void setOnPermissionCallback(OnPermissionListener onPermissionListener){
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnPermissionListener");
        if (callbackKlass==null){
            android.util.Log.e(TAG, "getScreenShotFile: com.draletro.play.api.OnPermissionListener not found ");
            return;
        }
        if (permissionListener == null) {
            Object o = Proxy.newProxyInstance(dexContext.getClassLoader(), new Class[]{callbackKlass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchFieldException {
                    if (TextUtils.equals("onRequest", method.getName())) {
                        if (permissionListener != null) {
                            // mPermissions and mRequestCode are read from the superclass of the
                            // plugin request, so the plugin request type must directly extend the
                            // class that declares them. The original plugin object is kept in
                            // PluginPermissionRequest alongside the copied values.
                            Field mPermissions = args[0].getClass().getSuperclass().getDeclaredField("mPermissions");
                            mPermissions.setAccessible(true);
                            Object permissions = mPermissions.get(args[0]);
                            Field mRequestCode = args[0].getClass().getSuperclass().getDeclaredField("mRequestCode");
                            mRequestCode.setAccessible(true);
                            Object requestCode = mRequestCode.get(args[0]);
                            // (int) requestCode unboxes, so the field must hold an Integer, and
                            // the permissions field must hold a String array.
                            PluginPermissionRequest permissionRequest = new PluginPermissionRequest((String[]) permissions, (int) requestCode, args[0]);
                            permissionListener.onRequest(permissionRequest);
                        }
                    } else if (TextUtils.equals("equals", method.getName())) {
                        return false;
                    }
                    return null;
                }
            });
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setOnPermissionCallback")
                            .addParameterTypes(callbackKlass)
                            .addArgs(o));
        }
        this.permissionListener = onPermissionListener;
    }

    @Override
    public void setOnPreparedListener(final OnPlayPreparedListener onPreparedListener) {
        if (!isSdkReady()) {
            return;
        }
        if (preparedListener == null) {
            Class<?> klass = dexContext.getClazz("com.draletro.play.api.OnPlayPreparedListener");
            Object o = Proxy.newProxyInstance(dexContext.getClassLoader(), new Class[]{klass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args){
                    if (TextUtils.equals("onPrepared", method.getName())) {
                        if (preparedListener != null) {
                            preparedListener.onPrepared();
                        }
                    } else if (TextUtils.equals("equals", method.getName())) {
                        return false;
                    }
                    return null;
                }
            });
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setOnPreparedListener")
                            .addParameterTypes(klass)
                            .addArgs(o));
        }
        this.preparedListener = onPreparedListener;
    }

    @Override
    public void setOnReleasedListener(final OnPlayReleasedListener onReleasedListener) {
        if (!isSdkReady()) {
            return;
        }
        if (releasedListeners == null) {
            releasedListeners = new ArrayList();
            Class<?> klass = dexContext.getClazz("com.draletro.play.api.OnPlayReleasedListener");
            Object o = Proxy.newProxyInstance(dexContext.getClassLoader(), new Class[]{klass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args){
                    if (TextUtils.equals("onReleased", method.getName())) {
                        if (releasedListeners != null) {
                            for (OnPlayReleasedListener onReleased : releasedListeners) {
                                if (onReleased != null) {
                                    onReleased.onReleased((int) args[0],(int) args[1],(boolean) args[2],args[3] == null ? null : (String) args[3]);
                                }
                            }
                        }
                    } else if (TextUtils.equals("equals", method.getName())) {
                        return false;
                    }
                    return null;
                }
            });
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setOnReleasedListener")
                            .addParameterTypes(klass)
                            .addArgs(o));
        }
        if (onReleasedListener != null && !releasedListeners.contains(onReleasedListener)) {
            releasedListeners.add(onReleasedListener);
        }
    }

    @Override
    public void setOnSensorListener(OnSensorListener onSensorListener){
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnSensorListener");
        if (callbackKlass==null){
            android.util.Log.e(TAG, "setOnSensorListener: com.draletro.play.api.OnSensorListener not found ");
            return;
        }
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onSensorListener);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setOnSensorListener")
                        .addParameterTypes(callbackKlass)
                        .addArgs(proxy));

    }

    @Override
    public void setOnStatsReportListener(final OnStatsReportListener onStatsReportListener) {
        if (!isSdkReady()) {
            return;
        }
        if (statsReportListener == null) {
            Class<?> klass = dexContext.getClazz("com.draletro.play.api.OnStatsReportListener");
            Object o = Proxy.newProxyInstance(dexContext.getClassLoader(), new Class[]{klass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args){
                    if (TextUtils.equals("onStatsReport", method.getName())) {
                        if (statsReportListener != null) {
                            statsReportListener.onStatsReport((String) args[0]);
                        }
                    } else if (TextUtils.equals("equals", method.getName())) {
                        return false;
                    }
                    return null;
                }
            });
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setOnStatsReportListener")
                            .addParameterTypes(klass)
                            .addArgs(o));
        }
        this.statsReportListener = onStatsReportListener;
    }
    @Override
    public void setOnStatusExListener(final OnPlayStatusExListener onStatusExListener) {
        if (!isSdkReady()) {
            return;
        }
        if (statusExListeners == null) {
            statusExListeners = new ArrayList();
            Class<?> klass = dexContext.getClazz("com.draletro.play.api.OnPlayStatusExListener");
            Object o = Proxy.newProxyInstance(dexContext.getClassLoader(), new Class[]{klass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args){
                    if (TextUtils.equals("onStatusEx", method.getName())) {
                        if (statusExListeners != null) {
                            for (OnPlayStatusExListener onStatusEx : statusExListeners) {
                                if (onStatusEx != null) {
                                    onStatusEx.onStatusEx((int) args[0],(int) args[1],args[2] == null ? null : (String) args[2]);
                                }
                            }
                        }
                    } else if (TextUtils.equals("equals", method.getName())) {
                        return false;
                    }
                    return null;
                }
            });
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setOnStatusExListener")
                            .addParameterTypes(klass)
                            .addArgs(o));
        }
        if (onStatusExListener != null && !statusExListeners.contains(onStatusExListener)) {
            statusExListeners.add(onStatusExListener);
        }

    }
    @Override
    public void setOnStatusListener(OnPlayStatusListener onStatusListener) {
        if (!isSdkReady()) {
            return;
        }
        if (statusListeners == null) {
            statusListeners = new ArrayList();
            Class<?> statusListenerClazz = dexContext.getClazz("com.draletro.play.api.OnPlayStatusListener");
            Object proxy = Proxy.newProxyInstance(dexContext.getClassLoader(), new Class[]{statusListenerClazz}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (TextUtils.equals("onStatus", method.getName())) {
                        if (statusListeners != null) {
                            for (OnPlayStatusListener op : statusListeners) {
                                if (op != null) {
                                    op.onStatus((int) args[0], (int) args[1],(int) args[2],(int) args[3], args[4] == null ? null : (String) args[4]);
                                }
                            }
                            eventDispatcher.dispatchStatus((int) args[0], (int) args[1],(int) args[2],(int) args[3], args[4] == null ? null : (String) args[4]);
                        }
                    } else if (TextUtils.equals("equals", method.getName())) {
                        return false;
                    }
                    return null;
                }
            });
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setOnStatusListener")
                            .addParameterTypes(statusListenerClazz)
                            .addArgs(proxy));
        }
        if (onStatusListener != null && !statusListeners.contains(onStatusListener)) {
            statusListeners.add(onStatusListener);
        }
    }

    @Override
    public void setOnStreamDataListener(final OnPlayStreamDataListener onStreamDataListener) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnPlayStreamDataListener");
        if(callbackKlass!=null){
            try {
                Object o = Proxy.newProxyInstance(dexContext.getClassLoader(), new Class[]{callbackKlass}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args){
                        try {
                            if (TextUtils.equals("decodeFrame", method.getName())) {
                                onStreamDataListener.decodeFrame( (ByteBuffer) args[0],(int) args[1],
                                        (int) args[2],(int) args[3]);
                            } else if (TextUtils.equals("decodeInit", method.getName())) {
                                onStreamDataListener.decodeInit((int) args[0],
                                        (int) args[1], VideoCodecType.valueOf(((Enum<?>) args[2]).name()));
                            } else if (TextUtils.equals("equals", method.getName())) {
                                return false;
                            }
                        }catch (Exception e){
                            LiteLogger.error(TAG, "setOnStreamDataListener", e);
                        }
                        return null;
                    }
                });
                dexContext.invoke(
                        new DexContext.MethodInvoker(lightPlayObject, "setOnStreamDataListener")
                                .addParameterTypes(callbackKlass)
                                .addArgs(o));
            }catch (Exception e){
                android.util.Log.e(TAG, "setOnStreamDataListener: "+e.toString());
            }

        }else {
            android.util.Log.e(TAG, "setOnStreamDataListener: com.draletro.play.api.OnPlayStreamDataListener not found ");
        }

    }

    @Override
    public void setOnStreamDataListener(OnPlayStreamDataListener onStreamDataListener, EDataScene scene){
        if (!isSdkReady()) {
            return;
        }
       Class<?> callbackKlass = this.dexContext.getClazz("com.draletro.play.api.OnPlayStreamDataListener");
       if (callbackKlass==null){
           android.util.Log.e(TAG, "setOnStreamDataListener: com.draletro.play.api.OnPlayStreamDataListener not found ");
            return;
        }
        Class<?> sceneClaszz=this.dexContext.getClazz("com.draletro.play.api.EDataScene");
        Class<?> bufferClass = this.dexContext.getClazz("io.welvilio.JavaI420Buffer");
        if (bufferClass==null){
            android.util.Log.e(TAG, "setOnStreamDataListener: io.welvilio.JavaI420Buffer ");
            return;
        }

        try {
            Method dataYMethod = bufferClass.getMethod("getDataY");
            Method dataUMethod = bufferClass.getMethod("getDataU");
            Method dataVMethod = bufferClass.getMethod("getDataV");
            Method strideYMethod = bufferClass.getMethod("getStrideY");
            Method strideUMethod = bufferClass.getMethod("getStrideU");
            Method strideVMethod = bufferClass.getMethod("getStrideV");
            Method retainMethod = bufferClass.getMethod("retain");
            Method releaseMethod = bufferClass.getMethod("release");
            Object o = Proxy.newProxyInstance(dexContext.getClassLoader(), new Class[]{callbackKlass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args){
                    if (TextUtils.equals("onDecodedFrameData", method.getName())) {

                        try {
                            // Each onDecodedFrameData event wraps the engine buffer args[0] in a
                            // host VideoFrame.I420Buffer. Its data, stride, retain and release
                            // calls are forwarded by reflection. Width and height report 0, and
                            // cropAndScale and toI420 return null, so only the forwarded accessors
                            // read the engine buffer.
                            VideoFrame.I420Buffer i420Buffer = new VideoFrame.I420Buffer() {
                                @Override
                                public VideoFrame.Buffer cropAndScale(int x, int y, int width, int height, int scaleWidth, int scaleHeight) {
                                    return null;
                                }

                                @Override
                                public ByteBuffer getDataU() {
                                    try {
                                        // A reflection failure becomes a null plane here, and 0 in
                                        // the stride getters, rather than an exception reaching
                                        // the listener.
                                        return (ByteBuffer) dataUMethod.invoke(args[0]);
                                    }catch (Exception e){
                                        return null;
                                    }

                                }

                                @Override
                                public ByteBuffer getDataV() {
                                    try {
                                        return (ByteBuffer) dataVMethod.invoke(args[0]);
                                    }catch (Exception e){
                                        return null;
                                    }

                                }

                                @Override
                                public ByteBuffer getDataY() {
                                    try {
                                        return (ByteBuffer) dataYMethod.invoke(args[0]);
                                    }catch (Exception e){
                                        return null;
                                    }

                                }

                                @Override
                                public int getHeight() {
                                    return 0;
                                }

                                @Override
                                public int getStrideU() {
                                    try {
                                        return (int) strideUMethod.invoke(args[0]);
                                    }catch (Exception e){
                                        return 0;
                                    }

                                }

                                @Override
                                public int getStrideV() {
                                    try {
                                        return (int) strideVMethod.invoke(args[0]);
                                    }catch (Exception e){
                                        return 0;
                                    }

                                }

                                @Override
                                public int getStrideY() {
                                    try {
                                        return (int) strideYMethod.invoke(args[0]);
                                    }catch (Exception e){
                                        return 0;
                                    }


                                }

                                @Override
                                public int getWidth() {
                                    return 0;
                                }

                                @Override
                                public void release() {
                                    try {
                                        // retain and release act on the engine buffer through its
                                        // own methods of those names. A failure is ignored
                                        // silently.
                                        releaseMethod.invoke(args[0]);
                                    }catch (Exception e){

                                    }

                                }

                                @Override
                                public void retain() {
                                    try {
                                        retainMethod.invoke(args[0]);
                                    }catch (Exception e){

                                    }

                                }

                                @Override
                                public VideoFrame.I420Buffer toI420() {
                                    return null;
                                }
                            };
                            // The wrapper is passed with four ints and a long taken from args[1]
                            // to args[5]. An exception from the listener or a failing cast is
                            // logged, and the proxy returns null to the engine.
                            onStreamDataListener.onDecodedFrameData(i420Buffer,(int) args[1],(int) args[2],(int) args[3],(int) args[4],(long) args[5]);
                }catch (Exception e){
                    LiteLogger.error(TAG, "releaseGamePadAsync", e);
                }


                    } else if (TextUtils.equals("equals", method.getName())) {
                        return false;
                    }
                    return null;
                }
            });
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setOnStreamDataListener")
                            .addParameterTypes(callbackKlass,sceneClaszz)
                            .addArgs(o,toEnumConstant(sceneClaszz,scene)));
        } catch (NoSuchMethodException e) {
            android.util.Log.e(TAG, "setOnStreamDataListener: "+e.toString());
        }
    }

    @Override
    public void setOnStreamParamsListener(final OnPlayStreamParamsListener onStreamParamsListener) {
        if (!isSdkReady()) {
            return;
        }
        if (streamParamsListener == null) {
            Class<?> klass = dexContext.getClazz("com.draletro.play.api.OnPlayStreamParamsListener");
            Object o = Proxy.newProxyInstance(dexContext.getClassLoader(), new Class[]{klass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args){
                    if (TextUtils.equals("onParamsUpdate", method.getName())) {
                        if (streamParamsListener != null) {
                            streamParamsListener.onParamsUpdate(args[0] == null ? null : (String) args[0]);
                        }
                    } else if (TextUtils.equals("equals", method.getName())) {
                        return false;
                    }
                    return null;
                }
            });
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setOnStreamParamsListener")
                            .addParameterTypes(klass)
                            .addArgs(o));
        }
        this.streamParamsListener = onStreamParamsListener;
    }
    @Override
    public void setOnVibrateDataListener(OnVibrateDataListener onVibrateDataListener){
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnVibrateDataListener");
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onVibrateDataListener);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setOnVibrateDataListener")
                        .addParameterTypes(callbackKlass)
                        .addArgs(proxy));
    }

    @Override
    public void setOrientation(PlayOrientation orientation){
        if (!isSdkReady()) {
            return;
        }
        Class<?> ori = dexContext.getClazz("com.draletro.play.api.PlayOrientation");
        Object[] enumConstants = ori.getEnumConstants();
        if (enumConstants != null && orientation.ordinal() < enumConstants.length) {

            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setOrientation")
                            .addParameterTypes(ori)
                            .addArgs(enumConstants[orientation.ordinal()]));
        }

    }

    @Override
    public void setPhysicalInputDeviceDisable(boolean disable) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setPhysicalInputDeviceDisable")
                .addParameterTypes(boolean.class)
                .addArgs(disable));

    }

    @Override
    public void setPreferHEVC(boolean prefer) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,  "setPreferHEVC")
                .addParameterTypes(boolean.class)
                .addArgs(prefer));
    }

    @Override
    public void setQuality(PlayQualityLevel quality){
        if (!isSdkReady()) {
            return;
        }
        Class<?> playQualityLevel = dexContext.getClazz("com.draletro.play.api.PlayQualityLevel");
        Object[] enumConstants = playQualityLevel.getEnumConstants();
        if (enumConstants != null && quality.ordinal() < enumConstants.length) {

            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setQuality")
                            .addParameterTypes(playQualityLevel)
                            .addArgs(enumConstants[quality.ordinal()]));
        }
    }

    @Override
    public void setRenderTarget(LightPlayView lightPlayView,Activity activity){
        if (!isSdkReady()) {
            return;
        }
        Object playView = dexContext.newInstance("com.draletro.play.api.LightPlayView", new DexContext.MethodInvoker()
                .addParameterTypes(Context.class)
                .addArgs(activity));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lightPlayView.addView((View) playView,params);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setRenderTarget")
                        .addParameterTypes(playView.getClass(),Activity.class)
                        .addArgs(playView,activity));

    }

    @Override
    public void setReportExtraParams(ReportParams reportParams) {
        if (!isSdkReady()) {
            return;
        }
        // Builds an engine ReportParams with its no-argument constructor and copies phone,
        // user_code and reportUrl through its setters, one engine call each. Other fields of the
        // host object are not copied. The parameter type is the new object's runtime class.
        Object params = dexContext.newInstance("com.draletro.core.api.ReportParams", new DexContext.MethodInvoker());
        dexContext.invoke(new DexContext.MethodInvoker(params, "setPhone")
                .addParameterTypes(String.class)
                .addArgs(reportParams.getPhone()));

        dexContext.invoke(new DexContext.MethodInvoker(params, "setUser_code")
                .addParameterTypes(String.class)
                .addArgs(reportParams.getUser_code()));

        dexContext.invoke(new DexContext.MethodInvoker(params, "setReportUrl")
                .addParameterTypes(String.class)
                .addArgs(reportParams.getReportUrl()));
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setReportExtraParams")
                        .addParameterTypes(params.getClass())
                        .addArgs(params));

    }

    @Override
    public void setResource(Resources r, String pluginPkgName) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setResource")
                .addParameterTypes(Resources.class, String.class)
                .addArgs(r, pluginPkgName));

    }

    @Override
    public void setRoom(int val) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setRoom")
                .addParameterTypes(int.class)
                .addArgs(val));
    }

    @Override
    public void setSaturationRatio(float value) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setSaturationRatio")
                        .addParameterTypes(float.class)
                        .addArgs(value));

    }

    @Override
    public void setScreenMode(EScreenMode mode) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> mod = dexContext.getClazz("com.draletro.core.api.EScreenMode");
        if (mod==null){
            android.util.Log.e(TAG, "com.draletro.core.api.EScreenMode not found ");
            return;
        }
        Object[] enumConstants = mod.getEnumConstants();
        if (enumConstants != null && mode.ordinal() < enumConstants.length) {
            dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setScreenMode")
                    .addParameterTypes(mod)
                    .addArgs(enumConstants[mode.ordinal()]));
        }
    }

    @Override
    public void setSessionId(String sessionId) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,  "setSessionId")
                .addParameterTypes(String.class)
                .addArgs(sessionId));
    }

    @Override
    public void setSessionTimeout(int timeOut, int httpTimeout, int canChooseTime, OnAsyncTaskCallback onAsyncTaskCallback) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnAsyncTaskCallback");
        if (callbackKlass==null){
            android.util.Log.e(TAG, "setSessionTimeout: com.draletro.play.api.OnAsyncTaskCallback not found ");
            return;
        }
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, onAsyncTaskCallback);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setSessionTimeout")
                        .addParameterTypes(int.class,int.class,int.class,callbackKlass)
                        .addArgs(timeOut,httpTimeout,canChooseTime,proxy));

    }
    @Override
    public void setSharpRatio(int value) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setSharpRatio")
                        .addParameterTypes(int.class)
                        .addArgs(value));

    }

    @Override
    public void setSpeedAdjustListener(IDownloadLimitListener speedAdjust){
        if (!isSdkReady()) {
            return;
        }

        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.network.IDownloadLimitListener");
        if (callbackKlass==null){
            android.util.Log.e(TAG, "setSpeedAdjustListener: com.draletro.play.api.network.IDownloadLimitListener not found ");
            return;
        }
        Object proxy =
                RefUtil.createRefProxy(dexContext.getClassLoader(), callbackKlass, speedAdjust);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setSpeedAdjustListener")
                        .addParameterTypes(callbackKlass)
                        .addArgs(proxy));

    }

    @Override
    public void setStreamFitType(PlayStreamFitType type) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> playStream = dexContext.getClazz("com.draletro.play.api.PlayStreamFitType");
        Object[] enumConstants = playStream.getEnumConstants();
        if (enumConstants != null && type.ordinal() < enumConstants.length) {
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "setStreamFitType")
                            .addParameterTypes(playStream)
                            .addArgs(enumConstants[type.ordinal()]));
        }
    }

    @Override
    public void setStreamParams(PlayQualityLevel quality, PlayFrameRate frameRate, PlayBitRate bitRate, int bitrateKbps){
        if (!isSdkReady()) {
            return;
        }
        Class<?> qulality = dexContext.getClazz("com.draletro.play.api.PlayQualityLevel");
        Class<?> frame = dexContext.getClazz("com.draletro.play.api.PlayFrameRate");
        Class<?> bit = dexContext.getClazz("com.draletro.play.api.PlayBitRate");
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setStreamParams")
                        .addParameterTypes(qulality,frame,bit,int.class)
                        .addArgs(toEnumConstant(qulality,quality),
                                toEnumConstant(frame,frameRate),
                                toEnumConstant(bit,bitRate),
                                bitrateKbps
                        ));

    }

    @Override
    public void setStreamProtocol(int protocol) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setStreamProtocol")
                .addParameterTypes(int.class)
                .addArgs(protocol));

    }

    @Override
    public void setSupportPlayMode(List<PlayMode> supportMode) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> playMode = dexContext.getClazz("com.draletro.play.api.PlayMode");
        List<Object> list = new ArrayList<>();
        Object[] enumConstants = playMode.getEnumConstants();
        if (supportMode != null && supportMode.size() > 0 && enumConstants != null) {
            for (PlayMode mode : supportMode) {
                if (mode.ordinal() < enumConstants.length) {
                    list.add(enumConstants[mode.ordinal()]);
                }
            }
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setSupportPlayMode")
                .addParameterTypes(List.class)
                .addArgs(list));
    }

    @Override
    public void setTargetUuid(long targetUuid) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"setTargetUuid")
                        .addParameterTypes(long.class)
                        .addArgs(targetUuid));

    }

    @Override
    public void setTrafficStatsUid(int uid) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setTrafficStatsUid")
                .addParameterTypes(int.class)
                .addArgs(uid));
    }

    @Override
    public void setUserPolicy(int policy) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setUserPolicy")
                .addParameterTypes(int.class)
                .addArgs(policy));

    }

    @Override
    public void setVibrate(boolean vibrate) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setVibrate")
                .addParameterTypes(boolean.class)
                .addArgs(vibrate));
    }

    @Override
    public void setVolume(int volume){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setVolume")
                        .addParameterTypes(int.class)
                        .addArgs(volume));

    }

    @Override
    public void setWallPaperID(long id) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setWallPaperID")
                .addParameterTypes(long.class)
                .addArgs(id));
    }

    @Override
    public void setWifiLowLatency(boolean lowLatency) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "setWifiLowLatency")
                .addParameterTypes(boolean.class)
                .addArgs(lowLatency)
        );

    }

    @Override
    public void showCursor(boolean show) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "showCursor")
                .addParameterTypes(boolean.class)
                .addArgs(show));

    }

    @Override
    public void startAudioRecord(boolean start, OnAudioListener onAudioListener){
        if (!isSdkReady()) {
            return;
        }
        Class<?> callbackKlass = dexContext.getClazz("com.draletro.play.api.OnAudioListener");
        if (callbackKlass==null){
            android.util.Log.e(TAG, "startAudioRecord: com.draletro.play.api.OnAudioListener not found ");
            return;
        }
        audioListener = onAudioListener;
        if (onAudioListener != null) {
            Object proxy = Proxy.newProxyInstance(dexContext.getClassLoader(), new Class[]{callbackKlass}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method != null && TextUtils.equals(method.getName(), "onStatus")) {
                        if (audioListener != null && args[0] != null) {
                            int i = 0;
                            // The engine's AudioStatus becomes the host's by ordinal, with ordinal
                            // called through dexContext.invoke. Example: engine ordinal 2 selects
                            // OnAudioListener.AudioStatus.values()[2]. An ordinal past the host
                            // values throws ArrayIndexOutOfBoundsException inside the handler.
                            i = (Integer) dexContext.invoke(new DexContext.MethodInvoker(args[0], "ordinal"));
                            OnAudioListener.AudioStatus audioStatus = OnAudioListener.AudioStatus.values()[i];
                            audioListener.onStatus(audioStatus);
                        }
                    } else if (method != null && TextUtils.equals("toString", method.getName())) {
                        return audioListener != null ? audioListener.toString() : null;
                    } else if (method != null && TextUtils.equals("equals", method.getName())
                            && args != null && args.length == 1) {
                        return proxy == args[0];
                    }
                    return null;
                }
            });
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "startAudioRecord")
                            .addParameterTypes(boolean.class,callbackKlass)
                            .addArgs(start, proxy));
        } else {
            // With a null listener, the engine still gets start, paired with null under the
            // callback type.
            dexContext.invoke(
                    new DexContext.MethodInvoker(lightPlayObject, "startAudioRecord")
                            .addParameterTypes(boolean.class,callbackKlass)
                            .addArgs(start, null));
        }
    }

    @Override
    public void startDirectConnect(String address){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "startDirectConnect")
                .addParameterTypes(String.class)
                .addArgs(address));

    }

    @Override
    public void startDirectConnect(String address, LightPlayView view, Activity activity){
        if (!isSdkReady()) {
            return;
        }
        Object playView = dexContext.newInstance("com.draletro.play.api.LightPlayView", new DexContext.MethodInvoker()
                .addParameterTypes(Context.class)
                .addArgs(activity));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.addView((View) playView,params);
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "startDirectConnect")
                .addParameterTypes(String.class, playView.getClass(), Activity.class)
                .addArgs(address,playView, activity));

    }

    @Override
    public void startPlay(){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "startPlay"));
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setResource")
                        .addParameterTypes(Resources.class, String.class)
                        .addArgs(PluginResourceProvider.getResources(), "com.lp.sdk.plugin"));

    }

    @Override
    public void startPlay(LightPlayView lightPlayView, Activity activity){
        if (!isSdkReady()) {
            return;
        }
        Object playView = dexContext.newInstance("com.draletro.play.api.LightPlayView", new DexContext.MethodInvoker()
                .addParameterTypes(Context.class)
                .addArgs(activity));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lightPlayView.addView((View) playView,params);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "startPlay")
                        .addParameterTypes(playView.getClass(),Activity.class)
                        .addArgs(playView,activity));
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setResource")
                        .addParameterTypes(Resources.class, String.class)
                        .addArgs(PluginResourceProvider.getResources(), "com.lp.sdk.plugin"));

    }

    @Override
    public void startRecording(){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,  "startRecording"));
    }


    @Override
    public void startRender(LightPlayView lightPlayView, Activity activity){
        if (!isSdkReady()) {
            return;
        }
        Object playView = dexContext.newInstance("com.draletro.play.api.LightPlayView", new DexContext.MethodInvoker()
                .addParameterTypes(Context.class)
                .addArgs(activity));
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lightPlayView.addView((View)playView,params);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject,  "startRender")
                        .addParameterTypes(playView.getClass(),Activity.class)
                        .addArgs(playView,activity));
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "setResource")
                        .addParameterTypes(Resources.class, String.class)
                        .addArgs(PluginResourceProvider.getResources(), "com.lp.sdk.plugin"));

    }

    @Override
    public void startScreenshot(OnScreenshotCallBack onScreenshotCallBack) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> klass = dexContext.getClazz("com.draletro.play.api.OnScreenshotCallBack");
        Object callback = RefUtil.createRefProxy(dexContext.getClassLoader(), klass, onScreenshotCallBack);
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "startScreenshot")
                .addParameterTypes(klass)
                .addArgs(callback));

    }

    @Override
    public void startZoom() {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "startZoom"));

    }

    @Override
    public void stopRecording() {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "stopRecording"));
    }

    @Override
    public void stopZoom() {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject,"stopZoom"));
    }

    @Override
    public void tryH264(boolean tryH264) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "tryH264")
                .addParameterTypes(boolean.class)
                .addArgs(tryH264));

    }

    @Override
    public void uninit(){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "uninit"));
    }

    @Override
    public void updateBaseInfo(JSONObject jSONObject, BaseCallBack baseCallBack) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> klass = dexContext.getClazz("com.draletro.play.api.BaseCallBack");
        Object callback = RefUtil.createRefProxy(dexContext.getClassLoader(), klass, baseCallBack);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "updateBaseInfo")
                        .addParameterTypes(JSONObject.class,klass)
                        .addArgs(jSONObject,callback));
    }

    @Override
    public void updateToken(String lToken) {
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "updateToken")
                .addParameterTypes(String.class)
                .addArgs(lToken));

    }
    @Override
    public void uploadLocalLog(IUploadListener iUploadListener) {
        if (!isSdkReady()) {
            return;
        }
        Class<?> klass = dexContext.getClazz("com.draletro.core.common.upload.IUploadListener");
        if (klass==null){
            android.util.Log.e(TAG, "uploadLocalLog: com.draletro.core.common.upload.IUploadListener not found ");
            return;
        }
        Object callback = RefUtil.createRefProxy(dexContext.getClassLoader(), klass, iUploadListener);
        dexContext.invoke(
                new DexContext.MethodInvoker(lightPlayObject, "uploadLocalLog")
                        .addParameterTypes(klass)
                        .addArgs(callback));
    }

    @Override
    public void useSDKInputUi(boolean use){
        if (!isSdkReady()) {
            return;
        }
        dexContext.invoke(new DexContext.MethodInvoker(lightPlayObject, "useSDKInputUi")
                .addParameterTypes(boolean.class)
                .addArgs(use));

    }

}
