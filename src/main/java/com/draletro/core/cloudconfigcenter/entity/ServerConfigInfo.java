package com.draletro.core.cloudconfigcenter.entity;

/**
 * Answer of the project access info request (GetProjectAccessInfo).
 */
public class ServerConfigInfo {

    /**
     * body is null until filled from the answer, so callers must check it before reading the URLs.
     */
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "ServerConfigInfo{body=" + body + "}";
    }

    public static class BodyBean {
        private String accessKey;
        private String appID;
        private String bizID;
        private String logReportURL;
        private String waterURL;
        private String unionURL;

        public String getAccessKey() {
            return accessKey;
        }

        public String getAppID() {
            return appID;
        }

        public String getBizID() {
            return bizID;
        }

        public String getLogReportURL() {
            return logReportURL;
        }

        public String getWaterURL() {
            return waterURL;
        }

        public String getUnionURL() {
            return unionURL;
        }

        @Override
        public String toString() {
            // toString prints the access key in full, so logging this object puts it in the log.
            return "BodyBean{accessKey=" + accessKey + ", appID=" + appID + ", bizID=" + bizID
                    + ", logReportURL=" + logReportURL + ", waterURL=" + waterURL + ", unionURL=" + unionURL + "}";
        }
    }
}
