package com.draletro.play.utils;

import com.draletro.core.cloudconfigcenter.CloudConfigCenter;
import com.draletro.core.cloudconfigcenter.entity.CloudJsonEntity;

import java.util.List;

/**
 * Walks the union spare addresses from the cloud config, one per failed apply.
 */
public class DomainRetry {
    private int index;

    /**
     * Each call returns the next spare address. Gives null once all are used or none are
     * configured, until reset.
     */
    public String nextDomain() {
        CloudJsonEntity.BodyBean.AddressBean bean = CloudConfigCenter.getInstance().getAddressBean();
        List<String> spare = bean == null ? null : bean.getUnion_spare_address();
        if (spare == null || index >= spare.size()) {
            return null;
        }
        return spare.get(index++);
    }

    public void reset() {
        index = 0;
    }
}
