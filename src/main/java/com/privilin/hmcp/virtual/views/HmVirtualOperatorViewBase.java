/*
 * Declares what a virtual-button editing toolbar must provide: build itself in init, take an
 * OperateListener and a button type, decide whether a touch is consumed, track the selected
 * virtual view, and reset. exit, setResetEnabled, setShowGuide and performGuide do nothing here
 * unless a subclass overrides them.
 */
package com.privilin.hmcp.virtual.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.privilin.hmcp.virtual.listeners.OperateListener;

/**
 * 虚拟操作视图基类
 */
public abstract class HmVirtualOperatorViewBase extends LinearLayout {
    public HmVirtualOperatorViewBase(Context context) {
        super(context);
    }

    public HmVirtualOperatorViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HmVirtualOperatorViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract void init();


    public abstract void setOperateListener(OperateListener listener);

    /**
     * Returns true when the event should be handled by the toolbar rather than passed on.
     */
    public abstract boolean consumeThisEvent(MotionEvent event);

    public abstract void setVirType(int virtualBtnType);

    public abstract void selectVirtualView(HmBaseVirtualView virtualView);

    public abstract void reSet();

    public void exit() {

    }

    public void setResetEnabled(boolean enabled) {

    }

    public void setShowGuide(boolean showGuide) {

    }

    public void performGuide(int stepIndex) {

    }
}
