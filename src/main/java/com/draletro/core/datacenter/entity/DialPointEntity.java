package com.draletro.core.datacenter.entity;

import java.util.List;

/**
 * Answer of the speed-dial request: the client's own address and the dial points of the other
 * areas to measure.
 */
public class DialPointEntity {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public static class BodyBean {
        /**
         * Fields have no setters and are filled by name from the answer. Keep them spelled as the
         * keys are, even where the getter names differ.
         */
        private ClientInfo client_info;
        private List<DialPointsBean> dial_points;

        public ClientInfo getClientInfo() {
            return client_info;
        }

        public List<DialPointsBean> getDialPoints() {
            return dial_points;
        }

        public static class ClientInfo {
            private String ip;
            private String isp;
            private String country;
            private String province;
            private String city;

            /**
             * The getter is named differently, but the key is still ip.
             */
            public String getIpAddress() {
                return ip;
            }

            public String getIsp() {
                return isp;
            }

            public String getCountry() {
                return country;
            }

            public String getProvince() {
                return province;
            }

            public String getCity() {
                return city;
            }
        }

        /**
         * One area to measure. idc and area_type tie the result to the area, as CacheIpRttBean
         * keeps them.
         */
        public static class DialPointsBean {
            private String rtt_ws_url;
            private String dial_isp;
            private int idc;
            private int area_type;

            public String getRttWsUrl() {
                return rtt_ws_url;
            }

            public String getDialIsp() {
                return dial_isp;
            }

            public int getIdc() {
                return idc;
            }

            public int getAreaType() {
                return area_type;
            }
        }
    }
}
