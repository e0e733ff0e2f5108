/*
 * Lays an on-screen virtual gamepad and a touch-to-mouse layer over a streaming play view, and
 * lets users edit and save gamepad layouts. loadControllerInfoAndDisplay gets the context,
 * activity, play view and parent from the bridge service. It inserts a wrapper layout holding a
 * full-size touch capture view, then loads the controller configuration once layout has run.
 * onTouch turns touches into touch, mouse or scroll events through MouseSendEventManager according
 * to the mouse mode, or spawns a joystick where the finger lands. Edit-toolbar callbacks save
 * layouts as JSON files per gamepad type and plan index. Shared state lives in the
 * VirtualEntityManager, GamePadDataCenter and MouseSendEventManager singletons, which onDestroy
 * clears.
 */
package com.controller.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.controller.data.GamePadDataCenter;
import com.controller.debug.DebugCommandGamePad;
import com.controller.gamepad.IGamePadService;
import com.controller.gamepad.R;
import com.controller.input.virtualController.entity.LineNumberBean;
import com.controller.input.virtualController.entity.NewKeyboardEntry;
import com.controller.input.virtualController.entity.ProvideVirtualControlEntity;
import com.controller.input.virtualController.entity.VirtualAllEntity;
import com.controller.input.virtualController.entity.VirtualEntityManager;
import com.controller.input.virtualController.entity.VirtualGroupEntity;
import com.controller.input.virtualController.entity.VirtualViewEntity;
import com.controller.input.virtualController.view.ObserverMoveManger;
import com.controller.input.virtualController.view.OnVirtualClickListener;
import com.controller.input.virtualController.view.VirtualControllerConfigLoader;
import com.controller.input.virtualController.view.VirtualControllerElementNew;
import com.controller.input.virtualController.view.VirtualControllerNew;
import com.controller.keyboard.view.OnKeyboardChangedListener;
import com.controller.listener.OnGamePadFinishListener;
import com.controller.newkeyboard.KeyBoardDialog;
import com.controller.newkeyboard.NewKeyboardView;
import com.controller.ui.AddHandleKeyDialog;
import com.controller.ui.DialogUtils;
import com.controller.ui.EditHandleLayout;
import com.controller.ui.InputText;
import com.controller.ui.InputTextCustomDialog;
import com.controller.ui.InputTextPcDialog;
import com.controller.ui.LightPlayKeyboardDialog;
import com.controller.ui.SoftKeyBoardListener;
import com.controller.utils.FileUtils;
import com.controller.utils.QuickClickCheckUtils;
import com.controller.utils.ScreenUtils;
import com.controller.utils.SyUtils;
import com.controller.utils.WorkHandlerGamePadUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draletro.core.api.APIFactory;
import com.draletro.core.common.log.VIULogger;
import com.draletro.play.api.LightPlayView;
import com.draletro.play.api.OnChannelListener;
import com.draletro.play.api.PlayQualityLevel;
import com.draletro.play.utils.AppExecutors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves four roles at once: the public gamepad service API, the listener for the edit toolbar's
 * buttons, the touch listener for the capture view (and for the stream view after
 * showTouchLayout), and the play view's channel listener for full-screen, device, rotation and
 * control-allocation callbacks.
 */
public class GamePadManager implements IGamePadService, EditHandleLayout.onActionClickListener, View.OnTouchListener, OnChannelListener {
    ///////////////////////////////////////////////////////////////////////////////////////////////
    //                                             常量
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private static final String TAG = "GamePadManager";

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //                                             对外类型常量
    ///////////////////////////////////////////////////////////////////////////////////////////////
    /// 绝对坐标模式
    public static final int ABSOLUTEMODE = 0;

    /**
     * Mouse mode in which touches send only relative movement deltas; onTouch sends no press or
     * release for it on down or up.
     */
    public static final int RELATIVEMODE_NODOWNUP = 1;

    /**
     * Mouse mode in which a short tap sends a click on release, and finger movement after a
     * release moves the pointer by relative deltas.
     */
    public static final int RELATIVEMODE_CLICK = 2;

    /**
     * Mouse mode that forwards touches as touch events, per pointer or as multi-touch, instead of
     * mouse events; pinch-to-scroll is not measured in this mode.
     */
    public static final int WINDOWS_TOUCH = 4;

    /**
     * Virtual type that selects the default layout from getDefaultJsonEntity instead of a group in
     * controller_list; getSupportMode and getCurrentVirtualType report it as the local entry.
     */
    public static final int KEY_LOCAL =  -1;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    //                                             成员变量
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private LightPlayView lpView;

    /**
     * Set by loadControllerInfoAndDisplay or lazily by the input-method methods; many methods
     * return early while it is null, so it also marks whether setup has happened.
     */
    private Activity mActivity;

    /**
     * Used for toasts and display density; set together with mActivity from the bridge service.
     */
    private Context mContext;

    /**
     * Kept in a field so the anonymous layout listener can remove itself from the view tree
     * observer after its first run.
     */
    private ViewTreeObserver.OnGlobalLayoutListener listener;

    /**
     * Receives every event that reaches onTouch before any other handling; its return value is
     * ignored, and onDestroy resets it to null.
     */
    private View.OnTouchListener touchCallbackListener;

    private static final int REFERENCE_HORIZ_RES = 1280;

    private static final int REFERENCE_VERT_RES = 720;

    /**
     * Ratio of the finger distance when a finger lifts to the distance recorded when the second
     * finger went down; above 1 means the fingers spread apart.
     */
    private float scaledRatio;

    /**
     * Distance between two fingers, recorded on ACTION_POINTER_DOWN when exactly two pointers are
     * down and the mode is not WINDOWS_TOUCH.
     */
    private double lastFingerDis;

    /**
     * Set to STATUS_ZOOM_OUT or STATUS_ZOOM_IN each time a two-finger pinch ends.
     */
    private int currentStatus;

    public static final int STATUS_ZOOM_OUT = 2;

    public static final int STATUS_ZOOM_IN = 3;

    /**
     * Created lazily by showKeyboard or showTvKeyboard and then reused, so the listener given at
     * creation stays in force; the hide methods only dismiss it.
     */
    private LightPlayKeyboardDialog mKeyboardDialog;

    /**
     * Built by loadControllerInfoAndDisplay on the wrapper layout, or by showTvKeyboard with a
     * null layout so keyboard packets can be sent; once non-null, loadControllerInfoAndDisplay
     * skips creating it and skips its deferred setup.
     */
    private VirtualControllerNew virtualController;
    private double mAspectRatio = 1D;


    /**
     * Wrapper inserted into parent; it holds the touch capture view, the controller's elements and
     * the edit toolbar, and takes the container's layout params when a container exists.
     */
    private RelativeLayout relativeLayout;
    /**
     * Edit toolbar built by showEditLayout each time edit mode starts; apply, recover and cancel
     * set it to GONE without removing it from the wrapper.
     */
    private EditHandleLayout mLinearLayout;


    // 按下坐标
    float downX = 0;
    /**
     * Last touch position, updated on every move so each move's delta is measured from the
     * previous event; for example, down at (100,200) then a move to (110,195) gives a delta of
     * (10,-5).
     */
    float downY = 0;

    // 按下起始位置，用于判断点击
    float rawX = 0;
    /**
     * Position at the press, left unchanged by moves; on release the RELATIVEMODE_CLICK tap test
     * compares against it. It holds view-local getX/getY values.
     */
    float rawY = 0;
    // 鼠标按键索引
    private int actionIndex = 0;
    // 是否调用过加载手柄接口
    private boolean isCallShowGamePad =false;
    /**
     * Read from the bridge once layout has run, and afterwards changed only through onFullScreen,
     * which ignores repeated values.
     */
    boolean isFullScreen;
    /**
     * Topmost view group from the bridge; the wrapper is inserted into it, and its measured size
     * becomes the view-group size in GamePadDataCenter.
     */
    private ViewGroup parent;
    private int targetViewHeight;
    private int targetViewWidth;
    /**
     * Full-size capture view added first to the wrapper, so controller elements and the toolbar
     * added later sit above it and receive their touches before it does; setPivot, setScale,
     * layout and refreshTouchLayout act on it.
     */
    private View touchView;
    private boolean isRotate;
    private String fileName;



    // 相对点击模式下是否初次移动
    private boolean isFirstMove = false;
    ////////////////////////////////////////////////////////////////////////////////////////////
    //当前点击绑定全局变量
    int currentDownDefault = 0;
    /**
     * currentDownMode values: 0 lets onTouch handle the gesture as mouse or touch input, while 1
     * or 2 means a joystick spawned on the left or right half owns the gesture until the finger
     * lifts.
     */
    int currentDownLeft = 1;
    int currentDownRight = 2;
    /**
     * Element returned by findLastView after addStick; it receives the rest of the gesture with
     * coordinates shifted to its own left and top.
     */
    VirtualControllerElementNew lastView;
    /**
     * Which of the three values above owns the current gesture; ACTION_UP resets it to
     * currentDownDefault once the joystick has been released.
     */
    int currentDownMode = 0;

    /**
     * Id given to each joystick clone spawned at the press point; on release the element with this
     * id is hidden again.
     */
    public int downStickId =  999;
    /**
     * Child FrameLayout of parent tagged "container"; its layout params are copied to the wrapper
     * at load and again on every layout change.
     */
    View container = null;
    InputText inputText;
    /**
     * Kept so showPcGameInput can refocus a dialog that is still showing and dismissPcGameInput
     * can close it.
     */
    InputTextPcDialog inputTextPcDialog;


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //                                             public
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public GamePadManager() {
    }


    /**
     * Mouse mode where presses and releases are sent only when the bridge is not in relative mode;
     * moves are absolute or relative depending on that same flag.
     */
    public static final int AUTO_MODE = 0x03;


