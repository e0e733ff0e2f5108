/*
 * Turns session and dial point data into IPNode values and builds ping URLs carrying the session's
 * flow id.
 */
package com.draletro.play.areaping_socket;

import android.text.TextUtils;

import com.draletro.core.datacenter.DataCenter;
import com.draletro.core.datacenter.PlaySessionData;
import com.draletro.core.datacenter.entity.AreaAccessInfo;
import com.draletro.core.datacenter.entity.DialPointEntity;
import com.draletro.play.areaping.IPNode;

public class PingUrlUtils {

    /**
     * The third IPNode argument is the session's stream port here, but the dial point's idc in
     * nodeFromDialPoint. Returns null when the session has no dial point.
     */
    public static final IPNode currentPingNode() {
        PlaySessionData session = DataCenter.getInstance().getLsSession();
        AreaAccessInfo.BodyBean.DialPoint dialPoint = session.getDialPoint();
        if(dialPoint != null){
            return new IPNode(
                dialPoint.getRtt_ws_url(),
                dialPoint.getDial_isp(),
                session.getStreamPort(),
                session.getAreaType());
        }
        return null;
    }

    public static final IPNode nodeFromDialPoint(DialPointEntity.BodyBean.DialPointsBean dialPoint) {
        // A null result is what callers use to skip an entry.
        if (dialPoint == null || TextUtils.isEmpty(dialPoint.getRttWsUrl())) {
            return null;
        }
        return new IPNode(
                dialPoint.getRttWsUrl(),
                dialPoint.getDialIsp(),
                dialPoint.getIdc(),
                dialPoint.getAreaType()
        );
    }

    /**
     * node must be non-null; an empty URL yields null.
     */
    public static final String urlFromNode(IPNode node) {
        if (TextUtils.isEmpty(node.getUrl())) {
            return null;
        }
        return appendFlowId(node.getUrl());
    }

    public static final String appendFlowId(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return new StringBuilder(url).append("?flow_id=").append(DataCenter.getInstance().getLsSession().getFlowId()).toString();
    }
}
