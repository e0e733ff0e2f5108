package com.privilin.hmcp.virtual.listeners;

import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;
import com.privilin.hmcp.virtual.views.HmBaseVirtualView;
import java.util.List;

public interface HmVirtualViewListener {
    void onBtnMoveEvent(HmBaseVirtualView view);

    void onBtnTouchEvent(int action, List<HmVirtualViewBean.KeysDTO> keys, int btnType, int keyCode);

    void onCheckBoxStateChanged(boolean isCheck, float topHeight);

    void onClickListener(HmBaseVirtualView view);

    void onMouseTouchEvent(int action, int id, int xPosInt, int yPosInt, int xPosFloat);

    void onRockerTouchEvent(int action, List<HmVirtualViewBean.KeysDTO> keys, int triggerNum, int rockerType, int val_1, int val_2, float x, float y);

    void onViewEdit();
}
