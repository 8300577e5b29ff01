/*
 * Plain data holder for a client: app version, device id, phone, language, a needs-data flag, user
 * info and a numeric result. Its defaults are version 1, language "en" and result -1.
 */
package org.syvotor.android.holder;

public class ClientHolder {

    private int appVersion = 1;
    private String deviceId = null;
    private String phone = "";
    private String language = "en";
    private boolean needData = false;
    private UserInfoHolder userInfo;
    /**
     * Stays -1 until setResult is called.
     */
    private int result = -1;


    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setNeedData(boolean needData) {
        this.needData = needData;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setUserInfo(UserInfoHolder userInfo) {
        this.userInfo = userInfo;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPhone() {
        return phone;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isNeedData() {
        return needData;
    }

    public UserInfoHolder getUserInfo() {
        return userInfo;
    }

    public int getResult() {
        return result;
    }

    /**
     * Returns false when there is no user info, instead of dereferencing null. Otherwise it
     * returns the user info's own isCard value.
     */
    public boolean isCard() { return userInfo != null && userInfo.isCard(); }
}
