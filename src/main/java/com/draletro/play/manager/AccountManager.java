/*
 * Process-wide holder for the current local user record, the login flag and the name of the user
 * to switch to. Loading and saving the record is delegated to UserInfoXmlStore, using a fixed file
 * name inside a given directory.
 */
package com.draletro.play.manager;

import com.draletro.core.datacenter.entity.LocalUserInfo;

import java.io.File;

public class AccountManager {

    /**
     * Appended directly to the directory, so path /data/x gives /data/x/UserInfo.xml; a path that
     * ends in a slash doubles it.
     */
    private static String dataFileName = "/UserInfo.xml";
    private LocalUserInfo localUserInfo = new LocalUserInfo();
    private static AccountManager instance;
    private boolean hasLogined;
    private String switchUserName;

    protected AccountManager() {
        this.hasLogined = false;
        this.switchUserName = "";
    }

    public static synchronized AccountManager getInstance() {
        if (instance == null)
            instance = new AccountManager();
        return instance;
    }

    public boolean getLoginState() {
        return hasLogined;
    }

    public final String getSwitchUserName() {
        return this.switchUserName;
    }

    public LocalUserInfo getUserInfo() {
        return localUserInfo;
    }

    /**
     * 加载本地存储的账号信息
     * */
    public void loadLocalUserInfo(String path) {
        try {
            String filePath = path + dataFileName;
            if(new File(filePath).exists()) {
                LocalUserInfo tmpAccount = UserInfoXmlStore.getInstance().readUserInfo(filePath);
                // A missing file, a null result or any exception leaves the previous localUserInfo
                // in place.
                if(tmpAccount != null) {
                    localUserInfo = tmpAccount;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 存储账号信息
     */
    public void saveUserInfo(String path) {
        String filePath = path + dataFileName;
        UserInfoXmlStore.getInstance().saveUserInfo(filePath);
    }
    /**
     * 设置账号登录态
     */
    public void setLoginState(boolean state) {
        this.hasLogined = state;
    }

    public final void setSwitchUserName(String paramName) {
        // Rejecting null keeps switchUserName non-null, which UserInfoXmlStore relies on when it
        // calls equals on it.
        if (paramName == null) {
            throw new NullPointerException("name == null");
        }
        this.switchUserName = paramName;
    }
}
