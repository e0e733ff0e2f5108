package com.privilin.hmcp.virtual.listeners;

import com.privilin.hmcp.virtual.bean.HmVirtualViewBean;
import com.privilin.hmcp.virtual.views.HmBaseVirtualView;

public interface OperateListener {
    void onAdd(HmVirtualViewBean bean);

    void onDelete(HmBaseVirtualView view);

    void onExit();

    void onReset();

    void onSave(boolean isModify);
}
