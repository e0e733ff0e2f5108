/*
 * Builds the on-screen virtual gamepad from JSON layouts and decides whether it is shown.
 * getControllerListAndSetDefault measures the screen and fetches the layout list over HTTP.
 * handleRsp parses that list, checks its gid, picks the entry whose mode equals default_mode
 * (preferring a saved file on disk) and passes it to setupView. createLayout makes the same choice
 * from the list already held by VirtualEntityManager, falling back to getDefaultOrEditHandle,
 * which reads an edited local file or a bundled asset. setupView saves the layout file, applies
 * the hide rules and routes each key through addSingleHandleKey, which scales it and adds the
 * matching element to VirtualControllerNew.
 */
package com.controller.input.virtualController.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.controller.data.GamePadDataCenter;
import com.controller.input.virtualController.entity.VirtualAllEntity;
import com.controller.input.virtualController.entity.VirtualEntityManager;
import com.controller.input.virtualController.entity.VirtualGroupEntity;
import com.controller.input.virtualController.entity.VirtualViewEntity;
import com.controller.listener.OnGamePadFinishListener;
import com.controller.manager.ResourceManager;
import com.controller.utils.FileUtils;
import com.controller.utils.NetWorkUtils;
import com.controller.utils.OnNetCallBack;
import com.controller.utils.SyUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.api.APIFactory;
import com.draletro.play.config.NetApi2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * The create... calls in addSingleHandleKey have no import or local definition, so they resolve to
 * VirtualControllerConfigBase, the only supertype. This class only chooses, scales and routes the
 * entities. Screen size, the context and the last parsed list live in static fields, so every
 * instance shares them.
 */
public class VirtualControllerConfigLoader extends VirtualControllerConfigBase {
    private static final String TAG = "VirtualControllerConfig";

    /**
     * These values are matched against keyData.viewType in the switch of addSingleHandleKey. The
     * numbers in the trailing comments, and in the case labels below, are ordinal labels rather
     * than the values themselves: for example, "1" marks 100.
     */
    public static final int VIEW_TYPE_XYAB = 100;//1手柄上组合键
    public static final int VIEW_TYPE_LEFT_ANALOG_STICK = 101;//2手柄左摇杆
    public static final int VIEW_TYPE_RIGHT_ANALOG_STICK = 102;//3手柄右摇杆
    public static final int VIEW_TYPE_LEFT_TRIGGER = 103;//4手柄上边键
    public static final int VIEW_TYPE_RIGHT_TRIGGER = 104;//5手柄上边键
    public static final int VIEW_TYPE_KEY_BOARD = 105;//6键盘按键
    public static final int VIEW_TYPE_RELATIVE_ABSOLUTE_SWITCH = 106;//7鼠标相对绝对模式转换
    public static final int VIEW_TYPE_KEY_MOUSE = 107;//8鼠标按键(多按一点)
    public static final int VIEW_TYPE_KEY_DIRECTION_TRIGGER = 108;//9七向键盘
    public static final int VIEW_TYPE_KEY_COMBINATION = 109;//10键盘组合键(多按一点)
    public static final int VIEW_TYPE_KEY_COMBINATION_ANY = 110;
    public static final int VIEW_TYPE_KEY_SCOLL = 111;
    public static final int VIEW_TYPE_ROUND_MENU_VIEW = 112;
    public static final int VIEW_TYPE_CLICK_JOY = 113;//12视角点击

    public static final int VIEW_TYPE_SHOW_INPUT = 120;
    public static final int VIEW_TYPE_START_ZOOM = 121;

    public static final int VIEW_TYPE_SINGLE_BUTTON = 300;//单独键

    /**
     * Special modes that sit outside the server's mode numbers. KEY_LOACAL (-1) selects the local
     * default or edited layout. KEY_HIDE (-2) makes createLayout hide the controller and load
     * nothing, and updateFileByMode skips it because it falls below KEY_LOACAL.
     */
    public static final int KEY_LOACAL = -1;
    public static final int KEY_HIDE = -2;

    private static Context mContext;
    private static VirtualAllEntity mCurrentVirtualGroupEntity;
    private VirtualControllerNew mVirtualControllerNew;

    /**
     * These fallbacks hold only until createLayout or getControllerListAndSetDefault overwrites
     * them with the real display metrics.
     */
    private static int screenHeight = 720;
    private static int screenWidth = 1280;
    private static float screenDensity = 1;

    private static int maxRetryTime = 3;
    private static int retryTime = 0;

    private static String mCurrentConfigPath;

    public static final String KEY_SUFFIX = ".json";
    public static final String OSC_PREFERENCE = "OSC";

    /**
     * Any exception from ResourceManager is swallowed, so a caller gets null both for a missing
     * drawable and for a failed lookup, and must handle null either way.
     */
    public static Drawable getDrawable(Context context, String drawable) {
        Drawable d = null;
        try {
            d = ResourceManager.getDrawable(drawable);
        } catch (Exception e) {
        }
        return d;
    }

