package com.draletro.core.api;

/**
 * Extra values the app adds to the SDK's reports.
 */
public class ReportParams {

    private String phone;
    private String user_code;
    private String reportUrl;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    @Override
    public String toString() {
        // toString prints phone and user_code in full, so logging this object puts them in the
        // log.
        return "ReportParams{phone=" + phone + ", user_code=" + user_code + ", reportUrl=" + reportUrl + "}";
    }
}
