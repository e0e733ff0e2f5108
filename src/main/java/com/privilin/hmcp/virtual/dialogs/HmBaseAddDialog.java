/*
 * Base for dialogs that add virtual-control entries, with shared support for a "more key" mode
 * that collects up to three keys. initMoreViews wires three key slots plus clear and confirm
 * buttons to keyList, a list that subclasses own. Each edit calls refreshMoreKeyUI, which redraws
 * the slots from the list. On confirm, createNoKeyBean builds a new bean, the collected keys are
 * copied into it, and the bean goes to the AddListener before the dialog closes. show sizes the
 * window to HmVirtualDeviceManager.rawRootPoint.
 */
package com.privilin.hmcp.virtual.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.hmcp.R;
import com.privilin.hmcp.utils.DialogUtils;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.virtual.HmVirtualDeviceManager;
import com.privilin.hmcp.virtual.HmVirtualDeviceUtils;
import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;

import java.util.ArrayList;
import java.util.List;

public abstract class HmBaseAddDialog extends Dialog {

    protected final String TAG = getClass().getSimpleName();
    protected boolean isMoreKeyMode; //是否是多键模式

    /**
     * Never assigned in this class, so subclasses must set it before refreshMoreKeyUI runs or a
     * slot button is clicked. Its index i maps to slot i in fls, tvs and ivs.
     */
    protected List<HmVirtualViewBean.KeysDTO> keyList;  //多键模式-按键数组
    protected TextView tvSure;  //多键模式-确认按钮
    protected TextView tvClear;  //多键模式-清空按钮
    /**
     * The three arrays run in parallel: index i in each is the frame, label and delete icon of key
     * slot i.
     */
    protected FrameLayout[] fls = new FrameLayout[3];  //多键模式-按键父组件
    protected TextView[] tvs = new TextView[3];  //多键模式-按键显示文本组件
    protected ImageView[] ivs = new ImageView[3];//多键模式-删除按钮组件




    protected AddListener mListener;

    /**
     * Copies the host activity's system UI visibility flags onto this dialog's window, so the
     * dialog keeps the host's system bar setup. On API 28 and later it also copies the display
     * cutout mode, a field that exists only from that level.
     */
    public HmBaseAddDialog(Context context, int themeResId) {
        super(context, themeResId);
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
    }

    /**
     * Must run after the content view is set, because tvSure and tvClear are looked up on the
     * dialog, not on view.
     */
    protected void initMoreViews(View view) {
        tvSure = findViewById(R.id.tvSure);
        tvClear = findViewById(R.id.tvClear);
        fls[0] = view.findViewById(R.id.flMoreKey1);
        fls[1] = view.findViewById(R.id.flMoreKey2);
        fls[2] = view.findViewById(R.id.flMoreKey3);
        tvs[0] = view.findViewById(R.id.tvMoreKey1);
        tvs[1] = view.findViewById(R.id.tvMoreKey2);
        tvs[2] = view.findViewById(R.id.tvMoreKey3);
        ivs[0] = view.findViewById(R.id.imgMoreDel1);
        ivs[0].setOnClickListener(delClickListener);
        // The tag holds the slot index, which delClickListener reads back as an int.
        ivs[0].setTag(0);
        ivs[1] = view.findViewById(R.id.imgMoreDel2);
        ivs[1].setOnClickListener(delClickListener);
        ivs[1].setTag(1);
        ivs[2] = view.findViewById(R.id.imgMoreDel3);
        ivs[2].setOnClickListener(delClickListener);
        ivs[2].setTag(2);

        tvClear.setOnClickListener(v -> {
            keyList.clear();
            refreshMoreKeyUI();
        });
        // Does nothing, and leaves the dialog open, while no listener is set. Otherwise it adds
        // every collected key to a fresh bean of type 2, sized 108 by 108, and dismisses.
        tvSure.setOnClickListener(v -> {
            if (mListener != null) {
                HmVirtualViewBean newViewBean = createNoKeyBean(
                        108,
                        108,
                        2);
                newViewBean.getKeys().addAll(keyList);
                mListener.onAdd(newViewBean);
                dismiss();
            }
        });
    }

    private final View.OnClickListener delClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (int) v.getTag();
            // A click on a slot with no key behind it is ignored, so the remove call never goes
            // out of range.
            if (index < keyList.size()) {
                keyList.remove(index);
                refreshMoreKeyUI();
            }
        }
    };


    /**
     * 刷新多键UI
     */
    protected void refreshMoreKeyUI() {
        // With no keys, confirm is GONE but clear only INVISIBLE, so clear still takes up its
        // layout space.
        if (keyList.size() >= 1) {
            tvSure.setVisibility(View.VISIBLE);
            tvClear.setVisibility(View.VISIBLE);
        } else {
            tvSure.setVisibility(View.GONE);
            tvClear.setVisibility(View.INVISIBLE);
        }
        // The loop runs from 2 down to 0 so that showKeyUI can highlight the next free slot after
        // hideKeyUI has already reset it. Example with two keys: hideKeyUI(2) sets slot 2 off,
        // showKeyUI(1) then sets slot 2 on, and showKeyUI(0) leaves it alone. An ascending loop
        // would turn slot 2 off again.
        for (int i = 2; i >= 0; i--) {
            if (i < keyList.size()) {
                showKeyUI(i);
            } else {
                hideKeyUI(i);
            }
        }
    }

    protected void showKeyUI(int realIndex) {
        fls[realIndex].setBackgroundResource(R.drawable.hm_vir_multiply_bg_off);
        tvs[realIndex].setText(keyList.get(realIndex).getKey());
        ivs[realIndex].setVisibility(View.VISIBLE);
        int next = realIndex + 1;
        // Highlights the slot just after the last key as the next input slot. With three keys,
        // realIndex 2 is the last slot, so no out-of-range index is touched.
        if (next == keyList.size() && realIndex != fls.length - 1) {
            fls[next].setBackgroundResource(R.drawable.hm_vir_multiply_bg_on);
        }
    }

    protected void hideKeyUI(int realIndex) {
        fls[realIndex].setBackgroundResource(R.drawable.hm_vir_multiply_bg_off);
        tvs[realIndex].setText("");
        ivs[realIndex].setVisibility(View.GONE);
        // With an empty list, slot 0 ends up highlighted as the first input slot.
        if (realIndex == 0) {
            fls[realIndex].setBackgroundResource(R.drawable.hm_vir_multiply_bg_on);
        }
    }


    /**
     * 创建无按键类按键数据
     */
    protected HmVirtualViewBean createNoKeyBean(int w, int h, int type) {
        HmVirtualViewBean bean = new HmVirtualViewBean();
        bean.setScale(1f);
        HmVirtualViewBean.PositionDTO positionDTO = new HmVirtualViewBean.PositionDTO();
        positionDTO.setW(w);
        positionDTO.setH(h);
        positionDTO.setX(0.5);
        positionDTO.setY(0.5);
        bean.setPosition(positionDTO);
        bean.setKeys(new ArrayList<>());
        bean.setKeyType(type);
        return bean;
    }



    protected void showToast(String s) {
        Toast.makeText(getContext().getApplicationContext(), s, Toast.LENGTH_SHORT).show();
    }


    /**
     * Skips showing when DialogUtils finds the context invalid. The window is sized to the
     * rawRootPoint pixel width and height only after super.show(). If a BadTokenException or
     * NullPointerException is thrown, it is logged and the dialog is left as it is.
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
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public interface AddListener {
        void onAdd(HmVirtualViewBean newBean);
    }
}