    /**
     * Sets up the overlay in a fixed order: worker thread, context and resources, the play view
     * check, singleton setup, wrapper insertion, touch capture, then the controller. The
     * controller's sizes and configuration are applied only in a runnable posted to the wrapper.
     * The listener is passed on to the controller so the caller hears when loading finishes.
     */
    @Override
    public void loadControllerInfoAndDisplay(OnGamePadFinishListener onGamePadFinishListener) {
        // Starts the worker looper before anything can post to it; onDestroy stops it.
        WorkHandlerGamePadUtils.looperThread().start();
        APIFactory.getIGamePadBridgeService().waterLog(TAG,"API----> loadControllerInfoAndDisplay");
        //获取Context
        mContext = APIFactory.getIGamePadBridgeService().getContext();
        //获取Activity
        mActivity = APIFactory.getIGamePadBridgeService().getActivity();
        // Must run before any ResourceManager.getActivity or getContext call made later by the
        // dialogs and popups.
        ResourceManager.initContext(mContext, mActivity);
        //设置是否调用该API
        isCallShowGamePad = true;
        //获取LightPlayView
        lpView = APIFactory.getIGamePadBridgeService().getLpView();
        // Without a LightPlayView nothing is attached, so isCallShowGamePad is cleared again
        // because setup stopped early.
        if(lpView== null){
            APIFactory.getIGamePadBridgeService().errorLog(TAG,"lpview null，please check");
            isCallShowGamePad = false;
            return;
        }
        //获取最高层的ViewGroup
        parent = APIFactory.getIGamePadBridgeService().getParentView();
        //初始ConfigCenter
        GamePadDataCenter.getInstance().setContext(mContext);
        //MouseSendEventManager设置Activity
        MouseSendEventManager.getInstance().setContext(mActivity);
        VirtualControllerConfigLoader.initContext(mContext);
        // Insertion index for the wrapper: one past the container so the wrapper is drawn above
        // it. With no container it stays 0 and the wrapper goes below every other child. Example:
        // container at index 1 puts the wrapper at index 2.
        int finalIndex = 0;

        for (int index = 0; index < parent.getChildCount(); index++) {
            View  childAt = parent.getChildAt(index);
            // If more than one FrameLayout carries the "container" tag, the last one found wins,
            // both for the container field and for the index.
            if(childAt instanceof FrameLayout && "container".equals(childAt.getTag())){
                container = childAt;
                //记录 container 的index
                finalIndex = parent.indexOfChild(childAt)+1;
            }
        }
        APIFactory.getIGamePadBridgeService().waterLog(TAG,"find relativeLayout index :"+finalIndex);
        // Given the container's layout params when a container exists, so it covers the same area;
        // otherwise it fills the parent.
        relativeLayout = new TouchWrapperView(mContext);
        if (container == null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeLayout.setLayoutParams(layoutParams);
        } else {
            relativeLayout.setLayoutParams(container.getLayoutParams());
        }

        parent.addView(relativeLayout,finalIndex);


        // Added before anything else in the wrapper so it lies at the bottom of the stack and only
        // gets touches that no controller element or toolbar takes.
        touchView = new TouchCaptureView(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        touchView.setLayoutParams(layoutParams);
        relativeLayout.addView(touchView);
        // Routes every touch on the capture view into onTouch.
        touchView.setOnTouchListener(this);

        //设置渲染器监听
        lpView.setOnChannelListener(this);
        // Controller creation and the deferred configuration happen only the first time; later
        // calls only repeat the setup above it.
        if (virtualController == null) {
            virtualController = new VirtualControllerNew(relativeLayout, mActivity);
            // Maps clicks with key 100, 101 or 102 to action index 0, 1 or 2 and hands the index
            // to MouseSendEventManager; any other key leaves actionIndex unchanged but sends it
            // again.
            virtualController.setOnClickListener(new OnVirtualClickListener() {
                @Override
                public void onClicked(int key, int action) {
                    if(key==100){
                        actionIndex =0;
                    }else if(key==101){
                        actionIndex =1;
                    }else if(key ==102){
                        actionIndex =2;
                    }
                    MouseSendEventManager.getInstance().setActionIndex(actionIndex);
                }
            });
            // The gamepad starts in the shown state, which showGamePad and hideGamePad later test.
            GamePadDataCenter.getInstance().setHideController(false);
            // 等待渲染完成显示手柄等参数
            if (relativeLayout != null) {
                // Posting defers the size reads until queued work, including layout, has run, so
                // parent.getWidth and getHeight return the laid-out size.
                relativeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        int viewGroupWidth =  parent.getWidth();
                        int viewGroupHeight = parent.getHeight();
                        GamePadDataCenter.getInstance().setViewGroupWidth(viewGroupWidth);
                        GamePadDataCenter.getInstance().setViewGroupHeight(viewGroupHeight);
                        // Called after both view-group dimensions are stored, since the scale is
                        // worked out from them.
                        GamePadDataCenter.getInstance().ensureScaleSize();
                        //设置大小
                        MouseSendEventManager.getInstance().setFullScreeenSize(viewGroupWidth,viewGroupHeight);
                        //获取是全屏
                        isFullScreen = APIFactory.getIGamePadBridgeService().isFullScreen();
                        /// 设置当前全屏状态
                        MouseSendEventManager.getInstance().setFullScreeen(isFullScreen);
                        // 设置触摸尺寸
                        setTouchViewSize(isFullScreen);
                        // Read here, but used only when the bridge holds no controller response
                        // text.
                        String gamePadUrl = APIFactory.getIGamePadBridgeService().getGamePadUrl();
                        // 设置当前手柄 GID
                        VirtualEntityManager.getInstance().setGid(APIFactory.getIGamePadBridgeService().getGid()+"");
                        // 设置UUID
                        VirtualEntityManager.getInstance().setUserId(APIFactory.getIGamePadBridgeService().getUUID());
                        // 创建文件夹
                        FileUtils.createUserHandleDir(mContext, APIFactory.getIGamePadBridgeService().getUUID() +"");
                        // 有手柄配置数据时直接解析，否则从地址获取
                        if(!TextUtils.isEmpty(APIFactory.getIGamePadBridgeService().getControllerRsp())){
                            virtualController.handleGamePadRsp(APIFactory.getIGamePadBridgeService().getControllerRsp(),onGamePadFinishListener);
                        }else {
                            virtualController.getControllerInfo(gamePadUrl,onGamePadFinishListener);
                        }
                        // 初始化设置手柄透明度
                        virtualController.setVirtualControllerAlpha(GamePadDataCenter.getInstance().getVirtualAlpah());
                    }
                });
            }
        }
    }

    /**
     * Same as the listener overload with no completion listener.
     */
    @Override
    public void loadControllerInfoAndDisplay() {
        loadControllerInfoAndDisplay(null);
    }

    /**
     * Same as the listener overload with no completion listener.
     */
    @Override
    public void showGamePad() {
        showGamePad(null);
    }

    /**
     * The first call puts the on-screen gamepad over the game; after hideGamePad its keys are
     * loaded again.
     */
    @Override
    public void showGamePad(OnGamePadFinishListener onGamePadFinishListener) {
        // With no controller yet this runs the full load; when the controller exists and is
        // hidden, it clears the hidden flag and fetches the key layout again from the gamepad URL;
        // when it is shown, nothing happens.
        if (virtualController == null) {
            loadControllerInfoAndDisplay(onGamePadFinishListener);
        } else if (GamePadDataCenter.getInstance().isHideController()) {
            GamePadDataCenter.getInstance().setHideController(false);
            virtualController.getControllerInfo(APIFactory.getIGamePadBridgeService().getGamePadUrl(), onGamePadFinishListener);
        }
    }

    @Override
    public boolean setAutoMouseMode() {
        return false;
    }

    /**
     * 隐藏手柄控制器
     * <p>
     * 注意事项:
     * 1.默认设置为显示,可通过设置界面或者API设置为隐藏
     */
    @Override
    public void hideGamePad() {
        // Records hide-before-loading while not playing, and does so before the edit-mode and
        // already-hidden checks, so the flag is stored even when those checks return early.
        if(!APIFactory.getIGamePadBridgeService().isPlaying()){
            //未开始播放时记录隐藏状态
            GamePadDataCenter.getInstance().setIsHideBeforeLoadingControl(true);
        }
        // Hiding is refused with a toast during edit mode; mContext must already be set for the
        // toast.
        if(VirtualEntityManager.getInstance().isInEditHandleMode()){
            Toast.makeText(mContext.getApplicationContext(), "编辑模式下不可隐藏手柄", Toast.LENGTH_SHORT).show();
            return;
        }
        if(GamePadDataCenter.getInstance().isHideController()){
            APIFactory.getIGamePadBridgeService().waterLog(TAG,"current gamePad status is hide ,so return");
            return;
        }
        APIFactory.getIGamePadBridgeService().waterLog(TAG,"call hide gamePad");
        if (virtualController != null) {
            // Removes the drawn elements; showGamePad later rebuilds them by fetching the layout
            // again, because of the hidden flag set next.
            virtualController.removeElements();
        }
        GamePadDataCenter.getInstance().setHideController(true);
    }


    /**
     * 判断手柄控制器是否隐藏
     *
     * @return true 隐藏
     */
    @Override
    public boolean isHideGamePad() {
        return GamePadDataCenter.getInstance().isHideController();
    }


    /**
     * 开始编辑手柄
     */
    @Override
    public void startEditHandleMode() {
        //判断是否已经是编辑模式
        if(VirtualEntityManager.getInstance().isInEditHandleMode()){
            // A second call during edit mode is ignored, so the toolbar is not added twice.
            APIFactory.getIGamePadBridgeService().waterLog(TAG,"startEditHandleMode，but current is in editHandleMode");
            return;
        }
        APIFactory.getIGamePadBridgeService().waterLog(TAG,"startEditHandleMode");
        //开启编辑的时候，显示键位提示
        toggleDesc(true);
        if (mActivity != null) {
            //显示编辑状态类似
            showEditLayout();
            //设置为编辑状态
            VirtualEntityManager.getInstance().setInEditHandleMode(true);
            //获取当前虚拟手柄
            int vername = VirtualEntityManager.getInstance().getVirtualType();
            // The local type edits the default entity directly; every other type edits its group
            // from controller_list.
            if (vername == KEY_LOCAL) {
                VirtualEntityManager.getInstance().setCurrentEditEntity(VirtualEntityManager.getInstance().getDefaultJsonEntity());
            }else {
                VirtualAllEntity virtualAllEntity = VirtualEntityManager.getInstance().getVirtualAllEntity();
                List<VirtualGroupEntity> controller_list = virtualAllEntity.controller_list;
                // For the group whose mode matches, a saved JSON file for the current plan index
                // replaces the server entity; if several groups share the mode, the last one sets
                // the edit entity.
                for (int i = 0; i < controller_list.size(); i++) {
                    VirtualGroupEntity virtualGroupEntity = controller_list.get(i);
                    if (vername == virtualGroupEntity.mode) {
                        //优先在缓存里面获取
                        String handleJsonPath = FileUtils.handleJsonPathExists(vername, VirtualEntityManager.sVirtualEntityManager.getCurEditIndex(vername));
                        if(!TextUtils.isEmpty(handleJsonPath)){
                            virtualGroupEntity = fileConvertToEntity(handleJsonPath);
                        }
                        VirtualEntityManager.getInstance().setCurrentEditEntity(virtualGroupEntity);
                    }
                }
            }
        }
    }

    /**
     * Reads the file and parses it with Gson as a VirtualGroupEntity; returns null when the read
     * gives null or an empty string, and Gson's parse exceptions are not caught here.
     */
    public VirtualGroupEntity fileConvertToEntity(String path) {
        String fileToJson = FileUtils.readFile(path);
        if(fileToJson!=null&&fileToJson.length()>0){
            VirtualGroupEntity virtualAllHandleEntity = new Gson().fromJson(fileToJson, new TypeToken<VirtualGroupEntity>() {}.getType());
            return  virtualAllHandleEntity;
        }
        return  null;
    }


    /**
     * Builds the edit toolbar full width with a top margin of 20 dp turned into pixels, for
     * example 40 px at density 2.0. The spinner gets one more entry than the saved plan files;
     * that last entry is the add entry that onPositionSelect detects. For example, 2 files give 3
     * entries, and choosing index 2 adds a plan.
     */
    private void showEditLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        float tmp20 = 20;
        float scale = mContext.getResources().getDisplayMetrics().density;
        int margin20 = (int) (tmp20 * scale);
        layoutParams.topMargin = margin20;
        mLinearLayout = new EditHandleLayout(mContext);
        //获取该类型手柄的方案文件数量
        int fileNumberByType = FileUtils.getFileNumberByType(VirtualEntityManager.getInstance().getVirtualType());
        int curEditIndex = VirtualEntityManager.getInstance().getCurEditIndex(VirtualEntityManager.getInstance().getVirtualType());
        Log.e(TAG, "showEditLayout: maxfile:"+(fileNumberByType+1)+",curInx:"+curEditIndex );
        mLinearLayout.setSpinnerSelection(curEditIndex);
        mLinearLayout.setSpinnerList(fileNumberByType + 1);
        mLinearLayout.initView();
        mLinearLayout.setLayoutParams(layoutParams);
        mLinearLayout.setOnActionClickListener(this);
        // A new toolbar is added on top of the wrapper each time edit mode starts; earlier ones
        // stay as hidden children.
        relativeLayout.addView(mLinearLayout);
    }


    /**
     * 控制键位代表文字的显示和隐藏
     *
     * @param show true 显示 false 隐藏
     */
    @Override
    public  synchronized void toggleDesc(boolean show) {
        //如果ShowNameDesc 开启，不再处理
        if (GamePadDataCenter.getInstance().isShowNameDesc()) {
            APIFactory.getIGamePadBridgeService().waterLog(TAG,"open showNameDesc,toggle invalid ");
            return;
        }
        //更改数据的显示状态
        VirtualEntityManager.getInstance().setDisplayDesc(show);
        // The flag is stored even before loading; once the activity is known, re-applying the
        // current type redraws the elements with or without descriptions.
        if (mActivity != null) {
            //重新加载键位显示手柄
            setVirtualUIType(VirtualEntityManager.getInstance().getVirtualType());
        }
    }

    /**
     * 查看当前是否显示键位文字
     *
     * @return true 显示 false 不显示
     */
    @Override
    public boolean isDescShow() {
        return VirtualEntityManager.getInstance().isDisplayDesc();
    }

    /**
     * 设置鼠标模式
     *
     * @param mode 鼠标模式
     */
    @Override
    public void setMouseMode(int mode) {
        APIFactory.getIGamePadBridgeService().waterLog(TAG,"setMouseMode:"+mode);
        // Choosing a mouse mode also turns the mouse on, so touches stop being consumed without
        // effect.
        VirtualEntityManager.getInstance().setMouseEnable(true);
        VirtualEntityManager.getInstance().setMouseMode(mode);
    }

    /**
     * 获取当前鼠标模式
     *
     * @return 当前鼠标模式
     */
    @Override
    public int getMouseMode() {

        return VirtualEntityManager.getInstance().mouseMode;
    }


    /**
     * 控制键位代表文字的显示和隐藏 一直显示
     *
     * @param show true 显示 false 隐藏
     */
    @Override
    public void showNameDesc(boolean show) {
        // Only stores the flag; while it is on, toggleDesc ignores calls, so descriptions cannot
        // be switched off.
        GamePadDataCenter.getInstance().setShowNameDesc(show);

    }

    /**
     * 控制鼠标灵敏度
     *
     * @param sensitivity 鼠标灵敏度 sensitivity:50为原始灵敏度
     */
    @Override
    public void setMouseSensitivity(int sensitivity) {
        APIFactory.getIGamePadBridgeService().waterLog(TAG,"setMouseSensitivity" + sensitivity);
        // Maps the 0..100 scale to a multiplier with 50 as 1.0: 0 gives 0.0, 25 gives 0.5, 100
        // gives 2.0. Dividing by 50f keeps the fraction.
        MouseSendEventManager.getInstance().setAdjustSensitivity(1 + (sensitivity - 50) / 50f);
    }

    /**
     * 获取当前鼠标模式的灵敏度
     *
     * @return 灵敏度，50为原始灵敏度
     */
    @Override
    public int getMouseSensitivity() {
        float sensitivity = MouseSendEventManager.getInstance().getAdjustSensitivity();
        // Inverse of setMouseSensitivity: 1.5 gives (int)(0.5*50)+50 = 75. The cast truncates
        // toward zero, so 1.013 gives (int)0.65 = 0, which returns 50.
        return (int) ((sensitivity - 1) * 50) + 50;
    }

    /**
     * 设置皮肤
     *
     * @param resources 资源
     */
    @Override
    public void setResource(Resources resources, String packetName) {
        // Hands plugin resources and their package name to ResourceManager, which the layouts and
        // popups inflate from.
        ResourceManager.setPluginResources(resources, packetName);
    }

    @Override
    public void setPluginPacketName(String packetName) {
        GamePadDataCenter.getInstance().setPluginPacketName(packetName);
    }

    /**
     * 获取当前客户拥有的手柄
     *
     * @return 当前客户拥有的手柄
     */
    @Override
    public List<ProvideVirtualControlEntity> getSupportMode() {
        // The local entry is always first, followed by one entry per controller_list group in list
        // order; a null entity, or a null or empty list, yields only the local entry.
        VirtualAllEntity virtualAllEntity = VirtualEntityManager.getInstance().getVirtualAllEntity();
        if (virtualAllEntity == null) {
            List<ProvideVirtualControlEntity> result = new ArrayList<>();
            ProvideVirtualControlEntity provideVirtualControlEntity = new ProvideVirtualControlEntity();
            provideVirtualControlEntity.setMode(KEY_LOCAL);
            provideVirtualControlEntity.setName("本地手柄");
            result.add(provideVirtualControlEntity);
            return result;
        }
        List<ProvideVirtualControlEntity> result = new ArrayList<>();
        ProvideVirtualControlEntity provideVirtualControlEntity = new ProvideVirtualControlEntity();
        provideVirtualControlEntity.setMode(KEY_LOCAL);
        provideVirtualControlEntity.setName("本地手柄");
        result.add(provideVirtualControlEntity);
        if (virtualAllEntity.controller_list == null || virtualAllEntity.controller_list.size() == 0) {
            return result;
        } else {
            for (int i = 0; i < virtualAllEntity.controller_list.size(); i++) {
                VirtualGroupEntity gamePadAll = virtualAllEntity.controller_list.get(i);
                ProvideVirtualControlEntity provide = new ProvideVirtualControlEntity();
                provide.setMode((gamePadAll.mode));
                provide.setName(gamePadAll.name);
                result.add(provide);
            }
            return result;
        }
    }



    /**
     * 获取当前获取信息
     */
    @Override
    public ProvideVirtualControlEntity getCurrentVirtualType() {
        // Starts from the local entry; the last group whose mode equals the current virtual type
        // overrides it. A type found in no group is therefore reported as local.
        ProvideVirtualControlEntity provideVirtualControlEntity = new ProvideVirtualControlEntity();
        //默认设置为本地手柄
        provideVirtualControlEntity.setMode(KEY_LOCAL);
        provideVirtualControlEntity.setName("本地手柄");
        VirtualAllEntity virtualAllEntity = VirtualEntityManager.getInstance().getVirtualAllEntity();
        if (virtualAllEntity == null) {
            return provideVirtualControlEntity;
        }
        for (int i = 0; i < virtualAllEntity.controller_list.size(); i++) {
            if (VirtualEntityManager.getInstance().getVirtualType() == virtualAllEntity.controller_list.get(i).mode) {
                VirtualGroupEntity gamePadAll = virtualAllEntity.controller_list.get(i);
                provideVirtualControlEntity.setMode(gamePadAll.mode);
                provideVirtualControlEntity.setName(gamePadAll.name);
            }
        }
        return provideVirtualControlEntity;
    }


    /**
     * 更改手柄显示
     */
    @Override
    public  void setVirtualControlType(ProvideVirtualControlEntity mode) {
        APIFactory.getIGamePadBridgeService().waterLog(TAG,"setVirtualControlType");
        // Cleared before the edit-mode and null checks, so even a refused call cancels
        // hide-before-loading.
        GamePadDataCenter.getInstance().setIsHideBeforeLoadingControl(false);
        //如果是在编辑模式，不允许切换手柄类型
        if(VirtualEntityManager.getInstance().isInEditHandleMode()){
            Toast.makeText(mContext.getApplicationContext(), "编辑模式下不可切换手柄", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mode == null) {
            APIFactory.getIGamePadBridgeService().errorLog(TAG,"input ProvideVirtualControlEntity null");
            return;
        }
        //一旦用户设置手柄，则强制用户设置的生效，不在进行物理判断
        APIFactory.getIGamePadBridgeService().setExistInputDevice(false);
        //切换本地手柄还是其他
        VirtualEntityManager.getInstance().setVirtualType(mode.getMode());
        // Before loading, only the type is stored; after loading, the gamepad is marked shown and
        // rebuilt for the new type.
        if (mActivity != null) {
            //当调用该接口时，更改程序的显示状态
            GamePadDataCenter.getInstance().setHideController(false);
            setVirtualUIType(mode.getMode());
        }
    }

    /**
     * 切换鼠标是否可用
     *
     * @param enable true 可用 false 不可用
     */
    @Override
    public void setMouseEnable(boolean enable) {
        APIFactory.getIGamePadBridgeService().waterLog(TAG,"setMouseEnable:" + enable);
        VirtualEntityManager.getInstance().setMouseEnable(enable);
    }

    /**
     * 获取鼠标是否可用
     *
     * @return true 可用 false 不可用
     */
    @Override
    public boolean isMouseEnable() {
        APIFactory.getIGamePadBridgeService().waterLog(TAG,"isMouseEnable");
        return VirtualEntityManager.getInstance().isMouseEnable();
    }

    /**
     * 修改透明度
     *
     * @param alpha 百分比
     */
    @Override
    public  void setVirtualControlAlpha(int alpha) {
        // The value is always stored; it is drawn now only when loaded and not hidden, and
        // otherwise the load path applies it later.
        APIFactory.getIGamePadBridgeService().waterLog(TAG,"setVirtualControlAlpha " + String.format("percent:%d", alpha));
        GamePadDataCenter.getInstance().setVirtualAlpah(alpha);
        if (mActivity != null&&!isHideGamePad()) {
            updateVirtualAlpha();
        }else {
            APIFactory.getIGamePadBridgeService().waterLog(TAG,"is hidden status");
        }
    }
    /**
     * 获取虚透明度
     *
     * @return 透明度
     */
    @Override
    public int getVirtualControlAlpha() {
        return GamePadDataCenter.getInstance().getVirtualAlpah();
    }

    /**
     * 显示键盘
     */
    @Override
    public void showKeyboard() {
        // Needs mActivity and uses the virtualController made by loadControllerInfoAndDisplay;
        // unlike showTvKeyboard it creates neither.
        VIULogger.water(VIULogger.WATER,TAG, "GamePadManager showKeyboard() activity = " + mActivity + ", keyboard = " + mKeyboardDialog);

        if (mActivity == null) {
            return;
        }

        if (mKeyboardDialog == null) {
            // Forwards each text key's action and mode bytes; the text only has to be non-null and
            // is not itself sent. Delete and confirm send the fixed pairs (8,0) and (13,0).
            mKeyboardDialog = new LightPlayKeyboardDialog(ResourceManager.getActivity(), new OnKeyboardChangedListener() {
                @Override
                public void onTextKey(String text, byte action, byte mode) {
                    if (text != null) {
                        virtualController.sendPCKeyboardPacket(action, mode);
                    }
                }

                @Override
                public void onDeleteKey() {
                    virtualController.sendPCKeyboardPacket( (byte) 8, (byte) 0);
                }

                @Override
                public void onConfirmKey() {
                    virtualController.sendPCKeyboardPacket( (byte) 13, (byte) 0);
                }

                @Override
                public void saveEditView(HashMap<Integer, Map<Integer, Integer>> editViewMap) {

                }

            });
        }

        // The pair (11,0) is sent before each show, whether or not the dialog was already created.
        virtualController.sendPCKeyboardPacket( (byte) 11, (byte) 0);

        mKeyboardDialog.show();

        mKeyboardDialog.showEnStatus();

    }
    /**
     *显示PC输入法
     */
    public  void showPcGameInput() {
        // Gets the context and activity lazily so this works without the gamepad having been
        // loaded.
        if(mActivity ==null) {
            mContext = APIFactory.getIGamePadBridgeService().getContext();
            //获取Activity
            mActivity = APIFactory.getIGamePadBridgeService().getActivity();
            ResourceManager.initContext(mContext, mActivity);
        }
        // A dialog that is still showing is refocused; otherwise a new dialog replaces the
        // reference.
        if (inputTextPcDialog != null&&inputTextPcDialog.isShowing()) {
            inputTextPcDialog.requestFocus();
        }else {
            inputTextPcDialog = new InputTextPcDialog(ResourceManager.getActivity());
            inputTextPcDialog.show();
        }

        // On phones a Timer shows the soft keyboard for the dialog's edit text 200 ms later, and
        // only if the dialog is still showing by then.
        if(APIFactory.getIGamePadBridgeService().isPhone()) {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if(inputTextPcDialog!=null&&inputTextPcDialog.isShowing()) {
                        VIULogger.water(VIULogger.WATER, "InputTextDialog", "real showPcGameInput");
                        InputMethodManager mInputManager =
                                (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mInputManager.showSoftInput(inputTextPcDialog.getEditText(), 0);
                    }
                }
            }, 200);
        }
    }

    @Override
    public void showLocalGameInput() {
        // Opens an editable dialog with an empty hint.
        showLocalGameInput(true, "");
    }

    public  void showLocalGameInput(boolean canEdit, String hintText) {
        if(mActivity ==null) {
            mContext = APIFactory.getIGamePadBridgeService().getContext();
            //获取Activity
            mActivity = APIFactory.getIGamePadBridgeService().getActivity();
            ResourceManager.initContext(mContext, mActivity);
        }
        // A new dialog is made on every call; no reference is kept, so nothing here dismisses it.
        new InputTextCustomDialog(ResourceManager.getActivity(), canEdit, hintText).show();
    }

    public void dismissPcGameInput() {
        if (inputTextPcDialog != null&&inputTextPcDialog.isShowing()) {
            VIULogger.water(VIULogger.WATER,"InputTextDialog","real dismissPcGameInput");
            inputTextPcDialog.dismiss();
        }
    }

    /**
     * Single InputText created on the first show and reused; show makes its edit text VISIBLE and
     * dismiss makes it GONE.
     */
    InputText input = null;

    /**
     * inputStr is only logged, and its length is read for the log, so it must be non-null.
     */
    public void showAndroidGameInputTextMsg(String inputStr) {
        APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog", "showInputText " + inputStr + ",Length:" + inputStr.length());

        if (mActivity == null) {
            mContext = APIFactory.getIGamePadBridgeService().getContext();
            //获取Activity
            mActivity = APIFactory.getIGamePadBridgeService().getActivity();
            ResourceManager.initContext(mContext, mActivity);
        }

        // First call: the input method is shown once the edit text has first been laid out. Later
        // calls show it right away after requesting focus.
        if (input == null) {
            APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog", "new input ");
            input = new InputText(ResourceManager.getContext());
            input.setDisableCallback(false);
            input.getEditText().setVisibility(View.VISIBLE);
            // 首次布局完成后弹出输入法
            listener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // editTextLoad stops a second layout pass from showing the keyboard again
                    // before the listener is removed.
                    if (editTextLoad) {
                        return;
                    }
                    editTextLoad = true;
                    KeyboardManager.showInputMethod(APIFactory.getIGamePadBridgeService().getActivity(),
                            input.getEditText());
                    input.getEditText().getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                }
            };
            input.getEditText().getViewTreeObserver().addOnGlobalLayoutListener(listener);
        } else {
            APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog", "input exist requestFocus ");
            input.setDisableCallback(false);
            input.getEditText().setVisibility(View.VISIBLE);
            input.getEditText().requestFocus();
            KeyboardManager.showInputMethod(APIFactory.getIGamePadBridgeService().getActivity(),
                    input.getEditText());
        }
    }

    /**
     * Before the first show there is nothing to hide, so the call only logs. Otherwise callbacks
     * are disabled first, then the keyboard is hidden and the edit text set to GONE.
     */
    public void dismissAndroidGameInput() {

        APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog", "dismissAndroidGameInput ");
        if (input == null) {
            APIFactory.getIGamePadBridgeService().debugLog("InputTextDialog", "input null  ignore dismissAndroidGameInput msg");
            return;
        }
        input.setDisableCallback(true);
        KeyboardManager.hideInputMethod(APIFactory.getIGamePadBridgeService().getActivity(),
                input.getEditText());
        input.getEditText().setVisibility(View.GONE);
    }

    /**
     * 显示TvKeyBoard
     */
    @Override
    public void showTvKeyboard() {
        // Works without the gamepad loaded: it fills in the context and creates a controller with
        // no layout just to send keyboard packets, then shows the same dialog as showKeyboard and
        // also gives it focus.
        APIFactory.getIGamePadBridgeService().debugLog(TAG,"showTvKeyboard");

        if (mActivity == null) {
            mContext = APIFactory.getIGamePadBridgeService().getContext();
            //获取Activity
            mActivity = APIFactory.getIGamePadBridgeService().getActivity();
            ResourceManager.initContext(mContext, mActivity);
        }

        if (virtualController == null) {
            virtualController = new VirtualControllerNew(null, mActivity);
        }

        if (mKeyboardDialog == null) {
            mKeyboardDialog = new LightPlayKeyboardDialog(ResourceManager.getActivity(), new OnKeyboardChangedListener() {
                @Override
                public void onTextKey(String text, byte action, byte mode) {
                    if (text != null) {
                        virtualController.sendPCKeyboardPacket( action, mode);
                    }
                }

                @Override
                public void onDeleteKey() {
                    virtualController.sendPCKeyboardPacket( (byte) 8, (byte) 0);
                }

                @Override
                public void onConfirmKey() {
                    virtualController.sendPCKeyboardPacket( (byte) 13, (byte) 0);
                }

                @Override
                public void saveEditView(HashMap<Integer, Map<Integer, Integer>> editViewMap) {

                }
            });
        }

        virtualController.sendPCKeyboardPacket( (byte) 11, (byte) 0);

        mKeyboardDialog.show();

        mKeyboardDialog.showEnStatus();

        mKeyboardDialog.showFocus();
    }
    /**
     * 隐藏该tvkeyBoard
     */
    @Override
    public void hideTvKeyboard() {
        // Dismisses the same dialog as hideKeyboard; it does nothing if no keyboard was ever
        // shown.
        APIFactory.getIGamePadBridgeService().debugLog(TAG,"hideTvKeyboard");
        if (mKeyboardDialog != null) {
            mKeyboardDialog.dismiss();
        }
    }
    /**
     * 用于通知隐藏Keyboard
     */
    @Override
    public void hideKeyboard() {
        APIFactory.getIGamePadBridgeService().waterLog(TAG,"hideKeyboard");
        if (mKeyboardDialog != null) {
            mKeyboardDialog.dismiss();
        }

    }
    /**
     * 判断当前键盘是否显示
     *
     * @return true 显示 false 没有显示
     */
    @Override
    public boolean isKeyboardShowing() {
        // False until a keyboard dialog has been created.
        if (mKeyboardDialog != null) {
            return mKeyboardDialog.isShowing();
        }
        return false;
    }

    /**
     * 通知该API已释放
     */
    @Override
    public void onDestroy() {
        // Stops the worker thread and clears the shared singletons and static resources; among
        // this object's own fields only touchCallbackListener is reset.
        APIFactory.getIGamePadBridgeService().waterLog(TAG,"onDestroy");
        // 停止工作线程
        WorkHandlerGamePadUtils.looperThread().stop();
        //释放列表
        VirtualEntityManager.getInstance().clear();
        ObserverMoveManger.getInsance().clearObserverAll();
        GamePadDataCenter.getInstance().clear();
        MouseSendEventManager.getInstance().clear();
        DialogUtils.getInstance().clear();
        // 清除静态资源对象
        ResourceManager.clear();

        touchCallbackListener = null;
    }


    @Override
    public void debug_set(String key, Object a, Object b, Object c, Object d) {
        // Both debug calls pass straight through to DebugCommandGamePad.
        DebugCommandGamePad.debug_set(key, a, b, c, d);
    }

    @Override
    public Object debug_get(String key) {
        return DebugCommandGamePad.debug_get(key);
    }


    /**
     * 渲染流的触摸回调点
     *
     * @param listener 触摸监听
     */
    @Override
    public void setOnTouchCallback(View.OnTouchListener listener) {
        // Stored for onTouch, which calls it for every event before its own handling.
        this.touchCallbackListener = listener;
    }

    @Override
    public void showInputText() {

    }


    /**
     * 应用编辑结果
     */
    @Override
    public void onApply() {
        // Leaves edit mode, hides the toolbar and writes the current edit entity as JSON over the
        // file for the current type and plan index; success or failure is only logged.
        if (mActivity == null) {
            return;
        }
        VirtualEntityManager.getInstance().setInEditHandleMode(false);
        mLinearLayout.setVisibility(View.GONE);
        //写给文件，直接保持这个文件名字
        VirtualGroupEntity virtualGroupEntity = VirtualEntityManager.getInstance().getCurrentEditEntity();
        int virtualTypeIndex = VirtualEntityManager.getInstance().getVirtualType();
        int index = VirtualEntityManager.getInstance().getCurEditIndex(virtualTypeIndex);
        String handleJsonPath = FileUtils.getHandleJsonPath(virtualTypeIndex, index);
        boolean written = FileUtils.writeStringToFile(new Gson().toJson(virtualGroupEntity), handleJsonPath, false);
        if (written) {
            APIFactory.getIGamePadBridgeService().debugLog(TAG, "write file success");
        } else {
            APIFactory.getIGamePadBridgeService().debugLog(TAG, "write file failed");
        }
    }

    /**
     * 恢复默认键位布局
     */
    @Override
    public void onRecover() {
        if (mActivity == null) {
            return;
        }
        // Asks for confirmation first; only the positive button calls recoverToDefault(true),
        // which deletes the saved plan, and the negative button does nothing.
        DialogUtils.getInstance().setContext(mActivity)
                .setTitleMsg("确定恢复默认键位布局吗？")
                .setPositiveMsg("确定")
                .setNegativemMsg("取消")
                .setOnClickCallBack_negative(new DialogUtils.OnClickCallBack() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnClickCallBack_posive(new DialogUtils.OnClickCallBack() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recoverToDefault(true);
                    }
                }).shown();
    }

    /**
     * Leaves edit mode and hides the toolbar. With update true it deletes the saved file for the
     * current type and plan before reloading, so the type's default layout returns; cancel passes
     * false, so the reload shows the last saved layout.
     */
    private  void recoverToDefault(boolean update) {
        if (mActivity == null) {
            return;
        }
        VirtualEntityManager.getInstance().setInEditHandleMode(false);
        mLinearLayout.setVisibility(View.GONE);
        if (update) {
            boolean deleted = FileUtils.deleteFile(generateFileName());
            if (deleted) {
                APIFactory.getIGamePadBridgeService().debugLog(TAG, "delete success");
            } else {
                APIFactory.getIGamePadBridgeService().debugLog(TAG, "delete failed");
            }
        }
        setVirtualUIType(VirtualEntityManager.getInstance().virtualType);
    }

    /**
     * Same path that onApply writes to, so recovery deletes exactly the file that apply saved;
     * empty when not loaded.
     */
    private String generateFileName() {
        if (mActivity == null) {
            return "";
        }
        int virtualTypeIndex = VirtualEntityManager.getInstance().getVirtualType();
        int index = VirtualEntityManager.getInstance().getCurEditIndex(virtualTypeIndex);
        String handleJsonPath = FileUtils.getHandleJsonPath(virtualTypeIndex, index);
        return handleJsonPath;
    }

    /**
     * 取消该编辑状态
     */
    @Override
    public void onCancel() {
        if (mActivity == null) {
            return;
        }
        // The positive button discards edits through recoverToDefault(false); the negative one
        // leaves editing untouched.
        DialogUtils.getInstance().setContext(mActivity)
                .setTitleMsg("确定放弃对虚拟手柄的编辑？")
                .setPositiveMsg("确定放弃")
                .setNegativemMsg("继续编辑")
                .setOnClickCallBack_negative(new DialogUtils.OnClickCallBack() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setOnClickCallBack_posive(new DialogUtils.OnClickCallBack() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        recoverToDefault(false);
                    }
                }).shown();
    }

    /**
     * 主动添加按键
     * 添加单键
     * 添加组合键
     */

    private static final int MAX_ADD_NUM = 100;

    /**
     * 显示添加类型
     *
     * @param imageView 显示添加视图
     */
    @Override
    public void onAdd(Button imageView) {
        // The limit counts every key in the edited layout, existing ones included, and is checked
        // before the popup opens; at 100 keys only a toast appears.
        VirtualGroupEntity currentEditEntity = VirtualEntityManager.getInstance().getCurrentEditEntity();
        if (currentEditEntity.keys.size() >= MAX_ADD_NUM) {
            Toast.makeText(mContext.getApplicationContext(), "已达到可添加按键数上限。", Toast.LENGTH_SHORT).show();
            return;
        }
        View popContentView = LayoutInflater.from(ResourceManager.getContext()).inflate(ResourceManager.getLayout("pop_vrviu_show"), null);
        popContentView.setFocusable(true);
        popContentView.setFocusableInTouchMode(true);
        // The popup is focusable so its content gets the back key, which dismisses it; touches
        // outside do not dismiss it.
        final PopupWindow popupWindow = new PopupWindow(popContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popContentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Each choice dismisses the popup before opening its own dialog: handle keys or keyboard
        // keys.
        popContentView.findViewById(R.id.text_handle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showAddHandleKeyDailog();
            }
        });
        popContentView.findViewById(R.id.text_keyboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showAddKeyboardKeyDailog();
            }
        });
        // Shown below the add button, moved left by 53 dp and down by 20 px.
        popupWindow.showAsDropDown(imageView, -ScreenUtils.dp2px(53), 20);
    }


    /**
     * 编辑方案选择
     *
     * @param position  选中位置
     * @param totalSize 总大小
     */
    @Override
    public void onPositionSelect(int position, int totalSize) {

        // The last position is the add entry. Example with totalSize 3 and position 2: addNewPlan
        // runs, the layout at the index getCurEditIndex reports is loaded and written to the file
        // for position 2. The new plan thus starts as a copy of that layout. Other positions load
        // their own saved file.
        int userHandleIndex = position;
        boolean addLayout = false;
        //如果点了添加，需要更新添加,流程反转，先添加，在选择
        if (position == totalSize - 1) {
            //添加布局
            mLinearLayout.addNewPlan();
            userHandleIndex = VirtualEntityManager.getInstance().getCurEditIndex(VirtualEntityManager.getInstance().virtualType);
            addLayout = true;
        }
        String editPath = FileUtils.handleJsonPathExists(VirtualEntityManager.getInstance().virtualType, userHandleIndex);
        //同步到 virtualController  把虚拟手柄显示出来
        VirtualGroupEntity virtualAllHandleEntity = VirtualControllerConfigLoader.fileConvertToEntity(editPath);
        if (virtualController != null){
            virtualController.refreshLayout(virtualAllHandleEntity);
        }
        //如果是添加
        if (addLayout) {
            //写给文件，直接保持这个文件名字
            boolean written = FileUtils.writeStringToFile(new Gson().toJson(virtualAllHandleEntity), FileUtils.getHandleJsonPath(VirtualEntityManager.getInstance().virtualType, position), false);
            if (written) {
                APIFactory.getIGamePadBridgeService().errorLog(TAG,
                        "write file success");
            } else {
                APIFactory.getIGamePadBridgeService().errorLog(TAG,
                        "write file failed");
            }
        }
        // The edit entity and plan index are stored last, after the view refresh and any write.
        VirtualEntityManager.getInstance().setCurrentEditEntity(virtualAllHandleEntity);
        VirtualEntityManager.getInstance().setCurrentEditIndex(VirtualEntityManager.getInstance().virtualType,position);
    }

    /**
     * Combined handle keys are built through createCombineKeyEntity with false and keep their id;
     * single keys are added with singleAdd true, which gives them a fresh id.
     */
    public void showAddHandleKeyDailog() {
        AddHandleKeyDialog.getInstance(ResourceManager.getActivity()).setOnAddKeyApplyListener(new AddHandleKeyDialog.OnAddKeyApplyListener() {
            @Override
            public void onAddCombineKeyApply(HashMap<Integer, Map<Integer, Integer>> editViewMap) {
                VirtualViewEntity combineVirtualKeyBottonEntity = VirtualEntityManager.getInstance().createCombineKeyEntity(editViewMap,false,"");
                addHandleKeyView(combineVirtualKeyBottonEntity,false);
            }

            @Override
            public void onAddSingleKeyApply(VirtualViewEntity virtualViewEntity) {
                addHandleKeyView(virtualViewEntity,true);
            }
        }).show();
    }

    /**
     * Reads and parses the keyboard asset on a new thread, then builds the dialog on the UI
     * thread; an empty asset or any exception during parsing means no dialog appears.
     */
    public void showAddKeyboardKeyDailog() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String editKeyData = FileUtils.getFromAssets("editkeyboard.json", ResourceManager.getContext());
                if (!TextUtils.isEmpty(editKeyData)) {
                    try {
                        NewKeyboardEntry newKeyboardEntry = new Gson().fromJson(editKeyData, new TypeToken<NewKeyboardEntry>() {}.getType());
                        final NewKeyboardEntry finalV = newKeyboardEntry;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                KeyBoardDialog keyBoardDialog = new KeyBoardDialog(ResourceManager.getActivity(), finalV);
                                // 设置监听
                                keyBoardDialog.setUserSaveEditListener(new NewKeyboardView.UserSaveEditListener() {
                                    @Override
                                    public void saveEdit(HashMap<Integer, Map<Integer, Integer>> stringIntegerHashMap) {
                                        // More than one chosen key makes one combined key; exactly
                                        // one becomes a single key through its LineNumberBean, so
                                        // the loop runs once; an empty map adds nothing.
                                        if(stringIntegerHashMap.size()>1){
                                            VirtualViewEntity combineVirtualKeyBottonEntity = VirtualEntityManager.getInstance().createCombineKeyEntity(stringIntegerHashMap,true,"");
                                            addHandleKeyView(combineVirtualKeyBottonEntity,false);
                                        }else if(!stringIntegerHashMap.isEmpty()){
                                            for (Integer actionKey:stringIntegerHashMap.keySet()) {
                                                LineNumberBean lineNumberBean = VirtualEntityManager.getInstance().getLineNumberBean(actionKey, finalV);
                                                //针对提交的lineNumber数据处理
                                                saveNumberBean(lineNumberBean);
                                                VirtualViewEntity combineVirtualKeyBottonEntity = VirtualEntityManager.getInstance().creatVirtualViewEntity(lineNumberBean);
                                                // Keys for which creatVirtualViewEntity returns null
                                                // are skipped.
                                                if(combineVirtualKeyBottonEntity!=null){
                                                    addHandleKeyView(combineVirtualKeyBottonEntity,true);
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void cancelEdit() {

                                    }
                                });
                                keyBoardDialog.show();
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            }

        }).start();

        return;

    }

    /**
     * Mutates the bean in place: ids from 140 to 149 get "num" put before both desc and name, for
     * example desc X becomes numX; other ids are left alone.
     */
    private void saveNumberBean(LineNumberBean  lineNumberBean){
        //如果是数字,这里需要封装一次
        if(lineNumberBean.id>=140&&lineNumberBean.id<150){
            lineNumberBean.keyData.desc = "num" + lineNumberBean.keyData.desc;
            lineNumberBean.keyData.name = "num" + lineNumberBean.keyData.name;
        }
    }

    /**
     * Does nothing before loading. Single keys take their real width and height as layout size and
     * get a new id. The key is then centred on screen in layout units, appended to the edited
     * layout, drawn, and stored back as the edit entity.
     */
    public void addHandleKeyView(VirtualViewEntity combineVirtualKeyBottonEntity,boolean singleAdd){
        if(mActivity ==null)return;
        DisplayMetrics displayMetrics = SyUtils.getSystemUi(mActivity);
        //添加到当前编辑手柄
        VirtualGroupEntity currentEditEntity = VirtualEntityManager.getInstance().getCurrentEditEntity();
        if(singleAdd){
            if(combineVirtualKeyBottonEntity.keyLayout!=null&&combineVirtualKeyBottonEntity.keyRealLayout!=null){
                combineVirtualKeyBottonEntity.keyLayout.width = combineVirtualKeyBottonEntity.keyRealLayout.width;
                combineVirtualKeyBottonEntity.keyLayout.height = combineVirtualKeyBottonEntity.keyRealLayout.height;
            }
            //待合并单键，需要重新申请ID
            combineVirtualKeyBottonEntity.id = VirtualEntityManager.getInstance().getNextHandleKeyId();
        }
        // 放置到屏幕中央
        combineVirtualKeyBottonEntity.keyLayout.left = (int) (displayMetrics.widthPixels/GamePadDataCenter.getInstance().getScaleHor() - combineVirtualKeyBottonEntity.keyLayout.width) / 2;
        combineVirtualKeyBottonEntity.keyLayout.top = (int) (displayMetrics.heightPixels/GamePadDataCenter.getInstance().getScaleVer() - combineVirtualKeyBottonEntity.keyLayout.height) / 2;
        // Only left and top place the key, so bottom and right are zeroed.
        combineVirtualKeyBottonEntity.keyLayout.bottom = 0;
        combineVirtualKeyBottonEntity.keyLayout.right = 0;
        currentEditEntity.keys.add(combineVirtualKeyBottonEntity);
        if(virtualController!=null){
            VirtualControllerConfigLoader.addSingleHandleKey(virtualController,mActivity,combineVirtualKeyBottonEntity);
        }
        //更新当前编辑手柄
        VirtualEntityManager.getInstance().setCurrentEditEntity(currentEditEntity);
    }


    // 需要重新加载一遍控制器
    public void setVirtualUIType(int type) {
        // Before a controller exists this does nothing; otherwise it marks the gamepad shown and
        // rebuilds it for the given type.
        if (virtualController != null) {
            //当调用该接口时，更改程序的显示状态
            GamePadDataCenter.getInstance().setHideController(false);
            virtualController.setVirtualHandleMode(type);
        }
    }

    // 更新Alpha
    public void updateVirtualAlpha() {
        if (virtualController != null) {
            virtualController.setVirtualControllerAlpha(GamePadDataCenter.getInstance().getVirtualAlpah());
        }
    }

    /**
     * Every event first goes to the logger and the external callback. In zoom it returns false, so
     * the event is not consumed. Otherwise it records quick clicks and the touch size, then
     * dispatches by action, returning true unless a spawned joystick decides the result.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (MouseSendEventManager.getInstance().isInputLogEnable()){
            Log.d(TAG, "PC onTouchEvent: " + event.toString());
        }
        if (touchCallbackListener != null) {
            touchCallbackListener.onTouch(view, event);
        }
        // 缩放状态下
        if(APIFactory.getIGamePadBridgeService().isInZoom()){
            APIFactory.getIGamePadBridgeService().debugLog(TAG,"In Zoom status");
            return false;
        }
        QuickClickCheckUtils.checkQuickClick(view, event);
        // 设置触摸尺寸
        MouseSendEventManager.getInstance().setTouchSize(view.getWidth(), view.getHeight());
        int actionMasked = event.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                //如果是左边，判断左摇杆ID是否存在
                if(event.getX()<SyUtils.getResolutionWidth(APIFactory.getIGamePadBridgeService().getContext())/2){
                    // A left stick id of 0 means no left stick is configured, so the press falls
                    // through to mouse handling.
                    if(VirtualEntityManager.getInstance().getLeftId()!= 0){
                        //当前是相对模式，在按下位置添加摇杆
                        if(APIFactory.getIGamePadBridgeService().isRelativeMode()&&!APIFactory.getIGamePadBridgeService().isSpecialInputMode()){
                            if(addStick(event.getRawX(),event.getRawY(),VirtualEntityManager.getInstance().getLeftId())){
                                currentDownMode =currentDownLeft;
                                // The element found here takes the gesture; if it is null the
                                // press continues into mouse handling even though the stick was
                                // added.
                                lastView = virtualController.findLastView();
                                if(lastView!=null){
                                    lastView.setPressed(true);
                                    // The event is copied because the original belongs to the
                                    // framework; the copy is rebased to the element and recycled
                                    // after use. Example: raw (500,400) with element left 430 and
                                    // top 330 gives (70,70).
                                    final MotionEvent downEvent = MotionEvent.obtain(event);
                                    lastView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            downEvent.setLocation(downEvent.getRawX()-lastView.getLeft(),downEvent.getRawY()-lastView.getTop());
                                            lastView.onElementTouchEvent(downEvent);
                                            downEvent.recycle();
                                        }
                                    });
                                    // From here, moves and the release go to the joystick instead
                                    // of the mouse.
                                    return true;
                                }
                            }
                        }
                    }
                }else {
                    if(VirtualEntityManager.getInstance().getRightId()!= 0){
                        //当前是相对模式，在按下位置添加摇杆
                        if(APIFactory.getIGamePadBridgeService().isRelativeMode()&&!APIFactory.getIGamePadBridgeService().isSpecialInputMode()){
                            if(addStick(event.getRawX(),event.getRawY(),VirtualEntityManager.getInstance().getRightId())){
                                currentDownMode = currentDownRight;
                                lastView = virtualController.findLastView();
                                if(lastView!=null){
                                    lastView.setPressed(true);
                                    final MotionEvent downEvent = MotionEvent.obtain(event);
                                    lastView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            downEvent.setLocation(downEvent.getRawX()-lastView.getLeft(),downEvent.getRawY()-lastView.getTop());
                                            lastView.onElementTouchEvent(downEvent);
                                            downEvent.recycle();
                                        }
                                    });
                                    return true;
                                }
                            }
                        }
                    }
                }
                // With the mouse off, plain touches are consumed without sending anything.
                if(!VirtualEntityManager.getInstance().isMouseEnable()){
                    return true;
                }
                // 记录按下坐标
                downX = event.getX();
                downY = event.getY();
                // 记录起始坐标
                rawX = event.getX();
                rawY = event.getY();
                if (relativeLayout != null) {
                    // Refreshes the full-screen size from the wrapper on each press, so later size
                    // changes are picked up.
                    MouseSendEventManager.getInstance().setFullScreeenSize(relativeLayout.getWidth(), relativeLayout.getHeight());
                    setTouchViewSize(APIFactory.getIGamePadBridgeService().isFullScreen());

                }

                // 如果为触屏模式,则发送ACTION_DOWN
                if (VirtualEntityManager.getInstance().mouseMode == WINDOWS_TOUCH) {

                    // Multi-touch sends the first pointer with index 0; otherwise a single touch
                    // down is sent for pointer 0.
                    if (MouseSendEventManager.getInstance().isSupportMultiTouch()) {
                        MouseSendEventManager.getInstance().sendMultiTouchEvent_Down(event, true,event.getX(),event.getY(),0);
                    }else {
                        MouseSendEventManager.getInstance().sendTouchEvent_Down(0, event.getX(), event.getY());
                    }

                } else if (VirtualEntityManager.getInstance().mouseMode == AUTO_MODE) { // 鼠标模式

                    // Presses are sent only outside relative mode; RELATIVEMODE_NODOWNUP and
                    // RELATIVEMODE_CLICK send nothing on press.
                    if (!APIFactory.getIGamePadBridgeService().isRelativeMode()) {
                        MouseSendEventManager.getInstance().sendMouseDown((int) downX, (int) downY);

                    }

                } else if (VirtualEntityManager.getInstance().mouseMode == ABSOLUTEMODE) { // 绝对坐标模式

                    MouseSendEventManager.getInstance().sendMouseDown((int) downX, (int) downY);

                }
                break;
            case MotionEvent.ACTION_UP:
                // While a spawned joystick owns the gesture, the release goes to its onTouchEvent
                // in element coordinates. The clone with downStickId is hidden again and the mode
                // is reset, and its result is returned.
                if(currentDownMode ==currentDownLeft||currentDownMode ==currentDownRight) {
                    //如果 lastView 不为空，交给摇杆处理抬起
                    if(lastView!=null){
                        lastView.setPressed(false);
                        event.setLocation(event.getRawX()-lastView.getLeft(),event.getRawY()-lastView.getTop());
                        boolean b = lastView.onTouchEvent(event);
                        if(currentDownMode == currentDownLeft){
                            VirtualControllerConfigLoader.hideOrShowView(downStickId,virtualController,true);
                        }else{
                            VirtualControllerConfigLoader.hideOrShowView(downStickId,virtualController,true);
                        }
                        currentDownMode = currentDownDefault;
                        return b;
                    }
                }
                // The mouse-disabled check comes after the joystick release, so joysticks still
                // finish their gesture.
                if(!VirtualEntityManager.getInstance().isMouseEnable()){
                    return true;
                }
                //抬起重置这个值
                isFirstMove = true;
                // 如果为触屏模式,则发送ACTION_UP
                if (VirtualEntityManager.getInstance().mouseMode == WINDOWS_TOUCH) {
                    if (MouseSendEventManager.getInstance().isSupportMultiTouch()) {
                        MouseSendEventManager.getInstance().sendMultiTouchEvent_UP(event, true,event.getX(),event.getY(),event.getPointerId(0));
                    }else {
                        MouseSendEventManager.getInstance().sendTouchEvent_UP(event.getPointerId(0), event.getX(), event.getY());
                    }

                } else if (VirtualEntityManager.getInstance().mouseMode == AUTO_MODE) { // 鼠标模式
                    if (!APIFactory.getIGamePadBridgeService().isRelativeMode()) {
                        MouseSendEventManager.getInstance().sendMouseUP((int) event.getX(), (int) event.getY());
                    }
                } else if (VirtualEntityManager.getInstance().mouseMode == ABSOLUTEMODE) { // 绝对坐标模式
                    MouseSendEventManager.getInstance().sendMouseUP((int) event.getX(), (int) event.getY());
                } else if (VirtualEntityManager.getInstance().mouseMode == RELATIVEMODE_CLICK) { // 相对点击模式(特殊处理)
                    // 如果UP判断是点击则发送点击
                    if (Math.abs(event.getX() - rawX) < 15.0F && Math.abs(event.getY() - rawY) < 15.0F) {
                        MouseSendEventManager.getInstance().sendMouseClickDown();
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        MouseSendEventManager.getInstance().sendMouseClickUp();
                    }
                }
                if (event.getPointerCount() == 2) {
                    // Spread fingers scroll by +1 and pinched fingers by -1 when pinch scrolling
                    // is on; the ratio compares against lastFingerDis from the second finger's
                    // press.
                    double endingFingerDis = distanceBetweenFingers(event);
                    if (endingFingerDis > lastFingerDis) {
                        currentStatus = STATUS_ZOOM_OUT;
                    } else {
                        currentStatus = STATUS_ZOOM_IN;
                    }
                    //缩放比例计算
                    double i = (endingFingerDis / lastFingerDis);
                    scaledRatio = (float) i;
                    if (VirtualEntityManager.getInstance().isPinchMouseScrollOpen() ){
                        if(scaledRatio-1>0) {
                            virtualController.sendMouseScroll((byte) 1);
                        }else {
                            virtualController.sendMouseScroll((byte) -1);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A joystick owning the gesture receives every move in its own coordinates, before
                // the mouse checks.
                if(currentDownMode !=currentDownDefault){
                    if(lastView!=null){
                        event.setLocation(event.getRawX()-lastView.getLeft(),event.getRawY()-lastView.getTop());
                        return lastView.onElementTouchEvent(event);
                    }
                }
                if(!VirtualEntityManager.getInstance().isMouseEnable()){
                    return true;
                }
                // 移动事件
                float deltaX = event.getX() - downX;
                float deltaY = event.getY() - downY;

                // Moving the reference to this event makes each delta relative to the previous
                // move, not to the press.
                downX = event.getX();
                downY = event.getY();

                // 如果为触屏模式,则发送ACTION_MOVE
                if (VirtualEntityManager.getInstance().mouseMode == WINDOWS_TOUCH) {
                    if (MouseSendEventManager.getInstance().isSupportMultiTouch()) {
                        MouseSendEventManager.getInstance().sendMultiTouchEvent_Move(event,false,0,0,0);
                    }else {
                        // Without multi-touch support, each active pointer is sent as its own move
                        // with its id.
                        for (int i = 0; i < event.getPointerCount(); i++) {
                            int id = event.getPointerId(i);
                            float x = event.getX(i);
                            float y = event.getY(i);
                            //不支持多点触点，逐个触点发送
                            MouseSendEventManager.getInstance().sendTouchEvent_Move(
                                    id, x, y
                            );
                        }
                    }

                } else {
                    // 如果为鼠标模式
                    if (VirtualEntityManager.getInstance().mouseMode == AUTO_MODE) { // 鼠标模式

                        if (!APIFactory.getIGamePadBridgeService().isRelativeMode()) {
                            MouseSendEventManager.getInstance().sendMouseMoveAbsolute((int) event.getX(), (int) event.getY());
                        } else {
                            if (APIFactory.getIGamePadBridgeService().isRelativeMode()) {
                                MouseSendEventManager.getInstance().sendMouseMoveRelative((int) deltaX, (int) deltaY);
                            }
                        }
                    } else if (VirtualEntityManager.getInstance().mouseMode == ABSOLUTEMODE) { // 绝对坐标模式
                        MouseSendEventManager.getInstance().sendMouseMoveAbsolute((int) event.getX(), (int) event.getY());
                    } else if (VirtualEntityManager.getInstance().mouseMode == RELATIVEMODE_NODOWNUP) { // 相对无按下模式
                        MouseSendEventManager.getInstance().sendMouseMoveRelative((int) deltaX, (int) deltaY);
                    } else if (VirtualEntityManager.getInstance().mouseMode == RELATIVEMODE_CLICK) { // 相对点击模式(特殊处理)

                        // isFirstMove is set on each release and starts false, so before any
                        // release moves are relative at once; after a release the first move sends
                        // only a click up and no movement.
                        if (isFirstMove) {
                            // 第一次直接发送抬起事件,防止相对移动时跳跃
                            MouseSendEventManager.getInstance().sendMouseClickUp();
                            isFirstMove = false;
                        } else {
                            MouseSendEventManager.getInstance().sendMouseMoveRelative((int) deltaX, (int) deltaY);
                        }
                    }
                }
                break;
            // Only touch mode reacts, lifting every pointer; the mouse modes send nothing on
            // cancel.
            case MotionEvent.ACTION_CANCEL:
                // 触屏模式下取消时抬起所有触点
                if (VirtualEntityManager.getInstance().mouseMode == WINDOWS_TOUCH) {
                    if (MouseSendEventManager.getInstance().isSupportMultiTouch()) {
                        MouseSendEventManager.getInstance().sendMultiTouchEvent_UP(event, false, 0, 0, 0);
                    } else {
                        int pointerCount = event.getPointerCount();
                        for (int i = 0; i < pointerCount; i++) {
                            MouseSendEventManager.getInstance().sendTouchEvent_UP(event.getPointerId(i), event.getX(i), event.getY(i));
                        }
                    }
                }
                break;
            // Touch mode forwards the new pointer: by action index for multi-touch, by pointer id
            // otherwise. Other modes record the starting distance when the second finger lands.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (VirtualEntityManager.getInstance().mouseMode == WINDOWS_TOUCH) {
                    int pointerIndex = event.getActionIndex();
                    if (MouseSendEventManager.getInstance().isSupportMultiTouch()) {
                        MouseSendEventManager.getInstance().sendMultiTouchEvent_Down(event, true, event.getX(pointerIndex), event.getY(pointerIndex), pointerIndex);
                    } else {
                        MouseSendEventManager.getInstance().sendTouchEvent_Down(event.getPointerId(pointerIndex), event.getX(pointerIndex), event.getY(pointerIndex));
                    }
                } else if (event.getPointerCount() == 2) {
                    // 记录双指初始距离
                    lastFingerDis = distanceBetweenFingers(event);
                }
                break;
            // For a pinch, start 200 and end 300 give ratio 1.5 and a +1 scroll; end 150 gives
            // 0.75 and -1. An equal distance gives ratio 1, which counts as zoom in and scrolls
            // -1.
            case MotionEvent.ACTION_POINTER_UP:
                if (VirtualEntityManager.getInstance().mouseMode == WINDOWS_TOUCH) {
                    int pointerIndex = event.getActionIndex();
                    if (MouseSendEventManager.getInstance().isSupportMultiTouch()) {
                        MouseSendEventManager.getInstance().sendMultiTouchEvent_UP(event, true, event.getX(pointerIndex), event.getY(pointerIndex), event.getPointerId(pointerIndex));
                    } else {
                        MouseSendEventManager.getInstance().sendTouchEvent_UP(event.getPointerId(pointerIndex), event.getX(pointerIndex), event.getY(pointerIndex));
                    }
                } else if (event.getPointerCount() == 2) {
                    double endingFingerDis = distanceBetweenFingers(event);
                    currentStatus = endingFingerDis > lastFingerDis ? STATUS_ZOOM_OUT : STATUS_ZOOM_IN;
                    scaledRatio = (float) (endingFingerDis / lastFingerDis);
                    if (VirtualEntityManager.getInstance().isPinchMouseScrollOpen()) {
                        virtualController.sendMouseScroll((byte) (scaledRatio - 1 > 0 ? 1 : -1));
                    }
                }
                break;
        }
        return true;
    }




    /**
     * Finds the key with the given id in the default layout for the local type, or else in the
     * last group whose mode matches. A key with isScreenJoystick 0 or no match returns false. A
     * deep clone is centred on the point, given downStickId and unhidden, so the configured layout
     * is not changed.
     */
    private boolean addStick(float x,float y,int id){
        VirtualViewEntity combineVirtualKeyBottonEntity=null;
        VirtualAllEntity virtualAllEntity = VirtualEntityManager.getInstance().getVirtualAllEntity();
        int curControllerInfo = VirtualEntityManager.getInstance().getVirtualType();
        // KEY_LOCAL uses the default layout; any other type is matched against mode in
        // controller_list.
        if(curControllerInfo == KEY_LOCAL){
            VirtualGroupEntity virtualGroupEntity = VirtualEntityManager.getInstance().getDefaultJsonEntity();
            for (int j = 0; j < virtualGroupEntity.keys.size(); j++) {
                if(id==virtualGroupEntity.keys.get(j).id){
                    if(virtualGroupEntity.keys.get(j).keyData.isScreenJoystick ==0){
                        APIFactory.getIGamePadBridgeService().waterLog(TAG,"isScreenJoystick is 0，config error");
                        return false;
                    }
                    combineVirtualKeyBottonEntity = VirtualEntityManager.getInstance().deepClone(virtualGroupEntity.keys.get(j));
                }
            }
        }else {
            VirtualGroupEntity virtualGroupEntity = null;
            for (VirtualGroupEntity group : virtualAllEntity.controller_list) {
                if (group.mode == curControllerInfo) {
                    virtualGroupEntity = group;
                }
            }
            if (virtualGroupEntity == null) {
                APIFactory.getIGamePadBridgeService().waterLog(TAG,"not find id entity");
                return false;
            }
            for (int j = 0; j < virtualGroupEntity.keys.size(); j++) {
                if(id==virtualGroupEntity.keys.get(j).id){
                    if(virtualGroupEntity.keys.get(j).keyData.isScreenJoystick ==0){
                        APIFactory.getIGamePadBridgeService().waterLog(TAG,"isScreenJoystick is 0，config error");
                        return false;
                    }
                    combineVirtualKeyBottonEntity =  VirtualEntityManager.getInstance().deepClone(virtualGroupEntity.keys.get(j));
                }
            }
        }
        if (combineVirtualKeyBottonEntity==null) {
            APIFactory.getIGamePadBridgeService().waterLog(TAG,"not find id entity");
            return  false;
        }
        WindowManager windowManager = (WindowManager) APIFactory.getIGamePadBridgeService().getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        float scaleHor = GamePadDataCenter.getInstance().getScaleHor();
        float scaleVar = GamePadDataCenter.getInstance().getScaleVer();
        // 以按下位置为中心
        int left = (int) (((int)(x/scaleHor))- combineVirtualKeyBottonEntity.keyLayout.width/2);
        int top = (int) (((int)(y/scaleVar))- combineVirtualKeyBottonEntity.keyLayout.height/2);
        combineVirtualKeyBottonEntity.keyLayout.left = left;
        combineVirtualKeyBottonEntity.keyLayout.top = top;
        //清空right,bottom没有用了
        combineVirtualKeyBottonEntity.keyLayout.bottom = 0;
        combineVirtualKeyBottonEntity.keyLayout.right = 0;
        //使用按下摇杆专用ID
        combineVirtualKeyBottonEntity.id = downStickId;
        combineVirtualKeyBottonEntity.isHide = false;
        VirtualControllerConfigLoader.addSingleHandleKey(virtualController,mActivity,combineVirtualKeyBottonEntity);
        return true;
    }



    /**
     * Straight-line distance between pointers 0 and 1, so the event needs at least two pointers;
     * (0,0) and (30,40) give 50.
     */
    private double distanceBetweenFingers(MotionEvent motionEvent) {
        float disX = Math.abs(motionEvent.getX(0) - motionEvent.getX(1));
        float disY = Math.abs(motionEvent.getY(0) - motionEvent.getY(1));
        return Math.sqrt(disX * disX + disY * disY);
    }

    private void getSizeByMode(boolean betFullScreen) {
        if (betFullScreen) {
            if (relativeLayout != null) {
                targetViewHeight = relativeLayout.getHeight();
                targetViewWidth = relativeLayout.getWidth();
            }
        } else {
            targetViewHeight = MouseSendEventManager.getInstance().getTargetViewHeight(SyUtils.getAspectRatio(
                    PlayQualityLevel.P720));
            targetViewWidth = MouseSendEventManager.getInstance().getTargetViewWidth(SyUtils.getAspectRatio(
                    PlayQualityLevel.P720));
        }
    }


    public void setTouchViewSize(boolean isFullScreen) {
    }

    private DisplayMetrics getDisplay(Context context) {
        DisplayMetrics DisplayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(DisplayMetrics);
        return DisplayMetrics;
    }

    /// 全屏接口回调
    @Override
    public void onFullScreen(boolean full) {
        // Repeated values are ignored; a change updates the field and MouseSendEventManager.
        if (isFullScreen == full) return;
        isFullScreen = full;
        MouseSendEventManager.getInstance().setFullScreeen(full);
        setTouchViewSize(full);
    }


    /**
     * 有硬件插入
     */
    @Override
    public void onDeviceInput() {
        // Acts only after the show API has been called, and hides the gamepad unless the bridge
        // reports the device as one that keeps it in effect.
        if(isCallShowGamePad && !APIFactory.getIGamePadBridgeService().isGamePadEffectDevice()) {
            hideGamePad();
        }
    }

    /**
     * 所有硬件移除
     */
    @Override
    public void onDeviceAllRemove() {
        // Re-applies the current type, which rebuilds and shows the gamepad even if the type has
        // not changed.
        if(isCallShowGamePad && !APIFactory.getIGamePadBridgeService().isGamePadEffectDevice()) {
            //触发一次默认Set,不一定变化
            setVirtualControlType(getCurrentVirtualType());
        }
    }

    /**
     * 手机横屏，竖屏回调
     */
    @Override
    public void notifyLayoutChanged(boolean isLandscapeMode) {
        // Nothing happens until the show API has been called, since the wrapper exists only after
        // loading.
        if(!isCallShowGamePad){
            return;
        }

        APIFactory.getIGamePadBridgeService().waterLog(TAG,"notifyLayoutChanged: "+isLandscapeMode);
        // Landscape rebuilds the current type after 1000 ms; portrait hides the gamepad at once.
        if (isLandscapeMode) {
            relativeLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 横竖屏切换
                    isRotate = true;
                    // 手柄尺寸切换
                    ProvideVirtualControlEntity provideVirtualControlEntity = getCurrentVirtualType();
                    setVirtualControlType(provideVirtualControlEntity);
                }
            }, 1000);
        } else {
            hideGamePad();
        }

        // The wrapper takes the container's current params again so it matches the new
        // orientation.
        if (container != null) {
            relativeLayout.setLayoutParams(container.getLayoutParams());
        }


        relativeLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                setTouchViewSize(isFullScreen);
            }
        },2000);

    }

    /**
     *  分配云电脑的回调
     */

    @Override
    public void allocateControlSuccess() {
        // Ignored unless the show API has been called; it re-applies the current type, which
        // rebuilds and shows the gamepad.
        if(isCallShowGamePad) {
            setVirtualControlType(getCurrentVirtualType());
        }
    }

    /**
     *  回收云电脑的回调
     */
    @Override
    public void releaseControlSuccess() {

        // Ignored unless the show API has been called; it hides the gamepad.
        if(isCallShowGamePad) {
            hideGamePad();
        }


    }

    @Override
    public void showOrHideTvKeyBoard() {
        // Toggles the TV keyboard: dismisses it when showing, otherwise shows it, and a first call
        // always shows it.
        if (mKeyboardDialog != null) {
            if (mKeyboardDialog.isShowing()) {
                mKeyboardDialog.dismiss();
            }else{
                showTvKeyboard();
            }
        }else {
            showTvKeyboard();
        }
    }

    @Override
    public void showTouchLayout() {
        // Needs the loaded controller; it makes the controller's layout visible and also routes
        // stream-view touches into onTouch.
        virtualController.getRelativeLayout().setVisibility(View.VISIBLE);
        lpView.getStreamView().setOnTouchListener(this);
    }

    @Override
    public void setPivot(float	centerX, float	centerY) {
        // Pivot, scale and layout change only the capture view, not the controller elements.
        if(touchView!=null) {
            touchView.setPivotX(centerX);
            touchView.setPivotY(centerY);
        }
    }
    @Override
    public void setScale(float	scale) {
        if(touchView!=null) {
            touchView.setScaleX(scale);
            touchView.setScaleY(scale);
        }
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        if(touchView!=null) {
            touchView.layout(left, top, right, bottom);
        }
    }

    @Override
    public void refreshTouchLayout(int width, int height) {

        APIFactory.getIGamePadBridgeService().waterLog(TAG,"refreshTouchLayout,width:"+width+",height:"+height);

        if(touchView!=null) {

            // Sizes the capture view to width by height, centred in the wrapper; touchView is
            // checked again inside the runnable as well as before it.
            AppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if(touchView!=null) {
                        RelativeLayout.LayoutParams touchLayoutParams = new RelativeLayout.LayoutParams(width, height);
                        touchLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        touchView.setLayoutParams(touchLayoutParams);
                    }
                }
            }, 200);

        }else{
            APIFactory.getIGamePadBridgeService().waterLog(TAG,"touchView null");
        }
    }

    /**
     * Set at the first global layout of the shared input and never reset, so the layout-driven
     * keyboard show happens once.
     */
    private boolean editTextLoad;

    /**
     * Refreshes the soft keyboard height kept by SoftKeyBoardListener.
     */
    public void rotateActivity()
    {
        SoftKeyBoardListener.refreshHeight();
    }
}
