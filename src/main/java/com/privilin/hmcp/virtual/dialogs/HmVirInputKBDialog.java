/*
 * Shows a full on-screen keyboard over the video view, sized from that view's current width and
 * height, and forwards key taps to the view as key-down and key-up input. The constructor inflates
 * the layout and scales the keyboard grid. It also wires HmVirFullKeyBoardLayout taps through
 * handleKey, and wires taps outside the keyboard strip to dismiss. show records which virtual
 * overlay (keyboard or Xbox stick) was active and hides it, and dismiss shows that overlay again.
 * operateType is the state shared between those two calls.
 */
package com.privilin.hmcp.virtual.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.privilin.hmcp.R;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.proto.GSSDK;
import com.privilin.hmcp.utils.DialogUtils;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.virtual.HmVirtualDeviceManager;
import com.privilin.hmcp.virtual.HmVirtualDeviceUtils;
import com.privilin.hmcp.virtual.bean.HmVirFullKeyBoardInfoBean;
import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;
import com.privilin.hmcp.virtual.views.HmVirFullKeyBoardLayout;
import com.privilin.hmcp.widgets.AbsIjkVideoView;
import com.privilin.hmcp.widgets.beans.VirtualOperateType;

public class HmVirInputKBDialog extends Dialog {

    private final String TAG = getClass().getSimpleName();
    private AbsIjkVideoView rtcVideoView;
    /**
     * Set in show from the video view and read in dismiss. It stays NONE until show has got past
     * its window setup.
     */
    private VirtualOperateType operateType = VirtualOperateType.NONE;

    private HmVirFullKeyBoardLayout fullKeyboardLayout;

