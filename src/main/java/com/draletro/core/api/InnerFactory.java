package com.draletro.core.api;

import com.draletro.core.SDKManager;
import com.draletro.core.bridge.GamePadGamePadBridgeServiceImpl;
import com.draletro.core.bridge.IGamePadBridgeService;
import com.draletro.play.gamepadcontroller.GamePadInput;
import com.draletro.play.gamepadcontroller.IGamePadInput;
import com.draletro.play.mobile.input.InputFactory;
import com.draletro.play.mobile.input.KeyInput;

/**
 * Static methods here hide the APIFactory ones instead of overriding them. Calls through
 * InnerFactory always take the built-in, non-lite path, whatever shouldUseLite says.
 */
public class InnerFactory extends APIFactory {

    /**
     * Runtime plugin state shared process-wide. release() resets it to these initial values.
     */
    private static boolean isInPlugin = false;
    private static String liteVersion = "0";

    /**
     * Create the instance of ILightPlay
     * @return the instance of ILightPlay.
     */
    public static synchronized ILightPlay createILightPlay() {
        return SDKManager.getInstance();
    }

    /**
     * The hot update switch.
     */
    public static void enableHotUpdate(){
        // Turns updates on without storing any context, unlike
        // APIFactory.enableHotUpdate(Context).
        enableUpdate = true;
    }

    /**
     * The hot update switch status.Do not call it
     * @return the hot update enable status
     */
    public static boolean isHotUpdateEnable(){
        return enableUpdate;
    }

    /**
     * Clear the runtime settings.Do not call it
     */
    public static void release(){
        // Restores the same defaults as the field initialisers.
        enableUpdate = false;
        liteVersion = "0";
        isInPlugin = false;
    }

    /**
     * Set if it is use plugin sdk
     * @param value use plugin sdk or not
     */
    public static void setInPlugin(boolean value){
        isInPlugin = value;
    }

    /**
     * Get the plugin running status
     * @return plugin status
     */
    public static boolean isInPlugin(){
        return isInPlugin;
    }

    public static void setLiteVersion(String version){
        liteVersion  = version;
    }

    /**
     * Get the plugin, or we will get the build in lite sdk
     * @return the lite sdk version
     */
    public static String getLiteVersion() {
        // The stored version is reported only while running as a plugin. Otherwise the built-in
        // constant is returned, whatever setLiteVersion stored.
        if(isInPlugin()){
            return liteVersion;
        } else {
            return "7.40.44";
        }

    }

    /**
     * Create an instance of gamepad input use to pass event to phone
     * @return an instance of gamepad input
     */
    public static IGamePadInput createGamePadInput() {
        return new GamePadInput();
    }


    /**
     * Get instance of IGamePadBridgeService to execute game controller command or play event
     * @return an instance of bridge service
     */
    public static IGamePadBridgeService getIGamePadBridgeService() {
        return GamePadGamePadBridgeServiceImpl.getInstance();
    }

    /**
     * Keyboard and mouse event
     * @return an instance of KeyInput
     */
    public static KeyInput getKeyInput() {
        return InputFactory.create(KeyInput.class);
    }
}
