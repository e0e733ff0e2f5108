/*
 * Builds a collapsible editing toolbar for placing virtual buttons: it inflates the operate panel,
 * hangs a small toggle image below it, and slides the panel up or down by animating its top
 * margin. Toolbar clicks open confirmation or add dialogs whose results are forwarded to the
 * OperateListener. selectVirtualView tracks one selected virtual view, switches its edit mode and
 * mirrors its scale and name into the seek bar and text field, which then push user edits back to
 * it. consumeThisEvent tells the caller whether a touch-down lands on a visible control, and reSet
 * returns the panel, the selection and any open add dialog to the starting state.
 */
package com.privilin.hmcp.virtual.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privilin.hmcp.R;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.virtual.HmVirtualDeviceUtils;
import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;
import com.privilin.hmcp.virtual.dialogs.EnsureDialog;
import com.privilin.hmcp.virtual.dialogs.HmAddKeyboardDialog;
import com.privilin.hmcp.virtual.dialogs.HmAddXboxDialog;
import com.privilin.hmcp.virtual.dialogs.HmBaseAddDialog;
import com.privilin.hmcp.virtual.listeners.OperateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 虚拟操作视图
 */
public class HmVirtualOperatorView extends HmVirtualOperatorViewBase {
    private final String TAG = getClass().getSimpleName();
    /**
     * True while the panel is slid up out of view; flipped by the toggle image and cleared by
     * reSet.
     */
    private boolean isCollapse;
    private RelativeLayout rlOperate;
    private ImageView imgChange;
    private OperateListener mOperateListener;
    /**
     * The selected virtual view that seek bar and name edits apply to; null means nothing is
     * selected and the per-button controls stay hidden.
     */
    private HmBaseVirtualView nowVirtualView;

    private TextView tvAddBtn, tvAddMoreBtn, tvExit, tvSave, tvDelete, tvReset;
    private TextView tvTip;
    private EditText editName;
    private View viewEdit;
    private TextView tvSeekBar, tvSeekBarPercent;
    private SeekBar scaleSeekBar;
    /**
     * A value of 1 makes both add buttons open the keyboard dialog; any other value opens the Xbox
     * dialog.
     */
    private int virtualBtnType;
    private LinearLayout llBtnOperate;
    /**
     * Kept so the slide animation and reSet can change topMargin in place and reapply the same
     * object.
     */
    private LinearLayout.LayoutParams rlOperateLayoutParams;
    /**
     * The most recently opened add dialog, held only so reSet can dismiss it.
     */
    private HmBaseAddDialog currentAddDialog;

    public HmVirtualOperatorView(Context context) {
        super(context);
        init();
    }

    public HmVirtualOperatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HmVirtualOperatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Blocks toggle clicks while a slide runs, so two animators never write the margin at once.
     */
    private boolean animRunning;
    /**
     * firstViewList holds the controls always shown in the toolbar; secondViewList holds the
     * controls inside llBtnOperate that appear only with a selection. Both are used only for touch
     * hit testing.
     */
    private List<View> firstViewList, secondViewList;

    /**
     * The lists must exist before initViews fills them, and the seek bar range can only be set
     * after initViews has looked it up.
     */
    protected void init() {
        firstViewList = new ArrayList<>();
        secondViewList = new ArrayList<>();
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        rlOperateHeight = dp2px(83);
        initViews();
        // Progress 0..150 maps to a scale of 50%..200% by adding 50, so the starting progress 50
        // means 100%.
        scaleSeekBar.setMax(150);
        scaleSeekBar.setProgress(50);
        initListeners();
    }

