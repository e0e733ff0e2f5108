package com.draletro.core.datacenter.entity;

/**
 * Answer of the auth request.
 */
public class AuthEntity {

    /**
     * Only the result is carried. The auth answer has no body here.
     */
    private Ret ret;

    public Ret getRet() {
        return ret;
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
}
