package com.galdeza.libs.user.model;

/**
 * The "data" object of the account-service answers: one user's profile, and the token the
 * user's (or, for getToken, the caller's) later calls send.
 */
public class DataEntity {
    private String uid;
    private String nickName;
    private String gender;
    private String location;
    private String faceUrl;
    private String mobile;
    private String email;
    private String token;

    public String getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public String getGender() {
        return gender;
    }

    public String getLocation() {
        return location;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }
}
