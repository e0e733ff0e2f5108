package com.draletro.core.datacenter.entity;

/**
 * Answer of the union queue rank poll.
 */
public class UnionQueueInfo {

    /**
     * Ret is the type from AreaAccessInfo, so changing that class changes this answer's shape too.
     */
    private AreaAccessInfo.Ret ret;
    private BodyBean body;

    /**
     * ret and body are null until filled, so check them before reading into them.
     */
    public AreaAccessInfo.Ret getRet() {
        return ret;
    }

    public BodyBean getBody() {
        return body;
    }

    /**
     * No setters: unset fields keep 0 or null, so a missing exit_code reads as 0.
     */
    public static class BodyBean {
        /** 0 still queuing, 1 the queue is left (see exit_code) */
        private int queue_flag;
        private int exit_code;
        private String flow_id;
        private int seg_interval;
        private int rank;
        private int total;
        private int ewtime;

        public int getQueue_flag() {
            return queue_flag;
        }

        public int getExit_code() {
            return exit_code;
        }

        public String getFlow_id() {
            return flow_id;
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
