/*
 * Builds a full on-screen keyboard with one HmVirFullKeyboardChild per bean from either the letter
 * list or the symbol list, and switches between the two lists or toggles upper case when keys are
 * clicked. Every child click goes first to the internal clickListener. It handles layout and case
 * switches itself and forwards case-toggle clicks and all other clicks to the listener set by
 * setListener. Key geometry is shared through static fields of HmVirFullKeyboardChild, so
 * setChildParams must run before any keys are rendered. On TV devices focus is placed after each
 * render through post: a case toggle saves the focused row and column and targets the same cell
 * again, otherwise the "1" key or the "(" key gets focus.
 */
package com.privilin.hmcp.virtual.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.Utils;
import com.privilin.hmcp.virtual.HmVirtualDeviceUtils;
import com.privilin.hmcp.virtual.bean.HmVirFullKeyBoardInfoBean;
import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;

import java.util.List;

public class HmVirFullKeyBoardLayout extends FrameLayout {
    private List<HmVirFullKeyBoardInfoBean> listSymbol;
    private List<HmVirFullKeyBoardInfoBean> listWord;
    private FullKBClickListener outClickListener;
    /**
     * Static, so one case state is shared by every instance of this layout and is read directly by
     * HmVirFullKeyboardChild when it sets its label; each case toggle flips it before the letter
     * keys are rebuilt.
     */
    public static boolean IS_UPPER = false;
    // 是否字母模式
    private boolean isWordStatus;
    
    // 用于保存切换大小写前的焦点位置
    private int tempFocusRow = -1;
    /**
     * A value of -1 in either field means no position is saved; restoreFocusAfterCaseSwitch resets
     * both to -1 after each use so a position is applied at most once.
     */
    private int tempFocusColumn = -1;

    /**
     * Receives every key click. A bean with no key codes is ignored entirely. A single-key bean
     * with code -123 swaps layouts and is not forwarded. Code 20 toggles case and is still
     * forwarded to the outer listener, as is every other key.
     */
    private FullKBClickListener clickListener = new FullKBClickListener() {
        @Override
        public void onClick(View v, HmVirFullKeyBoardInfoBean infoBean) {
            if (infoBean.getKeys() == null || infoBean.getKeys().size() == 0) return;
            if (infoBean.getKeys().size() == 1) {
                // 改变字母/符号布局 
                HmVirtualViewBean.KeysDTO keysBean = infoBean.getKeys().get(0);
                if (keysBean.getCode() == -123) {
                    // A label containing "数" or "num" (in any case) switches to the symbol keys;
                    // any other label on this code switches back to letters.
                    if (keysBean.getKey().contains("数") || keysBean.getKey().toLowerCase().contains("num")) {
                        renderSymbolChild();
                    } else {
                        renderWordChild();
                    }
                    return;
                }

                // 改变大小写键盘布局
                if (keysBean.getCode() == 20) {
                    // 切换大小写之前，保存当前焦点按键的位置
                    saveFocusPositionForCaseSwitch();
                    IS_UPPER = !IS_UPPER;
                    // Rebuilding recreates every letter key so each one reads the new IS_UPPER
                    // value; the rebuild also removes the focused view, which is why its position
                    // was saved first.
                    renderWordChild();
                }
            }
            if (outClickListener != null) {
                outClickListener.onClick(v, infoBean);
            }
        }
    };

    public HmVirFullKeyBoardLayout(Context context) {
        super(context);
        init();
    }

