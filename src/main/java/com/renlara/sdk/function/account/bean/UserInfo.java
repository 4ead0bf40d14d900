/*
 * Serializable user record used for server data and for UserDBManager rows, with plain getters and
 * setters. getVerifyBean never returns null.
 */
package com.renlara.sdk.function.account.bean;

import java.io.Serializable;

/**
 * 用户信息（服务器返回 / 本地保存）
 */
public class UserInfo implements Serializable {
    /**
     * Primary key of the users table in UserDBManager.
     */
    private long userId;
    /**
     * This field and the string fields after it are nullable and stay null until set.
     */
    private String gameUserId;
    private String userName;
    private String sdkToken;
    private String abstractToken;
    private String sdkLoginToken;
    /**
     * Kept as free text; nothing here parses it.
     */
    private String clientDate;
    private int age;// 0 未知
    private int verified;// 200 已实名
    private String telephone;
    /**
     * The same values are used by UserDBManager.queryUserByUserType.
     */
    private int userType;// 0 游客 1 普通 2 快速
    private int accountType;
    /**
     * An int flag rather than a boolean, stored as INTEGER in the database.
     */
    private int firstLogin;// 1 首次登录
    /**
     * Both password and pwd are separate fields, each with its own database column.
     */
    private String password;
    private String pwd;
    /**
     * Starts as type 0 with an empty code, so a new instance never has a null VerifyBean.
     */
    private VerifyBean verifyBean = new VerifyBean(0, "");

    /**
     * UserDBManager builds instances through this constructor and then fills them with setters.
     */
    public UserInfo() {
    }

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public String getGameUserId() { return gameUserId; }
    public void setGameUserId(String gameUserId) { this.gameUserId = gameUserId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getSdkToken() { return sdkToken; }
    public void setSdkToken(String sdkToken) { this.sdkToken = sdkToken; }
    public String getAbstractToken() { return abstractToken; }
    public void setAbstractToken(String abstractToken) { this.abstractToken = abstractToken; }
    public String getSdkLoginToken() { return sdkLoginToken; }
    public void setSdkLoginToken(String sdkLoginToken) { this.sdkLoginToken = sdkLoginToken; }
    public String getClientDate() { return clientDate; }
    public void setClientDate(String clientDate) { this.clientDate = clientDate; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public int getVerified() { return verified; }
    public void setVerified(int verified) { this.verified = verified; }
    public String getTelephone() { return telephone; }
    public void setTelephone(String telephone) { this.telephone = telephone; }
    public int getUserType() { return userType; }
    public void setUserType(int userType) { this.userType = userType; }
    public int getAccountType() { return accountType; }
    public void setAccountType(int accountType) { this.accountType = accountType; }
    public int getFirstLogin() { return firstLogin; }
    public void setFirstLogin(int firstLogin) { this.firstLogin = firstLogin; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getPwd() { return pwd; }
    public void setPwd(String pwd) { this.pwd = pwd; }

    public VerifyBean getVerifyBean() {
        // Gson may leave it null when the JSON carries "verifyBean": null
        if (verifyBean == null) verifyBean = new VerifyBean(0, "");
        return verifyBean;
    }

    /**
     * Accepts null; the getter replaces it on the next read.
     */
    public void setVerifyBean(VerifyBean verifyBean) { this.verifyBean = verifyBean; }
}
