/*
 * Holds the one shared state of an on-screen virtual controller. It parses a layout JSON, or a
 * built-in default, into HmVirtualLayoutBean. It regroups keyboard items into drawer buttons and
 * moves sensitivity toggle buttons out of fnBtns into the keyboard and xbox lists. Button images
 * are cached in memory by MD5 and written to files on one background thread, and saved per-package
 * user layouts from SharedPreferences are laid over the parsed ones. Callers read the lists
 * through getXboxLayout/getKeyboardLayout, build views with convertVirBean2View, and write edits
 * back with saveLayout, which splits drawers and sensitivity buttons out again before storing.
 * loadingLayoutFromJson should run first, because it resets state and sets the package name that
 * prefixes every stored key.
 */
package com.privilin.hmcp.virtual;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privilin.hmcp.utils.JsonUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.virtual.bean.HmVirtualLayoutBean;
import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;
import com.privilin.hmcp.virtual.listeners.HmVirtualViewListener;
import com.privilin.hmcp.virtual.views.HmBaseVirtualView;
import com.privilin.hmcp.virtual.views.HmVirtualBtn;
import com.privilin.hmcp.virtual.views.HmVirtualCheckBox;
import com.privilin.hmcp.virtual.views.HmVirtualDirection;
import com.privilin.hmcp.virtual.views.HmVirtualDrawer;
import com.privilin.hmcp.virtual.views.HmVirtualHandle;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Reached only through get(). Many settings, such as transparency, editMode and container size,
 * are static fields, so every caller sees and changes the same values.
 */
public class HmVirtualDeviceManager {
    public static final int FULL_KB_TYPE_OTHER = -123;
    /**
     * xbox 灵敏度切换按钮 固定
     */
    public static final int KEY_TYPE_BTN_SENSITIVITY_XBOX = -2;
    /**
     * 键盘 灵敏度切换按钮 固定
     */
    public static final int KEY_TYPE_BTN_SENSITIVITY_KEYBOARD = -1;

    /**
     * keyType codes read from each bean; convertOneBean2View maps them to view classes, and the
     * two negative codes above mark the sensitivity toggle buttons.
     */
    public static final int KEY_TYPE_GROUP = 2;
    public static final int KEY_TYPE_ONE = 1;
    public static final int KEY_TYPE_ROCKER_DIRECTION = 3;
    public static final int KEY_TYPE_ROCKER_L = 4;
    public static final int KEY_TYPE_ROCKER_R = 5;
    public static final int KEY_TYPE_ROCKER_WASD = 6;
    public static final int KEY_TYPE_ROCKER_UDLR = 7;
    /**
     * 虚拟鼠标左键
     */
    public static final int KEY_TYPE_BTN_MOUSE_L = 8;
    /**
     * 虚拟鼠标右键
     */
    public static final int KEY_TYPE_BTN_MOUSE_R = 9;
    /**
     * 虚拟鼠标中键
     */
    public static final int KEY_TYPE_BTN_MOUSE_MID = 10;
    /**
     * 虚拟鼠标向上滚动
     */
    public static final int KEY_TYPE_BTN_MOUSE_WHEEL_UP = 11;
    /**
     * 虚拟鼠标向下滚动
     */
    public static final int KEY_TYPE_BTN_MOUSE_WHEEL_DOWN = 12;
    public static final int KEY_TYPE_BTN_DRAWER = 13;
    /**
     * Also used as the SharedPreferences file name, so every stored layout, config and
     * sensitivity-button key lives in one file named after this class.
     */
    public static final String TAG = HmVirtualDeviceManager.get().getClass().getSimpleName();

    //虚拟控制器类型 普通类型
    public static final int TYPE_STICK = 0;
    //虚拟控制器类型 键盘
    public static final int TYPE_KEYBOARD = 1;
    /**
     * 按钮震动
     */
    public static boolean ableVibrator = true;

    /**
     * 画布宽高
     */
    public static Point rawRootPoint = new Point(0, 0);
    /**
     * Alpha applied to the buttons; setTransparency keeps it within 0.01..1, and reset puts it
     * back to 1 unless isAlphaSetByApp is true.
     */
    public static float transparency;
    /**
     * 当前是否为编辑模式
     */
    public static boolean editMode = false;
    /**
     * 是否显示原始按键
     */
    public static boolean showRawKey = false;
    /**
     * A zero in either dimension makes loadingLayoutFromJson fill both from the display metrics
     * before parsing.
     */
    public static int containerWidth;
    public static int containerHeight;
    /**
     * 缩放比例的默认值及上下限
     */
    public static final float BASE_SCALE_DEFAULT = 1.0f;
    public static final float BASE_SCALE_MAX = 3.0f;

    public static final float BASE_SCALE_MIN = 0.0f;
    public static boolean showAlignLine = false;
    /**
     * app是否设置过透明度
     */
    public static boolean isAlphaSetByApp = false;

    /**
     * app是否设置过显示rawKey
     */
    public static boolean isShowRawKeySetByApp = false;

    /**
     * app是否设置过缩放值
     */
    public static boolean isScaleSetByApp = false;
    /**
     * Bit flags inside mModeIsCheckedFlags: bit 0 holds the xbox sensitivity toggle state and bit
     * 1 the keyboard one, so both fit in one int.
     */
    private static final int KEYBOARD_MODE_MASK = 0x02;
    private static final int XBOX_MODE_MASK = 0x01;
    /**
     * 使用模式，0：无，1：触屏，2：滑屏
     */
    public static final int MODE_MOUSE_NONE = 0;
    public static final int MODE_MOUSE_TOUCH = 1;
    public static final int MODE_MOUSE_SLIP = 2;
    /**
     * Created on first call to get() and then kept for the life of the process.
     */
    private static HmVirtualDeviceManager mInstances;
    /**
     * Layout parsed when loadingLayoutFromJson receives null or empty JSON; it has an empty
     * keyboard list and a set of xbox buttons with positions and sizes.
     */
    private final String defTemplate = "{\"config\":{\"default_layout\":\"\",\"xbox_alpha\":1},\"keyboard\":[],\"mouse\":{\"btn_sensitivity\":1,\"mode\":2,\"sensitivity\":1},\"xbox\":[{\"kT\":1,\"ks\":[{\"c\":0,\"k\":\"LT\"}],\"n\":\"LT\",\"p\":{\"h\":144,\"w\":144,\"x\":0.062,\"y\":0.222},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":256,\"k\":\"LB\"}],\"n\":\"LB\",\"p\":{\"h\":144,\"w\":144,\"x\":0.062,\"y\":0.378},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":0,\"k\":\"RT\"}],\"n\":\"RT\",\"p\":{\"h\":144,\"w\":144,\"x\":0.863,\"y\":0.222},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":512,\"k\":\"RB\"}],\"n\":\"RB\",\"p\":{\"h\":144,\"w\":144,\"x\":0.863,\"y\":0.378},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":16,\"k\":\"START\"}],\"n\":\"START\",\"p\":{\"h\":96,\"w\":96,\"x\":0.509,\"y\":0.033},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":32,\"k\":\"SELECT\"}],\"n\":\"SELECT\",\"p\":{\"h\":96,\"w\":96,\"x\":0.441,\"y\":0.033},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":64,\"k\":\"LS\"}],\"n\":\"LS\",\"p\":{\"h\":120,\"w\":120,\"x\":0.01,\"y\":0.519},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":128,\"k\":\"RS\"}],\"n\":\"RS\",\"p\":{\"h\":120,\"w\":120,\"x\":0.927,\"y\":0.519},\"s\":1,\"sT\":2},{\"kT\":4,\"ks\":[{\"c\":0,\"k\":\"LR\"}],\"n\":\"LR\",\"p\":{\"h\":320,\"w\":320,\"x\":0.083,\"y\":0.611},\"s\":1,\"sT\":2},{\"kT\":3,\"ks\":[{\"c\":1,\"k\":\"UP\"},{\"c\":2,\"k\":\"DOWN\"},{\"c\":4,\"k\":\"LEFT\"},{\"c\":8,\"k\":\"RIGHT\"}],\"n\":\"DIRECTION\",\"p\":{\"h\":240,\"w\":240,\"x\":0.312,\"y\":0.722},\"s\":1,\"sT\":2},{\"kT\":5,\"ks\":[{\"c\":0,\"k\":\"RR\"}],\"n\":\"RR\",\"p\":{\"h\":240,\"w\":240,\"x\":0.562,\"y\":0.722},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":4096,\"k\":\"A\"}],\"n\":\"A\",\"p\":{\"h\":120,\"w\":120,\"x\":0.839,\"y\":0.833},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":8192,\"k\":\"B\"}],\"n\":\"B\",\"p\":{\"h\":120,\"w\":120,\"x\":0.896,\"y\":0.731},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":16384,\"k\":\"X\"}],\"n\":\"X\",\"p\":{\"h\":120,\"w\":120,\"x\":0.781,\"y\":0.731},\"s\":1,\"sT\":2},{\"kT\":1,\"ks\":[{\"c\":32768,\"k\":\"Y\"}],\"n\":\"Y\",\"p\":{\"h\":120,\"w\":120,\"x\":0.839,\"y\":0.63},\"s\":1,\"sT\":2}]}";
    private int currentVirtualType;
    /**
     * 基准缩放比例
     */
    private float mBaseScale = 1.0f;
    /**
     * 业务方设置的缩放比例
     */
    private float scaleByApp = 1.0f;
    /**
     * Layout parsed by the last loadingLayoutFromJson call; null after reset or when parsing threw
     * before assignment.
     */
    private HmVirtualLayoutBean layoutBean;
    /**
     * Config read from the saved '<pkg>_config' entry; reset does not clear it, and
     * getSaveLayoutBean prefers its drawer images over those of layoutBean.
     */
    private HmVirtualLayoutBean.ConfigDTO localConfig;
    /**
     * User-saved xbox list for the current package; when non-null, getXboxLayout returns it
     * instead of layoutBean.getXbox().
     */
    private List<HmVirtualViewBean> localXboxBeanList;
    /**
     * User-saved keyboard list for the current package; when non-null, getKeyboardLayout returns
     * it instead of layoutBean.getKeyboard().
     */
    private List<HmVirtualViewBean> localKeyBoardBeanList;
    /**
     * Pointer IDs currently claimed; addPointID keeps each ID at most once.
     */
    private List<Integer> pointIDList;
    /**
     * Prefix of every SharedPreferences key; set by loadingLayoutFromJson before any local data is
     * read.
     */
    private String packageName = "";
    private OperateListener operateListener;
    /**
     * Maps an image MD5 to its base64 data. Entries are added on the caller's thread and removed
     * by the executor thread once written to disk, after which readers fall back to the cached
     * file.
     */
    private Map<String, String> mPicsMap = new ConcurrentHashMap<>();
    /**
     * Single-thread executor for image file writes, created lazily by getExecutor.
     */
    ThreadPoolExecutor mExecutor;
    /**
     * Key suffixes for the separately stored sensitivity buttons; unlike the layout list keys they
     * get no appendKey() suffix, so normal and large layouts share them.
     */
    private final String SP_KEY_FNBTNS_XBOX = "_FnBtnsFromXbox";
    private final String SP_KEY_FNBTNS_KEYBOARD = "_FnBtnsFromKeyboard";

