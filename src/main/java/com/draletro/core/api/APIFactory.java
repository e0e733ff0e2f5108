package com.draletro.core.api;

import android.content.Context;

import com.draletro.core.bridge.GamePadGamePadBridgeServiceImpl;
import com.draletro.core.bridge.IGamePadBridgeService;
import com.draletro.core.helper.LibraryPathHelper;
import com.draletro.core.lite.LitePlayProxy;
import com.draletro.lite.play.impl.LiteGamePadBridgeService;
import com.draletro.lite.play.impl.LiteGamePadInput;
import com.draletro.lite.play.impl.LiteKeyInput;
import com.draletro.play.gamepadcontroller.GamePadInput;
import com.draletro.play.gamepadcontroller.IGamePadInput;
import com.draletro.play.mobile.input.InputFactory;
import com.draletro.play.mobile.input.KeyInput;

/**
 * Create the instance.
 */
public class APIFactory {

    /**
     * Holds only the application context, so no Activity is retained by this static field.
     */
    protected static Context applicationContext;
    protected static boolean enableUpdate = false;
    /**
     * @param libraries all so library name
     */
    public static void setLibraryPath(String[] libraries) {
        LibraryPathHelper.setLibraryPath(libraries);
    }

    /**
     * Create an instance of play controller to control the player
     *
     * @return an instance of play controller
     */
    public static synchronized ILightPlay createILightPlay() {
        return LitePlayProxy.getPlayer();
    }

    /**
     * A null context leaves any earlier stored context in place.
     */
    public static synchronized ILightPlay createILightPlay(Context context) {
        initContext(context);
        return createILightPlay();
    }

    /**
     * Get instance of IGamePadBridgeService to execute game controller command or play event
     *
     * @return an instance of IGamePadBridgeService
     */
    public static IGamePadBridgeService getIGamePadBridgeService() {
        // Chosen on every call, so the lite and built-in paths can switch once the context or
        // SdkHelper state changes.
        if (shouldUseLite()) {
            return LiteGamePadBridgeService.getInstance();
        }
        return GamePadGamePadBridgeServiceImpl.getInstance();
    }


    /**
     * Create an instance of IGamePadInput use to pass GamepadEvent to the player
     *
     * @return an instance of IGamePadInput, use for game pad event transmitting
     */
    public static IGamePadInput createGamePadInput() {
        if (shouldUseLite()) {
            return LiteGamePadInput.create();
        }
        return new GamePadInput();
    }

    /**
     * keyboard and mouse
     *
     * @return an instance of KeyInput
     */
    public static KeyInput getKeyInput() {
        if (shouldUseLite()) {
            return new LiteKeyInput();
        }
        return InputFactory.create(KeyInput.class);
    }

    public static void initContext(Context context) {
        if (null != context) {
            applicationContext = context.getApplicationContext();
        }
    }

    /**
     * Unlike initContext, a null context clears the stored context. That turns updates off and
     * makes shouldUseLite false.
     */
    public static void enableHotUpdate(Context context) {
        applicationContext = context == null ? null : context.getApplicationContext();

        enableUpdate = applicationContext != null;
    }

    /**
     * False without a context or while SdkHelper is disabled. Otherwise the answer depends on
     * DexContext initialising.
     */
    public static boolean shouldUseLite() {
        return SdkHelper.isAvailable(applicationContext);
    }
}
