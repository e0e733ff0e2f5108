package com.draletro.core.datacenter.entity;

import java.util.List;

/**
 * Answer of the union apply and release requests.
 */
public class AreaAccessInfo {

    /**
     * Result code and message, kept apart from the body.
     */
    private Ret ret;
    private BodyBean body;

    public Ret getRet() {
        return ret;
    }

    public BodyBean getBody() {
        return body;
    }

    public static class Ret {
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    public static class BodyBean {
        /** rset_source value telling that the vip queue info could not be fetched */
        public static final int TYPE_RSET_FAIL = 2;

        private long uuid;
        private long uid;
        private int gid;
        private int ugid;
        private String flow_id;
        private String token;
        private double left_duration;
        private int biz_type;
        /**
         * The camel-case keys break the pattern of the other fields. They stay as spelled because
         * fields are filled by name.
         */
        private String gameDataLogAddress;
        private int miguStartOvertime;
        /**
         * Only TYPE_RSET_FAIL is named. Compare against it instead of a bare number.
         */
        private int rset_source;
        /**
         * ARLEntity.Apply_ret shares this class and GameInfo, so any field change shows up in both
         * answers.
         */
        private AccessInfoBean access_info;
        private GameInfo game_info;
        private ClientInfo client_info;
        private RtcInfo rtc;
        private DialPoint dialpoint;
        private QueueInfo queue_info;

        public long getUuid() {
            return uuid;
        }

        public long getUid() {
            return uid;
        }

        public int getGid() {
            return gid;
        }

        public int getUgid() {
            return ugid;
        }

        public String getFlow_id() {
            return flow_id;
        }

        public String getToken() {
            return token;
        }

        public double getLeft_duration() {
            return left_duration;
        }

        public int getBiz_type() {
            return biz_type;
        }

        public String getGameDataLogAddress() {
            return gameDataLogAddress;
        }

        public int getMiguStartOvertime() {
            return miguStartOvertime;
        }

        public int getRset_source() {
            return rset_source;
        }

        public AccessInfoBean getAccess_info() {
            return access_info;
        }

        public GameInfo getGame_info() {
            return game_info;
        }

        public ClientInfo getClient_info() {
            return client_info;
        }

        public RtcInfo getRtc() {
            return rtc;
        }

        public DialPoint getDialpoint() {
            return dialpoint;
        }

        public QueueInfo getQueue_info() {
            return queue_info;
        }

        /**
         * The access server: a main IPv4 address and port, plus spare entries of the same shape.
         */
        public static class AccessInfoBean {
            private String access_ipv4_address;
            private int access_ipv4_port;
            private int area_type;
            private String idc;
            /**
             * Spares carry only an address and a port, with no area_type or idc of their own.
             */
            private List<SpareAddressBean> spare_address;

            public String getAccess_ipv4_address() {
                return access_ipv4_address;
            }

            public int getAccess_ipv4_port() {
                return access_ipv4_port;
            }

            public int getArea_type() {
                return area_type;
            }

            public String getIdc() {
                return idc;
            }

            public List<SpareAddressBean> getSpare_address() {
                return spare_address;
            }

            public static class SpareAddressBean {
                private String access_ipv4_address;
                private int access_ipv4_port;

                public String getAccess_ipv4_address() {
                    return access_ipv4_address;
                }

                public int getAccess_ipv4_port() {
                    return access_ipv4_port;
                }
            }
        }

        /**
         * Shared with ARLEntity.Apply_ret, where only the room id is read.
         */
        public static class GameInfo {
            private int roomid;

            public int getRoomid() {
                return roomid;
            }
        }

        public static class ClientInfo {
            private String isp;
            private String city;
            private String country;
            private String province;
            private String address;

            public String getIsp() {
                return isp;
            }

            public String getCity() {
                return city;
            }

            public String getCountry() {
                return country;
            }

            public String getProvince() {
                return province;
            }

            public String getAddress() {
                return address;
            }
        }

        public static class RtcInfo {
            private int value;
            private int count;
            private int depth;

            public int getValue() {
                return value;
            }

            public int getCount() {
                return count;
            }

            public int getDepth() {
                return depth;
            }
        }

        /**
         * Same url and isp fields as DialPointEntity's dial point, but without idc and area_type.
         */
        public static class DialPoint {
            private String rtt_ws_url;
            private String dial_isp;

            public String getRtt_ws_url() {
                return rtt_ws_url;
            }

            public String getDial_isp() {
                return dial_isp;
            }
        }

        /**
         * Queue position and the queue server's address and port, used while waiting for a seat.
         */
        public static class QueueInfo {
            private String session_id;
            private String address;
            private int port;
            private int seg_interval;
            /**
             * rank is the place within total. Read both from the same answer so they stay
             * consistent.
             */
            private int rank;
            private int total;
            private int ewtime;

            public String getSession_id() {
                return session_id;
            }

            public String getAddress() {
                return address;
            }

            public int getPort() {
                return port;
            }

            public int getSeg_interval() {
                return seg_interval;
            }

            public int getRank() {
                return rank;
            }

            public int getTotal() {
                return total;
            }

            public int getEwtime() {
                return ewtime;
            }
        }
    }
}
