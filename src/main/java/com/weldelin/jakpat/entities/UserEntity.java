package com.weldelin.jakpat.entities;

/**
 * The signed-in user as the server sends it (snake_case keys, e.g. jakpat_id_enable_edit) and as
 * SessionManager stores it.
 */
public class UserEntity {
    private int id;
    private String username;
    private String email;
    private String phoneNumber;
    private String countryCode;
    private String fbId;
    private String fbName;
    private String fbToken;
    private String token;
    private String link;
    private String jakpatId;
    private boolean jakpatIdEnableEdit;
    private ReferralEntity referral;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getFbName() {
        return fbName;
    }

    public void setFbName(String fbName) {
        this.fbName = fbName;
    }

    public String getFbToken() {
        return fbToken;
    }

    public void setFbToken(String fbToken) {
        this.fbToken = fbToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getJakpatId() {
        return jakpatId;
    }

    public void setJakpatId(String jakpatId) {
        this.jakpatId = jakpatId;
    }

    public boolean isJakpatIdEnableEdit() {
        return jakpatIdEnableEdit;
    }

    public void setJakpatIdEnableEdit(boolean jakpatIdEnableEdit) {
        this.jakpatIdEnableEdit = jakpatIdEnableEdit;
    }

    public ReferralEntity getReferral() {
        return referral;
    }

    public void setReferral(ReferralEntity referral) {
        this.referral = referral;
    }
}