    public HmVirFullKeyBoardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HmVirFullKeyBoardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        listSymbol = HmVirtualDeviceUtils.getFullKBSymbolList();
        listWord = HmVirtualDeviceUtils.getFullKBWordList();
    }

    /**
     * Stores the cell width, height and gap in static fields of HmVirFullKeyboardChild so every
     * key built afterwards uses them, then shows the letter keys as the default mode. Children
     * read these values only in init, so existing keys change size only when they are rebuilt.
     */
    public void setChildParams(int defWidth, int defHeight, int defInterval) {
        HmVirFullKeyboardChild.defWidth = defWidth;
        HmVirFullKeyboardChild.defHeight = defHeight;
        HmVirFullKeyboardChild.defInterval = defInterval;
        // 默认展示字母键盘
        renderWordChild();
    }

    public void setListener(FullKBClickListener listener) {
        outClickListener = listener;
    }

    /**
     * Replaces all children with new letter keys from listWord and marks letter mode, which
     * updateLayout and the focus helpers check to know which set is showing.
     */
    private void renderWordChild() {
        isWordStatus = true;
        removeAllViews();
        // 字母
        for (HmVirFullKeyBoardInfoBean bean : listWord) {
            HmVirFullKeyboardChild child = new HmVirFullKeyboardChild(getContext());
            addView(child);
            child.init(bean, clickListener);
        }
        
        // 如果是TV设备，在布局完成后请求焦点
        if (Utils.isTV()) {
            // 使用post确保在布局完成后执行
            post(new Runnable() {
                @Override
                public void run() {
                    // 尝试恢复切换大小写前的焦点位置，如果失败则回退到"1"按键
                    restoreFocusAfterCaseSwitch();
                }
            });
        }
    }

    /**
     * Works the same as renderWordChild but uses listSymbol; on TV the posted focus request always
     * goes to the "(" key, because no position is saved for this mode.
     */
    private void renderSymbolChild() {
        isWordStatus = false;
        removeAllViews();
        for (HmVirFullKeyBoardInfoBean bean : listSymbol) {
            HmVirFullKeyboardChild child = new HmVirFullKeyboardChild(getContext());
            addView(child);
            child.init(bean, clickListener);
        }
        
        // 如果是TV设备，在布局完成后请求焦点
        if (Utils.isTV()) {
            // 使用post确保在布局完成后执行
            post(new Runnable() {
                @Override
                public void run() {
                    requestFocusToLeftParenKey();
                }
            });
        }
    }

    /**
     * Rebuilds whichever key set is currently shown, for example after the shared case flag
     * changes, without changing the mode.
     */
    public void updateLayout() {
        if (isWordStatus) {
            renderWordChild();
        } else {
            renderSymbolChild();
        }
    }
    
    /**
     * 请求焦点到字母模式下的"1"按键
     */
    public void requestFocusToNumberOneKey() {
        // Does nothing in symbol mode or before any keys exist. A match needs row 2, column 1 and
        // the name "1" together; if none fits, no key gets focus and nothing is logged.
        if (!isWordStatus || getChildCount() == 0) {
            return;
        }
        
        // 遍历所有子按键，找到"1"按键
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof HmVirFullKeyboardChild) {
                HmVirFullKeyboardChild keyboardChild = (HmVirFullKeyboardChild) child;
                HmVirFullKeyBoardInfoBean infoBean = keyboardChild.infoBean;
                if (infoBean != null && infoBean.getRow() == 2 && 
                    infoBean.getColumn() == 1 && "1".equals(infoBean.getName())) {
                    // 找到"1"按键，请求焦点
                    keyboardChild.setFocusableInTouchMode(true);
                    // The line above lets the request succeed while the device is in touch mode;
                    // on TV, HmVirFullKeyboardChild.requestFocus clears that flag again once the
                    // request is done.
                    keyboardChild.requestFocus();
                    LogUtils.d("HmVirFullKeyBoardLayout", "Focus requested to number 1 key");
                    return;
                }
            }
        }
    }
    
    /**
     * 请求焦点到符号模式下的"("按键
     */
    public void requestFocusToLeftParenKey() {
        // Mirrors requestFocusToNumberOneKey for symbol mode: it returns in letter mode or with no
        // children, and a match needs row 2, column 1 and the name "(".
        if (isWordStatus || getChildCount() == 0) {
            return;
        }
        
        // 遍历所有子按键，找到"("按键
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof HmVirFullKeyboardChild) {
                HmVirFullKeyboardChild keyboardChild = (HmVirFullKeyboardChild) child;
                HmVirFullKeyBoardInfoBean infoBean = keyboardChild.infoBean;
                if (infoBean != null && infoBean.getRow() == 2 && 
                    infoBean.getColumn() == 1 && "(".equals(infoBean.getName())) {
                    // 找到"("按键，请求焦点
                    keyboardChild.setFocusableInTouchMode(true);
                    keyboardChild.requestFocus();
                    LogUtils.d("HmVirFullKeyBoardLayout", "Focus requested to left parenthesis key");
                    return;
                }
            }
        }
    }

    /**
     * Click callback; the same interface serves both the internal handler that each child calls
     * and the outer listener that handler forwards to.
     */
    public interface FullKBClickListener {
        void onClick(View v, HmVirFullKeyBoardInfoBean infoBean);
    }
    
    /**
     * 保存切换大小写前的焦点位置信息
     */
    private void saveFocusPositionForCaseSwitch() {
        // Off TV nothing is stored and the fields stay -1; they are only read from the posted
        // task, which is itself scheduled only on TV.
        if (!Utils.isTV()) {
            return;
        }
        
        // 获取当前焦点按键的位置信息
        View focusedChild = findFocus();
        // findFocus returns the focused view anywhere under this layout. Only a key child yields a
        // position; if focus is elsewhere, the previous values, normally -1, are kept.
        if (focusedChild instanceof HmVirFullKeyboardChild) {
            HmVirFullKeyboardChild keyboardChild = (HmVirFullKeyboardChild) focusedChild;
            HmVirFullKeyBoardInfoBean infoBean = keyboardChild.infoBean;
            if (infoBean != null) {
                tempFocusRow = infoBean.getRow();
                tempFocusColumn = infoBean.getColumn();
                LogUtils.d("HmVirFullKeyBoardLayout", 
                          "Saved focus position for case switch: row=" + tempFocusRow + 
                          ", column=" + tempFocusColumn);
            }
        }
    }
    
    /**
     * 恢复切换大小写后的焦点位置
     */
    private void restoreFocusAfterCaseSwitch() {
        // Example: toggling case while the key at row 3, column 4 has focus saves 3 and 4, and
        // after the rebuild the new key at those coordinates gets focus. Matching uses row and
        // column only, and the first child that matches both wins.
        if (tempFocusRow != -1 && tempFocusColumn != -1) {
            // 尝试找到与保存位置相同的按键
            boolean focusRestored = false;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof HmVirFullKeyboardChild) {
                    HmVirFullKeyboardChild keyboardChild = (HmVirFullKeyboardChild) child;
                    HmVirFullKeyBoardInfoBean infoBean = keyboardChild.infoBean;
                    if (infoBean != null && infoBean.getRow() == tempFocusRow && 
                        infoBean.getColumn() == tempFocusColumn) {
                        // 找到相同位置的按键，请求焦点
                        keyboardChild.setFocusableInTouchMode(true);
                        keyboardChild.requestFocus();
                        LogUtils.d("HmVirFullKeyBoardLayout", 
                                  "Focus restored to same position: row=" + tempFocusRow + 
                                  ", column=" + tempFocusColumn + ", key=" + infoBean.getName());
                        focusRestored = true;
                        break;
                    }
                }
            }
            
            // 清空临时保存的位置信息
            tempFocusRow = -1;
            tempFocusColumn = -1;
            
            // 如果没有找到相同位置的按键，回退到默认的"1"按键
            if (!focusRestored) {
                requestFocusToNumberOneKey();
            }
        } else {
            // 如果没有保存的位置信息，回退到默认的"1"按键
            requestFocusToNumberOneKey();
        }
    }
}