    /**
     * Keeps the application-wide context rather than the caller's component context in the static
     * field.
     */
    public static void initContext(Context appContext) {
        mContext = appContext.getApplicationContext();
    }

    /**
     * The mode decides the source. KEY_HIDE hides the controller. KEY_LOACAL, or no list loaded
     * yet, uses the local layout. Any other mode is looked up in the loaded controller_list.
     */
    public void createLayout(VirtualControllerNew vcn, int mode, Context context) {
        mVirtualControllerNew = vcn;

        // The screen size is read before any layout is chosen, so that the controller knows the
        // screen size even on the hide path.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenDensity = displayMetrics.density;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        if (vcn != null) {
            vcn.setScreenHeight(screenHeight);
            vcn.setScreenWidth(screenWidth);
        }
        // Returns before any layout is read or any file is written, so a hidden controller keeps
        // whatever elements it already had.
        if (mode == KEY_HIDE) {
            vcn.hide();
            return;
        } else {
            VirtualGroupEntity mVirtualGroupEntity = null;
            VirtualAllEntity virtualAllEntity = VirtualEntityManager.getInstance().getVirtualAllEntity();
            // The first list entry whose mode equals the requested mode wins, and any later entry
            // with the same mode is never looked at.
            if (virtualAllEntity != null && mode != KEY_LOACAL) {
                List<VirtualGroupEntity> controller_list = virtualAllEntity.controller_list;
                boolean notFindConfig = true;
                for (int i = 0; i < controller_list.size(); i++) {
                    if (mode == controller_list.get(i).mode) {
                        // A layout saved on disk for this mode, at its current edit index, takes
                        // priority over the server entry. An empty path means no such file exists.
                        // For example, if mode 3 has a saved edit, that file is parsed instead of
                        // using controller_list's copy.
                        String customFilePath = FileUtils.handleJsonPathExists(mode, VirtualEntityManager.sVirtualEntityManager.getCurEditIndex(mode));
                        if (!TextUtils.isEmpty(customFilePath)) {
                            mVirtualGroupEntity = fileConvertToEntity(customFilePath);
                        } else {
                            mVirtualGroupEntity = controller_list.get(i);
                        }
                        notFindConfig = false;
                        break;
                    }
                }
                // If no entry matches, the local layout is used and KEY_LOACAL is recorded as the
                // virtual type. setupView still receives the requested mode, so the fallback
                // layout is saved under that mode's file name.
                if (notFindConfig) {
                    mVirtualGroupEntity = getDefaultOrEditHandle();
                    setDefaultMode(KEY_LOACAL);
                }
            } else {
                mVirtualGroupEntity = getDefaultOrEditHandle();
                setDefaultMode(KEY_LOACAL);
            }
            setupView(vcn, context, mVirtualGroupEntity, mode);
        }
    }

    /**
     * Returns null when the file is missing or empty. A Gson parse error is not caught here and
     * propagates to the caller: handleRsp catches it, createLayout does not.
     */
    public static VirtualGroupEntity fileConvertToEntity(String url) {
        VirtualGroupEntity entity = null;
        String handlerFileInfo = FileUtils.readFile(url);
        if (handlerFileInfo != null && handlerFileInfo.length() > 0) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass supplies the generic Type that Gson needs to build
            // a VirtualGroupEntity.
            entity = gson.fromJson(handlerFileInfo,
                    new TypeToken<VirtualGroupEntity>() {
                    }.getType());
        }
        return entity;
    }

    /**
     * Writes the entity as the saved layout for index 0 only when that file does not exist yet, so
     * an existing edited layout is never overwritten here. After that, any legacy file for the
     * mode is deleted. KEY_HIDE (-2) falls below KEY_LOACAL and is ignored, as is a null entity
     * such as the "no match" case from handleRsp, so KEY_LOACAL itself is still written.
     */
    public static void updateFileByMode(int mode, VirtualGroupEntity entity) {
        if (mode < KEY_LOACAL || entity == null) {
            return;
        }
        // Only edit index 0 is written here, whatever the current edit index for the mode is.
        String newFileName = FileUtils.getHandleJsonPath(mode, 0);
        APIFactory.getIGamePadBridgeService().debugLog(TAG, "getHandleJsonPath: " + newFileName);
        boolean newFileExist = FileUtils.isFileExist(newFileName);
        if (!newFileExist) {
            boolean written = FileUtils.writeStringToFile(new Gson().toJson(entity), newFileName, false);
            if (written) {
                APIFactory.getIGamePadBridgeService().waterLog(TAG, " write file success :" + newFileName);
            } else {
                APIFactory.getIGamePadBridgeService().waterLog(TAG, " write file failed :" + newFileName);
            }
        }

        // This step runs whether or not the new file was written, so the legacy file is also
        // removed when the write fails.
        String oldFileName = FileUtils.getHandleOldJsonPath(mode);
        APIFactory.getIGamePadBridgeService().debugLog(TAG, "handleOldJsonPath: " + oldFileName);
        boolean oldFileExist = FileUtils.isFileExist(oldFileName);
        if (oldFileExist) {
            boolean deleted = FileUtils.deleteFile(oldFileName);
            if (deleted) {
                APIFactory.getIGamePadBridgeService().waterLog(TAG, " delete old file success :" + newFileName);
            } else {
                APIFactory.getIGamePadBridgeService().waterLog(TAG, " delete old failed :" + newFileName);
            }
        }
    }

    /**
     * 获取本地手柄配置文件
     */
    public static VirtualGroupEntity getDefaultOrEditHandle() {
        VirtualEntityManager.getInstance().getGid();
        // Looks for an edited local layout at the current edit index of KEY_LOACAL. An empty
        // result means none exists, and a bundled asset is used instead.
        String editFilePath = FileUtils.handleJsonPathExists(KEY_LOACAL, VirtualEntityManager.sVirtualEntityManager.getCurEditIndex(KEY_LOACAL));
        APIFactory.getIGamePadBridgeService().waterLog(TAG, "editFilePath:" + editFilePath);
        VirtualGroupEntity entity = null;
        if (TextUtils.isEmpty((editFilePath))) {
            String assetName = "";
            // Neither asset name contains "sdcard", so getVritualConfigLocal reads both of them
            // from the assets folder rather than from a file path.
            assetName = GamePadDataCenter.getInstance().isShowNameDesc() ? "simple-nodesc.json" : "simple.json";
            entity = getVritualConfigLocal(assetName);
            if (entity == null) {
                APIFactory.getIGamePadBridgeService().waterLog(TAG, "parse default json failed");
            } else {
                APIFactory.getIGamePadBridgeService().waterLog(TAG, "parse default json success");
            }
        } else {
            entity = fileConvertToEntity(editFilePath);
        }

        // The result is handed on even when it is null, so VirtualEntityManager always sees the
        // outcome of the latest local load.
        VirtualEntityManager.getInstance().setDefaultJsonEntity(entity);
        return entity;
    }

    /**
     * Entry point for the network path. It stores the context and measures the screen exactly as
     * createLayout does, and the listener is notified by getCurrentVirtualFromNetWork or
     * handleRsp.
     */
    public void getControllerListAndSetDefault(VirtualControllerNew vcn, Context context, String url, OnGamePadFinishListener onGamePadFinishListener) {
        mContext = context.getApplicationContext();
        mVirtualControllerNew = vcn;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        screenDensity = displayMetrics.density;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        if (vcn != null) {
            vcn.setScreenHeight(screenHeight);
            vcn.setScreenWidth(screenWidth);
        }
        getCurrentVirtualFromNetWork(vcn, context, url, onGamePadFinishListener);
    }

    public static VirtualGroupEntity getVritualConfigLocal(String name) {
        VirtualGroupEntity entity = null;
        String handlerFileInfo;
        // The source is chosen by the name: a name containing "sdcard" is read as a file path, and
        // any other name is read as an asset. For example, "simple.json" opens the asset of that
        // name.
        if (name.contains("sdcard"))
            handlerFileInfo = FileUtils.readFile(name);
        else
            handlerFileInfo = getFromAssets(name);
        if (handlerFileInfo != null && handlerFileInfo.length() > 0) {
            Gson gson = new Gson();
            entity = gson.fromJson(handlerFileInfo,
                    new TypeToken<VirtualGroupEntity>() {
                    }.getType());
        }
        return entity;
    }

    /**
     * The layout file is saved first, before any hide decision, so the saved copy is written even
     * when nothing is drawn. The three hide checks are tried in order, and only the last branch
     * adds elements.
     */
    public void setupView(VirtualControllerNew vcn, Context context, VirtualGroupEntity entity, int mode) {
        updateFileByMode(mode, entity);//刷新handle file
        APIFactory.getIGamePadBridgeService().debugLog(TAG, "setupView: Mode:" + mode);
        // A hide requested before the controller finished loading wins over every other rule, and
        // it leaves the controller marked hidden without adding keys.
        boolean isHideBeforeLoadingControl = GamePadDataCenter.getInstance().isIsHideBeforeLoadingControl();
        if (isHideBeforeLoadingControl) {
            GamePadDataCenter.getInstance().setHideController(true);
            APIFactory.getIGamePadBridgeService().waterLog(TAG, "call hideGamePad before loadingControllerInfo,so hide");
        } else if (!APIFactory.getIGamePadBridgeService().isPhysicalInputDeviceDisable() && APIFactory.getIGamePadBridgeService().isExistInputDevices() && !APIFactory.getIGamePadBridgeService().isGamePadEffectDevice()) {
            APIFactory.getIGamePadBridgeService().waterLog(TAG, "exist input devices,hide virtual gamePad");
            GamePadDataCenter.getInstance().setHideController(true);
        } else if (APIFactory.getIGamePadBridgeService().isJoinWatchMode() && !APIFactory.getIGamePadBridgeService().hasAllocateControl()) {
            GamePadDataCenter.getInstance().setHideController(true);
            APIFactory.getIGamePadBridgeService().waterLog(TAG, "current watch mode , hide gamepad");
        } else {
            // 创建最终handler json数据的过程 + 是否隐藏手柄当前判断
            if (entity == null) {
                APIFactory.getIGamePadBridgeService().waterLog(TAG, "handle entity find null");
                return;
            }
            APIFactory.getIGamePadBridgeService().waterLog(TAG, "handle json:"+ entity.toString());
            // A layout with a null or empty key list neither shows the controller nor adds
            // elements.
            if (entity != null && entity.keys != null && entity.keys.size() > 0) {
                if (mVirtualControllerNew != null) {
                    // On both the createLayout path and the network path this field was set to vcn
                    // first, so show and addElement act on the same controller.
                    mVirtualControllerNew.show();
                }

                /**
                 * 如果绑定摇杆，隐藏相关键
                 */
                if (entity != null) {
                    // Keys whose id equals a bound joystick id are flagged hidden so that
                    // addSingleHandleKey skips them. The flag is written into the entity itself,
                    // and when that entity came straight from controller_list, the copy held by
                    // VirtualEntityManager changes too.
                    for (int i = 0; i < entity.keys.size(); i++) {
                        VirtualViewEntity downEntityTemp = entity.keys.get(i);
                        if (downEntityTemp.id == VirtualEntityManager.getInstance().getLeftId()
                                || downEntityTemp.id == VirtualEntityManager.getInstance().getRightId()) {
                            downEntityTemp.isHide = true;
                            APIFactory.getIGamePadBridgeService().waterLog(TAG, "id :" + downEntityTemp.id + " need to hide cause has config joystick id ");
                        }
                    }
                }

                for (VirtualViewEntity keysEntity : entity.keys) {
                    addSingleHandleKey(vcn, context, keysEntity);
                }

            }
        }
    }

    public static void addSingleHandleKey(VirtualControllerNew vcn, Context context, VirtualViewEntity keysEntity) {
        // Positions use separate horizontal and vertical scales, and the (int) cast truncates. For
        // example, left 101 with a horizontal scale of 1.5 gives 151.5, stored as 151.
        int left = (int) (keysEntity.keyLayout.left * GamePadDataCenter.getInstance().getScaleHor());
        int top = (int) (keysEntity.keyLayout.top * GamePadDataCenter.getInstance().getScaleVer());
        int right = (int) (keysEntity.keyLayout.right * GamePadDataCenter.getInstance().getScaleHor());
        int bottom = (int) (keysEntity.keyLayout.bottom * GamePadDataCenter.getInstance().getScaleVer());

        // Width and height share one size scale, so a key keeps its aspect ratio even when the
        // horizontal and vertical scales differ.
        int width = (int) (keysEntity.keyLayout.width * GamePadDataCenter.getInstance().getScaleSize());
        int height = (int) (keysEntity.keyLayout.height * GamePadDataCenter.getInstance().getScaleSize());

        int command1 = 0;
        int command2 = 0;
        // The first two cmd entries fill command1 and command2. A null or empty cmd leaves both
        // commands at 0.
        if (keysEntity.keyData.cmd != null && keysEntity.keyData.cmd.size() > 0) {
            command1 = keysEntity.keyData.cmd.get(0);
        }
        if (keysEntity.keyData.cmd != null && keysEntity.keyData.cmd.size() > 1) {
            command2 = keysEntity.keyData.cmd.get(1);
        }
        // When isShowNameDesc is set, the name is always used. Otherwise isDisplayDesc picks
        // between desc and name.
        String name = GamePadDataCenter.getInstance().isShowNameDesc() ? keysEntity.keyData.name : (VirtualEntityManager.getInstance().isDisplayDesc() ? keysEntity.keyData.desc : keysEntity.keyData.name);
        // mouse mode 4: WINDOWS_TOUCH
        if (VirtualEntityManager.getInstance().mouseMode == 4) {
            APIFactory.getIGamePadBridgeService().waterLog(TAG, "WINDOWS_TOUCH mode，intercept showing handle");
            return;
        }

        // Each case adds its element only when the key is not hidden. View types 100, 120, 121 and
        // 300 all become digital buttons that carry both commands, and any unknown view type is
        // skipped silently.
        switch (keysEntity.keyData.viewType) {
            case VIEW_TYPE_XYAB://1
            case VIEW_TYPE_SHOW_INPUT://120
            case VIEW_TYPE_START_ZOOM://121
                if (!keysEntity.isHide)
                    vcn.addElement(createDigitalButton(
                            0,
                            command1,
                            command2,
                            0,
                            name,
                            keysEntity.keyData.desc,
                            keysEntity.keyData.bgN,
                            keysEntity.keyData.bgH,
                            keysEntity.keyData.src,
                            vcn,
                            context,
                            keysEntity.keyLayout.fontSize,
                            keysEntity.id,
                            keysEntity.keyData.viewType,
                            keysEntity.keyData.pressMode,
                            keysEntity.keyData.pressMoveAction
                    ), left, top, right, bottom, width, height, keysEntity.id);
                break;
            // The left stick receives command1 and the view type. The relative/absolute switch
            // further down uses the same builder, and the view type lets the builder tell the two
            // apart.
            case VIEW_TYPE_LEFT_ANALOG_STICK://2
                if (!keysEntity.isHide)
                    vcn.addElement(createLeftStick(
                            vcn,
                            context,
                            keysEntity.keyData.bgN,
                            keysEntity.keyData.src,
                            keysEntity.keyLayout.fontSize,
                            keysEntity.id,
                            command1,
                            keysEntity.keyData.viewType
                    ), left, top, right, bottom, width, height, keysEntity.id);
                break;
            case VIEW_TYPE_RIGHT_ANALOG_STICK://3
                // The right stick is given no command value.
                if (!keysEntity.isHide)

                    vcn.addElement(createRightStick(
                            vcn,
                            context,
                            keysEntity.keyData.bgN,
                            keysEntity.keyData.src,
                            keysEntity.keyLayout.fontSize,
                            keysEntity.id
                    ), left, top, right, bottom, width, height, keysEntity.id);
                break;
            case VIEW_TYPE_LEFT_TRIGGER://4
                // Triggers receive the label and images but no command; the first argument is
                // fixed at 0.
                if (!keysEntity.isHide)
                    vcn.addElement(createLeftTrigger(
                            0,
                            name,
                            keysEntity.keyData.desc,
                            keysEntity.keyData.bgN,
                            keysEntity.keyData.bgH,
                            keysEntity.keyData.src,
                            vcn,
                            context,
                            keysEntity.keyLayout.fontSize,
                            keysEntity.id,
                            keysEntity.keyData.pressMode,
                            keysEntity.keyData.pressMoveAction
                    ), left, top, right, bottom, width, height, keysEntity.id);
                break;
            case VIEW_TYPE_RIGHT_TRIGGER://5
                if (!keysEntity.isHide)
                    vcn.addElement(createRightTrigger(
                            0,
                            name,
                            keysEntity.keyData.desc,
                            keysEntity.keyData.bgN,
                            keysEntity.keyData.bgH,
                            keysEntity.keyData.src,
                            vcn,
                            context,
                            keysEntity.keyLayout.fontSize,
                            keysEntity.id,
                            keysEntity.keyData.pressMode,
                            keysEntity.keyData.pressMoveAction
                    ), left, top, right, bottom, width, height, keysEntity.id);
                break;
            case VIEW_TYPE_KEY_BOARD:// 六：键盘
                // A keyboard key sends only command1, so any second cmd entry is ignored here.
                if (!keysEntity.isHide) {
                    vcn.addElement(createKeyBoardButton(
                            0,
                            command1,
                            0,
                            name,
                            keysEntity.keyData.desc,
                            keysEntity.keyData.bgN,
                            keysEntity.keyData.bgH,
                            keysEntity.keyData.src,
                            vcn,
                            context,
                            keysEntity.keyLayout.fontSize,
                            keysEntity.id,
                            keysEntity.keyData.pressMode,
                            keysEntity.keyData.pressMoveAction
                    ), left, top, right, bottom, width, height, keysEntity.id);
                }
                break;
            case VIEW_TYPE_RELATIVE_ABSOLUTE_SWITCH://7 相对绝对模式切换
                if (!keysEntity.isHide) {
                    vcn.addElement(createLeftStick(
                            vcn,
                            context,
                            keysEntity.keyData.bgN,
                            keysEntity.keyData.src,
                            keysEntity.keyLayout.fontSize,
                            keysEntity.id,
                            command1,
                            keysEntity.keyData.viewType
                    ), left, top, right, bottom, width, height, keysEntity.id);
                }
                break;
            case VIEW_TYPE_KEY_MOUSE:// 八：鼠标
                // The first argument is 100 when command1 equals 1 and 101 otherwise. For example,
                // cmd [1] gives 100, while cmd [2] or an empty cmd (command1 0) gives 101.
                if (!keysEntity.isHide) {
                    vcn.addElement(createMouseButton(
                            command1 == 1 ? 100 : 101,
                            command1,
                            0,
                            keysEntity.keyData.desc,
                            keysEntity.keyData.bgN,
                            keysEntity.keyData.bgH,
                            keysEntity.keyData.src,
                            vcn,
                            context,
                            keysEntity.keyLayout.fontSize,
                            keysEntity.id
                    ), left, top, right, bottom, width, height, keysEntity.id);
                }
                break;
            case VIEW_TYPE_KEY_DIRECTION_TRIGGER://9七向键盘
                // The direction pad takes the whole cmd list plus the doubleClick setting rather
                // than command1 and command2.
                if (!keysEntity.isHide) {
                    vcn.addElement(createDirectionStick(
                            vcn,
                            context,
                            keysEntity.keyData.bgN,
                            keysEntity.keyData.src,
                            keysEntity.keyLayout.fontSize,
                            keysEntity.id,
                            keysEntity.keyData.cmd,
                            keysEntity.keyData.doubleClick
                    ), left, top, right, bottom, width, height, keysEntity.id);
                }
                break;
            case VIEW_TYPE_KEY_COMBINATION:
                // Combination keys take the whole cmd list, so any number of codes can be pressed
                // together.
                if (!keysEntity.isHide) {
                    vcn.addElement(createCombinationKey(
                            0,
                            keysEntity.keyData.cmd,
                            0,
                            name,
                            keysEntity.keyData.desc,
                            keysEntity.keyData.bgN,
                            keysEntity.keyData.bgH,
                            keysEntity.keyData.src,
                            vcn,
                            context,
                            keysEntity.keyLayout.fontSize,
                            keysEntity.id
                    ), left, top, right, bottom, width, height, keysEntity.id);
                }
                break;
            case VIEW_TYPE_KEY_COMBINATION_ANY:
                // This variant and the scroll button below also pass childKeyData, which holds
                // their nested key definitions.
                if (!keysEntity.isHide) {
                    vcn.addElement(createCombinationKeyAny(
                            0,
                            keysEntity.keyData.cmd,
                            0,
                            name,
                            keysEntity.keyData.desc,
                            keysEntity.keyData.bgN,
                            keysEntity.keyData.bgH,
                            keysEntity.keyData.src,
                            vcn,
                            context,
                            keysEntity.keyLayout.fontSize,
                            keysEntity.id,
                            keysEntity.childKeyData
                    ), left, top, right, bottom, width, height, keysEntity.id);
                }
                break;
            case VIEW_TYPE_KEY_SCOLL:
                if (!keysEntity.isHide) {
                    vcn.addElement(createScrollButton(
                            0,
                            keysEntity.keyData.cmd,
                            0,
                            name,
                            keysEntity.keyData.desc,
                            keysEntity.keyData.bgN,
                            keysEntity.keyData.bgH,
                            keysEntity.keyData.src,
                            vcn,
                            context,
                            keysEntity.keyLayout.fontSize,
                            keysEntity.id,
                            keysEntity.childKeyData
                    ), left, top, right, bottom, width, height, keysEntity.id);
                }
                break;
            case VIEW_TYPE_ROUND_MENU_VIEW:
                if (!keysEntity.isHide) {
                    // The round menu receives both commands, its view type and its child keys.
                    vcn.addElement(createMenuViewButton(
                            0,
                            command1,
                            command2,
                            0,
                            name,
                            keysEntity.keyData.desc,
                            keysEntity.keyData.bgN,
                            keysEntity.keyData.bgH,
                            keysEntity.keyData.src,
                            vcn,
                            context,
                            keysEntity.keyLayout.fontSize,
                            keysEntity.id,
                            keysEntity.keyData.viewType,
                            keysEntity.childKeyData
                    ), left, top, right, bottom, width, height, keysEntity.id);
                }
                break;
            case VIEW_TYPE_CLICK_JOY://12视角点击
                if (!keysEntity.isHide) {
                    // The click stick passes keyData.name and keyData.desc directly, so the name
                    // choice made above does not apply to it.
                    vcn.addElement(createClickStick(
                            vcn,
                            context,
                            keysEntity.keyData.bgN,
                            keysEntity.keyData.bgH,
                            keysEntity.keyData.src,
                            keysEntity.keyLayout.fontSize,
                            keysEntity.id,
                            command1,
                            keysEntity.keyData.viewType,
                            keysEntity.keyData.name,
                            keysEntity.keyData.desc,
                            keysEntity.childKeyData
                    ), left, top, right, bottom, width, height, keysEntity.id);
                }
                break;
            case VIEW_TYPE_SINGLE_BUTTON: //单独键
                if (!keysEntity.isHide) {
                    // Built with exactly the same arguments as the XYAB case.
                    vcn.addElement(createDigitalButton(
                            0,
                            command1,
                            command2,
                            0,
                            name,
                            keysEntity.keyData.desc,
                            keysEntity.keyData.bgN,
                            keysEntity.keyData.bgH,
                            keysEntity.keyData.src,
                            vcn,
                            context,
                            keysEntity.keyLayout.fontSize,
                            keysEntity.id,
                            keysEntity.keyData.viewType,
                            keysEntity.keyData.pressMode,
                            keysEntity.keyData.pressMoveAction
                    ), left, top, right, bottom, width, height, keysEntity.id);
                }
                break;
            default:
                break;
        }
    }

    public static void setVirtualFilePath(String path) {
        mCurrentConfigPath = path;
    }

    /**
     * Lines are joined without separators. In valid JSON a raw newline can only sit between
     * tokens, so the parsed result is unchanged. Any failure, such as a missing asset, returns
     * null, which getVritualConfigLocal treats as no entity.
     */
    private static String getFromAssets(String fileName) {
        try {
            InputStreamReader inputReader = new InputStreamReader(ResourceManager.getContext().getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null) {
                Result += line;
            }
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns now percent of last, truncated. For example, now 50 and last 720 give 7.2 * 50 =
     * 360.
     */
    private static int getPercent(int now, int last) {
        int PercentHigher = 0;
        float Percent = 0;
        Percent = (float) (last / 100.0f);
        PercentHigher = (int) (Percent * now);
        return PercentHigher;
    }

    /**
     * The listener is notified exactly once on each path: an empty URL, a URL that is not HTTP, a
     * network failure, and the network success path through handleRsp's finally block.
     */
    private void getCurrentVirtualFromNetWork(final VirtualControllerNew vcn, Context context, String url, OnGamePadFinishListener onGamePadFinishListener) {
        // When no URL is given, the local layout mode is selected, and no request is made.
        if (TextUtils.isEmpty(url)) {
            /**
             * 未返回手柄配置，则用本地
             */
            if (mVirtualControllerNew != null) {
                mVirtualControllerNew.setVirtualHandleMode(KEY_LOACAL);
            }
            if (onGamePadFinishListener != null) {
                onGamePadFinishListener.onFinish();
            }
            return;
        }
        if (isFromNetWork(url)) {
            // The request runs asynchronously with a retry limit of 1, and the result arrives in
            // one of the two callbacks below.
            new NetWorkUtils.Builder().setMaxReTryTime(1).build().httpGetAysnc(url, new OnNetCallBack() {
                @Override
                public void onSuccess(String rsp) {
                    handleRsp(vcn, context, rsp, onGamePadFinishListener);
                }

                @Override
                public void onRetryError(String rsp) {
                    // On failure, a flag from NetApi2 chooses the fallback. When it is set, the
                    // controller and the virtual type switch to KEY_LOACAL. Otherwise
                    // VirtualEntityManager applies its own default mode.
                    APIFactory.getIGamePadBridgeService().waterLog(TAG, "get handle msg error " + SyUtils.replaceBlank(rsp));
                    APIFactory.getIGamePadBridgeService().reportWater(2700002, 0, false, "手柄json配置文件不存在");
                    if (NetApi2.getInstance().isMigu()) {
                        if (vcn != null) {
                            if (context != null) {
                                vcn.setVirtualHandleMode(KEY_LOACAL);
                            } else {
                                APIFactory.getIGamePadBridgeService().errorLog(TAG, "input context null!! " + rsp);
                            }
                        }
                        setDefaultMode(KEY_LOACAL);
                    } else {
                        VirtualEntityManager.getInstance().setDefaultMode();
                    }

                    // The retry counter is reset before the listener fires.
                    retryTime = 0;
                    if (onGamePadFinishListener != null) {
                        onGamePadFinishListener.onFinish();
                    }
                }
            });
        } else {
            // Here the listener is notified before the fallback mode is applied, the reverse of
            // the order in onRetryError.
            APIFactory.getIGamePadBridgeService().errorLog(TAG, "control url is not valid ");
            if (onGamePadFinishListener != null) {
                onGamePadFinishListener.onFinish();
            }
            if (NetApi2.getInstance().isMigu()) {
                if (vcn != null) {
                    vcn.setVirtualHandleMode(KEY_LOACAL);
                }
            } else {
                VirtualEntityManager.getInstance().setDefaultMode();
            }

        }
    }

    /**
     * The response is parsed into the static mCurrentVirtualGroupEntity, checked against the
     * current gid, and then used to set the mouse options. After that, the entry matching
     * default_mode is drawn. A null parse, a gid mismatch or an empty controller_list each end
     * without drawing anything.
     */
    public void handleRsp(VirtualControllerNew vcn, Context context, String string, OnGamePadFinishListener onGamePadFinishListener) {
        Gson gson = new Gson();
        try {
            mCurrentVirtualGroupEntity = gson.fromJson(string, new TypeToken<VirtualAllEntity>() {
            }.getType());
            // Gson yields null for empty input. The return still runs the finally block, so the
            // listener is notified.
            if (mCurrentVirtualGroupEntity == null) {
                return;
            }
            int cgid = APIFactory.getIGamePadBridgeService().getGid();
            // For example, a response with gid 5 while the current gid is 7 is reported, falls
            // back to the default mode, and draws nothing.
            if (!(mCurrentVirtualGroupEntity.gid == cgid)) {
                APIFactory.getIGamePadBridgeService().reportWater(2700001, 0, false, "手柄json配置文件gid不匹配");
                VirtualEntityManager.getInstance().setDefaultMode();
                return;
            }
            APIFactory.getIGamePadBridgeService().reportWater(2700000, 0, false, "手柄json配置文件读取成功");

            VirtualGroupEntity mVirtualGroupEntity = null;
            // The mouse settings are applied before the list is checked, so a response with an
            // empty controller_list still sets them.
            VirtualEntityManager.getInstance().setMouseEnable(mCurrentVirtualGroupEntity.default_mouse_enable == 1);
            VirtualEntityManager.getInstance().setMouseMode(mCurrentVirtualGroupEntity.default_mouse_mode);
            VirtualEntityManager.getInstance().setGame_mouse_sensitivity(mCurrentVirtualGroupEntity.game_mouse_sensitivity);
            VirtualEntityManager.getInstance().setMouseEnable(mCurrentVirtualGroupEntity.default_mouse_enable == 1);
            VirtualEntityManager.getInstance().setMouseMode(mCurrentVirtualGroupEntity.default_mouse_mode);
            VirtualEntityManager.getInstance().setGame_mouse_sensitivity(mCurrentVirtualGroupEntity.game_mouse_sensitivity);
            if (mCurrentVirtualGroupEntity.controller_list != null && mCurrentVirtualGroupEntity.controller_list.size() != 0) {
                // The starting value -1 equals KEY_LOACAL, and it is what setupView receives when
                // no entry matches default_mode.
                int mFinalSetMode = -1;
                VirtualEntityManager.getInstance().setVirtualAllEntity(mCurrentVirtualGroupEntity);
                for (int i = 0; i < mCurrentVirtualGroupEntity.controller_list.size(); i++) {
                    VirtualGroupEntity entity = mCurrentVirtualGroupEntity.controller_list.get(i);
                    if (mCurrentVirtualGroupEntity.default_mode == entity.mode) {

                        // A legacy-format file is preferred over an edited file. setupView then
                        // calls updateFileByMode, which saves the layout under the new path if
                        // none exists and deletes the legacy file, so the legacy file is converted
                        // on its first load.
                        String oldFilePath = FileUtils.handleOldVersionJsonPathExists(entity.mode);
                        String customFilePath = FileUtils.handleJsonPathExists(entity.mode, VirtualEntityManager.sVirtualEntityManager.getCurEditIndex(entity.mode));
                        APIFactory.getIGamePadBridgeService().debugLog(TAG, "handleRspOld: " + oldFilePath);
                        APIFactory.getIGamePadBridgeService().debugLog(TAG, "handleRspNew: " + customFilePath);
                        if (!TextUtils.isEmpty(oldFilePath)) {
                            mVirtualGroupEntity = fileConvertToEntity(oldFilePath);
                        } else if (!TextUtils.isEmpty(customFilePath)) {
                            mVirtualGroupEntity = fileConvertToEntity(customFilePath);
                        } else {
                            mVirtualGroupEntity = entity;
                        }
                        setDefaultMode(mCurrentVirtualGroupEntity.default_mode);//默认mode
                        vcn.mViewConfigName = entity.mode;
                        mFinalSetMode = entity.mode;
                        break;
                    }
                }

                // With no match the file refresh is skipped, because updateFileByMode returns for
                // a null entity. setupView then logs the null entity and adds no keys.
                setupView(vcn, context, mVirtualGroupEntity, mFinalSetMode);
            }
        } catch (Exception e) {
            // Any exception from parsing, file access or drawing is logged here and stops further
            // drawing, but it is not rethrown.
            APIFactory.getIGamePadBridgeService().waterLog(TAG, "virtual exception:" + e.toString());
            e.printStackTrace();
        } finally {
            // Runs on success, on each early return and after an exception, so callers waiting on
            // the listener are always released.
            if (onGamePadFinishListener != null) {
                onGamePadFinishListener.onFinish();
            }
        }
    }


    /**
     * Records the mode as the virtual type in VirtualEntityManager. This is different from the
     * no-argument VirtualEntityManager.setDefaultMode() used on the other fallback paths.
     */
    private static void setDefaultMode(int mode) {
        VirtualEntityManager.getInstance().setVirtualType(mode);
    }

    private static boolean isFromNetWork(String path) {

        if (path == null) {
            return false;
        }
        return path.contains("http://") || path.contains("https://");

    }

    /**
     * Forwards straight to vcn, so vcn must not be null.
     */
    public static void hideOrShowView(int id, VirtualControllerNew vcn, boolean isHide) {
        vcn.hideOrShowIdView(id, isHide);
    }
}
