/*
 * Provides the on-screen editing panel for a virtual control layout: a draggable panel with Save,
 * Exit and Reset buttons and a seek bar that scales the selected virtual view, plus a step-by-step
 * guide text shown below it. selectVirtualView switches which view is being edited and syncs the
 * seek bar to its scale. Slider moves set the edited flag (mIsEdit), which decides whether Exit
 * asks for confirmation. Save, Exit and confirmed Reset each hide the panel, call reSet and notify
 * the OperateListener. consumeThisEvent lets a host decide whether a touch-down belongs to the
 * panel. The guide advances one step at a time in response to slider and drag actions.
 */
package com.privilin.hmcp.virtual.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privilin.hmcp.R;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.utils.DialogUtils;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.ToastUtil;
import com.privilin.hmcp.virtual.HmVirtualDeviceUtils;
import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;
import com.privilin.hmcp.virtual.dialogs.EnsureDialog;
import com.privilin.hmcp.virtual.dialogs.HmBaseAddDialog;
import com.privilin.hmcp.virtual.listeners.OperateListener;

import java.util.ArrayList;
import java.util.List;

public class HmVirtualOperatorViewCloudComputer extends HmVirtualOperatorViewBase {
    private final String TAG = getClass().getSimpleName();

    private TextView tvExit, tvSave;
    private TextView tvTip;
    private TextView tvReset;
    private ImageView rightPointerImageView;
    private ImageView leftPointerImageView;
    private TextView tvSeekBar;
    private TextView tvSeekBarPercent;
    private RelativeLayout rlOperate;
    private LinearLayout llBtnOperate;

    /**
     * Shared by the three buttons and dispatched by view id; it does nothing when the view is
     * detached from a context.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getContext() == null) {
                LogUtils.e(TAG, "top act null");
                return;
            }

            if (v.getId() == R.id.tvExit) {
                performExit();
            } else if (v.getId() == R.id.tvSave) {
                performSave();
            } else if (v.getId() == R.id.tvReset) {
                performReset();
            }
        }
    };

    private OperateListener mOperateListener;
    int rlOperateHeight = 0;
    /**
     * Save, Exit and Reset, which consumeThisEvent hit-tests whenever the panel is not collapsed.
     */
    private List<View> firstViewList;
    /**
     * Holds only the scale seek bar, which is hit-tested only while llBtnOperate is visible, i.e.
     * while a virtual view is selected.
     */
    private List<View> secondViewList;

    private HmBaseVirtualView nowVirtualView;
    private LinearLayout.LayoutParams rlOperateLayoutParams;

    /**
     * When true, consumeThisEvent skips the button lists and tests only the whole panel; reSet
     * sets it back to false.
     */
    private boolean isCollapse;

    private SeekBar scaleSeekBar;
    /**
     * Read right after addView, before any layout pass has placed the panel, so reSet adds the
     * layout margins when it restores the position.
     */
    private float rlOperateX;
    private float rlOperateY;

    /**
     * True once the slider has changed since the last reset; performExit then shows a save-or-exit
     * confirmation instead of leaving at once.
     */
    private boolean mIsEdit;
    private Context mContext;

    /**
     * Raw screen coordinates of the touch-down, used as the drag anchor.
     */
    private float initialX;
    private float initialY;
    /**
     * Panel position at touch-down; each move adds the finger delta to this, not to the current
     * position.
     */
    private float lastX;
    private float lastY;
    private int virtualBtnType;

