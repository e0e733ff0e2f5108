package com.draletro.play.api;

import com.draletro.core.datacenter.entity.UserResourceInfo;

import java.util.List;

public interface OnUserResouceInfoCallBack {
    void onSuccess(List<UserResourceInfo> infoList);

    void onFailed(String msg);
}