    /**
     * Selects the '_Large' suffix that appendKey adds to the layout list keys.
     */
    private boolean mIsUsingLargeLayoutConfig = false;

    /**
     * Holds the two toggle states under XBOX_MODE_MASK and KEYBOARD_MODE_MASK; processFnBtns
     * copies them into the loaded sensitivity buttons.
     */
    private int mModeIsCheckedFlags = 0;

    private HmVirtualDeviceManager() {
        // Must exist before reset(), which clears it.
        pointIDList = new ArrayList<>();
        reset();
    }
    private ThreadPoolExecutor createExecutor() {

        // One worker with an unbounded queue: write tasks run one at a time in submission order,
        // and a rejection, which this setup only meets after shutdown, is just logged.
        return new ThreadPoolExecutor(1, 1,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                        LogUtils.e(TAG, "HmVir pics ThreadPoolExecutor rejectedExecution");
                    }
                });

    }

    private ThreadPoolExecutor getExecutor() {
        // Builds a new pool when none exists or the old one was shut down, so a later submit never
        // goes to a dead executor.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = createExecutor();
        }
        return mExecutor;
    }
    /**
     * Lazy singleton; synchronized so two threads calling it at once still share one instance.
     */
    public static synchronized HmVirtualDeviceManager get() {
        if (mInstances == null) {
            mInstances = new HmVirtualDeviceManager();
        }
        return mInstances;
    }

    /**
     *
     * @param scaleByApp 设置缩放值
     */
    public void setScaleByApp(float scaleByApp) {
        // Only stored here; isScaleSetByApp is not changed by this call.
        this.scaleByApp = scaleByApp;
    }

    /**
     *
     * @return 当前封装的缩放值 获取
     */
    public float getScaleByApp() {
        return scaleByApp;
    }

    public void updateContainerWH(int w, int h) {
        // Stores the size both as a Point and as two ints; later code reads either form.
        rawRootPoint = new Point(w, h);
        containerWidth = w;
        containerHeight = h;
        LogUtils.d(TAG, "updateContainerWH;" + w + ";" + h + ";" + containerWidth + ";" + containerHeight);
    }

    /**
     * isAlphaSetByApp 参数不重置，因为这个值是由外部直接设置，所以如果由外部设置则不修改透明度
     */
    public void reset() {
        // Clears the parsed layout, both saved-list overlays, the pointer IDs and the listener.
        // packageName, localConfig, the base scale and the sensitivity mode flags survive.
        // transparency and showRawKey return to their defaults only when the app has not set them.
        LogUtils.d(TAG, "reset()");
        localXboxBeanList = null;
        localKeyBoardBeanList = null;
        pointIDList.clear();
        layoutBean = null;
        if (!isAlphaSetByApp) {
            transparency = 1.0f;
        }
        editMode = false;
        if (!isShowRawKeySetByApp)
        {
            showRawKey = false;
        }
        operateListener = null;
    }

    /**
     * reset clears the listener, so it has to be set again after each loadingLayoutFromJson.
     */
    public void setListener(OperateListener listener)
    {
        this.operateListener = listener;
    }

    public void addPointID(Integer id) {
        try {
            // The contains check keeps the list free of duplicates, so one removePointID call is
            // enough to release an ID.
            if (!pointIDList.contains(id)) {
                pointIDList.add(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removePointID(Integer id) {
        try {
            if (pointIDList.contains(id)) {
                // id is an Integer, so remove(Object) runs and removes that value, not the element
                // at index id.
                pointIDList.remove(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public String getLayoutPackageName() {
        return packageName;
    }

    public boolean isUsePointID(Integer id) {
        return pointIDList.contains(id);
    }


    public HmVirtualLayoutBean loadingLayoutFromJson(String json, String packageName, Context context) {
        // Delegates with isNeedLocalConfig true, so saved user layouts are laid over the parsed
        // one.
        return loadingLayoutFromJson(json, packageName, context, true);
    }

    public HmVirtualLayoutBean loadingLayoutFromJson(String json, String packageName, Context context, boolean isNeedLocalConfig) {
        LogUtils.d(TAG, "load json = " + json);
        // reset runs before parsing so lists and the listener from a previous package never carry
        // into this one.
        reset();
        if (TextUtils.isEmpty(json)) {
            //默认控制按钮配置
            json = defTemplate;
        }
        this.packageName = packageName;

        // 容器宽高未设置时，使用本地屏幕宽高信息
        if (containerWidth == 0 || containerHeight == 0) {
            Point point = HmVirtualDeviceUtils.getDisplayMetrics(context);
            // updateContainerWH also replaces rawRootPoint, so both size forms stay equal.
            updateContainerWH(point.x, point.y);
        }

        try {
            // The order matters: drawers are grouped from the raw keyboard list first, sensitivity
            // buttons are appended after that, and images are cached last so processVirList can
            // also reach children that were just moved into drawers.
            layoutBean = JSON.parseObject(json, HmVirtualLayoutBean.class);
            processDrawer(layoutBean);
            processFnBtns(layoutBean);
            processPics(context, layoutBean);
            // The layout's alpha is used only when the app has not set one through
            // isAlphaSetByApp; setTransparency clamps it.
            if (layoutBean.getConfig() != null && !isAlphaSetByApp) {
                setTransparency(layoutBean.getConfig().getXbox_alpha());
            }
            // Runs last so saved user lists, which getXboxLayout/getKeyboardLayout prefer, take
            // the place of the lists just parsed.
            if (isNeedLocalConfig) {
                loadLocalBeanList(packageName, context);
            }
        } catch (Exception e) {
            // Any failure is only logged, so the returned layout may be null or partly processed.
            LogUtils.e(TAG, "loadingLayoutFromJson error " + Log.getStackTraceString(e));
        }
        return layoutBean;
    }

    /**
     * Moves sensitivity toggle buttons from fnBtns into the layouts. Example: fnBtns [a(-1),
     * b(-1), c(-2), d(1)] appends a to keyboard and c to xbox, each marked with its stored toggle
     * state, and fnBtns becomes [a, c]; b and d are dropped.
     */
    private void processFnBtns(HmVirtualLayoutBean layout) {
        if (layout == null) {
            LogUtils.d(TAG, "processFnBtns: data is null");
            return;
        }

        List<HmVirtualViewBean> fnBtnsList = layout.getFnBtns();
        if (fnBtnsList == null || fnBtnsList.size() == 0) {
            LogUtils.d(TAG, "processFnBtns: fnBtns is empty");
            return;
        }
        HmVirtualViewBean sensitivityKeyboard = null;
        HmVirtualViewBean sensitivityXbox = null;
        for (HmVirtualViewBean bean : fnBtnsList) {
            if (bean == null) {
                continue;
            }
            int keyType = bean.getKeyType();
            if (keyType == KEY_TYPE_BTN_SENSITIVITY_KEYBOARD && sensitivityKeyboard == null) {
                sensitivityKeyboard = bean;
            } else if (keyType == KEY_TYPE_BTN_SENSITIVITY_XBOX && sensitivityXbox == null) {
                sensitivityXbox = bean;
            }
            // Stops scanning once both kinds have been found, since later duplicates are ignored
            // anyway.
            if (sensitivityKeyboard != null && sensitivityXbox != null) {
                break;
            }
        }
        if (sensitivityKeyboard != null)
        {
            List<HmVirtualViewBean> keyboardList = ensureListInitialized(layout.getKeyboard());
            // Checked state comes from mModeIsCheckedFlags, so the toggle shows the mode last set
            // through the setters.
            sensitivityKeyboard.sensitivityFnBtnChecked = getKeyboardModeIsChecked();
            keyboardList.add(sensitivityKeyboard);
            // Set back because ensureListInitialized returns a new list when the layout had none.
            layout.setKeyboard(keyboardList);
        }

        if (sensitivityXbox != null) {
            List<HmVirtualViewBean> xboxList = ensureListInitialized(layout.getXbox());
            sensitivityXbox.sensitivityFnBtnChecked = getXboxModeIsChecked();
            xboxList.add(sensitivityXbox);
            layout.setXbox(xboxList);
        }

        // Build new FnBtns list with only found beans
        List<HmVirtualViewBean> newFnBtnsList = new ArrayList<>();
        if (sensitivityKeyboard != null) {
            newFnBtnsList.add(sensitivityKeyboard);
        }
        if (sensitivityXbox != null) {
            newFnBtnsList.add(sensitivityXbox);
        }
        layout.setFnBtns(newFnBtnsList);
    }

    /**
     * when mIsUsingLargeLayoutConfig == true, we using
     * a large layout, in the case we append a key postfix
     * for set and get data from sp, this helps we maintains
     * current layout switch routine
     * @return like "", "_Large"
     */
    private String appendKey()
    {
        // Example: for package 'p' the keyboard list key is 'p_1_Large' with the large layout and
        // 'p_1' without it.
        return mIsUsingLargeLayoutConfig? "_Large": "";
    }

    private void processPics(Context context, HmVirtualLayoutBean layout) {
        // Collects every image into mPicsMap, then hands the whole map to one background write; a
        // null context or layout skips both steps.
        if (context == null || layout == null) {
            return;
        }
        processPicsInConfig(layout);

        processVirList(layout.getXbox());

        processVirList(layout.getKeyboard());

        savePicsToLocalStorage(context);
    }

    private void processPicsInConfig(HmVirtualLayoutBean layout) {
        // Shared config images; the third argument of savePicsToMemory is only a log label.
        HmVirtualLayoutBean.ConfigDTO config = layout.getConfig();
        if (config == null) {
            return;
        }
        savePicsToMemory(config.getPic_common_bg_unselected_MD5(), config.getPic_common_bg_unselected(), "pic_common_bg_unselected");
        savePicsToMemory(config.getPic_common_bg_selected_MD5(), config.getPic_common_bg_selected(), "pic_common_bg_selected");
        savePicsToMemory(config.getPic_rocker_center_MD5(), config.getPic_rocker_center(), "pic_rocker_center");
        savePicsToMemory(config.getPic_rocker_direction_MD5(), config.getPic_rocker_direction(), "pic_rocker_direction");
        savePicsToMemory(config.getPic_common_drawer_icon_MD5(), config.getPic_common_drawer_icon(), "pic_common_drawer_icon");
        savePicsToMemory(config.getPic_common_drawer_bg_selected_MD5(), config.getPic_common_drawer_bg_selected(), "pic_common_drawer_bg_selected");
        savePicsToMemory(config.getPic_common_drawer_bg_unselected_MD5(), config.getPic_common_drawer_bg_unselected(), "pic_common_drawer_bg_unselected");
    }

    private void savePicsToLocalStorage(Context context) {

        // Nothing to write when the map is empty, for example because earlier writes already
        // removed every entry.
        if (context == null || mPicsMap.size() == 0) {
            LogUtils.e(TAG, "savePicsToLocalStorage ignored:PicsMap's size is " + mPicsMap.size());
            return;
        }

        // The task reads mPicsMap when it runs, not when it is submitted, so it may also write
        // entries added after this call.
        ThreadPoolExecutor executor = getExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                BufferedWriter bw = null;
                File tempFile = null;
                try {

                    if (context == null) {
                        LogUtils.e(TAG, "savePicsToLocalStorage createPicsCacheDir failed:context is null ");
                        return;
                    }

                    // Same folder that getBitmapFromLocal reads from.
                    File picsCacheDirFile = new File(context.getFilesDir(), "HmVirPicsCache");

                    if (!picsCacheDirFile.exists()) {
                        boolean result = picsCacheDirFile.mkdirs();
                        LogUtils.e(TAG, "savePicsToLocalStorage createPicsCacheDir " + (result ? "succeed" : "failed"));
                    }
                    for (Map.Entry<String, String> entry :
                            mPicsMap.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                            continue;
                        }
                        // The file name is the map key, i.e. the MD5. Both the final and the temp
                        // name must resolve inside the cache folder, so a key containing a path
                        // such as '../x' is skipped.
                        File targetFile = new File(picsCacheDirFile, key);
                        if (!isInsideDir(picsCacheDirFile, targetFile)
                                || !isInsideDir(picsCacheDirFile, new File(picsCacheDirFile, key + ".temp"))) {
                            LogUtils.e(TAG, "savePicsToLocalStorage ignored:" + key + " is not a valid name");
                            continue;
                        }
                        // An existing file means the image is already cached; dropping the map
                        // entry makes readers load it from disk.
                        if (targetFile.exists()) {
                            LogUtils.e(TAG, "savePicsToLocalStorage ignored:" + key + " is existed");
                            mPicsMap.remove(key);
                            continue;
                        }
                        // Data goes to '<key>.temp' and is renamed afterwards, so the target name
                        // appears only after the write and flush have finished.
                        tempFile = new File(picsCacheDirFile, key + ".temp");
                        bw = new BufferedWriter(new FileWriter(tempFile));
                        bw.write(value);
                        bw.flush();
                        // When the rename fails the entry stays in memory, so the image still
                        // loads from mPicsMap and a later save tries the write again.
                        if (tempFile.renameTo(targetFile)) {
                            LogUtils.d(TAG, "savePicsToLocalStorage save succeed " + key);
                            mPicsMap.remove(key);
                        } else {
                            LogUtils.e(TAG, "savePicsToLocalStorage save failed " + key);
                        }
                    }
                } catch (IOException e) {
                    LogUtils.e(TAG, "savePicsToLocalStorage Caught IOException:" + e.getMessage());
                } catch (Exception e) {
                    LogUtils.e(TAG, "savePicsToLocalStorage Caught Exception:" + e.getMessage());
                } finally {
                    // Closes the writer and deletes a leftover temp file, which exists only when
                    // the rename did not happen.
                    if (bw != null) {
                        try {
                            bw.close();
                            if (tempFile != null && tempFile.exists()) {
                                tempFile.delete();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    private void processVirList(List<HmVirtualViewBean> list) {
        // Null or empty lists add nothing.
        if (list == null || list.size() == 0) {
            return;
        }
        for (HmVirtualViewBean hmVirtualViewBean : list) {
            if (hmVirtualViewBean == null) {
                continue;
            }
            // The name is only a log label; map keys are the MD5 values, so buttons sharing an MD5
            // share one entry.
            savePicsToMemory(hmVirtualViewBean.getPicSelectedMD5(), hmVirtualViewBean.getPicSelected(), hmVirtualViewBean.getName() + " pic_selected");
            savePicsToMemory(hmVirtualViewBean.getPicUnselectedMD5(), hmVirtualViewBean.getPicUnselected(), hmVirtualViewBean.getName() + " pic_unselected");
            savePicsToMemory(hmVirtualViewBean.getCrossPicRockerDirectionMD5(), hmVirtualViewBean.getCrossPicRockerDirection(), hmVirtualViewBean.getName() + " cross_pic_rocker_direction");
            savePicsToMemory(hmVirtualViewBean.getPicCenterMD5(), hmVirtualViewBean.getPicCenter(), hmVirtualViewBean.getName() + " pic_center");
            // Recursing into drawer children covers buttons that processDrawer moved into a
            // drawer.
            if (hmVirtualViewBean.getKeyType() == KEY_TYPE_BTN_DRAWER && hmVirtualViewBean.getDrawerList() != null) {
                processVirList(hmVirtualViewBean.getDrawerList());
            }
        }
    }

    /**
     * Looks in memory first, then in the cached file, and scales a hit to width x height with
     * filtering. It returns null when context or MD5 is missing or nothing is found. If
     * createScaledBitmap throws, for example for a width of 0, the catch returns the unscaled
     * bitmap, because the assignment never happened.
     */
    public Bitmap getBitmapByBase64Data(Context context, String MD5, int width, int height) {
        Bitmap bitmap = null;
        try {
            if (context == null || TextUtils.isEmpty(MD5)) {
                LogUtils.e(TAG, "getBitmapByBase64Data failed:params is invalid");
                return bitmap;
            }
            String data = mPicsMap.get(MD5);
            boolean isFromLocal = false;
            if (!TextUtils.isEmpty(data)) {
                isFromLocal = false;
                bitmap = HmVirtualDeviceUtils.base64ToBitmap(data);
            } else {
                isFromLocal = true;
                // A memory miss is normal once savePicsToLocalStorage has written the entry and
                // removed it, so the file is the usual source after the first load.
                bitmap = HmVirtualDeviceManager.get().getBitmapFromLocal(MD5, context);
            }
            if (bitmap != null) {
                LogUtils.d(TAG, "getBitmapByBase64Data succeed and " + MD5 + " isFromLocal :" + isFromLocal);
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "getBitmapByBase64Data failed:" + e.getMessage());
        }
        return bitmap;
    }
    /**
     * Same lookup as the scaled overload, returning the bitmap at its decoded size.
     */
    public Bitmap getBitmapByBase64Data(Context context, String MD5) {
        Bitmap bitmap = null;
        try {
            if (context == null || TextUtils.isEmpty(MD5)) {
                LogUtils.e(TAG, "getBitmapByBase64Data failed:params is invalid");
                return bitmap;
            }
            String data = mPicsMap.get(MD5);
            if (!TextUtils.isEmpty(data)) {
                bitmap = HmVirtualDeviceUtils.base64ToBitmap(data);
            } else {
                bitmap = HmVirtualDeviceManager.get().getBitmapFromLocal(MD5, context);
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "getBitmapByBase64Data failed:" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Reads the file called name from the cache folder, joins its lines without line breaks and
     * decodes the result with HmVirtualDeviceUtils.base64ToBitmap. It returns null when name is
     * empty, context is null, the path leaves the folder, the file is missing or empty, or
     * anything throws.
     */
    public Bitmap getBitmapFromLocal(String name, Context context) {
        Bitmap bitmap = null;
        try {
            if (TextUtils.isEmpty(name)) {
                LogUtils.e(TAG, "getBitmapFromLocal failed:name is empty");
                return bitmap;
            }
            if (context == null) {
                LogUtils.e(TAG, "getBitmapFromLocal failed:context is null");
                return bitmap;
            }
            StringBuilder base64data = new StringBuilder();
            File picsCacheDirFile = new File(context.getFilesDir() + File.separator + "HmVirPicsCache");
            File targetFile = new File(picsCacheDirFile, name);
            if (!isInsideDir(picsCacheDirFile, targetFile)) {
                LogUtils.e(TAG, "getBitmapFromLocal failed: " + name + " is not a valid name");
                return bitmap;
            }
            if (!targetFile.exists()) {
                LogUtils.e(TAG, "getBitmapFromLocal failed: " + name + " targetFile is not exists");
                return bitmap;
            }
            String line = null;
            // try-with-resources closes the reader even when a read throws.
            try (BufferedReader br = new BufferedReader(new FileReader(targetFile))) {
                while ((line = br.readLine()) != null) {
                    base64data.append(line);
                }
            }
            if (!TextUtils.isEmpty(base64data)) {
                bitmap = HmVirtualDeviceUtils.base64ToBitmap(base64data.toString());
            } else {
                LogUtils.e(TAG, "getBitmapFromLocal failed: " + name + " base64Data is empty");
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "getBitmapFromLocal failed: " + name + e.getMessage());
        }
        return bitmap;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve '..' and symbolic links. The trailing separator makes
        // '/files/HmVirPicsCacheX/a' fail against '/files/HmVirPicsCache/', which a bare prefix
        // test would accept; the folder itself fails too, since its path lacks the separator.
        String dirPath = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dirPath);
    }

    public void savePicsToMemory(String MD5, String picStr, String name) {
        LogUtils.d(TAG, "savePicsToMemory : " + name + "  " + MD5 + " " + picStr);
        // An entry needs both an MD5 key and data; a later put with the same MD5 replaces the
        // earlier data.
        if (TextUtils.isEmpty(MD5) || TextUtils.isEmpty(picStr)) {
            return;
        }
        mPicsMap.put(MD5, picStr);
    }

    /**
     * 判断是否是云手机定制方向摇杆样式：选中、未选中及方向指示图片的 MD5 或 url 均已配置
     *
     * @param bean
     */
    private boolean isCloudDirectionStyle(HmVirtualViewBean bean) {
        // Needs all three MD5s, or all three URLs. A mix, such as two MD5s and one URL, returns
        // false, and convertOneBean2View then builds an HmVirtualHandle.
        if (bean == null) {
            return false;
        }
        String picSelectedMD5 = bean.getPicSelectedMD5();
        String picUnselectedMD5 = bean.getPicUnselectedMD5();
        String crossPicRockerDirectionMD5 = bean.getCrossPicRockerDirectionMD5();

        String picSelectedUrl = bean.getPicSelectedUrl();
        String picUnselectedUrl = bean.getPicUnselectedUrl();
        String crossPicRockerDirectionUrl = bean.getCrossPicRockerDirectionUrl();

        boolean isMD5Ok = !TextUtils.isEmpty(picSelectedMD5) && !TextUtils.isEmpty(picUnselectedMD5) &&
                !TextUtils.isEmpty(crossPicRockerDirectionMD5);
        boolean isUrlOk = !TextUtils.isEmpty(picSelectedUrl) && !TextUtils.isEmpty(picUnselectedUrl) &&
                !TextUtils.isEmpty(crossPicRockerDirectionUrl);

        return isMD5Ok || isUrlOk;
    }

    /**
     * Index 0 reads the xbox list from '<pkg>_0<suffix>', and any other index reads the keyboard
     * list from '<pkg>_1<suffix>'. An empty string, as written by the delete methods, leaves that
     * overlay null.
     */
    private void loadLocalBeanList(int index, String packageName, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
        if (index == 0) {
            String data = preferences.getString(packageName + "_0" + appendKey(), "");
            if (!TextUtils.isEmpty(data)) {
                LogUtils.d(TAG, "loadLocalXbox=" + data);
                localXboxBeanList = JSON.parseArray(data, HmVirtualViewBean.class);
                // The stored list has no sensitivity button, because saveFnBtns stripped it, so
                // the button stored under its own key is appended.
                HmVirtualViewBean fnXbox = getFnBtnsFromLocal(context, 0);
                if (fnXbox != null)
                    localXboxBeanList.add(fnXbox);
                // Each bean is passed to HmVirtualDeviceUtils.picsSupplement together with the
                // list type.
                supplementSources(localXboxBeanList, HmVirtualDeviceUtils.PicsSupplementType.XBOX);
            }
        } else {
            String data = preferences.getString(packageName + "_1" + appendKey(), "");
            if (!TextUtils.isEmpty(data)) {
                // The config entry holds the drawer definitions and drawer images written by
                // saveLayout; its config becomes localConfig.
                String configData = preferences.getString(packageName + "_config", "");
                LogUtils.d(TAG, "loadLocalKeyboard, config =" + configData);
                LogUtils.d(TAG, "loadLocalKeyboard=" + data);
                HmVirtualLayoutBean layoutBeanFromDraw = null;
                if (!TextUtils.isEmpty(configData)) {
                    layoutBeanFromDraw = JSON.parseObject(configData, HmVirtualLayoutBean.class);
                    localConfig = layoutBeanFromDraw.config;
                }
                HmVirtualLayoutBean layout = layoutBeanFromDraw;
                List<HmVirtualViewBean> keyboardList = JSON.parseArray(data, HmVirtualViewBean.class);
                // Regroups the flat saved list into drawers by drawerId, reversing what
                // getSaveLayoutBean did when saving.
                processSavedLayoutBean(layout, keyboardList, TYPE_KEYBOARD);
                localKeyBoardBeanList = layout.getKeyboard();
                HmVirtualViewBean fnkeyboard = getFnBtnsFromLocal(context, TYPE_KEYBOARD);
                // Same step as for xbox: the separately stored keyboard sensitivity button is
                // appended.
                if (fnkeyboard != null)
                    localKeyBoardBeanList.add(fnkeyboard);
                supplementSources(localKeyBoardBeanList, HmVirtualDeviceUtils.PicsSupplementType.KEYBOARD);
            }
        }
    }

    /**
     * 尝试从本地加载按钮列表；所有按钮按照类型索引分组，xbox-0 键盘-1
     *
     * @param packageName
     * @param context
     */
    private void loadLocalBeanList(String packageName, Context context) {
        // The xbox list loads first, then the keyboard list; each leaves its overlay null when
        // nothing is stored.
        loadLocalBeanList(0, packageName, context);
        loadLocalBeanList(1, packageName, context);
    }

    /**
     * Returns the first bean in the stored list whose keyType fits the type: -2 for TYPE_STICK, -1
     * for TYPE_KEYBOARD. It returns null when nothing is stored, parsing fails or no bean matches.
     * The key uses the packageName field, not a parameter.
     */
    private HmVirtualViewBean getFnBtnsFromLocal(Context context, int validType)
    {
        if (context == null)
        {
            LogUtils.e(TAG, "getFnBtnsFromLocal: context is null");
            return null;
        }
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

            boolean useKeyboard = (validType == TYPE_KEYBOARD);

            String fnBtnsKey = packageName + (useKeyboard ? SP_KEY_FNBTNS_KEYBOARD : SP_KEY_FNBTNS_XBOX);
            // Key example: package 'p' and TYPE_KEYBOARD give 'p_FnBtnsFromKeyboard'.
            String fnBtnsJson = sharedPreferences.getString(fnBtnsKey, "");

            if (!TextUtils.isEmpty(fnBtnsJson))
            {
                LogUtils.d(TAG, "getFnBtnsFromLocal: loading fnBtns json from key=" + fnBtnsKey + ", json=" + fnBtnsJson);

                List<HmVirtualViewBean> fnBtnsList = JSON.parseArray(fnBtnsJson, HmVirtualViewBean.class);

                if (fnBtnsList != null && fnBtnsList.size() > 0)
                {
                    for (HmVirtualViewBean btn : fnBtnsList)
                    {
                        if (btn == null) continue;
                        int keyType = btn.getKeyType();
                        if (validType == TYPE_STICK && keyType == KEY_TYPE_BTN_SENSITIVITY_XBOX)
                        {
                            LogUtils.d(TAG, "getFnBtnsFromLocal: found xbox sensitivity button");
                            return btn;
                        } else if (validType == TYPE_KEYBOARD && keyType == KEY_TYPE_BTN_SENSITIVITY_KEYBOARD) {
                            LogUtils.d(TAG, "getFnBtnsFromLocal: found keyboard sensitivity button");
                            return btn;
                        }
                    }
                } else {
                    LogUtils.d(TAG, "getFnBtnsFromLocal: fnBtnsList is empty or null");
                }
            } else {
                LogUtils.d(TAG, "getFnBtnsFromLocal: no fnBtns data found in SharedPreferences for key=" + fnBtnsKey);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getFnBtnsFromLocal error: " + e.getMessage());
        }
        return null;
    }

    /**
     * 补全source相关的数据
     *
     * @param list
     */
    private void supplementSources(List<HmVirtualViewBean> list, HmVirtualDeviceUtils.PicsSupplementType type) {
        // Null or empty lists are left alone.
        if (list == null || list.size() == 0) {
            return;
        }
        for (HmVirtualViewBean hmVirtualViewBean : list) {
            HmVirtualDeviceUtils.picsSupplement(hmVirtualViewBean, type);
        }
    }

    public void setTransparency(float transparency) {
        // Clamps into 0.01..1: 0 and -0.5 become 0.01, 1.5 becomes 1.0, and 0.4 stays. The floor
        // keeps a small alpha instead of zero.
        LogUtils.d(TAG, "updateTransparency  " + transparency);
        HmVirtualDeviceManager.transparency = transparency;
        if (transparency <= 0) {
            HmVirtualDeviceManager.transparency = 0.01f;
        } else if (transparency > 1) {
            HmVirtualDeviceManager.transparency = 1.0f;
        }
    }

    /**
     * Stores an edited list for index 1 (keyboard) or any other index (xbox). Copies go into
     * memory at once and the listener receives the caller's list. The stored JSON leaves out
     * sensitivity buttons, which saveFnBtns writes under their own key. For the keyboard, drawers
     * are flattened into their children and the drawer definitions go to '<pkg>_config'. A null
     * element in virtualViewList throws in the first loop, and the catch only logs, so nothing is
     * stored.
     */
    public void saveLayout(List<HmVirtualViewBean> virtualViewList, int index, Context context, boolean saveDrawerLayout) {
        LogUtils.d(TAG, "saveLayout ;type=" + index);
        try {
            List<HmVirtualViewBean> newdata = new ArrayList<>();
            for (HmVirtualViewBean hmVirtualViewBean : virtualViewList) {
                HmVirtualViewBean temp = hmVirtualViewBean.copy();
                if (temp != null) {
                    newdata.add(temp);
                }
            }
            // From here on, getKeyboardLayout/getXboxLayout return these copies, even if the
            // writes below fail.
            if (index == 1)
            {
                localKeyBoardBeanList = newdata;
            }
            else
            {
                localXboxBeanList = newdata;
            }

            // The listener runs before anything is written to preferences.
            if (operateListener != null)
            {
                operateListener.onSave(index, virtualViewList);
            }
         
            // Null for TYPE_STICK; for the keyboard it holds the flat list plus the drawer
            // definitions in its config.
            HmVirtualLayoutBean layoutBeanFromSaved = getSaveLayoutBean(newdata, index, saveDrawerLayout);

            // For the keyboard the flattened list replaces newdata, so drawer children are stored
            // as ordinary buttons next to the others.
            newdata = (index == TYPE_KEYBOARD && layoutBeanFromSaved != null) ? layoutBeanFromSaved.getKeyboard() : newdata;

            List<HmVirtualViewBean> fliteredSaveList = new ArrayList<>();

            for (HmVirtualViewBean hmVirtualViewBean : newdata) {
                // A fresh list, so saveFnBtns removing sensitivity buttons from it leaves the
                // in-memory list untouched.
                HmVirtualViewBean temp = hmVirtualViewBean == null ? null : hmVirtualViewBean.copy();
                if (temp != null) {
                    fliteredSaveList.add(temp);
                }
            }

            // Removes sensitivity buttons from fliteredSaveList in place, so the JSON below never
            // contains them.
            saveFnBtns(context, index, fliteredSaveList);

            String json = JSONObject.toJSONString(fliteredSaveList);
            LogUtils.d(TAG, "save Json = " + json);
            SharedPreferences.Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
            // Example: package 'p', index 0 and the normal layout give the key 'p_0', the same key
            // loadLocalBeanList reads.
            editor.putString(packageName + "_" + index + appendKey(), json);
            editor.apply();
            if (layoutBeanFromSaved != null) {
                // The lists are cleared before serializing so the config entry holds only config.
                // Its key has no size suffix, so normal and large layouts share it.
                layoutBeanFromSaved.setXbox(null);
                layoutBeanFromSaved.setKeyboard(null);
                json = JSONObject.toJSONString(layoutBeanFromSaved);
                LogUtils.d(TAG, "config save Json = " + json);
                editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
                editor.putString(packageName + "_config", json);
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "saveLayout error = " + e.getMessage());
        }
    }

    /**
     * filter FnBtns,return list contains only keyType = -1, -2,
     * at most one of each, items from xbox take priority.
     * @param keyboard
     * @param xbox
     * @param doRemoveFromOriginalLists set true to remove items if we found.
     */
    private List<HmVirtualViewBean> filterOutFnBtns(List<HmVirtualViewBean> keyboard, List<HmVirtualViewBean> xbox, boolean doRemoveFromOriginalLists)
    {
        // Both lists are walked from the end, so remove(i) never shifts an index still to be
        // visited. A keyType already collected is not added again; since each list runs backwards,
        // the last occurrence in a list wins. Duplicates are still removed from the source when
        // doRemoveFromOriginalLists is true. Example: xbox [a(-2), b(-2)] returns [b] and leaves
        // xbox empty.
        List<HmVirtualViewBean> keyboardFnBtns = new ArrayList<>();
        if (xbox != null) {
            for (int i = xbox.size() - 1; i >= 0; i--) {
                HmVirtualViewBean hmVirtualViewBean = xbox.get(i);
                if (hmVirtualViewBean != null && (hmVirtualViewBean.getKeyType() == KEY_TYPE_BTN_SENSITIVITY_KEYBOARD
                        || hmVirtualViewBean.getKeyType() == KEY_TYPE_BTN_SENSITIVITY_XBOX)) {
                    boolean alreadyExists = false;
                    for (HmVirtualViewBean exist : keyboardFnBtns) {
                        if (exist != null && exist.getKeyType() == hmVirtualViewBean.getKeyType()) {
                            alreadyExists = true;
                            break;
                        }
                    }
                    if (!alreadyExists)
                        keyboardFnBtns.add(hmVirtualViewBean);
                    if (doRemoveFromOriginalLists)
                    {
                        xbox.remove(i);
                    }
                }
            }


        }
        if (keyboard != null) {
            for (int i = keyboard.size() - 1; i >= 0; i--) {
                HmVirtualViewBean hmVirtualViewBean = keyboard.get(i);
                if (hmVirtualViewBean != null && (hmVirtualViewBean.getKeyType() == KEY_TYPE_BTN_SENSITIVITY_KEYBOARD
                        || hmVirtualViewBean.getKeyType() == KEY_TYPE_BTN_SENSITIVITY_XBOX)) {
                    boolean alreadyExists = false;
                    for (HmVirtualViewBean exist : keyboardFnBtns) {
                        if (exist != null && exist.getKeyType() == hmVirtualViewBean.getKeyType()) {
                            alreadyExists = true;
                            break;
                        }
                    }
                    if (!alreadyExists)
                    keyboardFnBtns.add(hmVirtualViewBean);
                    if (doRemoveFromOriginalLists)
                    {
                        keyboard.remove(i);
                    }

                }
            }
        }
        
        return keyboardFnBtns;
    }
    /**
     * Only the list that matches virType is scanned. Nothing is written when it holds no
     * sensitivity button, so a button stored earlier stays in place.
     */
    private void saveFnBtns(Context context, int virType, List<HmVirtualViewBean> virtualViewList)
    {
        boolean isKeyboard = virType == TYPE_KEYBOARD;
        List<HmVirtualViewBean> fnBtnsList = null;

        fnBtnsList = filterOutFnBtns(isKeyboard? virtualViewList: null, isKeyboard? null: virtualViewList, true);

        LogUtils.e(TAG, "saveFnBtns start");

        if (fnBtnsList != null && fnBtnsList.size() > 0)
        {
            SharedPreferences.Editor fnEditor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
            String fnBtnsJson = JSONObject.toJSONString(fnBtnsList);
            // Same key format that getFnBtnsFromLocal reads, for example 'p_FnBtnsFromXbox'.
            String key = packageName + (isKeyboard ? SP_KEY_FNBTNS_KEYBOARD : SP_KEY_FNBTNS_XBOX);
            SharedPreferences.Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
            editor.putString(key, fnBtnsJson);
            editor.apply();
            LogUtils.d(TAG, "saveFnBtns " + key + " Json = " + fnBtnsJson);
        }
    }

    /**
     * 获取当前配置文件的json
     */
    public String getCurrentConfigJson() {
        // Returns an empty string when nothing is loaded. Otherwise it builds a copy with a flat
        // keyboard (drawer children inline, drawers dropped), an xbox list taken from the saved
        // overlay when one exists, and the sensitivity buttons moved from both lists into fnBtns.
        // That is the same shape processDrawer and processFnBtns consume on load.
        if (layoutBean == null) {
            return "";
        }
        HmVirtualLayoutBean base = layoutBean.copy();
        if (localKeyBoardBeanList != null) {
            base.setKeyboard(filterDrawerData(localKeyBoardBeanList));
            // With a saved keyboard, the config drawers lose their child lists, so each child
            // appears only once, in the flat keyboard list.
            if (base.getConfig() != null && base.getConfig().drawerList != null) {
                for (HmVirtualViewBean bean : base.getConfig().drawerList) {
                    bean.setDrawerList(null);
                }
            }
        } else {
            base.setKeyboard(filterDrawerData(base.getKeyboard()));
        }
        if (localXboxBeanList != null) {
            List<HmVirtualViewBean> newdata = new ArrayList<>();
            for (HmVirtualViewBean hmVirtualViewBean : localXboxBeanList) {
                HmVirtualViewBean temp = hmVirtualViewBean.copy();
                if (temp != null) {
                    newdata.add(temp);
                }
            }
            // Copies keep later edits of localXboxBeanList out of this snapshot.
            base.setXbox(newdata);
        }

        List<HmVirtualViewBean> fnBtnsList = null;

        fnBtnsList = filterOutFnBtns(base.getKeyboard(), base.getXbox(), true);

        // When no sensitivity button is found, fnBtns stays as it was in the copy.
        if (fnBtnsList != null && fnBtnsList.size() > 0)
        {
            base.setFnBtns(fnBtnsList);
        }

        return JsonUtil.toJsonString(base);
    }



    /**
     * Writes empty strings instead of removing keys, which loaders treat as nothing saved. It also
     * clears the stored xbox sensitivity button and notifies the listener with 0.
     */
    public void deleteLocalXboxLayout(Context context) {
        LogUtils.d(TAG, "deleteLocalXboxLayout");
        try {
            localXboxBeanList = null;
            SharedPreferences.Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
            editor.putString(packageName + "_0" + appendKey(), "");
            editor.putString(packageName + SP_KEY_FNBTNS_XBOX, "");
            editor.apply();
            if (operateListener != null)
                operateListener.onReset(0);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "deleteLocalXboxLayout error = " + e.getMessage());
        }
    }

    /**
     * Same as deleteLocalXboxLayout for the keyboard, notifying with 1; the '<pkg>_config' entry
     * and localConfig are kept.
     */
    public void deleteLocalKeyboardLayout(Context context) {
        LogUtils.d(TAG, "deleteLocalKeyboardLayout");
        try {
            localKeyBoardBeanList = null;
            SharedPreferences.Editor editor = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
            editor.putString(packageName + "_1" + appendKey(), "");
            editor.putString(packageName + SP_KEY_FNBTNS_KEYBOARD, "");
            editor.apply();
            if (operateListener != null)
                operateListener.onReset(1);
        } catch (Exception e) {
            LogUtils.e(TAG, "deleteLocalKeyboardLayout error = " + Log.getStackTraceString(e));
        }
    }

    /**
     * Saved overlay first, then the parsed layout, otherwise null. The returned list is the live
     * field, so changing it changes the manager's state.
     */
    public List<HmVirtualViewBean> getXboxLayout() {
        if (localXboxBeanList != null) {
            return localXboxBeanList;
        } else if (layoutBean == null) {
            return null;
        } else {
            return layoutBean.getXbox();
        }
    }

    /**
     * Same order as getXboxLayout: saved overlay, then parsed layout, then null; the list returned
     * is live as well.
     */
    public List<HmVirtualViewBean> getKeyboardLayout() {
        if (localKeyBoardBeanList != null) {
            return localKeyBoardBeanList;
        } else if (layoutBean == null) {
            return null;
        } else {
            return layoutBean.getKeyboard();
        }
    }
    /**
     * 获取本地json中的配置; 配置 json 中 包含一些常用颜色图片等
     *
     * @return
     */
    public HmVirtualLayoutBean.ConfigDTO getLocalConfig() {
        return localConfig;
    }

    /**
     * Reports whether a saved list is held in memory, not whether preferences contain one; any
     * type other than TYPE_KEYBOARD is treated as xbox.
     */
    public boolean hasLocalConfig(int type) {

        if (type == TYPE_KEYBOARD) {
            return localKeyBoardBeanList != null;
        } else {
            return localXboxBeanList != null;
        }
    }

    /**
     * Beans whose keyType has no view class give null and are skipped, so the result can be
     * shorter than the input list.
     */
    public List<HmBaseVirtualView> convertVirBean2View(List<HmVirtualViewBean> list, Context context, HmVirtualViewListener virtualViewListener, int virtualType) {

        List<HmBaseVirtualView> viewList = new ArrayList<>();
        for (HmVirtualViewBean hmVirtualViewBean : list) {
            HmBaseVirtualView view = convertOneBean2View(hmVirtualViewBean, context, virtualViewListener, virtualType);
            if (view != null) {
                viewList.add(view);
            }
        }
        return viewList;
    }

    /**
     * Plain buttons and mouse buttons become HmVirtualBtn, and rockers become HmVirtualHandle. A
     * direction rocker becomes HmVirtualDirection only when isCloudDirectionStyle finds a full
     * custom image set. Key types with no case, such as 0 or FULL_KB_TYPE_OTHER, return null.
     */
    public HmBaseVirtualView convertOneBean2View(HmVirtualViewBean hmVirtualViewBean, Context context, HmVirtualViewListener virtualViewListener, int virtualType) {
        HmBaseVirtualView view = null;
        switch (hmVirtualViewBean.getKeyType()) {
            case KEY_TYPE_ONE:
            case KEY_TYPE_GROUP:
            case HmVirtualDeviceManager.KEY_TYPE_BTN_MOUSE_L:
            case HmVirtualDeviceManager.KEY_TYPE_BTN_MOUSE_R:
            case HmVirtualDeviceManager.KEY_TYPE_BTN_MOUSE_MID:
            case HmVirtualDeviceManager.KEY_TYPE_BTN_MOUSE_WHEEL_DOWN:
            case HmVirtualDeviceManager.KEY_TYPE_BTN_MOUSE_WHEEL_UP:
                view = new HmVirtualBtn(hmVirtualViewBean, context, virtualViewListener, virtualType);
                break;
            case KEY_TYPE_ROCKER_DIRECTION:
                if (isCloudDirectionStyle(hmVirtualViewBean)) {
                    view = new HmVirtualDirection(hmVirtualViewBean, context, virtualViewListener, virtualType);
                } else {
                    view = new HmVirtualHandle(hmVirtualViewBean, context, virtualViewListener, virtualType);
                }
                break;
            case KEY_TYPE_ROCKER_WASD:
            case KEY_TYPE_ROCKER_UDLR:
            case KEY_TYPE_ROCKER_L:
            case KEY_TYPE_ROCKER_R:
                view = new HmVirtualHandle(hmVirtualViewBean, context, virtualViewListener, virtualType);
                break;
            case KEY_TYPE_BTN_SENSITIVITY_KEYBOARD:
            case KEY_TYPE_BTN_SENSITIVITY_XBOX:
                view = new HmVirtualCheckBox(hmVirtualViewBean, context, virtualViewListener, virtualType);
                break;
            case KEY_TYPE_BTN_DRAWER:
                view = new HmVirtualDrawer(hmVirtualViewBean, context, virtualViewListener, virtualType);
                break;
        }
        return view;
    }

    public HmVirtualLayoutBean getLayoutBean() {
        return layoutBean;
    }

    public void setBaseScale(float btnBaseScale) {
        // Stored as given; BASE_SCALE_MIN and BASE_SCALE_MAX are not applied here.
        this.mBaseScale = btnBaseScale;
    }

    public float getBaseScale() {
        return mBaseScale;
    }

    public void setIsUsingLargeLayoutConfig(boolean value) {
        // Affects only keys built after the call, so set it before loading or saving to reach the
        // matching stored lists.
        mIsUsingLargeLayoutConfig = value;
    }

    /**
     * 恢复设置结果状态
     */
    public void restoreSettingsState() {
        //恢复缩放
        setBaseScale(BASE_SCALE_DEFAULT);

        //恢复透明度
        isAlphaSetByApp = false;

        //恢复RawKEY显示状态
        isShowRawKeySetByApp = false;

        //恢复scale
        isScaleSetByApp = false;
    }
    /*
     * Move keyboard items that belong to a drawer (matched by drawerId) into that drawer
     */
    private void processDrawer(HmVirtualLayoutBean data) {
        // Returns without changes when the config, its drawerList or the keyboard list is missing
        // or empty.
        if (data == null) {
            LogUtils.d(TAG, "processDrawer: data is null");
            return;
        }

        if (data.getConfig() == null) {
            LogUtils.d(TAG, "processDrawer: config is null");
            return;
        }

        String drawerSelectedBorderColor = data.getConfig().drawerSelectedBorderColor;

        List<HmVirtualViewBean> drawerList = data.getConfig().getDrawerList();
        LogUtils.d(TAG, "processDrawer: drawerList size = " + (drawerList != null ? drawerList.size() : 0));

        if (drawerList == null || drawerList.isEmpty()) {
            LogUtils.d(TAG, "processDrawer: drawerList is empty or null");
            return;
        }
        List<HmVirtualViewBean> keyboardList = data.getKeyboard();
        LogUtils.d(TAG, "processDrawer: keyboardList size = " + (keyboardList != null ? keyboardList.size() : 0));

        if (keyboardList == null || keyboardList.isEmpty()) {
            LogUtils.d(TAG, "processDrawer: keyboardList is empty or null");
            return;
        }
        List<HmVirtualViewBean> drawerListToAdd = new ArrayList<>();
        // Example: drawer id 7 and keyboard [A(7), B(none), C(7), W(WASD rocker, 7)] end as
        // keyboard [B, W, drawer7], with drawer7 holding [A, C]; WASD and UDLR rockers never go
        // into a drawer.
        for (HmVirtualViewBean drawer : drawerList) {
            if (drawer == null) {
                continue;
            }
            Long drawerId = drawer.getDrawerId();
            LogUtils.d(TAG, "processDrawer: processing drawer with id = " + drawerId);

            if (drawerId == null) {
                continue;
            }

            List<HmVirtualViewBean> matchedKeyboardList = new ArrayList<>();
            for (HmVirtualViewBean keyboard : keyboardList) {
                if (keyboard == null) {
                    continue;
                }
                if (keyboard.getKeyType() == HmVirtualDeviceManager.KEY_TYPE_ROCKER_WASD ||
                        keyboard.getKeyType() == HmVirtualDeviceManager.KEY_TYPE_ROCKER_UDLR) {
                    continue;
                }

                Long keyboardDrawerId = keyboard.getDrawerId();
                if (keyboardDrawerId != null && drawerId.longValue() == keyboardDrawerId.longValue()) {
                    matchedKeyboardList.add(keyboard);
                    LogUtils.d(TAG, "processDrawer: matched keyboard with drawerId = " + keyboardDrawerId);
                }
            }

            // A drawer with no matching key is left out of the keyboard list entirely; a drawer's
            // old children are replaced, not merged.
            if (!matchedKeyboardList.isEmpty()) {
                if (drawer.getDrawerList() == null) {
                    drawer.setDrawerList(new ArrayList<>());
                } else {
                    drawer.getDrawerList().clear();
                }

                // Every drawer gets the single border color taken from config.
                drawer.setDrawerSelectedBorderColor(drawerSelectedBorderColor);
                drawer.getDrawerList().addAll(matchedKeyboardList);
                LogUtils.d(TAG, "processDrawer: added " + matchedKeyboardList.size() + " keyboards to drawer " + drawerId);

                // Matches are removed at once, so a later drawer with the same id finds nothing.
                keyboardList.removeAll(matchedKeyboardList);
                drawerListToAdd.add(drawer);
                LogUtils.d(TAG, "processDrawer: removed matched keyboards from keyboardList, remaining size = " + keyboardList.size());
            }
        }

        if (drawerListToAdd.isEmpty()) {
            LogUtils.d(TAG, "processDrawer: drawerList is empty after processing");
            return;
        }

        // Drawers go after the remaining keys.
        keyboardList.addAll(drawerListToAdd);
        LogUtils.d(TAG, "processDrawer: added drawerList to keyboardList, final keyboardList size = " + keyboardList.size());
    }

    /**
     * The reverse of processDrawer: each drawer is replaced by copies of its children, other beans
     * are copied and nulls are dropped. Example: [B, drawer7{A, C}] becomes copies [B, A, C]. A
     * null or empty input is returned as it is, without copying.
     */
    public List<HmVirtualViewBean> filterDrawerData(List<HmVirtualViewBean> keyboardList) {
        if (keyboardList == null || keyboardList.isEmpty())
            return keyboardList;

        List<HmVirtualViewBean> toRemove = new ArrayList<>();
        List<HmVirtualViewBean> result = new ArrayList<>();
        for (HmVirtualViewBean bean : keyboardList) {
            if (bean == null)
                continue;
            if (bean.getKeyType() == KEY_TYPE_BTN_DRAWER) {
                toRemove.add(bean);
                List<HmVirtualViewBean> list = bean.getDrawerList();
                if (list != null && !list.isEmpty()) {
                    for (HmVirtualViewBean child : list) {
                        HmVirtualViewBean temp = child == null ? null : child.copy();
                        if (temp != null) {
                            result.add(temp);
                        }
                    }
                }
            } else {
                HmVirtualViewBean temp = bean.copy();
                if (temp != null) {
                    result.add(temp);
                }
            }
        }
        result.removeAll(toRemove);
        return result;
    }

    /**
     * 构建layout bean
     *
     * @param kBeanList            要保存的重建bean
     * @param type
     * @param needSaveDrawerLayout 是否同步抽屉位置信息
     * @return
     */
    private HmVirtualLayoutBean getSaveLayoutBean(List<HmVirtualViewBean> kBeanList, int type, boolean needSaveDrawerLayout) {
        // Returns null for TYPE_STICK, and an empty layout with no config for an empty list.
        if (type == TYPE_STICK) {
            return null;
        }

        HmVirtualLayoutBean layout = new HmVirtualLayoutBean();
        if (kBeanList == null || kBeanList.isEmpty()) {
            return layout;
        }
        List<HmVirtualViewBean> list = new ArrayList<>();

        // A null bean throws here; saveLayout passes a list it has already filtered of nulls.
        for (HmVirtualViewBean bean : kBeanList) {
            list.add(bean.copy());
        }
        List<HmVirtualViewBean> virlist = new ArrayList<>();
        List<HmVirtualViewBean> drawerList = new ArrayList<>();
        // Each drawer's children join the flat list, while the drawer itself, without children or
        // border color, goes to config.drawerList.
        for (HmVirtualViewBean bean : list) {
            if (bean.getKeyType() != HmVirtualDeviceManager.KEY_TYPE_BTN_DRAWER) {
                continue;
            }
            drawerList.addAll(bean.getDrawerList());
            bean.getDrawerList().clear();
            bean.setDrawerList(null);
            bean.setDrawerSelectedBorderColor(null);
            virlist.add(bean);

            // 同步抽屉位置信息
            if (needSaveDrawerLayout && bean.getDrawerId() != null && layoutBean != null && layoutBean.getConfig() != null && layoutBean.getConfig().drawerList != null) {
                for (HmVirtualViewBean drawerBean : layoutBean.getConfig().drawerList) {
                    if (drawerBean.getDrawerId() != null && bean.getDrawerId().longValue() == drawerBean.getDrawerId().longValue()) {
                        drawerBean.setScale(bean.getScale());
                        drawerBean.setPosition(bean.getPosition());
                    }
                }
            }
        }

        // Example: [B, drawer7{A, C}] becomes [B, A, C], with config.drawerList [drawer7].
        list.removeAll(virlist);
        list.addAll(drawerList);

        layout.config = new HmVirtualLayoutBean.ConfigDTO();
        layout.config.drawerList = virlist;
        // Drawer images and border color come from the saved config when present, otherwise from
        // the loaded layout.
        if (localConfig != null) {
            layout.config.pic_common_drawer_icon_MD5 = localConfig.pic_common_drawer_icon_MD5;
            layout.config.pic_common_drawer_icon_url = localConfig.pic_common_drawer_icon_url;
            layout.config.pic_common_drawer_bg_selected_MD5 = localConfig.pic_common_drawer_bg_selected_MD5;
            layout.config.pic_common_drawer_bg_selected_url = localConfig.pic_common_drawer_bg_selected_url;
            layout.config.pic_common_drawer_bg_unselected_MD5 = localConfig.pic_common_drawer_bg_unselected_MD5;
            layout.config.pic_common_drawer_bg_unselected_url = localConfig.pic_common_drawer_bg_unselected_url;
            layout.config.drawerSelectedBorderColor = localConfig.drawerSelectedBorderColor;
        } else if (getLayoutBean().config != null) {
            layout.config.pic_common_drawer_icon_MD5 = getLayoutBean().config.pic_common_drawer_icon_MD5;
            layout.config.pic_common_drawer_icon_url = getLayoutBean().config.pic_common_drawer_icon_url;
            layout.config.pic_common_drawer_bg_selected_MD5 = getLayoutBean().config.pic_common_drawer_bg_selected_MD5;
            layout.config.pic_common_drawer_bg_selected_url = getLayoutBean().config.pic_common_drawer_bg_selected_url;
            layout.config.pic_common_drawer_bg_unselected_MD5 = getLayoutBean().config.pic_common_drawer_bg_unselected_MD5;
            layout.config.pic_common_drawer_bg_unselected_url = getLayoutBean().config.pic_common_drawer_bg_unselected_url;
            layout.config.drawerSelectedBorderColor = getLayoutBean().config.drawerSelectedBorderColor;
        }
        if (type == TYPE_KEYBOARD) {
            layout.setKeyboard(list);
        } else {
            layout.setXbox(list);
        }

        return layout;
    }

    /**
     * Regroups a flat saved list into the drawers listed in layout.config.drawerList, as
     * processDrawer does. It works on copies of the drawers, gives each the config border color,
     * and sets the result as the layout's keyboard list. keyboardList itself is changed: matched
     * keys are removed and drawers appended.
     */
    private void processSavedLayoutBean(HmVirtualLayoutBean layout, List<HmVirtualViewBean> keyboardList, int type) {
        if (layout == null)
        {
            layout = new HmVirtualLayoutBean();
        }

        if (layout.config == null)
        {
            layout.config = new HmVirtualLayoutBean.ConfigDTO();
        }

        if (keyboardList == null || keyboardList.isEmpty()) {
            LogUtils.d(TAG, "processSavedLayoutBean: keyboardList is empty or null");
            return;
        }

        List<HmVirtualViewBean> drawerList = layout.config.getDrawerList();
        if (drawerList == null || drawerList.isEmpty()) {
            // No drawers are defined, so the list is stored flat.
            if (type == TYPE_KEYBOARD) {
                layout.setKeyboard(keyboardList);
            } else {
                layout.setXbox(keyboardList);
            }
            LogUtils.d(TAG, "processSavedLayoutBean: drawerList is empty or null");
            return;
        }

        List<HmVirtualViewBean> drawerListToAdd = new ArrayList<>();
        for (HmVirtualViewBean drawer : drawerList) {
            if (drawer == null) {
                continue;
            }
            HmVirtualViewBean temp = drawer.copy();
            temp.setDrawerSelectedBorderColor(layout.config.drawerSelectedBorderColor);
            Long drawerId = temp.getDrawerId();
            LogUtils.d(TAG, "processSavedLayoutBean: processing drawer with id = " + drawerId);

            if (drawerId == null) {
                continue;
            }

            List<HmVirtualViewBean> matchedKeyboardList = new ArrayList<>();
            for (HmVirtualViewBean keyboard : keyboardList) {
                if (keyboard == null) {
                    continue;
                }
                // WASD and UDLR rockers stay outside drawers, matching processDrawer.
                if (keyboard.getKeyType() == HmVirtualDeviceManager.KEY_TYPE_ROCKER_WASD ||
                        keyboard.getKeyType() == HmVirtualDeviceManager.KEY_TYPE_ROCKER_UDLR) {
                    continue;
                }

                Long keyboardDrawerId = keyboard.getDrawerId();
                if (keyboardDrawerId != null && drawerId.longValue() == keyboardDrawerId.longValue()) {
                    matchedKeyboardList.add(keyboard);
                    LogUtils.d(TAG, "processSavedLayoutBean: matched keyboard with drawerId = " + keyboardDrawerId);
                }
            }

            if (!matchedKeyboardList.isEmpty()) {
                if (temp.getDrawerList() == null) {
                    temp.setDrawerList(new ArrayList<>());
                } else {
                    temp.getDrawerList().clear();
                    LogUtils.d(TAG, "processSavedLayoutBean: clear drawer list");
                }

                temp.getDrawerList().addAll(matchedKeyboardList);
                LogUtils.d(TAG, "processSavedLayoutBean: added " + matchedKeyboardList.size() + " keyboards to drawer " + drawerId);

                // Removing matches at once keeps a later drawer with the same id from claiming
                // them again.
                keyboardList.removeAll(matchedKeyboardList);
                drawerListToAdd.add(temp);
                LogUtils.d(TAG, "processSavedLayoutBean: removed matched keyboards from keyboardList, remaining size = " + keyboardList.size());
            }
        }

        // No drawer matched any key, so the list stays flat.
        if (drawerListToAdd.isEmpty()) {
            layout.setKeyboard(keyboardList);
            LogUtils.d(TAG, "processSavedLayoutBean: drawerList is empty after processing");
            return;
        }

        keyboardList.addAll(drawerListToAdd);
        layout.setKeyboard(keyboardList);
        LogUtils.d(TAG, "processSavedLayoutBean: added drawerList to keyboardList, final keyboardList size = " + keyboardList.size());
    }

    /**
     * Returns a new empty list for null, so callers must store the result back into the layout.
     */
    private List<HmVirtualViewBean> ensureListInitialized(List<HmVirtualViewBean> list) {
        if (list == null) {
            return new ArrayList<HmVirtualViewBean>();
        }
        return list;
    }


    /**
     * onSave receives the caller's unfiltered list; onReset receives the type index, 0 for xbox
     * and 1 for keyboard.
     */
    public interface OperateListener
    {
        void onSave(int virType, List<HmVirtualViewBean> dataList);
        void onReset(int virType);
    }


    public boolean getXboxModeIsChecked()
    {
        // True when bit 0 of the flags is set.
        return (mModeIsCheckedFlags & XBOX_MODE_MASK) != 0;
    }

    public boolean getKeyboardModeIsChecked() {
        // True when bit 1 of the flags is set.
        return (mModeIsCheckedFlags & KEYBOARD_MODE_MASK) != 0;
    }

    public void setXboxModeIsChecked(boolean xboxMode) {
        // Sets or clears only bit 0 and keeps bit 1. Example: flags 2 with true gives 1 | (2 & ~1)
        // = 3; then false gives 0 | (3 & ~1) = 2.
        mModeIsCheckedFlags = (xboxMode ? XBOX_MODE_MASK : 0) | (mModeIsCheckedFlags & ~XBOX_MODE_MASK);
    }

    public void setKeyboardModeIsChecked(boolean keyboardMode) {
        // Sets or clears only bit 1 and keeps bit 0. Example: flags 1 with true gives 2 | (1 & ~2)
        // = 3.
        mModeIsCheckedFlags = (keyboardMode ? KEYBOARD_MODE_MASK : 0) | (mModeIsCheckedFlags & ~KEYBOARD_MODE_MASK);
    }

    public void resetModeIsCheckedFlags()
    {
        // Clears both toggles. reset does not call this, so the flags survive a layout reload.
        mModeIsCheckedFlags = 0;
    }
}