    public HmVirtualOperatorViewCloudComputer(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public HmVirtualOperatorViewCloudComputer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public HmVirtualOperatorViewCloudComputer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @Override
    protected void init() {
        // The lists must exist before initViews, which fills them.
        firstViewList = new ArrayList<>();
        secondViewList = new ArrayList<>();
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        rlOperateHeight = dp2px(83);
        initViews();
        // Progress 0 to 200 maps to a scale of 0.0 to 2.0, so 100 means scale 1.0.
        scaleSeekBar.setMax(200);
        // The listener is attached only afterwards in initListeners, so this initial progress
        // neither marks the panel edited nor advances the guide.
        scaleSeekBar.setProgress(100);

        initListeners();
    }


    /**
     * mStep is the guide step last shown, starting at 1; guide only accepts mStep + 1, so steps
     * cannot be skipped or repeated.
     */
    private boolean mIsShowGuide = true;
    private int mStep = 1;
    private TextView tvGuide;

    private void initGuideView() {

        if (mContext == null) {
            return;
        }

        addTvGuide();
    }

    private void addTvGuide() {
        tvGuide = new TextView(mContext);
        tvGuide.setGravity(Gravity.CENTER);
        int minWidth = (int) ResourceManager.getInstance().getResources().getDimension(R.dimen.privilin_hmcp_guide_text_width);
        int guideTextPadding = (int) ResourceManager.getInstance().getResources().getDimension(R.dimen.privilin_hmcp_guide_text_padding_vertical);

        // Converts the pixel dimension to sp so that setTextSize in sp renders it at exactly that
        // pixel size, e.g. 36 px with scaledDensity 3 gives 12 sp, which renders as 36 px.
        float textSize = ResourceManager.getInstance().getResources().getDimension(R.dimen.privilin_hmcp_guide_text_size) / ResourceManager.getInstance().getResources().getDisplayMetrics().scaledDensity;

        tvGuide.setWidth(minWidth);
        tvGuide.setPadding(0, guideTextPadding, 0, guideTextPadding);
        tvGuide.setText(ResourceManager.getInstance().getString(R.string.privilin_hmcp_guide_step_one));
        tvGuide.setTextColor(Color.parseColor("#6DDCFC"));
        tvGuide.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        Drawable backgroundDraw = ContextCompat.getDrawable(getContext(), R.drawable.hm_vir_operate_cloud_computer_guide_bg);
        tvGuide.setBackgroundDrawable(backgroundDraw);
        // Stays hidden until setShowGuide(true) or the first accepted guide step makes it visible.
        tvGuide.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        int marginTop = (int) ResourceManager.getInstance().getResources().getDimension(R.dimen.privilin_hmcp_guide_margin_top);
        params.topMargin = marginTop;

        // Added after the panel, so in this vertical layout the guide text sits below it.
        addView(tvGuide, params);
    }


    private void initViews() {
        // Inflated without attaching so it can be added below with its own margins.
        rlOperate = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.hm_virtual_operate_cloud_computer, this, false);
        tvExit = rlOperate.findViewById(R.id.tvExit);
        tvSave = rlOperate.findViewById(R.id.tvSave);
        tvTip = rlOperate.findViewById(R.id.tvTip);
        tvReset = rlOperate.findViewById(R.id.tvReset);
        // Disabled until setResetEnabled(true), which runs on the first slider change.
        tvReset.setEnabled(false);

        tvSeekBar = rlOperate.findViewById(R.id.tvSeekBar);
        scaleSeekBar = rlOperate.findViewById(R.id.scaleSeekBar);
        llBtnOperate = rlOperate.findViewById(R.id.llBtnOperate);
        tvSeekBarPercent = rlOperate.findViewById(R.id.tvSeekBarPercent);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // 50 dp side gaps and an 11 dp top gap around the panel, converted to pixels with the app
        // resource metrics.
        int gapPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50,
                ResourceManager.getInstance().getResources().getDisplayMetrics());
        int topPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 11,
                ResourceManager.getInstance().getResources().getDisplayMetrics());
        params.topMargin = topPx;
        params.leftMargin = gapPx;
        params.rightMargin = gapPx;
        addView(rlOperate, params);

        rightPointerImageView = rlOperate.findViewById(R.id.rightPointerImageView);
        leftPointerImageView = rlOperate.findViewById(R.id.leftPointerImageView);

        // Called after the panel is added so the guide follows it in layout order.
        initGuideView();

        // Drags the whole panel with the finger; returning true for every event keeps the move and
        // up events coming to this listener.
        rlOperate.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // 根据事件类型执行不同的操作
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 手指按下时，记录初始位置以及View的初始位置
                        LogUtils.e(TAG, "rlOperate==== ACTION_DOWN");
                        // Raw coordinates are used because the panel moves under the finger, which
                        // would shift coordinates relative to the view.
                        initialX = event.getRawX();
                        initialY = event.getRawY();

                        lastX = view.getX();
                        lastY = view.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // 手指移动时，计算新的位置并移动View
                        LogUtils.e(TAG, "rlOperate==== ACTION_MOVE");
                        // Example: touch-down at rawX 100 with the panel at x 40, then a move to
                        // rawX 130 gives deltaX 30 and a new x of 70.
                        float deltaX = event.getRawX() - initialX;
                        float deltaY = event.getRawY() - initialY;
                        view.setX(lastX + deltaX);
                        view.setY(lastY + deltaY);
                        // Dragging counts as guide step 5 and advances the guide only when step 4
                        // is showing.
                        performGuide(5);
                        break;
                    case MotionEvent.ACTION_UP:
                        // 手指抬起时，结束拖动
                        LogUtils.e(TAG, "rlOperate==== ACTION_UP");
                        break;
                }
                return true;
            }
        });
        // 缓存初始位置
        rlOperateLayoutParams = (LinearLayout.LayoutParams) rlOperate.getLayoutParams();
        rlOperateX = rlOperate.getX();
        rlOperateY = rlOperate.getY();

        firstViewList.add(tvSave);
        firstViewList.add(tvExit);
        firstViewList.add(tvReset);
        secondViewList.add(scaleSeekBar);
    }

    private void initListeners() {
        tvExit.setOnClickListener(onClickListener);
        tvReset.setOnClickListener(onClickListener);
        tvSave.setOnClickListener(onClickListener);

        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags rescale the view; programmatic setProgress from changeUiByData
                // must not push a scale back onto it. Example: progress 150 sets scale 1.5.
                if (nowVirtualView != null && fromUser) {
                    nowVirtualView.changeScale(progress * 1.0f / 100);
                }
                tvSeekBarPercent.setText(progress + "%");

                // Runs for programmatic changes too, so selecting a view whose scale differs from
                // the current progress also marks the panel edited.
                setResetEnabled(true);
                // A slider change counts as guide step 4 and advances only from step 3.
                performGuide(4);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void setOperateListener(OperateListener operateListener) {
        mOperateListener = operateListener;
    }

    /**
     * Builds a view's bounds with this layout's left edge added horizontally only, and one level
     * of nesting added for children of llBtnOperate, then shifts the result by the panel's drag
     * translation.
     */
    private Rect getViewRect(View view) {
        Rect viewRect;
        // Views outside llBtnOperate, including the panel itself, use their own left and top
        // directly.
        if (view.getParent() != llBtnOperate) {
            viewRect = new Rect(
                    getLeft() + view.getLeft(),
                    view.getTop(),
                    getLeft() + view.getLeft() + view.getWidth(),
                    view.getTop() + view.getHeight());
        } else {
            // Views inside llBtnOperate are offset by the container's position
            viewRect = new Rect(
                    getLeft() + view.getLeft() + llBtnOperate.getLeft(),
                    view.getTop() + llBtnOperate.getTop(),
                    getLeft() + view.getLeft() + view.getWidth() + llBtnOperate.getLeft(),
                    llBtnOperate.getTop() + view.getTop() + view.getHeight());
        }
        // Dragging moves the panel by translation, which getLeft/getTop do not include.
        viewRect.offset((int) rlOperate.getTranslationX(), (int) rlOperate.getTranslationY());
        return viewRect;

    }

    /**
     * Answers true only for a touch-down that falls inside the panel's global visible rect and
     * then inside either a button, the seek bar or the panel bounds from getViewRect; other
     * actions and other positions return false.
     */
    @Override
    public boolean consumeThisEvent(MotionEvent event) {
        if (event == null || rlOperate == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        Rect rect = new Rect();

        // Coarse first check against the panel's on-screen bounds before the per-view tests.
        rlOperate.getGlobalVisibleRect(rect);
        if (event.getAction() == MotionEvent.ACTION_DOWN && rect.contains((int) x, (int) y)) {
            // When collapsed, only the final whole-panel check below can claim the touch.
            if (!isCollapse) {
                for (View view : firstViewList) {
                    if (HmVirtualDeviceUtils.isInRect(x, y, getViewRect(view))) {
                        return true;
                    }
                }
                // The seek bar is hidden while no view is selected, so its rect is tested only
                // when llBtnOperate is shown.
                if (llBtnOperate.getVisibility() == VISIBLE) {
                    for (View view : secondViewList) {
                        if (HmVirtualDeviceUtils.isInRect(x, y, getViewRect(view))) {
                            return true;
                        }
                    }
                }
            }
            if (HmVirtualDeviceUtils.isInRect(x, y, getViewRect(rlOperate))) {
                return true;
            }

        }
        return false;
    }

    /**
     * With unsaved slider changes, a dialog lets the user save or exit without saving; otherwise
     * exit happens immediately.
     */
    private void performExit() {
        if (mIsEdit) {
            if (!DialogUtils.isContextValid(getContext())) {
                return;
            }

            String title = ResourceManager.getInstance().getString(R.string.privilin_hmcp_edit_keyboard_confirm_tips);
            String leftText = ResourceManager.getInstance().getString(R.string.privilin_hmcp_edit_keyboard_save);
            String rightText = ResourceManager.getInstance().getString(R.string.privilin_hmcp_edit_keyboard_exit_direct);
            EnsureDialog ensureDialog = new EnsureDialog(getContext(), title, leftText, rightText, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performSave();
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    exit();
                }
            });
            // Not cancelable, so the dialog closes only through one of its two buttons.
            ensureDialog.setCancelable(false);
            ensureDialog.show();
            // Resized after show to 300 x 168 dp.
            setDialogWidthAndHeight(ensureDialog);
        } else {
            exit();
        }
    }

    private void setDialogWidthAndHeight(EnsureDialog ensureDialog) {
        // 获取Dialog的Window对象
        Window window = ensureDialog.getWindow();
        if (window != null) {
            // 获取Window的布局参数
            WindowManager.LayoutParams params = window.getAttributes();
            // 设置宽度为300dp
            params.width = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 300,
                    ResourceManager.getInstance().getResources().getDisplayMetrics()
            );
            // 设置高度为168dp
            params.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 168,
                    ResourceManager.getInstance().getResources().getDisplayMetrics()
            );
            // 更新Window的布局参数
            window.setAttributes(params);

        }
    }


    @Override
    public void exit() {
        // Hiding first matters: reSet restores the dragged position only when this view is not
        // visible.
        setVisibility(GONE);
        reSet();
        if (mOperateListener != null) {
            mOperateListener.onExit();
        }
    }

    /**
     * Asks for confirmation; the confirm action hides and resets the panel only when a listener is
     * set, so with no listener nothing changes.
     */
    private void performReset() {
        if (!DialogUtils.isContextValid(getContext())) {
            return;
        }

        String title = ResourceManager.getInstance().getString(R.string.privilin_hmcp_edit_keyboard_reset_tips);
        EnsureDialog ensureDialog = new EnsureDialog(getContext(), title, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOperateListener != null) {
                    mOperateListener.onReset();
                    // Hidden before reSet so the panel's drag position is restored.
                    setVisibility(GONE);
                    reSet();
                }
            }
        }, false);
        ensureDialog.setCancelable(false);
        ensureDialog.show();
        setDialogWidthAndHeight(ensureDialog);
    }

    /**
     * Passes whether anything was edited; when no listener is set nothing happens, not even hiding
     * or a toast.
     */
    private void performSave() {
        if (mOperateListener != null) {
            mOperateListener.onSave(mIsEdit);
            // Same hide-then-reSet order as exit, so the drag position is restored.
            setVisibility(GONE);
            reSet();

            ToastUtil.showToast(mContext, ResourceManager.getInstance().getString(R.string.privilin_hmcp_edit_keyboard_save_success));
        }
    }

    @Override
    public void setVirType(int type) {
        virtualBtnType = type;
    }

    @Override
    public void selectVirtualView(HmBaseVirtualView virtualView) {
        LogUtils.d(TAG, "selectVirtualView = " + virtualView);
        if (virtualView == null && nowVirtualView == null) {
            return;
        }

        if (nowVirtualView == virtualView) {
            return;
        }
        if (nowVirtualView != null) {
            nowVirtualView.exitEditMode();
        }

        nowVirtualView = virtualView;
        if (nowVirtualView != null) {
            nowVirtualView.enterEditMode();
            // Updates the slider programmatically, so onProgressChanged sees fromUser false and
            // does not rescale the view.
            changeUiByData(nowVirtualView.getViewBean());
            tvTip.setVisibility(GONE);
            llBtnOperate.setVisibility(VISIBLE);
        } else {
            tvTip.setVisibility(VISIBLE);
            llBtnOperate.setVisibility(GONE);
        }
    }

    private void changeUiByData(HmVirtualViewBean bean) {
        int seekBarScale;

        // Example: scale 1.25 gives progress 125; the cast truncates, so 0.555 gives 55.
        seekBarScale = (int) (bean.getScale() * 100);
        scaleSeekBar.setProgress(seekBarScale);
    }

    @Override
    public void reSet() {

        rlOperate.setLayoutParams(rlOperateLayoutParams);

        isCollapse = false;

        setResetEnabled(false);

        tvTip.setVisibility(VISIBLE);
        llBtnOperate.setVisibility(GONE);

        if (nowVirtualView != null) {
            nowVirtualView.exitEditMode();
            nowVirtualView = null;
        }

        // Dismisses the add dialog if one is held.
        if (currentAddDialog != null) {
            currentAddDialog.dismiss();
        }

        // The drag position is restored only while the panel is hidden, as on the exit, save and
        // reset paths; a call while visible keeps the panel where it was dragged. Example:
        // rlOperateX 0 plus a 50 dp left margin puts the panel back at 50 dp.
        if (rlOperate != null && getVisibility() != VISIBLE && rlOperateLayoutParams != null) {
            rlOperate.setX(rlOperateX + rlOperateLayoutParams.leftMargin);
            rlOperate.setY(rlOperateY + rlOperateLayoutParams.topMargin);
        }

        if (tvGuide != null) {
            tvGuide.setText(ResourceManager.getInstance().getString(R.string.privilin_hmcp_guide_step_one));
            // Restarting at step 1 means the next accepted guide step is 2.
            mStep = 1;
            tvGuide.setVisibility(View.GONE);
        }

        if (rightPointerImageView != null) {
            rightPointerImageView.setVisibility(INVISIBLE);
        }

        if (leftPointerImageView != null) {
            leftPointerImageView.setVisibility(INVISIBLE);
        }

    }

    private HmBaseAddDialog currentAddDialog;

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ResourceManager.getInstance().getResources().getDisplayMetrics());

    }

    @Override
    public void setResetEnabled(boolean isEdit) {
        mIsEdit = isEdit;
        tvReset.setEnabled(isEdit);
    }

    @Override
    public void performGuide(int description) {
        if (mIsShowGuide) {
            guide(description);
        }
    }

    @Override
    public void setShowGuide(boolean isShowGuide) {
        mIsShowGuide = isShowGuide;
        if (isShowGuide) {
            tvGuide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Advances only to the step after the current one, e.g. with mStep 3 a call with 4 is accepted
     * while 5 is ignored; an accepted step makes the guide visible and switches its text and
     * pointer animations.
     */
    private void guide(int description) {

        // Only advance to the step directly following the current one
        if (description <= 0 || tvGuide == null || description != mStep + 1) {
            return;
        }
        mStep = description;

        tvGuide.setVisibility(View.VISIBLE);
        switch (mStep) {
            // Final step: the left pointer from step 4 is stopped and hidden.
            case 5:
                LogUtils.i(TAG, "step 5");
                if (leftPointerImageView != null) {
                    ((AnimationDrawable) leftPointerImageView.getDrawable()).stop();
                    leftPointerImageView.setVisibility(INVISIBLE);
                }
                tvGuide.setText(ResourceManager.getInstance().getString(R.string.privilin_hmcp_guide_step_five));
                break;
            // Moves the hint from the right pointer to the left one.
            case 4:
                LogUtils.i(TAG, "step 4");
                tvGuide.setText(ResourceManager.getInstance().getString(R.string.privilin_hmcp_guide_step_four));
                if (rightPointerImageView != null) {
                    ((AnimationDrawable) rightPointerImageView.getDrawable()).stop();
                    rightPointerImageView.setVisibility(INVISIBLE);
                }

                if (leftPointerImageView != null) {
                    ((AnimationDrawable) leftPointerImageView.getDrawable()).start();
                    leftPointerImageView.setVisibility(VISIBLE);
                }

                break;
            // Starts the right pointer animation that step 4 later stops.
            case 3:
                LogUtils.i(TAG, "step 3");
                tvGuide.setText(ResourceManager.getInstance().getString(R.string.privilin_hmcp_guide_step_three));
                if (rightPointerImageView != null) {
                    ((AnimationDrawable) rightPointerImageView.getDrawable()).start();
                    rightPointerImageView.setVisibility(VISIBLE);
                }
                break;
            case 2:
                LogUtils.i(TAG, "step 2");
                tvGuide.setText(ResourceManager.getInstance().getString(R.string.privilin_hmcp_guide_step_two));
                break;

            // Steps with no case here, including step 1, only make the guide visible.
            default:
                break;
        }
    }
}
