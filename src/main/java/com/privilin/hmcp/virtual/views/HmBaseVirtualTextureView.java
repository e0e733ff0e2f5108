/*
 * Draws a set of on-screen virtual controls onto a TextureView from a background thread and turns
 * their touches into keyboard, gamepad-stick and mouse input for subclasses to send.
 * loadVirtualData builds three lists that stay in step: layout beans, the views made from them,
 * and the views registered as save observers. The views call back through viewListener for input
 * and editing events. The edit panel calls back through operateListener for reset, save, exit, add
 * and delete, and most of these reload the layout afterwards. The draw loop, loadVirtualData and
 * the list-changing callbacks all hold the same lock, so the loop never walks the view list while
 * it is being rebuilt.
 */
package com.privilin.hmcp.virtual.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;

import com.privilin.hmcp.Constants;
import com.privilin.hmcp.business.PluginContext;
import com.privilin.hmcp.enums.EditStatus;
import com.privilin.hmcp.proto.GSSDK;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ScaleUtil;
import com.privilin.hmcp.virtual.HmVirtualDeviceManager;
import com.privilin.hmcp.virtual.HmVirtualDeviceUtils;
import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;
import com.privilin.hmcp.virtual.listeners.HmVirtualViewListener;
import com.privilin.hmcp.virtual.listeners.OperateListener;
import com.privilin.hmcp.virtual.listeners.VirtualViewObserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class HmBaseVirtualTextureView extends TextureView {

    /**
     * Taken from the runtime class, so log lines show the concrete subclass name.
     */
    protected final String TAG = this.getClass().getSimpleName();
    /**
     * Shared by the draw thread and every method that changes mViews, defaultVirBeanList or
     * observers. A drawing pass therefore never sees a half-built list.
     */
    private final Object lock = new Object();
    /**
     * Set when the surface becomes available and cleared when it is destroyed. The draw loop
     * checks it before and during each frame, and exits once it is false.
     */
    private boolean isAbleDraw;
    /**
     * keyboard (1) / xbox (0)
     */
    protected int virtualType;
    /**
     * Stays non-null from creation until the surface is destroyed. That stops a second thread from
     * starting while one is already running.
     */
    private Thread drawThread;
    private Canvas canvas;
    /**
     * Becomes true after a save from the edit panel, which turns off the JSON-driven auto-fit in
     * preCheckScale.
     */
    public boolean mIsUserConfig;
    /**
     * Set through setLoadedFromJson. Together with mIsUserConfig and the presence of a local
     * config, it decides whether preCheckScale fits the layout to the screen.
     */
    private boolean mHasLoadedFromJson = false;
    /**
     * Views built from defaultVirBeanList. Drawn each frame and offered each touch, in list order.
     */
    private List<HmBaseVirtualView> mViews;
    /**
     * Beans handed to saveLayout. Add and delete change this list together with mViews and
     * observers so the three stay aligned.
     */
    private List<HmVirtualViewBean> defaultVirBeanList;

    /**
     * observers keyed by their toString()
     */
    private HashMap<String, VirtualViewObserver> observers;
    /**
     * Created the first time edit mode is entered and added to this view's parent ViewGroup. Until
     * then it is null, and every use checks for that.
     */
    protected HmVirtualOperatorViewBase operatorView;
    /**
     * Ties the draw thread's life to the surface. A destroyed surface stops the loop, and the next
     * available surface starts a fresh thread.
     */
    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            LogUtils.i(TAG, "drawSurface createDrawThread");
            isAbleDraw = true;
            // When drawThread is still set, a loop is assumed to be running, so setting isAbleDraw
            // again is enough.
            if (drawThread == null) {
                createDrawThread();
                drawThread.start();
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Taken under the lock so the flag drops between frames rather than partway through a
            // drawing pass. Returning true tells TextureView it may release the SurfaceTexture.
            synchronized (lock) {
                LogUtils.i(TAG, "drawSurface surfaceDestroyed");
                isAbleDraw = false;

                if (drawThread != null) {
                    drawThread = null;
                }
                return true;
            }
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * control between operator view and view
     */
    private final OperateListener operateListener = new OperateListener() {

        // Leaves edit mode with the stored layout removed. The manager's layout for the current
        // type is then loaded, replacing any local edits.
        @Override
        public void onReset() {
            HmVirtualDeviceManager.editMode = false;
            stopAnim();
            editKeyboardConfigNotify(HmVirtualDeviceManager.get().getCurrentConfigJson(), EditStatus.EDIT_STATE_RESTORE);
            // Type 1 is keyboard and anything else is treated as xbox. Only the local copy for the
            // active type is deleted.
            if (virtualType == 1) {
                HmVirtualDeviceManager.get().deleteLocalKeyboardLayout(getContext());
                loadVirtualData(HmVirtualDeviceManager.get()
                        .getKeyboardLayout(), 1);
            } else {
                HmVirtualDeviceManager.get().deleteLocalXboxLayout(getContext());
                loadVirtualData(HmVirtualDeviceManager.get()
                        .getXboxLayout(), 0);
            }
        }

        @Override
        public void onDelete(HmBaseVirtualView view) {
            // Removes the view, its observer entry and its bean together, so a deleted control is
            // neither drawn nor saved.
            synchronized (lock) {
                mViews.remove(view);
                removeObserver(view);
                defaultVirBeanList.remove(view.getViewBean());
            }
        }

        @Override
        public void onSave(boolean isModify) {
            synchronized (lock) {
                // Observers are told first, so each view can update its bean before
                // defaultVirBeanList is written out by saveLayout.
                notifySave();
                HmVirtualDeviceManager.get().saveLayout(defaultVirBeanList, virtualType, getContext(), mHasLoadedFromJson);
                HmVirtualDeviceManager.editMode = false;
                mIsUserConfig = true;
                stopAnim();
                String json = HmVirtualDeviceManager.get().getCurrentConfigJson();
                // The status passed to editKeyboardConfigNotify tells whether the user changed
                // anything. The layout is then reloaded from the manager so the views match what
                // was just saved.
                if (isModify) {
                    editKeyboardConfigNotify(json, EditStatus.EDIT_STATE_MODIFIED_SAVE);
                } else {
                    editKeyboardConfigNotify(json, EditStatus.EDIT_STATE_NO_MODIFY_SAVE);
                }
                if (virtualType == 1) {
                    loadVirtualData(HmVirtualDeviceManager.get().getKeyboardLayout(), 1);
                } else {
                    loadVirtualData(HmVirtualDeviceManager.get().getXboxLayout(), 0);
                }
            }
        }

        @Override
        public void onExit() {
            HmVirtualDeviceManager.editMode = false;
            stopAnim();
            editKeyboardConfigNotify(HmVirtualDeviceManager.get().getCurrentConfigJson(), EditStatus.EDIT_STATE_EXIT);
            if (virtualType == 1) {
                loadVirtualData(HmVirtualDeviceManager.get()
                        .getKeyboardLayout(), 1);
            } else {
                loadVirtualData(HmVirtualDeviceManager.get()
                        .getXboxLayout(), 0);
            }
        }

        @Override
        public void onAdd(HmVirtualViewBean bean) {
            synchronized (lock) {
                // Image data is filled in for the bean by device type before conversion. Types
                // other than 0 and 1 get no supplement.
                if (virtualType == 1) {
                    HmVirtualDeviceUtils.picsSupplement(bean, HmVirtualDeviceUtils.PicsSupplementType.KEYBOARD);
                } else if (virtualType == 0) {
                    HmVirtualDeviceUtils.picsSupplement(bean, HmVirtualDeviceUtils.PicsSupplementType.XBOX);
                }
                HmBaseVirtualView view = HmVirtualDeviceManager.get()
                        .convertOneBean2View(bean, getContext(), viewListener, virtualType);
                // A bean that converts to null is dropped, so the three lists gain an entry only
                // for a real view.
                if (view != null) {
                    mViews.add(view);
                    addObserver(view);
                    defaultVirBeanList.add(view.getViewBean());
                }
            }

        }
    };

    /**
     * control between view and surface view
     */
    public HmVirtualViewListener viewListener = new HmVirtualViewListener() {

        @Override
        public void onBtnTouchEvent(int action, List<HmVirtualViewBean.KeysDTO> keys, int btnType, int keyCode) {
            LogUtils.d(TAG, "onBtnTouchEvent state =" + action + ";size=" + keys.size() + ";sourceType=" + btnType);
            // Key codes -1 and -2 are never forwarded. Any other code goes to the keyboard path
            // when btnType is 1, otherwise to the stick path, once for each key in the list.
            if (touchInterceptCondition(keyCode)) {
                LogUtils.d(TAG, "onBtnTouchEvent is ignored");
                return;
            }
            for (HmVirtualViewBean.KeysDTO keysDTO : keys) {
                if (btnType == 1) {
                    receiveKeyBoardData(action, keysDTO, keyCode);
                } else {
                    receiveStickData(action, keysDTO);
                }
            }
        }

        @Override
        public void onRockerTouchEvent(int action, List<HmVirtualViewBean.KeysDTO> keys, int triggerNum, int rockerType, int val_1, int val_2, float x, float y) {
            LogUtils.d(TAG, "onRockerTouchEvent :" + keys.size() + ";" + rockerType + ";" + x + ";" + y);
            // Types 6 and 7 are keyboard rockers (WASD and arrow keys), 4 and 5 are analog sticks
            // that pass raw x and y, and 3 is a direction pad. Any other type is ignored.
            switch (rockerType) {
                case 6:
                case 7:
                    parseKeyBoardRocker(action, keys, val_1, val_2, rockerType);
                    break;
                case 4:
                case 5:
                    receiveStickRocker(action, rockerType, x, y);
                    break;
                case 3:
                    parseDirectionData(action, keys, val_1);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onMouseTouchEvent(int action, int id, int xPosInt, int yPosInt, int xPosFloat) {
            GSSDK.OneInputOPData.InputOP opData = null;
            // Ids 8, 9 and 10 map to the left, right and middle buttons. Any other id is logged
            // and the event is dropped.
            switch (id) {
                case 8:
                    opData = GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_LEFT;
                    break;
                case 10:
                    opData = GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_MIDDLE;
                    break;
                case 9:
                    opData = GSSDK.OneInputOPData.InputOP.OP_MOUSE_BUTTON_RIGHT;
                    break;

            }
            if (opData == null) {
                LogUtils.e(TAG, "onMouseTouchEvent error = " + id);
                return;
            }
            // With action 2 the button id only validates the event: the op sent becomes a mouse
            // move, with the given coordinates.
            if (action == 2) {
                opData = GSSDK.OneInputOPData.InputOP.OP_MOUSE_MOV;
            }
            receiveMouseData(action, xPosInt, yPosInt, opData);
        }

        @Override
        public void onClickListener(HmBaseVirtualView view) {
            // Selection, edit and move events only act on the edit panel while edit mode is on.
            if (!HmVirtualDeviceManager.editMode) {
                LogUtils.e(TAG, "now is not editMode");
                return;
            }
            if (operatorView != null) {
                operatorView.selectVirtualView(view);
                operatorView.performGuide(2);
            }
        }

        @Override
        public void onViewEdit() {
            if (!HmVirtualDeviceManager.editMode) {
                LogUtils.e(TAG, "now is not editMode");
                return;
            }
            if (operatorView != null) {
                operatorView.setResetEnabled(true);
            }
        }

        @Override
        public void onCheckBoxStateChanged(boolean isCheck, float topHeight) {
            LogUtils.d(TAG, "onCheckBoxStateChanged " + isCheck + " " + topHeight);
            useSpecificSensitivity(isCheck, topHeight);
        }

        @Override
        public void onBtnMoveEvent(HmBaseVirtualView view) {
            if (!HmVirtualDeviceManager.editMode) {
                LogUtils.e(TAG, "now is not editMode");
                return;
            }
            if (operatorView != null) {
                operatorView.performGuide(3);
            }
        }
    };

    public HmBaseVirtualTextureView(Context context) {
        super(context);
        init();
    }

    public HmBaseVirtualTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HmBaseVirtualTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * sets up view lists, observers, surface listener and rocker key lists
     */
    protected void init() {
        // Called by every constructor. It must run before any surface, touch or layout callback,
        // since those use these lists without null checks.
        mViews = new ArrayList<>();
        defaultVirBeanList = new ArrayList<>();
        observers = new HashMap<>();
        LogUtils.i(TAG, "HmBaseVirtualSurface init()");
        isAbleDraw = false;
        setSurfaceTextureListener(surfaceTextureListener);
        // Index order up, down, left, right, matching the labels. getKeysIndexByDirection returns
        // indexes into this order.
        keyWasdList = new ArrayList<>();
        keyWasdList.add(new HmVirtualViewBean.KeysDTO("W",87));
        keyWasdList.add(new HmVirtualViewBean.KeysDTO("S",83));
        keyWasdList.add(new HmVirtualViewBean.KeysDTO("A",65));
        keyWasdList.add(new HmVirtualViewBean.KeysDTO("D",68));
        // Same index order as keyWasdList, so one index table serves both rocker modes.
        keyDirectionList = new ArrayList<>();
        keyDirectionList.add(new HmVirtualViewBean.KeysDTO("↑",38));
        keyDirectionList.add(new HmVirtualViewBean.KeysDTO("↓",40));
        keyDirectionList.add(new HmVirtualViewBean.KeysDTO("←",37));
        keyDirectionList.add(new HmVirtualViewBean.KeysDTO("→",39));
    }

    private List<HmVirtualViewBean.KeysDTO> keyWasdList;
    private List<HmVirtualViewBean.KeysDTO> keyDirectionList;

    /**
     * Picks the base scale. It fits the layout when it came from JSON and the user has not saved a
     * config, or when neither JSON nor a local config exists for virType. Otherwise the app-given
     * scale is used.
     */
    private void preCheckScale(int virType) {
        boolean shouldScaleView = false;
        // app call loadKeyboardConfigFromJson & not user modify config
        if (mHasLoadedFromJson && !mIsUserConfig) {
            LogUtils.i(TAG, "preCheckScale: app call loadKeyboardConfigFromJson & not user config");
            shouldScaleView = true;
        }

        // app not call loadKeyboardConfigFromJson & no localconfig
        if (!mHasLoadedFromJson && !HmVirtualDeviceManager.get().hasLocalConfig(virType)) {
            LogUtils.i(TAG, "preCheckScale: app don't call loadKeyboardConfigFromJson & localConfig is null");
            shouldScaleView = true;
        }

        if (!shouldScaleView) {
            LogUtils.i(TAG, "preCheckScale don't execute.");
            HmVirtualDeviceManager.get().setBaseScale(HmVirtualDeviceManager.get().getScaleByApp());
            notifyBaseScale();
        } else {
            // The scale is reset to 1.0, and views are told, before their rects are collected for
            // calculateScaleFactor.
            HmVirtualDeviceManager.get().setBaseScale(1.0f);
            notifyBaseScale();
            List<Rect> rectList = new ArrayList<>();
            for (HmBaseVirtualView viewBean : mViews) {
                rectList.add(viewBean.getRect());
            }
            float currentScale = ScaleUtil.calculateScaleFactor(rectList);
            LogUtils.i(TAG, "preCheckScale scaleFactor=" + currentScale);
            // The layout is only ever shrunk. A factor of 0.8 becomes the base scale, while 1.2
            // leaves it at 1.0.
            if (currentScale < 1f) {
                HmVirtualDeviceManager.get().setBaseScale(currentScale);
                notifyBaseScale();
            }
        }
    }

    public void setLoadedFromJson(boolean loadedFromJson) {
        mHasLoadedFromJson = loadedFromJson;
    }

    /**
     * main method for copy list ui when init and plug
     *
     * @param list layout beans to copy
     */
    public void loadVirtualData(List<HmVirtualViewBean> list, int virType) {
        // Rebuilds everything under the lock. Nested calls from operateListener's onSave, which
        // already holds it, re-enter without blocking because Java monitors are reentrant.
        synchronized (lock) {

            defaultVirBeanList.clear();
            if (list != null) {
                for (HmVirtualViewBean vb : list) {
                    // The stored list holds the results of copy(), and nulls are skipped. Editing
                    // these beans works on that list, not on the caller's entries.
                    HmVirtualViewBean bean = vb.copy();
                    if (bean != null) {
                        defaultVirBeanList.add(bean);
                    }
                }
            }
            setVirtualType(virType);
            mViews.clear();
            List<HmBaseVirtualView> views = HmVirtualDeviceManager.get()
                    .convertVirBean2View(defaultVirBeanList, getContext(), viewListener, virType);
            mViews.addAll(views);
            // Observers are cleared and re-added from the new views, so none from the previous
            // layout receive notifySave.
            cleanObserver();
            for (HmBaseVirtualView v : views) {
                addObserver(v);
            }
            // Auto-scaling is skipped when the overlap switch is on or the app has set the scale
            // itself.
            if (!Constants.CONFIG_VIRTUAL_KEYBOARD_OVERLAP_SWITCH) {
                if (!HmVirtualDeviceManager.isScaleSetByApp) {
                    preCheckScale(virType);
                }
            }
        }
    }

    /**
     * Keeps the edit panel's type in step when the panel already exists. enterEditModel sets it
     * again on each entry.
     */
    public void setVirtualType(int virtualType) {
        this.virtualType = virtualType;
        if (operatorView != null) {
            operatorView.setVirType(virtualType);
        }
    }

    /**
     * main method for exit editMode and restore operator view state
     */
    public void exit() {
        if (operatorView != null) {
            operatorView.exit();
        }
    }

    public boolean isEditModeShow() {
        return operatorView != null && operatorView.getVisibility() == VISIBLE;
    }


    /**
     * control optional view transparency
     *
     * @param alpha
     */
    public void setTransparency(float alpha) {
        // The alpha is stored in the manager and applied to every view currently in mViews.
        HmVirtualDeviceManager.get().setTransparency(alpha);
        if (mViews != null) {
            for (HmBaseVirtualView view : mViews) {
                view.setTransparency(alpha);
            }
        }
    }

    public void notifyBaseScale() {
        LogUtils.i(TAG, "notifyScale");
        if (mViews != null) {
            for (HmBaseVirtualView viewBean : mViews) {
                if (viewBean != null) {
                    viewBean.notifyBaseScale();
                }
            }
        }
    }

    public void enterEditModel(PluginContext pluginContext, boolean isResetEnable, boolean showGuide) {
        // When the panel already exists and edit mode is on, the call only logs. Otherwise edit
        // mode is turned on before the panel is shown.
        if (operatorView != null && HmVirtualDeviceManager.editMode) {
            LogUtils.e(TAG, "now it's editing model already");
            return;
        }
        HmVirtualDeviceManager.editMode = true;
        // The panel class depends on a global config flag. The panel is only attached when the
        // parent is a ViewGroup.
        if (operatorView == null) {
            if (Constants.CONFIG_IS_CLOUD_COMPUTER_KEYBOARD_EDIT_MODE) {
                operatorView = new HmVirtualOperatorViewCloudComputer(pluginContext);
            } else {
                operatorView = new HmVirtualOperatorView(pluginContext);
            }
            operatorView.setOperateListener(operateListener);
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).addView(operatorView);
            }
        }
        operatorView.setResetEnabled(isResetEnable);
        operatorView.setVirType(virtualType);
        operatorView.setShowGuide(showGuide);
        operatorView.setVisibility(VISIBLE);
        if (Constants.CONFIG_IS_KEYBOARD_EDIT_SHOW_ANIMATION) {
            startAnim();
        }

    }

    public void startAnim() {
        // Gives each control a random offset and phase in [0, 1) for its shake. Controls that
        // count as adjacent are pushed apart in phase so they do not move in step.
        Random random = new Random();

        if (mViews == null || mViews.isEmpty()) {
            return;
        }
        Map<HmBaseVirtualView, float[]> animParams = new HashMap<>();

        for (HmBaseVirtualView view1 : mViews) {
            if (view1 == null) continue;

            view1.prepareShake();

            float randomPhaseOffset1 = random.nextFloat();

            float randomPhase1 = random.nextFloat();

            for (HmBaseVirtualView view2 : mViews) {
                if (view2 == view1 || view2 == null) continue;

                // 检查是否相邻
                if (checkAdjacent(view1, view2)) {
                    // A neighbor not yet assigned counts as phase 0. The phase is redrawn until it
                    // is at least 0.4 from each neighbor's value when checked, for example 0.5
                    // against 0.3 is redrawn and 0.8 is kept.
                    float[] existingParams = animParams.get(view2);
                    if (existingParams == null) {
                        existingParams = new float[]{0f, 0f}; // 默认值
                    }

                    float existingPhase = existingParams[1];
                    while (Math.abs(randomPhase1 - existingPhase) < 0.4f) {
                        randomPhase1 = random.nextFloat();
                    }
                }
            }

            animParams.put(view1, new float[]{randomPhaseOffset1, randomPhase1});
        }

        // Shaking starts only after every phase is chosen, so all controls begin together.
        for (HmBaseVirtualView view : mViews) {
            if (view != null) {
                float[] params = animParams.get(view);
                view.startShake(params[0], params[1]);
            }
        }

    }

    /**
     * Treats two views as adjacent when their x positions or their y positions differ by at most
     * 20. So (100, 50) and (115, 600) count, since xDiff is 15.
     */
    private boolean checkAdjacent(HmBaseVirtualView view1, HmBaseVirtualView view2) {
        float x1 = view1.getX();
        float y1 = view1.getY();
        float x2 = view2.getX();
        float y2 = view2.getY();

        float xDiff = Math.abs(x1 - x2);
        float yDiff = Math.abs(y1 - y2);
        // 检查是否相邻
        return xDiff <= 20 || yDiff <= 20;
    }

    public void stopAnim() {
        if (mViews != null) {
            for (HmBaseVirtualView view : mViews) {
                if (view != null) {
                    view.stopShake();
                }
            }
        }
    }

    /**
     * In edit mode the panel sees the event first and may consume it. Otherwise views get it in
     * list order.
     */
    public void touchEvent(MotionEvent event) {
        if (getVisibility() == GONE) {
            return;
        }
        // 先把触摸消息传递给编辑栏，是的话直接消费掉
        if (operatorView != null && HmVirtualDeviceManager.editMode) {
            boolean isConsumed = operatorView.consumeThisEvent(event);
            if (isConsumed) {
                return;
            }
        }
        boolean isUpOutOfRect = false;

        // The loop stops at the first view that consumes an ACTION_DOWN, or at any consuming view
        // in edit mode. Outside edit mode, other actions reach every view.
        for (HmBaseVirtualView view : mViews) {
            boolean isConsumed = view.onTouchEvent(event);
            if (isConsumed && event.getAction() == MotionEvent.ACTION_DOWN) {
                isUpOutOfRect = true;
            }
            if ((isConsumed && HmVirtualDeviceManager.editMode) || isUpOutOfRect) {
                break;
            }
        }

        // An ACTION_DOWN in edit mode that no view claimed clears the panel's selection.
        if (operatorView != null && HmVirtualDeviceManager.editMode && event.getAction() == MotionEvent.ACTION_DOWN && !isUpOutOfRect) {
            operatorView.selectVirtualView(null);
        }
    }

    /**
     * Redraws roughly every 33 ms until isAbleDraw goes false or the surface is no longer
     * available.
     */
    private void createDrawThread() {
        drawThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Thread.currentThread().setName("HmDrawVirtualThread");
                LogUtils.i(TAG, "HmDrawVirtualThread start");
                while (isAbleDraw) {
                    try {
                        Thread.sleep(33);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Holding the lock for the whole frame keeps mViews fixed while the views are
                    // drawn.
                    synchronized (lock) {
                        try {
                            if (!isAbleDraw || !isAvailable()) {
                                return;
                            }
                            // The canvas is cleared with CLEAR mode so only the controls show and
                            // nothing from the last frame remains.
                            canvas = lockCanvas();
                            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                            for (HmBaseVirtualView viewBean : mViews) {
                                if (!isAbleDraw) {
                                    return;
                                }
                                // Each view gets the full list before drawing, so it can take the
                                // other controls into account.
                                viewBean.updateVirtualViewList(mViews);
                                viewBean.draw(canvas);
                            }
                        } catch (Throwable e) {
                            LogUtils.e(TAG, "HmDrawVirtualThread draw error :" + e.getMessage());
                        } finally {
                            try {
                                if (canvas != null) {
                                    unlockCanvasAndPost(canvas);
                                }
                            } catch (Exception e) {
                                LogUtils.e(TAG, "HmDrawVirtualThread unlock canvas error");
                            }
                        }
                    }
                }
                LogUtils.i(TAG, "HmDrawVirtualThread end");
            }
        });
    }

    /**
     * Hides the panel and turns edit mode off, without reloading the layout.
     */
    public void resetOperator() {
        if (operatorView == null) {
            return;
        }
        HmVirtualDeviceManager.editMode = false;
        operatorView.setVisibility(GONE);
        operatorView.reSet();
    }

    public void setUserConfig(boolean isUserConfig) {
        this.mIsUserConfig = isUserConfig;
    }

    /**
     * Observers are keyed by toString(), so re-adding the same object replaces its entry rather
     * than duplicating it.
     */
    private void addObserver(VirtualViewObserver observer) {
        if (observer == null) {
            return;
        }
        observers.put(observer.toString(), observer);
    }

    private void removeObserver(VirtualViewObserver observer) {
        if (observer == null) {
            return;
        }
        observers.remove(observer.toString());
    }

    private void cleanObserver() {
        observers.clear();
    }


    /**
     * Calls onSave on each registered view. The caller holds the lock, so the map is not changed
     * during the walk.
     */
    protected void notifySave() {
        Collection<VirtualViewObserver> observersTemp = observers.values();
        Iterator<VirtualViewObserver> iterator = observersTemp.iterator();
        while (iterator.hasNext()) {
            VirtualViewObserver next = iterator.next();
            if (next != null) {
                next.onSave();
            }
        }
    }

    /**
     * Key codes -2 and -1 mark buttons whose touches onBtnTouchEvent drops.
     */
    private boolean touchInterceptCondition(int sourceType) {
        return sourceType == -2
                || sourceType == -1;
    }

    /**
     * Single-bit direction flags. Diagonals are unions, so DIRECTION_RIGHT_UP is 1 | 8 = 9.
     */
    protected static final int DIRECTION_UP = 1;
    protected static final int DIRECTION_DOWN = 1<<1;
    protected static final int DIRECTION_LEFT = 1<<2;
    protected static final int DIRECTION_RIGHT = 1<<3;
    protected static final int DIRECTION_RIGHT_UP = DIRECTION_UP|DIRECTION_RIGHT;
    protected static final int DIRECTION_RIGHT_DOWN = DIRECTION_DOWN|DIRECTION_RIGHT;
    protected static final int DIRECTION_LEFT_DOWN = DIRECTION_DOWN|DIRECTION_LEFT;
    protected static final int DIRECTION_LEFT_UP = DIRECTION_UP|DIRECTION_LEFT;

    /**
     * deal with keyboard or keyboard and xbox.
     * @param action
     * @param key
     * @param virtualType virtualType
     */
    protected abstract void receiveKeyBoardData(int action, HmVirtualViewBean.KeysDTO key, int virtualType);

    /**
     * deal with stick rocker.
     * @param action action
     * @param rockerType rocker type
     * @param x x 坐标
     * @param y y 坐标
     */
    protected abstract void receiveStickRocker(int action, int rockerType, float x, float y);

    /**
     * deal with mouse.
     * @param action
     * @param x
     * @param y
     * @param name
     */
    protected abstract void receiveMouseData(int action, int x, int y, GSSDK.OneInputOPData.InputOP name);

    /**
     * interpretation of virtual direction key.
     * @param action action
     * @param keys
     * @param dir
     */
    private void parseDirectionData(int action, List<HmVirtualViewBean.KeysDTO> keys, int dir) {
        // Codes 100 to 800 step through the eight directions, right, up-right, up, up-left, left,
        // down-left, down and down-right, each sent as one stick key. Any other code sends UP.
        if(keys==null ){
            LogUtils.e(TAG, "send stick direction error  keys size < 4");
            return;
        }

        switch (dir){
            case 100:
                receiveStickData(action,new HmVirtualViewBean.KeysDTO("RIGHT",8));
                //右
                break;
            case 200:
                //右上斜
                receiveStickData(action,new HmVirtualViewBean.KeysDTO("RIGHT_TOP",9));
                break;
            case 300:
                receiveStickData(action,new HmVirtualViewBean.KeysDTO("UP",1));
                break;
            case 400:
                receiveStickData(action,new HmVirtualViewBean.KeysDTO("LEFT_TOP",5));
                break;
            case 500:
                receiveStickData(action,new HmVirtualViewBean.KeysDTO("LEFT",4));
                break;
            case 600:
                //左下
                receiveStickData(action,new HmVirtualViewBean.KeysDTO("LEFT_BOTTOM",6));
                break;
            case 700:
                receiveStickData(action,new HmVirtualViewBean.KeysDTO("DOWN",2));
                break;
            case 800:
                receiveStickData(action,new HmVirtualViewBean.KeysDTO("RIGHT_BOTTOM",10));
                break;
            default:
                receiveStickData(action,new HmVirtualViewBean.KeysDTO("UP",1));
                break;
        }
    }

    /**
     * Called for non-keyboard buttons from onBtnTouchEvent and for each direction from
     * parseDirectionData.
     */
    protected abstract void receiveStickData(int action, HmVirtualViewBean.KeysDTO key);

    /**
     * interpretation of virtual direction key.
     * @param action action
     * @param dirA
     * @param dir
     * @param mode
     */
    private void parseKeyBoardRocker(int action, List<HmVirtualViewBean.KeysDTO> keys, int dirA, int dir, int mode) {

        // Mode 7 uses the arrow keys. Every other mode, including 6, uses WASD.
        List<HmVirtualViewBean.KeysDTO> keysModel = keyWasdList;
        if(mode == 7 ){
            keysModel = keyDirectionList;
        }
        // For action 0, keys only in dir's set are sent with action 1 and keys only in dirA's set
        // with action 0. Keys held in both are untouched. For example, dirA = 200 gives indexes
        // {3, 0} and dir = 300 gives {0}, so only index 3 is sent, with action 0.
        if (action == 0) {
            int[] a = getKeysIndexByDirection(dir);
            int[] b = getKeysIndexByDirection(dirA);

            for (int i : a) {
                boolean inBoth = false;
                for (int j : b) {
                    if(i == j){
                        inBoth = true;
                        break;
                    }
                }
                if(!inBoth){
                    receiveKeyBoardData(1,keysModel.get(i),mode);
                }
            }

            for (int i : b) {
                boolean inBoth = false;
                for (int j : a) {
                    if(i == j){
                        inBoth = true;
                        break;
                    }
                }
                if(!inBoth){
                    receiveKeyBoardData(0,keysModel.get(i),mode);
                }
            }

        } else {
            int[] a = getKeysIndexByDirection(dirA);
            for (int i : a) {
                receiveKeyBoardData(1,keysModel.get(i),mode);
            }
        }
    }

    /**
     * Maps a direction code to indexes in the up, down, left, right key order. Diagonals give two
     * indexes, and unknown codes give an empty array, so no keys are sent.
     */
    private int[] getKeysIndexByDirection(int dir) {
        switch (dir) {
            //右
            case 100:
                return new int[]{3};
            case 200:
                //右上斜
                return new int[]{3, 0};
            case 300:
                return new int[]{0};
            case 400:
                return new int[]{2, 0};
            case 500:
                return new int[]{2};
            case 600:
                //左下斜
                return new int[]{2, 1};
            case 700:
                return new int[]{1};
            case 800:
                return new int[]{3, 1};
        }
        return new int[0];
    }

    /**
     * Called on reset, save and exit with the manager's current config JSON and the matching
     * status.
     */
    protected abstract void editKeyboardConfigNotify(String jsonData, EditStatus status);
    /**
     * Called when a view reports a checkbox change, with the height it passes along.
     */
    protected abstract void useSpecificSensitivity(boolean isCheck, float speedAddition);
}
