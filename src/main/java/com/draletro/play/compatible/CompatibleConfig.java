package com.draletro.play.compatible;

import android.text.TextUtils;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;

public class CompatibleConfig {
    private static final CompatibleConfig INSTANCE = new CompatibleConfig();

    public static CompatibleConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The union host comes from the cloud config when it carries a host:port union address.
     */
    public boolean useCloudUnionUrl() {
        CloudJsonEntity.BodyBean.AddressBean bean = CloudConfigCenter.getInstance().getAddressBean();
        // Needs a non-empty union_url that contains a colon. A missing bean or value gives false.
        // The config is read again on every call.
        return bean != null && !TextUtils.isEmpty(bean.getUnion_url()) && bean.getUnion_url().contains(":");
    }
}
