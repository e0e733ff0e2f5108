/*
 * Implements the gamepad service through reflection against a service object held by DexContext.
 * GamePadServiceImpl uses this class in lite mode. Each call, directly or through an overload,
 * first checks isLoadSuccess(). It then calls the same-named method on
 * DexContext.getInstance().getGamePadService() through DexContext.invoke, using a MethodInvoker
 * that names the method, parameter types and arguments. Values crossing the boundary are adapted:
 * the finish listener is wrapped in a java.lang.reflect.Proxy of the interface looked up through
 * DexContext, returned entities go through RefUtil.fromObject, and an outgoing entity is rebuilt
 * as a DexContext-created instance. When the service is missing, calls do nothing and getters
 * return false, 0 or null.
 */
package com.controller.gamepad;

import android.content.res.Resources;
import android.view.View;

import com.controller.input.virtualController.entity.ProvideVirtualControlEntity;
import com.controller.listener.OnGamePadFinishListener;
import com.draletro.core.api.APIFactory;
import com.draletro.lite.play.dex.DexContext;
import com.draletro.lite.play.util.RefUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class GamePadServiceImplProxy implements IGamePadService {
    /**
     * Log tag passed to waterLog when converting a returned entity fails.
     */
    private static final String TAG = "GamePadServiceImpl";
    /**
     * Host-side listener that the reflected proxy forwards to. It is replaced after each load call
     * and cleared by a successful onDestroy.
     */
    private OnGamePadFinishListener mOnGamePadFinishListener;
    /**
     * Listener interface looked up by name through DexContext. It is reused together with
     * mListenerProxy while mOnGamePadFinishListener is non-null.
     */
    private Class mListenerInterface;
    /**
     * Proxy object actually handed to the reflected service. It never changes between calls unless
     * a new one is built.
     */
    private Object mListenerProxy;
    /**
     * Captured once at construction. Calls still fetch the service from DexContext.getInstance()
     * each time.
     */
    private DexContext mDexContext = DexContext.getInstance();
    /**
     * Package-private gate that is true only when the shared DexContext currently holds a gamepad
     * service and the captured context is non-null. The service is re-read on every call, so
     * availability can change from one call to the next.
     */
    boolean isLoadSuccess() {
        return DexContext.getInstance().getGamePadService() != null && mDexContext != null;
    }

    @Override
    public void showGamePad() {
        loadControllerInfoAndDisplay();
    }

    @Override
    public void showGamePad(OnGamePadFinishListener onGamePadFinishListener) {
        loadControllerInfoAndDisplay(onGamePadFinishListener);
    }

    @Override
    public void loadControllerInfoAndDisplay() {
        loadControllerInfoAndDisplay(null);
    }

    @Override
    public void loadControllerInfoAndDisplay(OnGamePadFinishListener onGamePadFinishListener) {
        // A reflected listener proxy is built only while the stored listener is null. Later calls
        // pass the same proxy again and just swap the stored listener, which that proxy invokes
        // on any method. A null argument therefore causes a new proxy on the next call.
        if (!isLoadSuccess()) return;
        if (mOnGamePadFinishListener == null) {
            mListenerInterface = mDexContext.getClazz("com.controller.listener.OnGamePadFinishListener");
            mListenerProxy = Proxy.newProxyInstance(mDexContext.getClassLoader(), new Class[]{mListenerInterface}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Any method invoked on the proxy, whatever its name or arguments, counts as a
                    // finish notification and goes to whichever listener is stored at that moment.
                    // The return value is always null.
                    if (mOnGamePadFinishListener != null) mOnGamePadFinishListener.onFinish();
                    return null;
                }
            });
        }
        // The proxy is passed even when the caller's listener is null, so the service always
        // receives a callback object.
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "loadControllerInfoAndDisplay")
                .addParameterTypes(mListenerInterface)
                .addArgs(mListenerProxy));
        // Stored after the invoke. A finish callback fired synchronously during the invoke would
        // reach the previous listener, or nothing on the first call.
        mOnGamePadFinishListener = onGamePadFinishListener;
    }

    @Override
    public void hideGamePad() {
        if (!isLoadSuccess()) return;
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "hideGamePad"));
    }

    @Override
    public boolean isHideGamePad() {
        if (!isLoadSuccess()) return false;

        // The cast unboxes the reflected result, so this relies on invoke returning a Boolean.
        // getMouseSensitivity is the only getter here that maps a null result to a fallback.
        return (boolean) mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "isHideGamePad"));
    }

    @Override
    public void startEditHandleMode() {
        if (!isLoadSuccess()) return;
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "startEditHandleMode"));
    }

    @Override
    public List<ProvideVirtualControlEntity> getSupportMode() {
        if (!isLoadSuccess()) return null;
        // A fresh host-side list is built. Entries that throw or convert to null are skipped, so
        // the result can be shorter than the reflected list. It is empty, not null, when the
        // reflected call returns null.
        List<ProvideVirtualControlEntity> list = new ArrayList<>();
        List<Object> gamePadServiceList = (List<Object>) mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "getSupportMode"));
        // The DexContext-side entity class is resolved by name so that RefUtil.fromObject gets the
        // source class alongside the host target class.
        Class provideVirtualControlEntityClazz = mDexContext.getClazz("com.controller.input.virtualController.entity.ProvideVirtualControlEntity");
        if (gamePadServiceList != null) {
            for (int i = 0; i < gamePadServiceList.size(); i++) {
                try {
                    ProvideVirtualControlEntity provideVirtualControlEntity = (ProvideVirtualControlEntity) RefUtil.fromObject(ProvideVirtualControlEntity.class, provideVirtualControlEntityClazz, gamePadServiceList.get(i));
                    if (provideVirtualControlEntity != null) list.add(provideVirtualControlEntity);

                } catch (Exception e) {
                    // Conversion errors are logged through the bridge service's waterLog. That
                    // element is dropped and the loop continues with the next index.
                    APIFactory.getIGamePadBridgeService().waterLog(TAG, "getAllInputDeviceInfo:  " + e);
                }
            }
        }

        return list;
    }

    @Override
    public ProvideVirtualControlEntity getCurrentVirtualType() {

        if (!isLoadSuccess()) return null;
        Object gamePadServiceList = mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "getCurrentVirtualType"));
        Class provideVirtualControlEntityClazz = mDexContext.getClazz("com.controller.input.virtualController.entity.ProvideVirtualControlEntity");
        // Stays null when the reflected call returns null or conversion throws; the exception is
        // only logged.
        ProvideVirtualControlEntity provideVirtualControlEntity = null;
        if (gamePadServiceList != null) {
            try {
                provideVirtualControlEntity = (ProvideVirtualControlEntity) RefUtil.fromObject(ProvideVirtualControlEntity.class, provideVirtualControlEntityClazz, gamePadServiceList);
            } catch (Exception e) {
                APIFactory.getIGamePadBridgeService().waterLog(TAG, "getCurrentVirtualType:  " + e);
            }

        }

        return provideVirtualControlEntity;
    }

    @Override
    public void setVirtualControlType(ProvideVirtualControlEntity virtualType) {

        if (!isLoadSuccess()) return;
        // Builds a DexContext-created entity with no constructor arguments and copies only mode
        // and name onto it through its setters. virtualType must be non-null, or getMode() throws
        // before anything is sent.
        Object provideVirtualControlEntity = mDexContext.newInstance("com.controller.input.virtualController.entity.ProvideVirtualControlEntity", new DexContext.MethodInvoker());
        mDexContext.invoke(new DexContext.MethodInvoker(provideVirtualControlEntity, "setMode")
                .addParameterTypes(int.class)
                .addArgs(virtualType.getMode()));
        mDexContext.invoke(new DexContext.MethodInvoker(provideVirtualControlEntity, "setName")
                .addParameterTypes(String.class)
                .addArgs(virtualType.getName()));
        // The parameter type comes from the built instance's runtime class, so the method lookup
        // uses the same class as the argument.
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "setVirtualControlType")
                .addParameterTypes(provideVirtualControlEntity.getClass())
                .addArgs(provideVirtualControlEntity));
    }


    @Override
    public void setMouseEnable(boolean enable) {
        if (!isLoadSuccess()) return;
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "setMouseEnable")
                .addParameterTypes(boolean.class)
                .addArgs(enable));
    }

    @Override
    public boolean isMouseEnable() {
        if (!isLoadSuccess()) return false;
        return (boolean) mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "isMouseEnable"));
    }

    @Override
    public void setVirtualControlAlpha(int alpha) {
        if (!isLoadSuccess()) return;
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "setVirtualControlAlpha")
                .addParameterTypes(int.class)
                .addArgs(alpha));
    }

    @Override
    public int getVirtualControlAlpha() {
        // Returns 0 when not loaded. GamePadServiceImpl's 0x46 default applies only when it has no
        // backend at all.
        if (!isLoadSuccess()) return 0;

        return (int) mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "getVirtualControlAlpha"));
    }

    @Override
    public void showKeyboard() {
        if (!isLoadSuccess()) return;
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "showKeyboard"));

    }

    @Override
    public void showInputText() {
        if (!isLoadSuccess()) return;
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "showInputText"));

    }

    @Override
    public void showLocalGameInput() {
        if (!isLoadSuccess()) return;
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "showLocalGameInput"));

    }

    @Override
    public void showTvKeyboard() {
        if (!isLoadSuccess()) return;
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "showTvKeyboard"));

    }

    @Override
    public void hideTvKeyboard() {
        if (!isLoadSuccess()) return;
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "hideTvKeyboard"));

    }

    @Override
    public void hideKeyboard() {
        if (!isLoadSuccess()) return;
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "hideKeyboard"));

    }

    @Override
    public boolean isKeyboardShowing() {
        if (!isLoadSuccess()) return false;
        return (boolean) mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "isKeyboardShowing"));

    }

    @Override
    public void toggleDesc(boolean show) {
        if (!isLoadSuccess()) return;
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "toggleDesc")
                .addParameterTypes(boolean.class)
                .addArgs(show));

    }

    @Override
    public boolean isDescShow() {
        if (!isLoadSuccess()) return false;
        return (boolean) mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "isDescShow"));

    }

    @Override
    public void setMouseMode(int mode) {
        if (!isLoadSuccess()) return;
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "setMouseMode")
                .addParameterTypes(int.class)
                .addArgs(mode));

    }

    @Override
    public int getMouseMode() {
        // Returns 0 when not loaded, whereas GamePadServiceImpl returns -1 only when it has no
        // backend.
        if (!isLoadSuccess()) return 0;
        return (int) mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "getMouseMode"));
    }

    @Override
    public boolean setAutoMouseMode() {
        if (!isLoadSuccess()) return false;
        return (boolean) mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "setAutoMouseMode"));
    }

    @Override
    public void setResource(Resources resources, String apiKey) {
        if (!isLoadSuccess()) return;
        // Resources and String are passed with their own classes as parameter types. The same
        // holds for View.OnTouchListener below; only the listener and entity types are looked up
        // through DexContext.
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "setResource")
                .addParameterTypes(Resources.class, String.class)
                .addArgs(resources, apiKey));

    }

    @Override
    public void setPluginPacketName(String pluginPacketName) {
        if (!isLoadSuccess()) return;
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "setPluginPacketName")
                .addParameterTypes(String.class)
                .addArgs(pluginPacketName));

    }

    @Override
    public void showNameDesc(boolean show) {
        if (!isLoadSuccess()) return;
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "showNameDesc")
                .addParameterTypes(boolean.class)
                .addArgs(show));

    }

    @Override
    public void setMouseSensitivity(int value) {
        if (!isLoadSuccess()) return;
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "setMouseSensitivity")
                .addParameterTypes(int.class)
                .addArgs(value));

    }

    @Override
    public int getMouseSensitivity() {
        if (!isLoadSuccess()) return 0;
        Object value = mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "getMouseSensitivity"));
        // The only getter here that tolerates a null reflected result, mapping it to 0.
        return value == null ? 0 : (int) value;
    }

    @Override
    public void onDestroy() {
        // When not loaded, nothing happens and the stored listener stays. Otherwise the listener
        // is dropped, so the next load call builds a new proxy.
        if (!isLoadSuccess()) return;
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "onDestroy"));
        mOnGamePadFinishListener = null;
    }

    @Override
    public void debug_set(String tag, Object value, Object value1, Object value2, Object value3) {
        if (!isLoadSuccess()) return;
        // All four values are declared as Object, so any argument types are sent under one fixed
        // signature.
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "debug_set")
                .addParameterTypes(String.class, Object.class, Object.class, Object.class, Object.class)
                .addArgs(tag, value, value1, value2, value3));

    }

    @Override
    public Object debug_get(String keyData) {
        if (!isLoadSuccess()) return null;
        return mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "debug_get")
                .addParameterTypes(String.class)
                .addArgs(keyData));
    }

    @Override
    public void setOnTouchCallback(View.OnTouchListener onTouchCallback) {
        if (!isLoadSuccess()) return;
        mDexContext.invoke(new DexContext.MethodInvoker(DexContext.getInstance().getGamePadService(), "setOnTouchCallback")
                .addParameterTypes(View.OnTouchListener.class)
                .addArgs(onTouchCallback));

    }
}
