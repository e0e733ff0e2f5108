/*
 * Recognizes left-type and right-type controller devices, pairs them into groups, and in combined
 * mode makes each pair act as one pad that shares a player index and reports merged button and
 * stick state. A device is recognized by name keywords, vendor id and product id, using lists that
 * setConfig parses plus built-in constants. addDevice and removeDevice maintain the groups as
 * devices come and go; on each event, getDeviceIndex picks the index to report and
 * handleJoyStickBean merges the pair's stored state into the outgoing bean.
 * reportGamePadDeviceInfo runs separately and records an analytics event once per device. The
 * single shared instance keeps all this state: release clears the groups and config, and reset
 * clears the report history.
 */
package com.privilin.hmcp.business;

import android.os.Build;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.privilin.hmcp.beans.JoyStickBean;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.HmInputDeviceManager;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class SwitchControllerManager {
    private static final String TAG = SwitchControllerManager.class.getSimpleName();
    private static final String KEY_JOY_CON_ENABLE = "switch_joy_con_enable";
    private static final String KEY_JOY_CON_WORK_MODE = "switch_joy_con_work_mode";
    private static final String KEY_JOY_CON_NAME_KEYWORDS_LIST = "switch_joy_con_name_keywords_list";
    private static final String KEY_SWITCH_VENDOR_ID_LIST = "switch_joy_con_vendor_id_list";
    private static final String KEY_SWITCH_JOY_CON_LEFT_PRODUCT_ID_LIST = "switch_joy_con_left_product_id_list";
    private static final String KEY_SWITCH_JOY_CON_RIGHT_PRODUCT_ID_LIST = "switch_joy_con_right_product_id_list";
    private static final int JOY_CON_L_PRODUCT_ID = 0x2006;
    private static final int JOY_CON_R_PRODUCT_ID = 0x2007;
    private static final int NINTENDO_VENDOR_ID = 0x057E;
    public static final int JOY_CON_TYPE_NONE = 0;
    public static final int JOY_CON_TYPE_LEFT = 1;
    public static final int JOY_CON_TYPE_RIGHT = 2;
    public static final int JOY_CON_MODE_SEPARATE = 0;
    public static final int JOY_CON_MODE_COMBINED = 1;
    /**
     * Defaults to combined mode. setConfig and release both fall back to this value when no valid
     * mode is configured, so pairing stays active unless the config explicitly sets 0.
     */
    private int joyConWorkMode = JOY_CON_MODE_COMBINED;
    /**
     * Gate read by isJoyCon, getDeviceIndex and handleJoyStickBean. When it is false, every device
     * is treated as an ordinary pad, and indices and beans pass through untouched. It stays true
     * unless the config supplies a value other than a case-insensitive "true".
     */
    private boolean enable = true;

    /**
     * Each inner list is an AND-group of lowercase keywords. A device name matches when it
     * contains every keyword of at least one group.
     */
    private final ArrayList<ArrayList<String>> nameKeywordsList = new ArrayList<>();
    /**
     * The vendor and product id lists hold decimal strings, because lookups turn the int id into a
     * string with String.valueOf before calling contains. These lists add to the built-in
     * constants and never replace them.
     */
    private final ArrayList<String> vendorIdList = new ArrayList<>();
    private final ArrayList<String> leftJoyConProductIdList = new ArrayList<>();
    private final ArrayList<String> rightJoyConProductIdList = new ArrayList<>();
    /**
     * Pairing groups, kept in creation order, each holding at most one left and one right device.
     * addDevice fills the earliest group that has a free slot on the matching side, and
     * removeDevice drops a group once both of its slots are empty.
     */
    private final ArrayList<JoyConCombine> combineJoyConList = new ArrayList<>();
    private final ArrayList<Integer> x86GamePadKeyEventReportList = new ArrayList<>(); // 上报过的x86 GamePad Key事件列表，同一个设备只上报一次
    private final ArrayList<Integer> x86GamePadMotionEventReportList = new ArrayList<>(); // 上报过的x86 GamePad Motion事件列表，同一个设备只上报一次

    private SwitchControllerManager() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, during class initialization, on the first
     * getInstance call.
     */
    private static class SingletonHelper {
        private static final SwitchControllerManager INSTANCE = new SwitchControllerManager();
    }

    public static SwitchControllerManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /**
     * Clears only the per-device report history, so the next event from each pad is reported
     * again. Pairing groups and config are kept, and release does not touch these two lists.
     */
    public void reset() {
        x86GamePadKeyEventReportList.clear();
        x86GamePadMotionEventReportList.clear();
    }

    /**
     * Records one analytics event per device id and event kind, so a pad can be reported twice:
     * once on its first KeyEvent and once on its first other event. Non-joystick events and events
     * without a device are ignored before any bookkeeping.
     */
    public void reportGamePadDeviceInfo(InputEvent inputEvent) {
        if (!HmInputDeviceManager.isJoyStick(inputEvent)) {
            return;
        }

        String source;
        InputDevice device = inputEvent.getDevice();
        if (device == null) {
            return;
        }

        int deviceId = device.getId();
        // Any InputEvent that is not a KeyEvent, normally a MotionEvent, is tracked in the second
        // list, so key history and motion history stay separate.
        if (inputEvent instanceof KeyEvent) {
            if (x86GamePadKeyEventReportList.contains(deviceId)) {
                return;
            } else {
                x86GamePadKeyEventReportList.add(deviceId);
            }
            source = "onKeyDown";
        } else {
            if (x86GamePadMotionEventReportList.contains(deviceId)) {
                return;
            } else {
                x86GamePadMotionEventReportList.add(deviceId);
            }
            source = "onGenericMotionEvent";
        }

        source = "source:" + source;
        StringBuilder eventKey = new StringBuilder(source);
        // getProductId exists only from API 19, so older systems send only the device's string
        // form. Example payload: "source:onKeyDown,product id:1234,data:" followed by the device
        // description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            eventKey.append(",product id:")
                    .append(device.getProductId())
                    .append(",data:")
                    .append(device.toString());
        } else {
            eventKey.append(",data:").append(device.toString());
        }

        CountlyUtil.recordEvent("13428", eventKey.toString());
    }

    /**
     * Returns true only when all three checks pass: the vendor id, the product id as left or
     * right, and the name. Each id check accepts either a configured list entry or the built-in
     * constant, so configuration widens recognition but never removes the defaults.
     */
    public boolean isJoyCon(InputDevice device) {
        if (!isEnable()) {
            LogUtils.d(TAG, "isJoyCon--> joy-con support disable");
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }

        if (device == null) {
            LogUtils.d(TAG, "isJoyCon--> device is null");
            return false;
        }

        // Both comparisons test the full constant bit pattern, so a device whose sources include
        // either the joystick or the gamepad pattern qualifies. A keyboard-only device returns
        // false here, before any id lookup.
        int sources = device.getSources();
        boolean isValidSources = (sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                || (sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;
        if (!isValidSources) {
            LogUtils.d(TAG, "isJoyCon--> not a valid game controller device, sources: 0x" + Integer.toHexString(sources));
            return false;
        }

        String name = device.getName();
        int vendorId = device.getVendorId();
        int productId = device.getProductId();

        // Configured keyword groups are tried first. When they are empty or miss, the name falls
        // back to the two fixed lowercase substrings. A null name skips the fallback and leaves
        // nameMatch false, which makes the result false.
        boolean nameMatch = checkDeviceNameMatch(name);
        if (!nameMatch && name != null) {
            String lowerCaseName = name.toLowerCase();
            nameMatch = lowerCaseName.contains("nintendo") && lowerCaseName.contains("joy-con");
        }

        // Example: vendor 1234 and product 5678, with a configured vendor list ["1234"] and left
        // list ["5678"], pass both id checks; the name check still decides the result.
        boolean isNintendo = isNintendoDevice(vendorId);
        boolean isJoyConProduct = isLeftJoyConProduct(productId) || isRightJoyConProduct(productId);

        boolean result = isNintendo && isJoyConProduct && nameMatch;
        LogUtils.d(TAG, "isJoyCon--> name: " + name + ", vendorId: " + vendorId + ", productId: " + productId
                + ", sources: " + sources + ", isNintendo: " + isNintendo + ", isJoyConProduct: " + isJoyConProduct
                + ", nameMatch: " + nameMatch + ", isJoyCon: " + result);
        return result;
    }

    /**
     * Classifies an accepted device as left or right. Left is tested first, so a product id
     * present in both lists counts as left. Every device that isJoyCon rejects, including all
     * devices while support is disabled, yields JOY_CON_TYPE_NONE.
     */
    private int getJoyConType(InputDevice device) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return JOY_CON_TYPE_NONE;
        }

        if (device == null) {
            LogUtils.d(TAG, "getJoyConType--> device is null");
            return JOY_CON_TYPE_NONE;
        }

        if (!isJoyCon(device)) {
            LogUtils.i(TAG, "getJoyConType--> is not joy-con device");
            return JOY_CON_TYPE_NONE;
        }

        int productId = device.getProductId();
        int type = JOY_CON_TYPE_NONE;
        if (isLeftJoyConProduct(productId)) {
            type = JOY_CON_TYPE_LEFT;
        } else if (isRightJoyConProduct(productId)) {
            type = JOY_CON_TYPE_RIGHT;
        }

        LogUtils.d(TAG, "getJoyConType--> productId: " + productId + ", type: " + type);
        return type;
    }

    /**
     * Registers a device in a pairing group along with the caller-supplied index, which
     * getDeviceIndex later uses. Returns false only for a null device or one that
     * HmInputDeviceManager.isJoyStick rejects; every other call, including a repeat, returns true.
     */
    public boolean addDevice(InputDevice device, int index) {
        if (device == null) {
            LogUtils.d(TAG, "addDevice--> device is null");
            return false;
        }

        LogUtils.i(TAG, "addDevice--> device = " + device + ", \nindex: " + index);

        if (!HmInputDeviceManager.isJoyStick(device)) {
            LogUtils.i(TAG, "addDevice--> is not game-pad device");
            return false;
        }

        int type = getJoyConType(device);
        int deviceId = device.getId();
        boolean isExist = false;
        // A device id already present in any slot ends the call early, so a repeated add keeps the
        // index given on the first add.
        for (JoyConCombine combine : combineJoyConList) {
            if (combine == null) {
                continue;
            }
            if (combine.left != null && combine.left.getId() == deviceId) {
                isExist = true;
                LogUtils.i(TAG, deviceId + " is exist in " + combine.group + " group left device");
                break;
            }
            if (combine.right != null && combine.right.getId() == deviceId) {
                isExist = true;
                LogUtils.i(TAG, deviceId + " is exist in " + combine.group + " group right device");
                break;
            }
        }

        if (isExist) {
            return true;
        }

        boolean isAdded = false;
        // Fills the first group, in list order, whose slot on this side is empty. Example: with
        // groups [0: left+right, 1: left only], a new right device joins group 1, and both devices
        // then share group 1's index.
        for (JoyConCombine combine : combineJoyConList) {
            if (combine == null) {
                continue;
            }

            if (combine.left == null && type == JOY_CON_TYPE_LEFT) {
                isAdded = true;
                combine.addLeft(new JoyConDevice(device, index));
                LogUtils.i(TAG, deviceId + " is add in " + combine.group + " group left device");
                break;
            }

            if (combine.right == null && type == JOY_CON_TYPE_RIGHT) {
                isAdded = true;
                combine.addRight(new JoyConDevice(device, index));
                LogUtils.i(TAG, deviceId + " is add in " + combine.group + " group right device");
                break;
            }
        }

        // No group has a free slot on this side, so a new group is appended. Its group number is
        // the list size at that moment and appears only in log lines.
        if (!isAdded) {
            int group = combineJoyConList.size();
            JoyConCombine combine = new JoyConCombine(group);
            if (type == JOY_CON_TYPE_LEFT) {
                combine.addLeft(new JoyConDevice(device, index));
                LogUtils.i(TAG, deviceId + " is add in new group " + group + " left device");
            } else if (type == JOY_CON_TYPE_RIGHT) {
                combine.addRight(new JoyConDevice(device, index));
                LogUtils.i(TAG, deviceId + " is add in new group " + group + " right device");
            }
            combineJoyConList.add(combine);
        }
        return true;
    }

    /**
     * Scanning from the end, clears the slot holding deviceId in the first group found. The group
     * is dropped when both of its slots are now empty, so a later device of either side starts a
     * fresh group. Returns false when no group holds the id.
     */
    public boolean removeDevice(int deviceId) {
        boolean isRemoved = false;
        for (int i = combineJoyConList.size() - 1; i >= 0; i--) {
            JoyConCombine combine = combineJoyConList.get(i);
            if (combine == null) {
                continue;
            }
            isRemoved = combine.remove(deviceId);
            if (isRemoved) {
                // A group that still has its partner is kept. The partner keeps its index, and a
                // newly attached device of the removed side fills the gap in addDevice.
                boolean isEmpty = combine.left == null && combine.right == null;
                if (isEmpty) {
                    combineJoyConList.remove(i);
                    LogUtils.d(TAG, "removeDevice--> removed empty group " + combine.group);
                }
                break;
            }
        }
        return isRemoved;
    }

    /**
     * Each parser reads its own key. The enable flag and the id and keyword lists keep their
     * previous values when their key is missing, empty or unparsable, while the work mode falls
     * back to combined. Groups built earlier are not reclassified, so set the config before
     * devices are added.
     */
    public void setConfig(HashMap<String, String> configs) {
        parseWorkEnable(configs);
        parseWorkModel(configs);
        parseNameKeywordsList(configs);
        parseVendorIdList(configs);
        parseLeftJoyConProductIdList(configs);
        parseRightJoyConProductIdList(configs);
    }

    /**
     * Maps an event's device to the index it should be reported under. In combined mode, both
     * devices of a group share the smaller of their two indices: a left added with 2 and a right
     * added with 3 both return 2. In every other case the caller's index is returned unchanged.
     */
    public int getDeviceIndex(InputEvent event, int index) {
        LogUtils.d(TAG, "getDeviceIndex--> InputEvent = " + event + ", index = " + index);
        if (!isEnable()) {
            LogUtils.i(TAG, "getDeviceIndex--> joy-con support disable");
            return index;
        }

        if (event == null || event.getDevice() == null) {
            LogUtils.d(TAG, "getDeviceIndex--> event or device is null, return original index: " + index);
            return index;
        }

        InputDevice device = event.getDevice();
        if (joyConWorkMode == JOY_CON_MODE_SEPARATE) {
            LogUtils.d(TAG, "getDeviceIndex--> separate mode, return original index: " + index);
            return index;
        }

        int joyConType = getJoyConType(device);
        if (joyConType == JOY_CON_TYPE_NONE) {
            return index;
        }

        // Reached only for a classified device in combined mode with support enabled. A device
        // found in no group still gets the original index.
        int joyConIndex = getJoyConIndex(event, index);
        LogUtils.d(TAG, "getDeviceIndex--> joy-con index: " + joyConIndex);
        return joyConIndex;
    }

    /**
     * Scans the groups in order and returns the first match's group index. getIndex returns null
     * only for a group with no devices, which cannot hold the id, so a match always yields a
     * value.
     */
    private int getJoyConIndex(InputEvent event, int originalIndex) {
        if (event == null || event.getDevice() == null) {
            LogUtils.d(TAG, "getJoyConIndex--> event or device is null, return original index: " + originalIndex);
            return originalIndex;
        }

        int currentDeviceId = event.getDevice().getId();
        for (JoyConCombine combine : combineJoyConList) {
            if (combine == null) {
                continue;
            }

            boolean isLeftMatch = combine.left != null && combine.left.getId() == currentDeviceId;
            boolean isRightMatch = combine.right != null && combine.right.getId() == currentDeviceId;
            if (isLeftMatch || isRightMatch) {
                Integer minIndex = combine.getIndex();
                if (minIndex != null) {
                    LogUtils.d(TAG, "getJoyConIndex--> found matching device in group " + combine.group
                            + ", left match: " + isLeftMatch + ", right match: " + isRightMatch
                            + ", min index: " + minIndex);
                    return minIndex;
                }
            }
        }

        LogUtils.d(TAG, "getJoyConIndex--> no matching device found, return original index: " + originalIndex);
        return originalIndex;
    }

    public boolean isCombinedMode() {
        return joyConWorkMode == JOY_CON_MODE_COMBINED;
    }

    /**
     * Merges the two halves of a group into the caller's bean in place. The current device's part
     * is first stored in its group's per-side snapshot. Then, if the partner slot is filled, every
     * left-side field of the bean is taken from the left snapshot and every right-side field from
     * the right snapshot. Without a partner, only the snapshot changes and the bean passes through
     * as it came.
     */
    public void handleJoyStickBean(JoyStickBean joyStickBean, InputEvent inputEvent) {
        if (!isEnable()) {
            LogUtils.i(TAG, "handleJoyStickBean--> joy-con support disable");
            return;
        }

        if (joyStickBean == null) {
            return;
        }

        InputDevice device = inputEvent.getDevice();
        if (device == null) {
            return;
        }

        if (!isCombinedMode()) {
            return;
        }

        int joyConType = getJoyConType(inputEvent.getDevice());
        if (joyConType == JOY_CON_TYPE_NONE) {
            return;
        }

        // A left event is matched only against left slots and a right event only against right
        // slots. The first matching group is handled, and then the method returns.
        for (JoyConCombine combine : combineJoyConList) {
            if (combine == null) {
                continue;
            }

            if (joyConType == JOY_CON_TYPE_LEFT) {
                if (combine.left != null && combine.left.getId() == device.getId()) {
                    combine.combineLeft(inputEvent, joyStickBean);

                    if (combine.right == null || combine.right.getDevice() == null) {
                        return;
                    }

                    // Example: the right device holds A down, then the left stick moves. The left
                    // motion updates joyBeanLeft's axes, and copying from joyBeanRight keeps A set
                    // in the outgoing bean, so the combined pad does not drop the held button.
                    combineJoyConData(joyStickBean, combine.joyBeanLeft, combine.joyBeanRight);
                    return;
                }
            } else {
                if (combine.right != null && combine.right.getId() == device.getId()) {
                    combine.combineRight(inputEvent, joyStickBean);

                    if (combine.left == null || combine.left.getDevice() == null) {
                        return;
                    }

                    combineJoyConData(joyStickBean, combine.joyBeanLeft, combine.joyBeanRight);
                    return;
                }
            }
        }
    }

    /**
     * Returns to the initial state: no groups, combined mode, support enabled and empty config
     * lists. Recognition then relies on the built-in ids and the fixed name substrings until
     * setConfig runs again. The report history is left for reset to clear.
     */
    public void release() {
        combineJoyConList.clear();
        joyConWorkMode = JOY_CON_MODE_COMBINED;

        nameKeywordsList.clear();
        vendorIdList.clear();
        leftJoyConProductIdList.clear();
        rightJoyConProductIdList.clear();

        enable = true;
    }

    /**
     * Overwrites the bean's left-side fields from the left snapshot and its right-side fields from
     * the right snapshot; fields outside these two sets are untouched. Each inequality guard only
     * skips assigning an equal value, so the end state matches unconditional copying.
     */
    private void combineJoyConData(JoyStickBean joyStickBean, JoyStickBean joyBeanLeft, JoyStickBean joyBeanRight) {
        if (joyStickBean == null || joyBeanLeft == null || joyBeanRight == null) {
            return;
        }

        // 左手柄
        if (joyStickBean.L1 != joyBeanLeft.L1) {
            joyStickBean.L1 = joyBeanLeft.L1;
        }

        if (joyStickBean.L2 != joyBeanLeft.L2) {
            joyStickBean.L2 = joyBeanLeft.L2;
        }

        if (joyStickBean.L_X != joyBeanLeft.L_X) {
            joyStickBean.L_X = joyBeanLeft.L_X;
        }

        if (joyStickBean.L_Y != joyBeanLeft.L_Y) {
            joyStickBean.L_Y = joyBeanLeft.L_Y;
        }

        if (joyStickBean.LS != joyBeanLeft.LS) {
            joyStickBean.LS = joyBeanLeft.LS;
        }

        // The trigger axis values are objects, so they are compared with null-safe equals instead
        // of !=.
        if (!equalsObjects(joyStickBean.L2AxisValue, joyBeanLeft.L2AxisValue)) {
            joyStickBean.L2AxisValue = joyBeanLeft.L2AxisValue;
        }

        if (joyStickBean.UP != joyBeanLeft.UP) {
            joyStickBean.UP = joyBeanLeft.UP;
        }

        if (joyStickBean.DOWN != joyBeanLeft.DOWN) {
            joyStickBean.DOWN = joyBeanLeft.DOWN;
        }

        if (joyStickBean.LEFT != joyBeanLeft.LEFT) {
            joyStickBean.LEFT = joyBeanLeft.LEFT;
        }

        if (joyStickBean.RIGHT != joyBeanLeft.RIGHT) {
            joyStickBean.RIGHT = joyBeanLeft.RIGHT;
        }

        if (joyStickBean.SELECT != joyBeanLeft.SELECT) {
            joyStickBean.SELECT = joyBeanLeft.SELECT;
        }

        // 右手柄
        if (joyStickBean.R1 != joyBeanRight.R1) {
            joyStickBean.R1 = joyBeanRight.R1;
        }

        if (joyStickBean.R2 != joyBeanRight.R2) {
            joyStickBean.R2 = joyBeanRight.R2;
        }

        if (joyStickBean.R_X != joyBeanRight.R_X) {
            joyStickBean.R_X = joyBeanRight.R_X;
        }

        if (joyStickBean.R_Y != joyBeanRight.R_Y) {
            joyStickBean.R_Y = joyBeanRight.R_Y;
        }

        if (joyStickBean.RS != joyBeanRight.RS) {
            joyStickBean.RS = joyBeanRight.RS;
        }

        if (!equalsObjects(joyStickBean.R2AxisValue, joyBeanRight.R2AxisValue)) {
            joyStickBean.R2AxisValue = joyBeanRight.R2AxisValue;
        }

        if (joyStickBean.X != joyBeanRight.X) {
            joyStickBean.X = joyBeanRight.X;
        }

        if (joyStickBean.Y != joyBeanRight.Y) {
            joyStickBean.Y = joyBeanRight.Y;
        }

        if (joyStickBean.A != joyBeanRight.A) {
            joyStickBean.A = joyBeanRight.A;
        }

        if (joyStickBean.B != joyBeanRight.B) {
            joyStickBean.B = joyBeanRight.B;
        }

        if (joyStickBean.START != joyBeanRight.START) {
            joyStickBean.START = joyBeanRight.START;
        }
    }

    /**
     * Pairs a device with the index given when it was added; getIndex compares these indices.
     */
    private static class JoyConDevice {
        private InputDevice device;
        private int index;

        public JoyConDevice(InputDevice device, int index) {
            this.device = device;
            this.index = index;
        }

        public InputDevice getDevice() {
            return device;
        }

        public void setDevice(InputDevice device) {
            this.device = device;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * Returns -1 when no device is held, instead of failing on a null device.
         */
        public int getId() {
            if (device != null) {
                return device.getId();
            }
            return -1;
        }

        @Override
        public String toString() {
            return "JoyConDevice{" +
                    "device=" + device +
                    ", index=" + index +
                    '}';
        }
    }

    /**
     * One pairing group: up to one left and one right device, plus per-side snapshots of the
     * latest state each side reported. handleJoyStickBean merges these snapshots into outgoing
     * beans.
     */
    private static class JoyConCombine {
        private JoyConDevice left;
        private JoyConDevice right;
        /**
         * Snapshots start as new beans, so until a side reports, its fields carry the bean's
         * initial values into the merged output.
         */
        private JoyStickBean joyBeanLeft = new JoyStickBean();
        private JoyStickBean joyBeanRight = new JoyStickBean();
        private int group;

        public JoyConCombine(int group) {
            this.group = group;
        }

        public void addLeft(JoyConDevice left) {
            this.left = left;
            LogUtils.d(TAG, "group " + group + ": left joy-con added");
        }

        public void addRight(JoyConDevice right) {
            this.right = right;
            LogUtils.d(TAG, "group " + group + ": right joy-con added");
        }

        /**
         * Clears whichever slot holds the id, checking left first, and reports whether anything
         * changed. The snapshots are kept, so a replacement device inherits its side's last state
         * until it reports.
         */
        public boolean remove(int deviceId) {
            if (left != null && left.getId() == deviceId) {
                left = null;
                LogUtils.d(TAG, "group " + group + ": left joy-con removed");
                return true;
            }

            if (right != null && right.getId() == deviceId) {
                right = null;
                LogUtils.d(TAG, "group " + group + ": right joy-con removed");
                return true;
            }

            return false;
        }

        /**
         * Copies only the left side's fields from an incoming event. A MotionEvent updates the
         * left stick axes; any other event updates L1, L2, LS, the trigger axis value, the four
         * direction flags and SELECT. Because of this split, a button event cannot overwrite the
         * stored stick position, and a stick event cannot overwrite the buttons.
         */
        private void combineLeft(InputEvent inputEvent, JoyStickBean joyStickBean) {
            if (inputEvent == null || joyStickBean == null) {
                return;
            }

            if (inputEvent instanceof MotionEvent) {
                // 左右摇杆数据
                if (joyStickBean.L_X != joyBeanLeft.L_X || joyStickBean.L_Y != joyBeanLeft.L_Y) {
                    joyBeanLeft.L_X = joyStickBean.L_X;
                    joyBeanLeft.L_Y = joyStickBean.L_Y;
                }
            } else {
                if (joyStickBean.L1 != joyBeanLeft.L1) {
                    joyBeanLeft.L1 = joyStickBean.L1;
                }

                if (joyStickBean.L2 != joyBeanLeft.L2) {
                    joyBeanLeft.L2 = joyStickBean.L2;
                }

                if (joyStickBean.LS != joyBeanLeft.LS) {
                    joyBeanLeft.LS = joyStickBean.LS;
                }

                if (!equalsObjects(joyStickBean.L2AxisValue, joyBeanLeft.L2AxisValue)) {
                    joyBeanLeft.L2AxisValue = joyStickBean.L2AxisValue;
                }

                if (joyStickBean.UP != joyBeanLeft.UP) {
                    joyBeanLeft.UP = joyStickBean.UP;
                }

                if (joyStickBean.DOWN != joyBeanLeft.DOWN) {
                    joyBeanLeft.DOWN = joyStickBean.DOWN;
                }

                if (joyStickBean.LEFT != joyBeanLeft.LEFT) {
                    joyBeanLeft.LEFT = joyStickBean.LEFT;
                }

                if (joyStickBean.RIGHT != joyBeanLeft.RIGHT) {
                    joyBeanLeft.RIGHT = joyStickBean.RIGHT;
                }

                if (joyStickBean.SELECT != joyBeanLeft.SELECT) {
                    joyBeanLeft.SELECT = joyStickBean.SELECT;
                }
            }
        }

        /**
         * Mirrors combineLeft for the right side. Motion events update R_X and R_Y; other events
         * update R1, R2, RS, the trigger axis value, X, Y, A, B and START.
         */
        private void combineRight(InputEvent inputEvent, JoyStickBean joyStickBean) {
            if (inputEvent == null || joyStickBean == null) {
                return;
            }

            if (inputEvent instanceof MotionEvent) {
                // 左右摇杆数据
                if (joyStickBean.R_X != joyBeanRight.R_X || joyStickBean.R_Y != joyBeanRight.R_Y) {
                    joyBeanRight.R_X = joyStickBean.R_X;
                    joyBeanRight.R_Y = joyStickBean.R_Y;
                }
            } else {
                if (joyStickBean.R1 != joyBeanRight.R1) {
                    joyBeanRight.R1 = joyStickBean.R1;
                }

                if (joyStickBean.R2 != joyBeanRight.R2) {
                    joyBeanRight.R2 = joyStickBean.R2;
                }

                if (joyStickBean.RS != joyBeanRight.RS) {
                    joyBeanRight.RS = joyStickBean.RS;
                }

                if (!equalsObjects(joyStickBean.R2AxisValue, joyBeanRight.R2AxisValue)) {
                    joyBeanRight.R2AxisValue = joyStickBean.R2AxisValue;
                }

                if (joyStickBean.X != joyBeanRight.X) {
                    joyBeanRight.X = joyStickBean.X;
                }

                if (joyStickBean.Y != joyBeanRight.Y) {
                    joyBeanRight.Y = joyStickBean.Y;
                }

                if (joyStickBean.A != joyBeanRight.A) {
                    joyBeanRight.A = joyStickBean.A;
                }

                if (joyStickBean.B != joyBeanRight.B) {
                    joyBeanRight.B = joyStickBean.B;
                }

                if (joyStickBean.START != joyBeanRight.START) {
                    joyBeanRight.START = joyStickBean.START;
                }
            }
        }

        /**
         * Returns the smaller index when both slots are filled, the single index when only one is
         * filled, or null for an empty group. Example: left 4 and right 1 give 1.
         */
        public Integer getIndex() {
            if (left == null && right == null) {
                return null;
            }

            if (left == null) {
                return right.getIndex();
            }

            if (right == null) {
                return left.getIndex();
            }

            return Math.min(left.getIndex(), right.getIndex());
        }

        @Override
        public String toString() {
            return "JoyConCombine{" +
                    "left=" + left +
                    ", right=" + right +
                    ", joyBeanLeft=" + joyBeanLeft +
                    ", joyBeanRight=" + joyBeanRight +
                    ", group=" + group +
                    '}';
        }

        /**
         * Null-safe equality with the same result as java.util.Objects.equals; this nested copy
         * serves combineLeft and combineRight.
         */
        private boolean equalsObjects(Object o1, Object o2) {
            return o1 == o2 || (o1 != null && o1.equals(o2));
        }
    }

    /**
     * The same null-safe comparison, used by combineJoyConData in the outer class.
     */
    private boolean equalsObjects(Object object1, Object object2) {
        return object1 == object2 || (object1 != null && object1.equals(object2));
    }

    /**
     * Boolean.parseBoolean does not throw; it returns true only for "true" in any letter case, so
     * "1" or "yes" disable support. An empty or missing value keeps the current setting.
     */
    private void parseWorkEnable(HashMap<String, String> configs) {
        if (configs == null) {
            LogUtils.d(TAG, "parseWorkEnable--> configs is null, use default " + enable);
            return;
        }

        String enableStr = configs.get(KEY_JOY_CON_ENABLE);
        if (TextUtils.isEmpty(enableStr)) {
            LogUtils.d(TAG, "parseWorkEnable--> enable not set, use default " + enable);
            return;
        }

        LogUtils.i(TAG, "parseWorkEnable--> enable: " + enableStr);

        try {
            enable = Boolean.parseBoolean(enableStr);
        } catch (Exception e) {
            LogUtils.d(TAG, "parseWorkEnable--> parse enable failed, use default " + enable);
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other parsers, this one resets the mode to combined, rather than keeping the
     * previous mode, when the key is absent, the value is not a number, or the value is neither 0
     * nor 1. Example: "0" selects separate mode, while "2", "abc" and "" (which makes parseInt
     * throw) all give combined.
     */
    private void parseWorkModel(HashMap<String, String> configs) {
        if (configs == null) {
            LogUtils.d(TAG, "parseWorkModel--> configs is null, use combined mode");
            joyConWorkMode = JOY_CON_MODE_COMBINED;
            return;
        }

        String modeStr = configs.get(KEY_JOY_CON_WORK_MODE);
        if (modeStr == null) {
            LogUtils.d(TAG, "parseWorkModel--> work mode not set, use combined mode");
            joyConWorkMode = JOY_CON_MODE_COMBINED;
            return;
        }

        LogUtils.i(TAG, "parseWorkModel--> work mode: " + modeStr);

        try {
            int mode = Integer.parseInt(modeStr);
            if (mode != JOY_CON_MODE_SEPARATE && mode != JOY_CON_MODE_COMBINED) {
                LogUtils.d(TAG, "parseWorkModel--> invalid mode: " + mode + ", use combined mode");
                joyConWorkMode = JOY_CON_MODE_COMBINED;
                return;
            }

            LogUtils.d(TAG, "parseWorkModel--> mode: " + (mode == JOY_CON_MODE_SEPARATE ? "separate" : "combined"));
            joyConWorkMode = mode;
        } catch (NumberFormatException e) {
            LogUtils.d(TAG, "parseWorkModel--> parse mode failed: " + modeStr + ", use combined mode");
            joyConWorkMode = JOY_CON_MODE_COMBINED;
        }
    }

    /**
     * Expects a JSON array of string arrays, for example [["pro","pad"],["joy"]]. Keywords are
     * lowercased here, and empty keywords and groups left empty are dropped, so
     * checkDeviceNameMatch never meets an empty group.
     */
    private void parseNameKeywordsList(HashMap<String, String> configs) {
        if (configs == null) {
            LogUtils.d(TAG, "parseNameKeywordsList--> configs is null");
            return;
        }

        String keywordsStr = configs.get(KEY_JOY_CON_NAME_KEYWORDS_LIST);
        if (TextUtils.isEmpty(keywordsStr)) {
            LogUtils.d(TAG, "parseNameKeywordsList--> name keywords list not set");
            return;
        }

        LogUtils.i(TAG, "parseNameKeywordsList--> name keywords list: " + keywordsStr);

        try {
            JSONArray jsonArray = new JSONArray(keywordsStr);
            // The list is cleared only after the outer JSON parses, so malformed text keeps the
            // previous keywords. An element that is not an array fails after the clear and leaves
            // only the groups read before it.
            nameKeywordsList.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray keywordGroup = jsonArray.getJSONArray(i);
                ArrayList<String> group = new ArrayList<>();

                for (int j = 0; j < keywordGroup.length(); j++) {
                    String keyword = keywordGroup.getString(j);
                    if (!TextUtils.isEmpty(keyword)) {
                        group.add(keyword.toLowerCase());
                    }
                }

                if (!group.isEmpty()) {
                    nameKeywordsList.add(group);
                }
            }

            LogUtils.d(TAG, "parseNameKeywordsList--> parsed name keywords list: " + nameKeywordsList);
        } catch (Exception e) {
            LogUtils.d(TAG, "parseNameKeywordsList--> parse name keywords list failed: " + keywordsStr);
            e.printStackTrace();
        }
    }

    /**
     * Groups are alternatives, and every keyword within a group must occur. Example: with
     * [["pro","pad"],["joy"]], "Joy Stick" lowercases to "joy stick" and matches the second group,
     * while "Pro Stick" matches neither. Returns false for an empty name or when no groups are
     * configured.
     */
    private boolean checkDeviceNameMatch(String deviceName) {
        if (TextUtils.isEmpty(deviceName) || nameKeywordsList.isEmpty()) {
            return false;
        }

        String lowerCaseName = deviceName.toLowerCase();
        for (ArrayList<String> group : nameKeywordsList) {
            boolean allMatch = true;
            for (String keyword : group) {
                if (!lowerCaseName.contains(keyword)) {
                    allMatch = false;
                    break;
                }
            }

            if (allMatch) {
                LogUtils.d(TAG, "checkDeviceNameMatch--> device name: " + deviceName + " matches keywords: " + group);
                return true;
            }
        }

        LogUtils.d(TAG, "checkDeviceNameMatch--> device name: " + deviceName + " does not match any keywords");
        return false;
    }

    /**
     * Reads a JSON array. getString coerces numbers, so [1234] and ["1234"] both store "1234".
     * Entries must be decimal, because isNintendoDevice compares them with String.valueOf of the
     * int id, so "0x4D2" never matches.
     */
    private void parseVendorIdList(HashMap<String, String> configs) {
        if (configs == null) {
            LogUtils.i(TAG, "parseVendorIdList--> configs is null");
            return;
        }

        String vendorIdListStr = configs.get(KEY_SWITCH_VENDOR_ID_LIST);
        if (TextUtils.isEmpty(vendorIdListStr)) {
            LogUtils.i(TAG, "parseVendorIdList--> vendor id list not set");
            return;
        }

        LogUtils.i(TAG, "parseVendorIdList--> vendor id list: " + vendorIdListStr);

        try {
            JSONArray jsonArray = new JSONArray(vendorIdListStr);
            vendorIdList.clear();

            // Empty strings are skipped. Duplicates are kept, which only repeats a contains hit.
            for (int i = 0; i < jsonArray.length(); i++) {
                String vendorId = jsonArray.getString(i);
                if (!TextUtils.isEmpty(vendorId)) {
                    vendorIdList.add(vendorId);
                }
            }

            LogUtils.d(TAG, "parseVendorIdList--> parsed vendor id list: " + vendorIdList);
        } catch (Exception e) {
            LogUtils.d(TAG, "parseVendorIdList--> parse vendor id list failed: " + vendorIdListStr);
            e.printStackTrace();
        }
    }

    /**
     * Uses the same format and failure handling as parseVendorIdList, filling the left product id
     * list that isLeftJoyConProduct consults.
     */
    private void parseLeftJoyConProductIdList(HashMap<String, String> configs) {
        if (configs == null) {
            LogUtils.d(TAG, "parseLeftJoyConProductIdList--> configs is null");
            return;
        }

        String productIdListStr = configs.get(KEY_SWITCH_JOY_CON_LEFT_PRODUCT_ID_LIST);
        if (TextUtils.isEmpty(productIdListStr)) {
            LogUtils.d(TAG, "parseLeftJoyConProductIdList--> left joy-con product id list not set");
            return;
        }

        LogUtils.i(TAG, "parseLeftJoyConProductIdList--> left joy-con product id list: " + productIdListStr);

        try {
            JSONArray jsonArray = new JSONArray(productIdListStr);
            leftJoyConProductIdList.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                String productId = jsonArray.getString(i);
                if (!TextUtils.isEmpty(productId)) {
                    leftJoyConProductIdList.add(productId);
                }
            }

            LogUtils.d(TAG, "parseLeftJoyConProductIdList--> parsed left joy-con product id list: " + leftJoyConProductIdList);
        } catch (Exception e) {
            LogUtils.d(TAG, "parseLeftJoyConProductIdList--> parse left joy-con product id list failed: " + productIdListStr);
            e.printStackTrace();
        }
    }

    /**
     * Same as the left parser, for the right list. An id present in both lists is classified as
     * left by getJoyConType.
     */
    private void parseRightJoyConProductIdList(HashMap<String, String> configs) {
        if (configs == null) {
            LogUtils.d(TAG, "parseRightJoyConProductIdList--> configs is null");
            return;
        }

        String productIdListStr = configs.get(KEY_SWITCH_JOY_CON_RIGHT_PRODUCT_ID_LIST);
        if (TextUtils.isEmpty(productIdListStr)) {
            LogUtils.d(TAG, "parseRightJoyConProductIdList--> right joy-con product id list not set");
            return;
        }

        LogUtils.i(TAG, "parseRightJoyConProductIdList--> right joy-con product id list: " + productIdListStr);

        try {
            JSONArray jsonArray = new JSONArray(productIdListStr);
            rightJoyConProductIdList.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                String productId = jsonArray.getString(i);
                if (!TextUtils.isEmpty(productId)) {
                    rightJoyConProductIdList.add(productId);
                }
            }

            LogUtils.d(TAG, "parseRightJoyConProductIdList--> parsed right joy-con product id list: " + rightJoyConProductIdList);
        } catch (Exception e) {
            LogUtils.d(TAG, "parseRightJoyConProductIdList--> parse right joy-con product id list failed: " + productIdListStr);
            e.printStackTrace();
        }
    }

    /**
     * Exact string match against the configured entries, so "01234" does not match an id of 1234.
     */
    private boolean findVendorId(String vendorId) {
        if (TextUtils.isEmpty(vendorId)) {
            return false;
        }
        return vendorIdList.contains(vendorId);
    }

    private boolean findLeftJoyConProductId(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return false;
        }
        return leftJoyConProductIdList.contains(productId);
    }

    private boolean findRightJoyConProductId(String productId) {
        if (TextUtils.isEmpty(productId)) {
            return false;
        }
        return rightJoyConProductIdList.contains(productId);
    }

    /**
     * Logs list membership, then also accepts the built-in vendor constant, so the constant is
     * recognized even with an empty list.
     */
    private boolean isNintendoDevice(int vendorId) {
        boolean isInList = findVendorId(String.valueOf(vendorId));
        if (isInList) {
            LogUtils.d(TAG, "vendor id: " + vendorId + " is in list");
        } else {
            LogUtils.d(TAG, "vendor id: " + vendorId + " is not in list");
        }

        return isInList || vendorId== NINTENDO_VENDOR_ID;
    }

    /**
     * The product checks follow the same list-or-constant rule as the vendor check.
     */
    private boolean isLeftJoyConProduct(int productId) {
        boolean isInList = findLeftJoyConProductId(String.valueOf(productId));
        if (isInList) {
            LogUtils.d(TAG, "product id: " + productId + " is in left list");
        } else {
            LogUtils.d(TAG, "product id: " + productId + " is not in left list");
        }
        return isInList || productId == JOY_CON_L_PRODUCT_ID;
    }

    private boolean isRightJoyConProduct(int productId) {
        boolean isInList = findRightJoyConProductId(String.valueOf(productId));
        if (isInList) {
            LogUtils.d(TAG, "product id: " + productId + " is in right list");
        } else {
            LogUtils.d(TAG, "product id: " + productId + " is not in right list");
        }
        return isInList || productId == JOY_CON_R_PRODUCT_ID;
    }

    /**
     * Read by isJoyCon, getDeviceIndex and handleJoyStickBean. Through isJoyCon, addDevice also
     * sees every device as unclassified while this is false.
     */
    private boolean isEnable() {
        return enable;
    }
}
