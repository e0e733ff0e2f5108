/*
 * Holds process-wide virtual controller state behind a lazily created singleton: the loaded layout
 * config, virtual type, mouse mode and sensitivity, edit flags, and a JSON snapshot of the layout
 * being edited. The editing helpers rebuild that snapshot as a fresh object on each read, so
 * getNextHandleKeyId and createCombineKeyEntity need setCurrentEditEntity to have run first.
 * Joystick ids come from the loaded config, then the default JSON config, then 0. The edit index
 * for each mode is saved through SPUtils under a key built from the bridge service's gid and the
 * virtual type, and is also put in an in-memory map.
 */
package com.controller.input.virtualController.entity;

import android.text.TextUtils;

import com.controller.data.GamePadDataCenter;
import com.controller.input.virtualController.view.VirtualControllerConfigLoader;
import com.controller.utils.SPUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.api.APIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VirtualEntityManager {

    private static final String TAG = "VirtualEntityManager";
    private VirtualAllEntity mVirtualAllEntity;
    /**
     * Volatile so that the double-checked locking in getInstance sees a fully built instance.
     * clear() sets it back to null, so the next getInstance creates a new object.
     */
    public static volatile VirtualEntityManager sVirtualEntityManager;
    /**
     * -1 means no type has been set. clear() restores -1.
     */
    public int virtualType = -1;
    private boolean isMouseEnable;
    private boolean isInEditHandleMode;
    private boolean isDisplayDesc = false;
    /**
     * Kept as a JSON string rather than an object, so every getCurrentEditEntity call returns an
     * independent copy. Changes to that copy do not reach this snapshot until setCurrentEditEntity
     * is called again.
     */
    private String mCurrentEntity;
    public int curEditIndex = 0;
    private VirtualGroupEntity defaultJsonEntity;
    public float game_mouse_sensitivity;
    public int mouseMode;
    private String userId;
    private String gid;
    /**
     * Maps a virtual type to its edit index. Only setCurrentEditIndex writes to it.
     */
    private Map<Integer, Integer> map = new ConcurrentHashMap<>();

    public boolean isDisplayDesc() {
        return isDisplayDesc;
    }

    public void setDisplayDesc(boolean displayDesc) {
        isDisplayDesc = displayDesc;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }


    public boolean isInEditHandleMode() {
        return isInEditHandleMode;
    }

    public VirtualGroupEntity getDefaultJsonEntity() {
        return defaultJsonEntity;
    }


    public void setDefaultJsonEntity(VirtualGroupEntity defaultJsonEntity) {
        this.defaultJsonEntity = defaultJsonEntity;
    }


    /**
     * Deserializes on every call. Gson returns null when no entity has been stored yet.
     */
    public VirtualGroupEntity getCurrentEditEntity() {
        Gson gson = new Gson();
        return gson.fromJson(mCurrentEntity, new TypeToken<VirtualGroupEntity>() {
        }.getType());
    }


    public void setCurrentEditEntity(VirtualGroupEntity currentEditEntity) {
        Gson gson = new Gson();
        mCurrentEntity = gson.toJson(currentEditEntity);
    }


    public void setMouseMode(int mouseMode) {
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "setMouseMode" + mouseMode);
        this.mouseMode = mouseMode;
    }


    public void setGame_mouse_sensitivity(float game_mouse_sensitivity) {
        this.game_mouse_sensitivity = game_mouse_sensitivity;
    }


    /**
     * Returns true only when a config is loaded and its flag is exactly 1. Any other value, or no
     * config, gives false.
     */
    public boolean isPinchMouseScrollOpen() {
        if (mVirtualAllEntity != null && mVirtualAllEntity.pinch_to_mouse_scroll == 1) {
            return true;
        }
        return false;
    }


    public void setInEditHandleMode(boolean handleMode) {
        isInEditHandleMode = handleMode;
    }

    public int getVirtualType() {
        return virtualType;
    }

    public void setVirtualType(int virtualType) {
        this.virtualType = virtualType;
    }

    public boolean isMouseEnable() {
        return isMouseEnable;
    }

    public void setMouseEnable(boolean mouseEnable) {
        isMouseEnable = mouseEnable;
    }

    public VirtualAllEntity getVirtualAllEntity() {
        return mVirtualAllEntity;
    }

    public void setVirtualAllEntity(VirtualAllEntity virtualAllEntity) {
        this.mVirtualAllEntity = virtualAllEntity;
    }

    private VirtualEntityManager() {

    }

    public static VirtualEntityManager getInstance() {
        if (sVirtualEntityManager == null) {
            synchronized (VirtualEntityManager.class) {
                if (sVirtualEntityManager == null) {
                    sVirtualEntityManager = new VirtualEntityManager();
                }
            }
        }
        return sVirtualEntityManager;
    }

    /**
     * Also drops the static instance, so later getInstance calls get a fresh object with default
     * field values. Callers still holding this object keep its sensitivity, ids, and default and
     * edit entities.
     */
    public void clear() {
        mVirtualAllEntity = null;
        virtualType = -1;
        isMouseEnable = false;
        isInEditHandleMode = false;
        isDisplayDesc = false;
        sVirtualEntityManager = null;
        mouseMode = 0;
    }

    /**
     * 获取下一个可用的按键 id（当前最大 id + 1）
     */
    public int getNextHandleKeyId() {
        // Works on a copy of the edit snapshot. If none was set, the copy is null and the loop
        // throws.
        VirtualGroupEntity virtualAllEntity = getCurrentEditEntity();
        // Starting at 0 keeps the result at 1 or more. For example, key ids 2, 7 and 5 give 8, and
        // an empty key list gives 1.
        int maxNumber = 0;
        for (int i = 0; i < virtualAllEntity.keys.size(); i++) {
            maxNumber = Math.max(maxNumber, virtualAllEntity.keys.get(i).id);
        }
        return maxNumber + 1;
    }

    /**
     * 创建组合键
     */
    public VirtualViewEntity createCombineKeyEntity(HashMap<Integer, Map<Integer, Integer>> combineMap, boolean isFlat, String name) {
        // The template file is chosen by the show-name-description setting. The key with id 3
        // becomes the template, and if several match, the last one wins.
        VirtualGroupEntity defaultEntity = VirtualControllerConfigLoader.getVritualConfigLocal(GamePadDataCenter.getInstance().isShowNameDesc() ? "simple-nodesc.json" : "simple.json");
        VirtualViewEntity simpleDigitalBtn = null;
        VirtualViewEntity digitalWcdc = null;
        for (int i = 0; i < defaultEntity.keys.size(); i++) {
            if (defaultEntity.keys.get(i).id == 3) {
                digitalWcdc = defaultEntity.keys.get(i);
            }
        }
        // If no key has id 3 this is null and the next line throws.
        simpleDigitalBtn = digitalWcdc;
        simpleDigitalBtn.id = getNextHandleKeyId();
        // Flat combos get view type 109 and grouped combos get 110.
        simpleDigitalBtn.keyData.viewType = isFlat ? 109 : 110;
        // A null or empty name falls back to the "组合" label for both desc and name.
        simpleDigitalBtn.keyData.desc = TextUtils.isEmpty(name) ? "组合" : name;
        simpleDigitalBtn.keyData.name = TextUtils.isEmpty(name) ? "组合" : name;
        List<CombineKeyEntity> combineKeyEntities = new ArrayList<>();
        // Flat mode collects every inner-map value into one cmd list in map iteration order and
        // drops the inner keys. For example, {1:{5:30}, 2:{6:31}} yields cmd [30, 31], in whatever
        // order the HashMap iterates.
        if (isFlat) {
            List<Integer> cmdArr = new ArrayList<>();
            for (Integer keyCode : combineMap.keySet()) {
                Map<Integer, Integer> keyEvent = combineMap.get(keyCode);
                for (Integer key : keyEvent.keySet()) {
                    cmdArr.add(keyEvent.get(key));
                }
            }
            simpleDigitalBtn.keyData.cmd = cmdArr;
        } else {
            // Grouped mode makes one child per outer entry, using the inner key as the child's
            // viewType and the inner value as its single cmd. If an inner map has several entries,
            // the last one iterated is kept.
            for (Integer keyCode : combineMap.keySet()) {
                CombineKeyEntity combineKeyEntity = new CombineKeyEntity();
                Map<Integer, Integer> keyEvent = combineMap.get(keyCode);
                for (Integer key : keyEvent.keySet()) {
                    combineKeyEntity.viewType = key;
                    List<Integer> cmdArr = new ArrayList<>();
                    cmdArr.add(keyEvent.get(key));
                    combineKeyEntity.cmd = cmdArr;
                }
                combineKeyEntities.add(combineKeyEntity);
            }
            simpleDigitalBtn.childKeyData = combineKeyEntities;
        }
        return simpleDigitalBtn;
    }

    /**
     * Lookup order is the loaded config, then the default JSON entity, then 0 when neither is set.
     */
    public int getLeftId() {
        if (mVirtualAllEntity == null) {
            if (defaultJsonEntity == null) {
                return 0;
            }
            return defaultJsonEntity.left_screen_joystick_id;
        } else {
            return mVirtualAllEntity.left_screen_joystick_id;

        }
    }

    public int getRightId() {
        if (mVirtualAllEntity == null) {
            if (defaultJsonEntity == null) {
                return 0;
            }
            return defaultJsonEntity.right_screen_joystick_id;
        } else {
            return mVirtualAllEntity.right_screen_joystick_id;

        }
    }

    /**
     * Copies by serializing to JSON and reading it back, so fields Gson skips, such as transient
     * ones, are not copied.
     */
    public VirtualViewEntity deepClone(VirtualViewEntity entity) {
        String json = new Gson().toJson(entity);
        Gson gson = new Gson();
        return gson.fromJson(json, new TypeToken<VirtualViewEntity>() {
        }.getType());
    }

    /**
     * Scans every row and does not stop early, so a duplicate id returns the last match. Returns
     * null when the id is not found.
     */
    public LineNumberBean getLineNumberBean(Integer keyId, NewKeyboardEntry controllerEntry) {
        LineNumberBean lineNumberBean = null;
        for (int i = 0; i < controllerEntry.keys.size(); i++) {
            List<LineNumberBean> lineNumberBeans = controllerEntry.keys.get(i);
            for (int j = 0; j < lineNumberBeans.size(); j++) {
                if (keyId == lineNumberBeans.get(j).id) {
                    lineNumberBean = lineNumberBeans.get(j);
                }
            }

        }
        return lineNumberBean;
    }

    /**
     * 创建VirtualViewEntity
     */
    public VirtualViewEntity creatVirtualViewEntity(LineNumberBean lineNumberBean) {
        // Uses a fixed 60x60 layout and fixed background resource names, and desc is taken from
        // the source name. The cmd list is assigned by reference, so it is shared with the source
        // bean.
        VirtualViewEntity entity = new VirtualViewEntity();
        entity.id = lineNumberBean.id;
        VirtualLayoutEntity keyLayout = new VirtualLayoutEntity();
        keyLayout.width = 60;
        keyLayout.height = 60;
        entity.keyLayout = keyLayout;
        VirtualKeyDataEntity keyData = new VirtualKeyDataEntity();
        keyData.viewType = lineNumberBean.keyData.viewType;
        keyData.pressMode = lineNumberBean.keyData.pressMode;
        keyData.cmd = lineNumberBean.keyData.cmd;
        keyData.name = lineNumberBean.keyData.name;
        keyData.desc = lineNumberBean.keyData.name;
        keyData.cmd = lineNumberBean.keyData.cmd;
        keyData.bgH = "button_hl_bg";
        keyData.bgN = "controller_joystick_bg_right_uia";
        keyData.src = lineNumberBean.keyData.src;
        entity.keyData = keyData;
        return entity;
    }

    /**
     * Uses the bridge service's gid, not this class's gid field. The storage key is the two
     * numbers joined as text, so gid 12 and type 3 give "123".
     */
    public void setCurrentEditIndex(int vritualType, int editIndex) {
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "setCurrentEditIndex,mode:" + vritualType + ",index:" + editIndex);
        int gid = APIFactory.getIGamePadBridgeService().getGid();
        SPUtils.saveInputData(GamePadDataCenter.getInstance().getContext(), gid + "" + vritualType, editIndex);
        if (map != null) {
            map.put(vritualType, editIndex);
        }
    }

    /**
     * Reads only the persisted value and does not consult the in-memory map.
     */
    public int getCurEditIndex(int virtualType) {
        int gid = APIFactory.getIGamePadBridgeService().getGid();
        int inputData = SPUtils.getInputData(GamePadDataCenter.getInstance().getContext(), gid + "" + virtualType);
        return inputData;
    }

    /**
     * 启用鼠标并设置默认鼠标模式（4）
     */
    public void setDefaultMode() {
        // Enables the mouse first, then sets mode 4 through setMouseMode so that the change is
        // logged.
        setMouseEnable(true);
        setMouseMode(4);
    }
}
