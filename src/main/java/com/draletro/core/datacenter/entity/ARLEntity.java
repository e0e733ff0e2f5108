package com.draletro.core.datacenter.entity;

import java.util.List;

/**
 * The init_params of prepareForParams: the union apply, resource and launch answers a host app
 * already holds, each as a nested JSON string.
 */
public class ARLEntity {

    /**
     * Each of these three holds JSON text, not an object. apply_ret and resource_ret parse into
     * Apply_ret and Resource_ret.
     */
    private String apply_ret;
    private String resource_ret;
    private String launch_ret;
    private String dev_id;

    public String getApply_ret() {
        return apply_ret;
    }

    public String getResource_ret() {
        return resource_ret;
    }

    public String getLaunch_ret() {
        return launch_ret;
    }

    public String getDev_id() {
        return dev_id;
    }

    /**
     * The parsed apply_ret. It reuses AreaAccessInfo's game and access beans, so changing those
     * beans changes this class too.
     */
    public static class Apply_ret {
        private long uuid;
        private long uid;
        private int gid;
        private String flow_id;
        private String token;
        private AreaAccessInfo.BodyBean.GameInfo game_info;
        private AreaAccessInfo.BodyBean.AccessInfoBean access_info;

        public long getUuid() {
            return uuid;
        }

        public long getUid() {
            return uid;
        }

        public int getGid() {
            return gid;
        }

        public String getFlow_id() {
            return flow_id;
        }

        public String getToken() {
            return token;
        }

        public AreaAccessInfo.BodyBean.GameInfo getGame_info() {
            return game_info;
        }

        public AreaAccessInfo.BodyBean.AccessInfoBean getAccess_info() {
            return access_info;
        }
    }

    public static class Resource_ret {
        private Game_resource game_resource;
        private int remain_hold_duration;
        private Game_info game_info;
        private Decode_info decode_info;

        public Game_resource getGame_resource() {
            return game_resource;
        }

        public int getRemain_hold_duration() {
            return remain_hold_duration;
        }

        public Game_info getGame_info() {
            return game_info;
        }

        public Decode_info getDecode_info() {
            return decode_info;
        }
    }

    /**
     * This is not AreaAccessInfo.BodyBean.GameInfo, which Apply_ret uses. This one carries only
     * raw text.
     */
    public static class Game_info {
        private String raw_info;

        public String getRaw_info() {
            return raw_info;
        }
    }

    public static class Decode_info {
        private int decode_type;
        private int decode_fps;
        private int stream_type;
        private int rtc_render_type;

        public int getDecode_type() {
            return decode_type;
        }

        public int getDecode_fps() {
            return decode_fps;
        }

        public int getStream_type() {
            return stream_type;
        }

        public int getRtc_render_type() {
            return rtc_render_type;
        }
    }

    /**
     * Addresses of one server. The port segment counts in hundreds, as DomainParseEntity.create
     * shows.
     */
    public static class Spare_resource_address {
        private String resource_ipv4_address;
        private String resource_ipv6_address;
        private String resource_domain;
        private int resource_ipv4_portseg;

        public String getResource_ipv4_address() {
            return resource_ipv4_address;
        }

        public String getResource_ipv6_address() {
            return resource_ipv6_address;
        }

        public String getResource_domain() {
            return resource_domain;
        }

        public int getResource_ipv4_portseg() {
            return resource_ipv4_portseg;
        }
    }

    /**
     * Extends the spare shape, so the main server's own addresses sit on it with its spares listed
     * beside them. parseFrom marks only the spares as spare.
     */
    public static class Game_resource extends Spare_resource_address {
        private String a_session_id;
        private String v_session_id;
        private String control_info_url;
        private long vpad_total;
        private long vmid;
        private String flow_session_id;
        private List<Spare_resource_address> spare_resource_address;

        public String getA_session_id() {
            return a_session_id;
        }

        public String getV_session_id() {
            return v_session_id;
        }

        public String getControl_info_url() {
            return control_info_url;
        }

        public long getVpad_total() {
            return vpad_total;
        }

        public long getVmid() {
            return vmid;
        }

        public String getFlow_session_id() {
            return flow_session_id;
        }

        public List<Spare_resource_address> getSpare_resource_address() {
            return spare_resource_address;
        }
    }
}