    /**
     * The video view must already be laid out, because every size below is a fraction of its
     * getWidth() and getHeight(). A view with zero size gives a zero-sized keyboard.
     */
    public HmVirInputKBDialog(Context context, AbsIjkVideoView baseRtcVideoView) {
        super(context, R.style.privilin_hmcp_virtual_dialog);
        this.rtcVideoView = baseRtcVideoView;
        Activity activity = HmVirtualDeviceUtils.getActivityFromContext(context);
        if (activity != null) {
            int doctorSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int layoutInDisplayCutoutMode = activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
                WindowManager.LayoutParams attributes = getWindow().getAttributes();
                attributes.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
                getWindow().setAttributes(attributes);
            }
            getWindow().getDecorView().setSystemUiVisibility(doctorSystemUiVisibility);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.hm_dialog_fullkeyboard, null, false);
        FrameLayout secondRoot = view.findViewById(R.id.secondRoot);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) secondRoot.getLayoutParams();
        // The keyboard strip's height is a fixed fraction of the video view's height.
        params.height = (int) (baseRtcVideoView.getHeight() * 0.73066664f);
        secondRoot.setLayoutParams(params);
        // An empty click handler consumes taps on the strip, so they never reach the root's
        // dismiss handler.
        secondRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拦截点击，避免点击键盘区域时关闭弹窗
            }
        });

        //计算
        int childWidth = (int) (rtcVideoView.getWidth() * 0.059970014f);
        // Key width scales with the container's width, while key height and the gap between keys
        // scale with its height.
        int childHeight = (int) (rtcVideoView.getHeight() * 0.09066667f);
        int childInterval = (int) (rtcVideoView.getHeight() * 0.010666667f);
        fullKeyboardLayout = view.findViewById(R.id.fullKeyboardLayout);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fullKeyboardLayout.getLayoutParams();

        //计算keyBoard本身的宽高。
        int layoutWidth = childWidth * 15;
        // The grid is 15 keys wide with 14 gaps. Example: width 1300, childWidth 80, interval 8
        // gives layoutWidth 1200 and remainWidth 100. Since 14 × 8 = 112 is more than 100, the
        // interval becomes 100 / 14 = 7 (integer division happens before the float multiply). The
        // final width is then 1200 + 98 = 1298.
        int remainWidth = rtcVideoView.getWidth() - layoutWidth;
        if (remainWidth < 14 * childInterval) {
            //剩余宽度放不下14个childInterval时，缩小childInterval
            childInterval = (int) (remainWidth / 14 * 1.0f);
        }
        //更新fullKeyboardLayout的宽高
        lp.width = layoutWidth + 14 * childInterval;
        // Six rows of keys with five gaps between them.
        lp.height = childHeight * 6 + 5 * childInterval;
        fullKeyboardLayout.setLayoutParams(lp);
        // Passes the computed key size and gap to the layout, which uses them to place its keys.
        fullKeyboardLayout.setChildParams(childWidth, childHeight, childInterval);

        // Records the container size and the final interval as an analytics event.
        CountlyUtil.recordEvent("12702", "HmVirInputKBDialog:" + "container width:" + rtcVideoView.getWidth() + ",container height:" + rtcVideoView.getHeight() + ",childInterval:" + childInterval);

        fullKeyboardLayout.setListener(new HmVirFullKeyBoardLayout.FullKBClickListener() {
            @Override
            public void onClick(View itemView, HmVirFullKeyBoardInfoBean keyBoardInfoBean) {
                // Taps on entries with no key list do nothing. Otherwise every key code in the
                // list is sent in order.
                if (keyBoardInfoBean.getKeys() == null) {
                    return;
                }
                LogUtils.d(TAG, "keys = " + keyBoardInfoBean.getKeys().toString());
                for (HmVirtualViewBean.KeysDTO keysDTO : keyBoardInfoBean.getKeys()) {
                    handleKey(baseRtcVideoView, keysDTO.getCode());
                }
            }
        });

        // A tap anywhere outside the keyboard strip closes the dialog.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        setContentView(view);
    }


    public void updateKeyboardLayout() {
        if (fullKeyboardLayout != null) {
            fullKeyboardLayout.updateLayout();
        }
    }

    /**
     * Input is dropped, with only a log line, when the view is missing or does not allow input.
     */
    private void handleKey(AbsIjkVideoView view, int keyCode) {
        if (view == null) {
            LogUtils.e(TAG, "sendKeyError:view is null");
            return;
        }
        if (!view.isAllowInput()) {
            LogUtils.i(TAG, "not allow handle vir full keyboard event");
            return;
        }
        // Code 20 is not sent as a key press. Instead the layout's static IS_UPPER flag is synced
        // to the view.
        if (keyCode == 20) {
            view.syncCapLock(HmVirFullKeyBoardLayout.IS_UPPER);
        } else {
            view.sendKeyCodeDown(GSSDK.OneInputOPData.InputOP.forNumber(keyCode));
            // Every other code sends key-down now and key-up 16 ms later, posted on the video
            // view, so each tap is a full press and release.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.sendKeyCodeUp(GSSDK.OneInputOPData.InputOP.forNumber(keyCode));
                }
            }, 16);
        }
    }

    /**
     * Uses the same validity check, window sizing and exception handling as the base add dialog.
     * Here, though, a failure returns early, so no overlay is hidden and operateType is not
     * updated.
     */
    @Override
    public void show() {
        if (!DialogUtils.isContextValid(getContext())) {
            return;
        }
        try {
            super.show();
            LogUtils.d(TAG, "screen  = " + HmVirtualDeviceManager.rawRootPoint.toString());
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = HmVirtualDeviceManager.rawRootPoint.x;
            params.height = HmVirtualDeviceManager.rawRootPoint.y;
            getWindow().setAttributes(params);
        } catch (WindowManager.BadTokenException e) {
            LogUtils.e(TAG, "BadTokenException when showing dialog: " + e.getMessage());
            return;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return;
        }
        // Only the virtual keyboard or the Xbox stick overlay is hidden; any other operate type is
        // recorded but left visible.
        if (rtcVideoView != null) {
            operateType = rtcVideoView.getOperateType();
            if (operateType == VirtualOperateType.VIRTUAL_KEYBOARD) {
                rtcVideoView.showVirtualKeyboardInner(false);
            } else if (operateType == VirtualOperateType.VIRTUAL_STICK_XBOX) {
                rtcVideoView.showVirtualStickInner(false);
            }
        }
    }

    /**
     * Shows the overlay again only when show recorded a type other than NONE. VIRTUAL_KEYBOARD
     * restores the keyboard, and any other recorded type takes the showVirtualStickInner path.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (rtcVideoView != null && operateType != VirtualOperateType.NONE) {
            if (operateType == VirtualOperateType.VIRTUAL_KEYBOARD) {
                rtcVideoView.showVirtualKeyboardInner(true);
            } else {
                rtcVideoView.showVirtualStickInner(true);
            }
        }
    }
}
