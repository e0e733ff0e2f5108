/*
 * Tracks connected gamepads in one shared process-wide instance and turns their presence into
 * start and stop messages sent through DeviceInputSend. init reads the input devices present now
 * and registers an InputManager listener. Its add, remove and change callbacks feed
 * addGamePadDevice and removeGamePadDevice, which place up to two joysticks in fixed slots and put
 * any further ones in a shared list that borrows slot 0's number. Registered InputChangeListener
 * callbacks hear of additions and removals. A per-slot sent-flag makes a start go out once until a
 * stop clears it, and sendStopAllGamePad also tears the manager down so the next
 * sendStartAllGamepad with a context initialises it again.
 */
package com.privilin.hmcp.business;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputDevice;

import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.device.input.send.DeviceInputSend;
import com.privilin.hmcp.utils.HmInputDeviceManager;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GamePadManager{
    private static final String TAG = "GamePadManager";
    public static final String GAMEPAD_STATUS_CONNECTED = "1";
    public static final String GAMEPAD_STATUS_DISCONNECTED = "0";
    /**
     * %s is filled with the text from getGamePadNum, so a pad in slot 0 gives "startGamePad:" and
     * a pad in slot 1 gives "startGamePad2:"; the stop format below works the same way.
     */
    public static final String GAMEPAD_CONNECTED = "startGamePad%s:";
    public static final String GAMEPAD_DISCONNECTED = "stopGamePad%s:";
    /**
     * Sizes both the slot array and the sent-flag array; with two slots the only numbers
     * getGamePadNum produces are "" and "2".
     */
    public static final int SUPPORT_MAX_COUNT = 2;
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile GamePadManager sGamePadManager;
    /**
     * Slot i holds a gamepad by arrival order; a null entry is a free slot, and an added gamepad
     * takes the lowest free one.
     */
    private InputDevice[] mGamePadDevices = new InputDevice[SUPPORT_MAX_COUNT];
    /**
     * Per-slot flag set after a start message is sent successfully and cleared by a stop;
     * sendStartGamepad skips a slot whose flag is already set.
     */
    protected boolean[] gamepadEventDetected = new boolean[SUPPORT_MAX_COUNT];
    /**
     * The one device matching isJiaJiaDevice that is being tracked; while it is set, any other
     * matching device is ignored on arrival.
     */
    private InputDevice mExternalDevice;
    private InputManager mInputManager;
    private boolean isInited;
    private static final int NOT_SUPPORT = -1;

    private List<InputChangeListener> mListeners;
    /**
     * Gamepads that arrived while both slots were full. They have no slot, so they share slot 0's
     * empty number and sent-flag, and while any are listed, slot 0 additions and removals are not
     * reported to listeners.
     */
    private List<InputDevice> shareDefaultIndexGamePadList = new ArrayList<>();

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet, and the second
     * null check stops two racing threads from each building one.
     */
    public static GamePadManager getInstance() {
        if (sGamePadManager == null) {
            synchronized (GamePadManager.class) {
                if (sGamePadManager == null) {
                    sGamePadManager = new GamePadManager();
                }
            }
        }
        return sGamePadManager;
    }

    public GamePadManager init(Context context) {
        LogUtils.d(TAG, "init called");
        if (context == null) {
            throw new IllegalArgumentException("context must not be null!");
        }

        // Repeat calls return at once, so the device scan and listener registration happen only
        // once per init cycle; sendStopAllGamePad resets the flag.
        if (isInited) {
            LogUtils.d(TAG, "init already called");
            return this;
        }
        // The InputManager must be fetched first because both the device scan and the listener
        // registration use it.
        this.mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        initGamePad();
        // A null callback registers only the system device listener, without adding an
        // InputChangeListener.
        registerDeviceChangeListener(context, null);
        isInited = true;
        return this;
    }

    private void initGamePad() {
        // Clearing the slots lets a re-init after sendStopAllGamePad rebuild them from the devices
        // present now instead of keeping stale entries.
        Arrays.fill(mGamePadDevices, null);
        int[] inputDeviceIds = mInputManager.getInputDeviceIds();
        LogUtils.d(TAG, "initGamePad: " + inputDeviceIds.length);
        for (int i = 0; i < inputDeviceIds.length; ++i) {
            InputDevice inputDevice = mInputManager.getInputDevice(inputDeviceIds[i]);
            if (isJoyStick(inputDevice)) {
                addGamePadDevice(inputDevice);
                LogUtils.d(TAG, "getInputDevices === " + inputDevice.getName()
                        + " id:" + inputDevice.getId());
            }
        }
    }

    /**
     * Synchronized together with removeGamePadDevice. A device whose id is already in a slot is
     * ignored; shared-list duplicates are filtered later in addToShareDefaultIndexList.
     */
    private synchronized void addGamePadDevice(InputDevice gamePadDevice) {
        if (isContainsDevice(gamePadDevice.getId())) {
            return;
        }

        // Only one matching device is tracked; a second one arriving while mExternalDevice is set
        // is neither slotted nor put in the shared list.
        if (isJiaJiaDevice(gamePadDevice)) {
            if (mExternalDevice != null) {
                LogUtils.d(TAG, "addGamePadDevice:isConnectedJiaJiaDevice return");
                return;
            }
            mExternalDevice = gamePadDevice;
        }

        //default notify the first index==0 change.
        //if the first index==0 and is default 0 index,then do not notify.
        Integer addIndex = null;

        for (int i = 0; i < mGamePadDevices.length; i++) {
            if (mGamePadDevices[i] == null) {
                mGamePadDevices[i] = gamePadDevice;
                addIndex = i;
                // Slot 1 is always announced. Slot 0 is announced only while the shared list is
                // empty: if slot 0 is refilled while overflow pads are still listed, the slot-0
                // number was never given up, so no new add is reported.
                if (i > 0) {
                    notifyDeviceAdd(gamePadDevice);
                } else {
                    if (getShareDefaultIndexListSize() == 0) {
                        notifyDeviceAdd(gamePadDevice);
                    }
                }
                LogUtils.d(TAG, "addJoyDevice === setValueAt " + i + "  "
                        + gamePadDevice.getName() + " id:" + gamePadDevice.getId());
                break;
            }
        }

        // Both slots were taken, so the device joins the shared list silently.
        if (addIndex == null) {
            LogUtils.d(TAG, "addJoyDevice === " + gamePadDevice.getName()
                    + " id:" + gamePadDevice.getId() + " add to share index list");
            addToShareDefaultIndexList(gamePadDevice);
        }
    }

    private synchronized void removeGamePadDevice(int id) {
        // Runs before the slot is cleared because it finds the device and its index in the slots
        // to decide which notification to send.
        handleRemoveDevice(id);

        for (int i = 0; i < mGamePadDevices.length; i++) {
            if (isContainsDeviceAtIndex(id, i)) {
                LogUtils.d(TAG, "removeJoyDevice === removeAt " + i + "  " + mGamePadDevices[i].getName());
                if (isJiaJiaDevice(mGamePadDevices[i])) {
                    mExternalDevice = null;
                }
                // The freed slot is not refilled from the shared list; the next device added takes
                // it.
                mGamePadDevices[i] = null;
                break;
            }
        }
    }

    private boolean isContainsDevice(int id) {
        for (int i = 0; i < mGamePadDevices.length; i++) {
            if (isContainsDeviceAtIndex(id, i)) {
                return true;
            }
        }
        return false;
    }

    private boolean isContainsDeviceAtIndex(int id, int index) {
        // Guards the array and index so callers can probe any index without risking an
        // out-of-bounds access.
        return mGamePadDevices != null
                && mGamePadDevices.length >= index + 1
                && mGamePadDevices[index] != null
                && mGamePadDevices[index].getId() == id;
    }

    private InputDevice findGamePadDevice(int id) {
        for (int i = 0; i < mGamePadDevices.length; i++) {
            if (isContainsDeviceAtIndex(id, i)) {
                return mGamePadDevices[i];
            }
        }
        return null;
    }

    /**
     * Returns NOT_SUPPORT for a device in no slot, which includes every device in the shared list.
     * A null device is not checked here and fails when its id is read.
     */
    public int getGamePadIndex(InputDevice device) {
        for (int i = 0; i < mGamePadDevices.length; i++) {
            if (isContainsDeviceAtIndex(device.getId(), i)) {
                return i;
            }
        }
        return NOT_SUPPORT;
    }

    public String getGamePadNum(InputDevice device) {
        checkInited();
        if (device == null) {
            return "";
        }
        int index = getGamePadIndex(device);

        LogUtils.d(TAG, "getGamePadNum index: " + index + " getDescriptor:" + device.getDescriptor());
        // the first gamepad (index 0) has no number
        String gamePadNum = "";
        // Index 1 gives "2"; index 0 and NOT_SUPPORT both give "", so shared-list devices use the
        // same message text as slot 0.
        if (index > 0) {
            gamePadNum = String.valueOf(index + 1);
        }
        LogUtils.d(TAG, "gamePadNum: " + gamePadNum + " getDescriptor:" + device.getDescriptor());
        return gamePadNum;
    }

    private void checkInited() {
        // Only logs; the caller still goes on with whatever state the manager has.
        if (!isInited) {
            Log.e(TAG, "please init first!");
        }
    }

    private void sendStartAllGamepad(IWebSocket mWebSocketManager) {
        for (InputDevice inputDevice : mGamePadDevices) {
            if (inputDevice != null) {
                sendStartGamepad(mWebSocketManager,inputDevice);
            }
        }
    }

    public void sendStartAllGamepad(IWebSocket mWebSocketManager,Context context) {
        LogUtils.d(TAG, "sendStartAllGamepad called");
        // Needed because sendStopAllGamePad clears isInited and drops the InputManager, so a later
        // start must rebuild both.
        if (!isInited) {
            init(context);
        }
        sendStartAllGamepad(mWebSocketManager);
    }

    public void sendStartGamepad(IWebSocket mWebSocketManager,InputDevice inputDevice) {
        String gamePadNum = getGamePadNum(inputDevice);
        // Round trip through the number: slot 1 gives "2", which maps back to index 1; a device
        // outside the slots gives "" and so uses slot 0's flag.
        int index = convertNum2Index(gamePadNum);
        if (gamepadEventDetected[index]) {
            return;
        }
        String gamepadMsg = String.format(GAMEPAD_CONNECTED, gamePadNum);
        LogUtils.d(TAG, "sendStartGamepad: " + gamepadMsg);
        boolean result = DeviceInputSend.getInstance().sendData(gamepadMsg);
        CountlyUtil.recordEvent("13001", "1,msg:" + gamepadMsg + ",sendResult:" + result);
        // The flag is set only when the send succeeds, so a failed start is attempted again on the
        // next call.
        if (result) {
            gamepadEventDetected[index] = true;
        }
    }

    public void sendStopGamePad(IWebSocket mWebSocketManager, InputDevice inputDevice, boolean needForce) {
        String gamePadNum = getGamePadNum(inputDevice);
        int index = convertNum2Index(gamePadNum);
        // With needForce false the flag is cleared before the check below, so no stop message is
        // sent and the slot just counts as stopped. With needForce true a stop is sent only for a
        // slot whose start was recorded, and the flag is cleared only if that send succeeds.
        if (!needForce) {
            gamepadEventDetected[index] = false;
            LogUtils.d(TAG, "tv_battle->do not send stop GamePad" + gamePadNum);
        }
        String gamepadMsg = String.format(GAMEPAD_DISCONNECTED, gamePadNum);
        if(gamepadEventDetected[index]) {
            LogUtils.d(TAG, "sendStopGamePad: " + gamepadMsg);
            boolean result = sendMessageToInstance(gamepadMsg, false);
            CountlyUtil.recordEvent("13001", "0,msg:" + gamepadMsg + ",sendResult:" + result);
            if (result) {
                gamepadEventDetected[index] = false;
            }
        }
    }

    public void sendStopAllGamePad(IWebSocket socket, boolean needForce) {
        for (InputDevice inputDevice : mGamePadDevices) {
            if (inputDevice != null) {
                sendStopGamePad(socket,inputDevice, needForce);
            }
        }
        // Teardown runs after the stop messages have been sent. Listener unregistration still
        // needs mInputManager, so it runs before that is dropped. The slots keep their devices
        // until the next init clears them.
        isInited = false;
        unregisterAllDeviceChangeListener();
        mExternalDevice = null;
        mInputManager = null;
    }

    /**
     * The false second argument is passed on to DeviceInputSend.sendData unchanged.
     */
    public boolean sendMessageToInstance(String msg, boolean reportEvent) {
        return DeviceInputSend.getInstance().sendData(msg, reportEvent);
    }

    private int convertNum2Index(String gamepadNum) {
        // Inverse of getGamePadNum: "" maps to 0 and "2" maps to 1.
        int index = 0;
        if (!TextUtils.isEmpty(gamepadNum)) {
            index = Integer.parseInt(gamepadNum) - 1;
        }
        return index;
    }

    /**
     * 注册监听
     */
    public void registerDeviceChangeListener(Context context, InputChangeListener callback){
        // Fetches the InputManager lazily so that listeners can be registered before init or after
        // a teardown has dropped it.
        if(mInputManager == null){
            if(context!=null){
                mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
            }else{
                CountlyUtil.recordErrorEvent("new mInputManager is failed when registerDeviceChangeListener, cause Context is null");
            }
        }
        if(mListeners == null){
            // Recreated here because unregisterAllDeviceChangeListener sets the list to null.
            mListeners = new ArrayList<>();
        }
        if(callback!=null){
            // A callback added twice is notified twice, and each unregisterDeviceChangeListener
            // call removes one copy.
            mListeners.add(callback);
        }
        if(mInputManager != null) {
            // A null handler makes the system deliver the callbacks on the calling thread's
            // looper.
            mInputManager.registerInputDeviceListener(inputDeviceListener, null);
        } else {
            CountlyUtil.recordErrorEvent("Register device listener is failed, case mInputManager is null");
        }
    }

    /**
     * 取消监听
     */
    public void unregisterDeviceChangeListener(InputChangeListener callback){
        if(mListeners!=null){
            mListeners.remove(callback);
        }
    }

    /**
     * 取消所有监听
     */
    public void unregisterAllDeviceChangeListener(){
        if(mInputManager!=null) {
            mInputManager.unregisterInputDeviceListener(inputDeviceListener);
        }
        if(mListeners!=null){
            mListeners.clear();
        }
        // The notify methods check for a null list, so no callbacks run until
        // registerDeviceChangeListener creates a new one.
        mListeners  = null;
    }

    /**
     * Receives system device events and feeds them into the slot and shared-list bookkeeping
     * above.
     */
    InputManager.InputDeviceListener inputDeviceListener = new InputManager.InputDeviceListener() {
        @Override
        public void onInputDeviceAdded(int deviceId) {
            Log.d(TAG, "=== onInputDeviceAdded === "+deviceId);
            InputDevice device = InputDevice.getDevice(deviceId);
            if(isJoyStick(device)){
                addGamePadDevice(device);
                Log.d(TAG, "=== onInputDeviceAdded === "+deviceId+ "  " + device.getDescriptor());
            }else{
                Log.d(TAG, "=== onInputDeviceAdded === "+deviceId+" is not joy stick: "+device);
            }
        }

        @Override
        public void onInputDeviceRemoved(int deviceId) {
            // Looks the id up in the manager's own records, slots first and then the shared list,
            // so only devices it tracks are removed and reported.
            InputDevice delDevice = findGamePadDevice(deviceId);
            if(delDevice==null){
                delDevice = findDeviceFromShareDefaultIndexList(deviceId);
                if(delDevice!=null) {
                    Log.d(TAG, "=== onInputDeviceRemoved === find " + deviceId + " from share index list");
                }
            }

            if(delDevice != null){
                removeGamePadDevice(deviceId);
                Log.d(TAG, "=== onInputDeviceRemoved === "+deviceId+ "  " + delDevice.getDescriptor());
            }else{
                Log.d(TAG, "=== onInputDeviceRemoved === "+deviceId+" not find");
            }
        }

        @Override
        public void onInputDeviceChanged(int deviceId) {
            Log.d(TAG, "=== onInputDeviceChanged === "+deviceId);
            InputDevice knownDevice = findGamePadDevice(deviceId);
            if(knownDevice==null){
                knownDevice = findDeviceFromShareDefaultIndexList(deviceId);
                if(knownDevice!=null) {
                    Log.d(TAG, "=== onInputDeviceRemoved === find " + deviceId + " from share index list");
                }
            }
            //if there has exist devices.just return;
            if(knownDevice!=null){
                return;
            }
            // A device this manager does not know, which now reports as a joystick, is added as if
            // it had just connected.
            InputDevice device = InputDevice.getDevice(deviceId);
            if(isJoyStick(device)){
                Log.d(TAG, "=== onInputDeviceChanged === "+deviceId+",  "+ device);
                addGamePadDevice(device);
            }else{
                Log.d(TAG, "=== onInputDeviceChanged === "+deviceId+" is not joy stick: "+device);
            }
        }
    };

    public interface InputChangeListener {
        void onDeviceAdded(InputDevice device);
        void onDeviceRemoved(InputDevice device);
        boolean onEvent(String event,boolean needForce);
    }

    private boolean isJoyStick(InputDevice inputDevice){
        return HmInputDeviceManager.isJoyStick(inputDevice);
    }

    private static boolean isJiaJiaDevice(InputDevice device) {
        if (device == null) {
            return false;
        }
        try {
            // The product and vendor getters are used only from KITKAT on; on older releases, or
            // if a getter throws, the device counts as not matching.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (!(device.getProductId() == 0x1000 && device.getVendorId() == 0x610)
                        && !(device.getProductId() == 0x1033 && device.getVendorId() == 0x613)) {
                    return false;
                }
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public InputDevice getmExternalDevice() {
        return mExternalDevice;
    }

    /**
     * Decides whether a removal is reported, using the same rules as adding. A slot-0 device is
     * reported only when the shared list is empty, a slot-1 device always is, and a shared device
     * only when it is the last one listed and slot 0 is empty.
     */
    private void handleRemoveDevice(int deviceId){
        //find it if  from array
        InputDevice delDevice = findGamePadDevice(deviceId);
        if (delDevice != null) {
            int gamePadIndexNum = getGamePadIndex(delDevice);
            if (gamePadIndexNum == 0) {
                //gamepadIndexNum == 0, only notify when the shared index list is empty
                if(getShareDefaultIndexListSize() == 0) {
                    LogUtils.d(TAG, "removeGamePadDevice, remove 0 index");
                    notifyDeviceRemove(delDevice);
                }
            } else {
                //gamepadIndexNum != 0, just send event
                LogUtils.d(TAG, "removeGamePadDevice, remove other index device");
                notifyDeviceRemove(delDevice);
            }

        } else { //if not find from array， find from  share index list
            delDevice = findDeviceFromShareDefaultIndexList(deviceId);
            if (delDevice != null) {
                //remove it the device  from share list,then check if need to send event
                if((getShareDefaultIndexListSize() == 1)//currently has 1 count
                   && (mGamePadDevices[0] == null) //and index 0 is empty
                  ){
                    notifyDeviceRemove(delDevice);
                }
                removeFromShareDefaultIndexList(delDevice.getId());
            }
        }
    }

    private void notifyDeviceAdd(InputDevice device){
        // Callbacks run synchronously on the thread that changed the slots, inside the
        // synchronized add or remove.
        if(mListeners!=null && !mListeners.isEmpty()){
            for(InputChangeListener listener: mListeners){
                if(listener!=null){
                    listener.onDeviceAdded(device);
                }
            }
        }
    }

    private void notifyDeviceRemove(InputDevice device){
        if(mListeners!=null && !mListeners.isEmpty()){
            for(InputChangeListener listener: mListeners){
                if(listener!=null){
                    listener.onDeviceRemoved(device);
                }
            }
        }
    }

    //remove device  from share default index list
    private void removeFromShareDefaultIndexList(int deviceId) {
        // Finds the entry first and then removes it, so the list is not changed while the loop
        // walks over it.
        if (shareDefaultIndexGamePadList.isEmpty()) {
            return;
        }
        InputDevice findDevice = null;
        for (InputDevice device : shareDefaultIndexGamePadList) {
            if(device !=null && device.getId() == deviceId){
                findDevice = device;
                break;
            }
        }
        if (findDevice != null) {
            shareDefaultIndexGamePadList.remove(findDevice);
        }
    }

    //add device  to share default index list
    private void addToShareDefaultIndexList(InputDevice gamePadDevice) {
        if(gamePadDevice==null){
            return;
        }
        // Matching is by device id, so a device added again under the same id keeps its first
        // place in the list.
        List<InputDevice> containsList = new ArrayList<>();
        for (InputDevice device : shareDefaultIndexGamePadList) {
            if(device !=null && device.getId() == gamePadDevice.getId()){
                containsList.add(gamePadDevice);
            }
        }
        //if no contains in mShareDefaultIndexList, then add it
        if(containsList.isEmpty()) {
            shareDefaultIndexGamePadList.add(gamePadDevice);
        }
    }

    //find device from  share index list
    private InputDevice findDeviceFromShareDefaultIndexList(int deviceId) {
        for (InputDevice device : shareDefaultIndexGamePadList) {
            if(device !=null && device.getId() == deviceId){
                return device;
            }
        }
        return null;
    }

    //find index of device in share index list
    public Integer findIndexFromShareDefaultIndexList(InputDevice gamePadDevice) {
        if(gamePadDevice==null){
            return null;
        }
        for (int i = 0; i < shareDefaultIndexGamePadList.size(); i++) {
            InputDevice device = shareDefaultIndexGamePadList.get(i);
            if(device !=null && device.getId() == gamePadDevice.getId()) {
                return i;
            }
        }
        return null;
    }

    private int getShareDefaultIndexListSize() {
        return shareDefaultIndexGamePadList.size();
    }
}
