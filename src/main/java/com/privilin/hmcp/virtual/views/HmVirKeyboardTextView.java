/*
 * One key of the simple keyboard: a TextView that shows its bean's key text and is sized and
 * placed inside a FrameLayout on a grid of 40x28 dp cells with 2 dp gaps. It reports each click,
 * with its bean, to a SelectListener.
 */
package com.privilin.hmcp.virtual.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.privilin.hmcp.R;
import com.privilin.hmcp.virtual.HmVirtualDeviceUtils;
import com.privilin.hmcp.virtual.bean.HmVirKeyboardInfoBean;

class HmVirKeyboardTextView extends TextView {
    private HmVirKeyboardLayout.SelectListener mListener;
    /**
     * Per-instance cell sizes in pixels, converted by init from dp values; they are 0 until init
     * runs.
     */
    int defWidth, defHeight, defInterval;
    public HmVirKeyboardTextView(Context context) {
        super(context);
    }

    public HmVirKeyboardTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HmVirKeyboardTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The width covers getColumnNum cells plus the gaps between them, and the height uses the row
     * span the same way. On a device where dp2px gives 80, 56 and 4 px, a two-column key is 80*2 +
     * 4 = 164 px wide, and column 3 starts at 2*(80+4) = 168 px.
     */
    public void init(HmVirKeyboardInfoBean keyboardInfoBean){
         defWidth = HmVirtualDeviceUtils.dp2px(40, getContext());
         defHeight = HmVirtualDeviceUtils.dp2px(28, getContext());
         defInterval = HmVirtualDeviceUtils.dp2px(2, getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(defWidth * keyboardInfoBean.getColumnNum() + defInterval * (keyboardInfoBean.getColumnNum() - 1),
                defHeight * keyboardInfoBean.getRowNum() + defInterval * (keyboardInfoBean.getRowNum() - 1));
        layoutParams.leftMargin = (keyboardInfoBean.getColumn() - 1) * (defWidth + defInterval);
        layoutParams.topMargin = (keyboardInfoBean.getRow() - 1) * (defHeight + defInterval);
        setLayoutParams(layoutParams);

        setText(keyboardInfoBean.getKey());
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.hm_vir_keyboard_view_bg);
        // The bean captured here is passed on each click; the listener field is read at click
        // time, so setListener can be called before or after init.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onSelect(keyboardInfoBean, v);
                }
            }
        });

    }

    public void setListener(HmVirKeyboardLayout.SelectListener mListener) {
        this.mListener = mListener;
    }
}
