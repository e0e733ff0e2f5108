/*
 * Simple on-screen keyboard: given a type, it sizes itself and fills with one
 * HmVirKeyboardTextView per entry of a fixed number-key or letter-key list, sending each key's
 * click to the given SelectListener.
 */
package com.privilin.hmcp.virtual.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.privilin.hmcp.virtual.HmVirtualConstant;
import com.privilin.hmcp.virtual.HmVirtualDeviceUtils;
import com.privilin.hmcp.virtual.bean.HmVirKeyboardInfoBean;

public class HmVirKeyboardLayout extends FrameLayout {
    /**
     * Types for initChild; any value other than TYPE_NUMBER builds the letter layout.
     */
    public final static int TYPE_LETTER = 0;
    public final static int TYPE_NUMBER = 1;
    private int type;

    public HmVirKeyboardLayout(Context context) {
        super(context);
    }

    public HmVirKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HmVirKeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call replaces this view's layout params but adds a full new set of keys without
     * removing earlier ones, so it belongs after construction, once. The sizes fit the keys' 40x28
     * dp cells with 2 dp gaps: 166 dp = 4*40 + 3*2 and 148 dp = 5*28 + 4*2; for letters, 628 dp =
     * 15*40 + 14*2 and 178 dp = 6*28 + 5*2.
     */
    public void initChild(int type, SelectListener listener) {
        FrameLayout.LayoutParams layoutParams;
        if (type == TYPE_NUMBER) {
            layoutParams = new FrameLayout.LayoutParams(HmVirtualDeviceUtils.dp2px(166, getContext()),
                    HmVirtualDeviceUtils.dp2px(148, getContext()));
        } else {
            layoutParams = new FrameLayout.LayoutParams(HmVirtualDeviceUtils.dp2px(628, getContext()),
                    HmVirtualDeviceUtils.dp2px(178, getContext()));
        }
        // The gravity only takes effect when the parent is a FrameLayout, since these are
        // FrameLayout.LayoutParams.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        setLayoutParams(layoutParams);

        if (type == TYPE_NUMBER) {
            for (HmVirKeyboardInfoBean hmVirKeyboardInfoBean : HmVirtualConstant.NUMBER_KEYS) {
                HmVirKeyboardTextView hmVirKeyboardTextView = new HmVirKeyboardTextView(getContext());
                hmVirKeyboardTextView.init(hmVirKeyboardInfoBean);
                hmVirKeyboardTextView.setListener(listener);
                addView(hmVirKeyboardTextView);
            }
        } else {
            for (HmVirKeyboardInfoBean hmVirKeyboardInfoBean : HmVirtualConstant.LETTER_KEYS) {
                HmVirKeyboardTextView hmVirKeyboardTextView = new HmVirKeyboardTextView(getContext());
                // The two loops call setListener and init in different orders, and either order
                // works, because the click handler reads the listener only when a key is clicked.
                hmVirKeyboardTextView.setListener(listener);
                hmVirKeyboardTextView.init(hmVirKeyboardInfoBean);
                addView(hmVirKeyboardTextView);
            }
        }
    }

    /**
     * Receives the clicked key's bean and its view.
     */
    public interface SelectListener {
        void onSelect(HmVirKeyboardInfoBean hmVirKeyboardInfoBean, View v);
    }
}
