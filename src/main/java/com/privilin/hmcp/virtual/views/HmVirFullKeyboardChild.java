/*
 * One key of the full keyboard: a TextView sized and placed inside a FrameLayout from its bean's
 * row, column and span, using cell sizes shared through static fields that HmVirFullKeyBoardLayout
 * sets. Its label follows the shared IS_UPPER flag, and case-toggle keys show a lock or unlock
 * string in a highlight color. Clicks are passed with the bean to the listener given in init. On
 * TV the key is focusable, shows a solid highlight while focused, and rebuilds its normal text and
 * background when focus leaves.
 */
package com.privilin.hmcp.virtual.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privilin.hmcp.R;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.Utils;
import com.privilin.hmcp.virtual.HmVirtualDeviceUtils;
import com.privilin.hmcp.virtual.bean.HmVirFullKeyBoardInfoBean;

class HmVirFullKeyboardChild extends TextView {
    private String TAG = getClass().getSimpleName();
    private HmVirFullKeyBoardLayout.FullKBClickListener clickListener;
    /**
     * Static and shared by every key; they are set through HmVirFullKeyBoardLayout.setChildParams
     * and read only in init, so they must be set before keys are built.
     */
    protected static int defWidth, defHeight, defInterval;
    /**
     * Package-private so the layout can read row, column and name when it searches for a key to
     * focus; null until init runs.
     */
    HmVirFullKeyBoardInfoBean infoBean;


    public HmVirFullKeyboardChild(Context context) {
        super(context);
    }

    public HmVirFullKeyboardChild(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HmVirFullKeyboardChild(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Width spans getColumnNum cells plus the gaps between them: with defWidth 40, defInterval 2
     * and a span of 3, the width is 40*3 + 2*2 = 124. The left margin places column c after (c-1)
     * cells and gaps, so column 4 starts at 3*42 = 126. The top margin is computed the same way
     * from the row.
     */
    public void init(HmVirFullKeyBoardInfoBean hmVirFullKeyBoardInfoBean, HmVirFullKeyBoardLayout.FullKBClickListener listener) {
        clickListener = listener;
        infoBean = hmVirFullKeyBoardInfoBean;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(defWidth * hmVirFullKeyBoardInfoBean.getColumnNum() + defInterval * (hmVirFullKeyBoardInfoBean.getColumnNum() - 1),
                defHeight * hmVirFullKeyBoardInfoBean.getRowNum() + defInterval * (hmVirFullKeyBoardInfoBean.getRowNum() - 1));
        layoutParams.leftMargin = (hmVirFullKeyBoardInfoBean.getColumn() - 1) * (defWidth + defInterval);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The start margin copies the left margin so the position holds when start and end
            // margins are resolved on API 17 and later.
            layoutParams.setMarginStart(layoutParams.leftMargin);
        }
        layoutParams.topMargin = (hmVirFullKeyBoardInfoBean.getRow() - 1) * (defHeight + defInterval);
        setLayoutParams(layoutParams);
        initTextAndColor(hmVirFullKeyBoardInfoBean);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setBackgroundDrawable(ResourceManager.getInstance().getResources().getDrawable(R.drawable.hm_vir_fullkeyboard_view_bg));
        
        // 如果是TV设备，设置为可聚焦
        if (Utils.isTV()) {
            this.setFocusable(true);
        }
        
        // The listener is read from the field at click time, and the bean is passed back so the
        // layout can inspect its key codes.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e(TAG, infoBean.getKeys().toString());
                if (clickListener != null) {
                    clickListener.onClick(v, infoBean);
                }
            }
        });
    }

    /**
     * The text color is reset to white before any early return, so a key with no name still loses
     * the focus color when this runs from restoreOriginalStyle.
     */
    private void initTextAndColor(HmVirFullKeyBoardInfoBean hmVirFullKeyBoardInfoBean) {
        if (hmVirFullKeyBoardInfoBean == null) {
            LogUtils.e(TAG, "initTextAndColor hmVirFullKeyBoardInfoBean is null");
            return;
        }
        String txt = hmVirFullKeyBoardInfoBean.getName();
        // 设置文本颜色为白色
        setTextColor(Color.WHITE);
        
        if (TextUtils.isEmpty(txt)) {
            return;
        }
        
        // Case-toggle keys are not upper-cased, because their label may be replaced below.
        if (HmVirFullKeyBoardLayout.IS_UPPER && !hmVirFullKeyBoardInfoBean.isNeedChangeTxtColor()) {
            this.setText(txt.toUpperCase());
        } else {
            this.setText(txt);
        }

        // 大写/小写 按键，需要改变字体颜色
        if (hmVirFullKeyBoardInfoBean.isNeedChangeTxtColor()) {
            // Only labels containing "写" or the caps string are swapped, for the lock or unlock
            // string chosen by the current IS_UPPER; other marked keys keep their name and only
            // take the color.
            if (txt.contains("写") || txt.toLowerCase().contains(ResourceManager.getString(R.string.privilin_hmcp_full_keyboard_caps).toLowerCase())) {
                this.setText(ResourceManager.getString(HmVirFullKeyBoardLayout.IS_UPPER ? R.string.privilin_hmcp_full_keyboard_caps_unlock : R.string.privilin_hmcp_full_keyboard_caps_lock));
            }
            // 大写/小写按键字体颜色为橙色
            this.setTextColor(Color.parseColor("#EB6800"));
        }
    }

    /**
     * The no-argument View.requestFocus() ends up here, so the layout's focus calls pass through
     * this. On TV it clears touch-mode focusability after the request, which undoes the flag the
     * layout sets just before requesting.
     */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        boolean ret = super.requestFocus(direction, previouslyFocusedRect);
        if (Utils.isTV()) {
            setFocusableInTouchMode(false);
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Vibrates on the press itself, then lets TextView handle the event so click detection
        // still works.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            HmVirtualDeviceUtils.vibrator(getContext());
        }

        return super.onTouchEvent(event);
    }
    
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // The focus style swaps the background drawable for a plain color; when focus is lost both
        // text and drawable are rebuilt, because setBackgroundColor replaced the original
        // drawable.
        if (focused) {
            // 设置字体颜色为白色
            this.setTextColor(Color.parseColor("#FFFFFF"));
            // 获得焦点时的样式
            this.setBackgroundColor(Color.parseColor("#EB6800")); // 焦点颜色
            LogUtils.d(TAG, "Key focused: " + (infoBean != null ? infoBean.getName() : "unknown"));
        } else {
            // 恢复原始样式
            restoreOriginalStyle();
        }
    }
    
    /**
     * Re-runs initTextAndColor, so the label picks up any change to IS_UPPER made while the key
     * had focus.
     */
    private void restoreOriginalStyle() {
        initTextAndColor(infoBean);
        setBackgroundDrawable(ResourceManager.getInstance().getResources().getDrawable(R.drawable.hm_vir_fullkeyboard_view_bg));
    }
}
