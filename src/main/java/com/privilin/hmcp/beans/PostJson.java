package com.privilin.hmcp.beans;

import java.io.Serializable;

/**
 * Body of a SaaS request: the action, its data (a JSON text, AES-encrypted and Base64 when a
 * passwordKey is set) and that key.
 */
public class PostJson implements Serializable {
    public Action action;
    public String data;
    public String passwordKey;

    public static class Action implements Serializable {
        public int actionId;
    }
}
