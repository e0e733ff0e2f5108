/*
 * Message type names held as short lowercase string constants. As interface fields they are
 * implicitly public static final, so code can reference them directly, as in
 * OperationType.TYPE_PATTERN, or by implementing the interface. The first group is marked as
 * coming from the game.
 */
package com.draletro.opensdk.business;

public interface OperationType {
    // From Game's ---
    String TYPE_FROM_GAME_GAME_MSG_READY = "gamemsgready";
    String TYPE_FROM_GAME_GAME_BROWSER = "browser";
    String TYPE_FROM_GAME_LOGIN_ERROR = "loginerror";
    String TYPE_FROM_GAME_FILE_EXPLORER = "fileexplorer";
    String TYPE_FROM_GAME_SAVE_FILE = "savefile";
    String TYPE_FROM_GAME_INPUTFOCUS = "inputfocus";
    String TYPE_FROM_GAME_LOGIN_GAME = "logingame";
    String TYPE_FROM_GAME_LITE_LOGOUT = "litelogout";
    String TYPE_FROM_GAME_PERMISSION = "permission";

    String TYPE_LOGIN_INFO = "logininfo";
    String TYPE_RESOLUTION = "resolution";
    String TYPE_PATTERN = "pattern";
    String TYPE_GET_GMAE_MSG_STATE = "getgamemsgstate";
    String TYPE_SENSOR_ON = "sensoron";
    String TYPE_SENSOR_OFF = "sensoroff";

    String TYPE_LOCATION = "location";
    String TYPE_MICROPHONE = "microphone";
    String TYPE_GETLOCATION = "getlocation";
    String TYPE_SENSOR_EVENT = "sensorevent";

    String TYPE_UPLOAD_FILE_STATE = "uploadfilestate";
    String TYPE_FILE_STATE = "savefilestate";

    String TYPE_VIBRATION = "vibration";

    String TYPE_SEND_LOCAL_IP = "localip";
    String TYPE_GET_LOCAL_IP = "getlocalip";
}