    private void initViews() {
        // Inflating against this view without attaching generates LinearLayout params from the
        // XML, which addView then keeps and which the cast below relies on.
        rlOperate = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.hm_virtual_operate, this, false);
        tvAddBtn = rlOperate.findViewById(R.id.tvAddBtn);
        tvAddMoreBtn = rlOperate.findViewById(R.id.tvAddMoreBtn);
        tvExit = rlOperate.findViewById(R.id.tvExit);
        tvSave = rlOperate.findViewById(R.id.tvSave);
        tvTip = rlOperate.findViewById(R.id.tvTip);
        editName = rlOperate.findViewById(R.id.editName);
        viewEdit = rlOperate.findViewById(R.id.viewEdit);
        tvDelete = rlOperate.findViewById(R.id.tvDelete);
        tvReset = rlOperate.findViewById(R.id.tvReset);
        tvSeekBar = rlOperate.findViewById(R.id.tvSeekBar);
        scaleSeekBar = rlOperate.findViewById(R.id.scaleSeekBar);
        llBtnOperate = rlOperate.findViewById(R.id.llBtnOperate);
        tvSeekBarPercent = rlOperate.findViewById(R.id.tvSeekBarPercent);
        addView(rlOperate);
        rlOperateLayoutParams = (LayoutParams) rlOperate.getLayoutParams();
        // Added after the panel, so in this vertical layout it sits just below it and rides up
        // with it when the panel's margin goes negative.
        imgChange = new ImageView(getContext());
        imgChange.setScaleType(ImageView.ScaleType.FIT_XY);
        imgChange.setLayoutParams(new LinearLayout.LayoutParams(dp2px(48), dp2px(12)));
        imgChange.setBackgroundColor(Color.parseColor("#88000000"));
        imgChange.setPadding(dp2px(17), dp2px(3), dp2px(17), dp2px(3));
        imgChange.setImageResource(R.mipmap.hm_vir_operate_up);
        addView(imgChange);
        // Together with the callback returning false from onCreateActionMode, this keeps the
        // copy/paste action mode from ever opening on the name field.
        editName.setLongClickable(false);
        editName.setTextIsSelectable(false);
        editName.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });

        firstViewList.add(tvAddBtn);
        firstViewList.add(tvAddMoreBtn);
        firstViewList.add(tvSave);
        firstViewList.add(tvExit);
        firstViewList.add(tvReset);
        secondViewList.add(scaleSeekBar);
        secondViewList.add(editName);
        secondViewList.add(tvDelete);
    }

    private void initListeners() {
        tvExit.setOnClickListener(onClickListener);
        tvAddBtn.setOnClickListener(onClickListener);
        tvReset.setOnClickListener(onClickListener);
        tvDelete.setOnClickListener(onClickListener);
        tvAddMoreBtn.setOnClickListener(onClickListener);
        tvSave.setOnClickListener(onClickListener);
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags rescale the view; setProgress from changeUiByData updates just
                // the label. Example: progress 70 gives scale 1.2 and the label "120%".
                if (nowVirtualView != null && fromUser) {
                    nowVirtualView.changeScale((progress + 50) * 1.0f / 100);
                }
                tvSeekBarPercent.setText((progress + 50) + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        imgChange.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks during a running slide are ignored, so the flag and icon always match
                // where the panel is heading.
                if (animRunning) return;
                if (!isCollapse) {
                    // Collapsing moves topMargin from 0 to minus the panel height, pushing the
                    // panel above the top edge.
                    startAnim(0, -rlOperateHeight);
                    imgChange.setImageResource(R.mipmap.hm_vir_operate_down);
                    isCollapse = true;
                } else {
                    startAnim(-rlOperateHeight, 0);
                    imgChange.setImageResource(R.mipmap.hm_vir_operate_up);
                    isCollapse = false;
                }
            }
        });
        editName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This also fires when changeUiByData calls setText, which sends the name just
                // read back to the same view; null or empty text is sent as "".
                if (nowVirtualView == null) return;
                if (s == null || s.toString().isEmpty()) {
                    nowVirtualView.changeName("");
                } else {
                    nowVirtualView.changeName(s.toString());
                }
            }
        });
    }

    @Override
    public void setOperateListener(OperateListener listener) {
        this.mOperateListener = listener;
    }


    /**
     * Dispatches on the clicked view's id. Exit, save, reset and delete go through an EnsureDialog
     * and act only when its confirm button is pressed, while both add buttons open a dialog
     * straight away.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getContext() == null) {
                LogUtils.e(TAG, "top act null");
                return;
            }
            if (v.getId() == R.id.tvExit) {
                EnsureDialog ensureDialog = new EnsureDialog(getContext(), "\u786e\u5b9a\u8981\u9000\u51fa\u7f16\u8f91\u9875\u9762\uff1f", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirmed exit hides the toolbar and clears its state before telling the
                        // listener.
                        setVisibility(GONE);
                        reSet();
                        if (mOperateListener != null) {
                            mOperateListener.onExit();
                        }
                    }
                });
                ensureDialog.show();
            } else if (v.getId() == R.id.tvAddBtn) {
                if (virtualBtnType == 1) {
                    // Passes false where the tvAddMoreBtn branch passes true; otherwise the two
                    // add buttons behave alike.
                    currentAddDialog = new HmAddKeyboardDialog(getContext(), false, new HmBaseAddDialog.AddListener() {
                        @Override
                        public void onAdd(HmVirtualViewBean bean) {
                            if (mOperateListener != null) {
                                mOperateListener.onAdd(bean);
                            }
                        }
                    });
                    currentAddDialog.show();
                } else {
                    currentAddDialog = new HmAddXboxDialog(getContext(), false, new HmBaseAddDialog.AddListener() {
                        @Override
                        public void onAdd(HmVirtualViewBean bean) {
                            if (mOperateListener != null) {
                                mOperateListener.onAdd(bean);
                            }
                        }
                    });
                    currentAddDialog.show();
                }
            } else if (v.getId() == R.id.tvSave) {
                EnsureDialog ensureDialog = new EnsureDialog(getContext(), "\u4fdd\u5b58\u5f53\u524d\u65b9\u6848\u5e76\u8fd4\u56de\u6e38\u620f\uff1f", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hiding and resetting after a save happen only when a listener is set.
                        if (mOperateListener != null) {
                            mOperateListener.onSave(true);
                            setVisibility(GONE);
                            reSet();
                        }
                    }
                });
                ensureDialog.show();
            } else if (v.getId() == R.id.tvReset) {
                EnsureDialog ensureDialog = new EnsureDialog(getContext(), "\u786e\u5b9a\u8981\u6062\u590d\u9ed8\u8ba4\u65b9\u6848\uff1f", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOperateListener != null) {
                            // After the listener restores defaults, reSet drops the selection,
                            // since the selected view may no longer match.
                            mOperateListener.onReset();
                            reSet();
                        }
                    }
                });
                ensureDialog.show();
            } else if (v.getId() == R.id.tvDelete) {
                EnsureDialog ensureDialog = new EnsureDialog(getContext(), "\u786e\u5b9a\u5220\u9664\u6b64\u6309\u94ae\u5417\uff1f", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete needs both a listener and a selection; reSet then clears the
                        // selection of the removed view.
                        if (mOperateListener != null && nowVirtualView != null) {
                            mOperateListener.onDelete(nowVirtualView);
                            reSet();
                        }
                    }
                });
                ensureDialog.show();
            } else if (v.getId() == R.id.tvAddMoreBtn) {
                if (virtualBtnType == 1) {
                    currentAddDialog = new HmAddKeyboardDialog(getContext(), true, bean -> {
                        if (mOperateListener != null) {
                            mOperateListener.onAdd(bean);
                        }
                    });
                    currentAddDialog.show();
                } else {
                    currentAddDialog = new HmAddXboxDialog(getContext(), true, bean -> {
                        if (mOperateListener != null) {
                            mOperateListener.onAdd(bean);
                        }
                    });
                    currentAddDialog.show();
                }
            }
        }
    };


    /**
     * Builds the hit rectangle for a toolbar control. x is shifted by this view's left within its
     * parent while y stays relative to this view; children of llBtnOperate also get llBtnOperate's
     * offset, since their positions are relative to it. Example: getLeft() 50, llBtnOperate left
     * 200, child left 10 gives a left edge of 260.
     */
    private Rect getViewRect(View view) {
        if (view.getParent() != llBtnOperate) {
            return new Rect(getLeft() + view.getLeft(), view.getTop(), getLeft() + view.getLeft() + view.getWidth(), view.getTop() + view.getHeight());
        } else {
            return new Rect(getLeft() + view.getLeft() + llBtnOperate.getLeft(), view.getTop() + llBtnOperate.getTop()
                    , getLeft() + view.getLeft() + view.getWidth() + llBtnOperate.getLeft(), llBtnOperate.getTop() + view.getTop() + view.getHeight());
        }
    }

    /**
     * Animates topMargin from start to end over 200 ms. animRunning is set before the animator
     * starts and is cleared on either end or cancel, so the toggle becomes usable again either
     * way.
     */
    private synchronized void startAnim(int start, int end) {
        animRunning = true;
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(200);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rlOperateLayoutParams.topMargin = (Integer) animation.getAnimatedValue();
                // Reapplying the params each frame is what triggers the relayout; changing the
                // field alone would not move the panel.
                rlOperate.setLayoutParams(rlOperateLayoutParams);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animRunning = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animRunning = false;
            }
        });
        valueAnimator.start();
    }

    /**
     * Slide distance in pixels, set to 83dp in init; it also bounds the vertical hit test in
     * consumeThisEvent.
     */
    int rlOperateHeight = 0;

    @Override
    public boolean consumeThisEvent(MotionEvent event) {
        // Only ACTION_DOWN can be consumed; every other action returns false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touches below the panel height plus the toggle height skip the rectangle tests. This
            // bound uses the full panel height even while collapsed.
            if (event.getY() < rlOperateHeight + imgChange.getHeight()) {
                float clickEventX = event.getX();
                float clickEventY = event.getY();
                if (HmVirtualDeviceUtils.isInRect(clickEventX, clickEventY, getViewRect(imgChange))) {
                    return true;
                }
                // When collapsed, the panel controls are off screen, so only the toggle image can
                // claim a touch.
                if (!isCollapse) {
                    for (View view : firstViewList) {
                        if (HmVirtualDeviceUtils.isInRect(clickEventX, clickEventY, getViewRect(view))) {
                            return true;
                        }
                    }
                    // Controls in llBtnOperate count only while that group is shown, which happens
                    // only with a selection.
                    if (llBtnOperate.getVisibility() == VISIBLE) {
                        for (View view : secondViewList) {
                            if (HmVirtualDeviceUtils.isInRect(clickEventX, clickEventY, getViewRect(view))) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    @Override
    public void setVirType(int virtualBtnType) {
        this.virtualBtnType = virtualBtnType;
    }

    @Override
    public void selectVirtualView(HmBaseVirtualView virtualView) {
        LogUtils.d(TAG, "selectVirtualView = " + virtualView);
        // Selecting the same view again, null included, changes nothing; otherwise the old view
        // leaves edit mode before the new one enters it.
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
            // The seek bar and name field are filled from the new view's data before its controls
            // are shown.
            changeUiByData(nowVirtualView.getViewBean());
            tvTip.setVisibility(GONE);
            llBtnOperate.setVisibility(VISIBLE);
        } else {
            tvTip.setVisibility(VISIBLE);
            llBtnOperate.setVisibility(GONE);
        }
    }

    private void changeUiByData(HmVirtualViewBean viewBean) {
        // Inverse of the seek bar mapping: scale 1.2 gives 120 - 50 = 70. The cast truncates, so
        // 1.234 gives 73, and scales below 0.5 clamp to 0.
        int percent = (int) (viewBean.getScale() * 100 - 50);
        percent = Math.max(percent, 0);
        scaleSeekBar.setProgress(percent);
        // Only key types below 3 get a name field and its divider; for the rest both are hidden.
        boolean isShowEditName = viewBean.getKeyType() < 3;
        if (isShowEditName) {
            editName.setVisibility(VISIBLE);
            viewEdit.setVisibility(VISIBLE);
            // getName() must not return null here, or this call throws.
            if (viewBean.getName().isEmpty()) {
                editName.setText("");
            } else {
                editName.setText(viewBean.getName());
            }
        } else {
            editName.setVisibility(GONE);
            viewEdit.setVisibility(GONE);
        }
    }

    @Override
    public void reSet() {
        rlOperateLayoutParams.topMargin = 0;
        rlOperate.setLayoutParams(rlOperateLayoutParams);
        isCollapse = false;
        imgChange.setImageResource(R.mipmap.hm_vir_operate_up);
        tvTip.setVisibility(VISIBLE);
        llBtnOperate.setVisibility(GONE);
        if (nowVirtualView != null) {
            nowVirtualView.exitEditMode();
            nowVirtualView = null;
        }
        if (currentAddDialog != null) {
            currentAddDialog.dismiss();
        }
    }

    /**
     * Converts dp to pixels with the display metrics from ResourceManager's resources, not this
     * view's context; the cast truncates any fraction.
     */
    private int dp2px(int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, ResourceManager.getInstance().getResources().getDisplayMetrics());
    }

}
