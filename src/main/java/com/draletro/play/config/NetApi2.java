/*
 * A lazily created singleton whose only query reports whether the configured app id contains
 * "migu", the same test that NetApiConfig.isMigu makes.
 */
package com.draletro.play.config;

import com.draletro.core.datacenter.DataCenter;

public class NetApi2 {
    private static NetApi2 instance;

    public static NetApi2 getInstance() {
        if (instance == null) {
            synchronized (NetApi2.class) {
                if (instance == null) {
                    instance = new NetApi2();
                }
            }
        }
        return instance;
    }


    public boolean isMigu(){
        return DataCenter.getInstance().getSettings().appId.contains("migu");
    }

}
