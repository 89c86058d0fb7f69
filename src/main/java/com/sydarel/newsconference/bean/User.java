/*
 * User profile model that Gson can fill directly from a JSON reply, or that can be built by
 * copying from a UserData and its nested DataEntity. It redeclares errorCode and errorMessage and
 * overrides their accessors, so those methods read and write this class's own fields. toString
 * prints the profile fields only, leaving out the error fields.
 */
package com.sydarel.newsconference.bean;

import com.galdeza.libs.user.model.DataEntity;
import com.galdeza.libs.user.model.UserData;
import com.google.gson.annotations.SerializedName;

public class User extends UserData {
    @SerializedName("uid")
    private String uuid;
    @SerializedName("nickName")
    private String nickname;
    @SerializedName("gender")
    private String gender;
    @SerializedName("location")
    private String location;
    @SerializedName("faceUrl")
    private String avatar;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("email")
    private String email;
    /**
     * Shadows the same-named property of UserData; only the overriding accessors below reach this
     * field.
     */
    @SerializedName("errorCode")
    private String errorCode;
    @SerializedName("errorMessage")
    private String errorMessage;

    /**
     * For readers that fill the fields through the setters (the stored user).
     */
    public User() {
    }

    /**
     * userData.getData() must not be null; if it is, the first read from dataEntity throws
     * NullPointerException. The error fields are copied before that point.
     */
    public User(UserData userData) {
        this.errorCode = userData.getErrorCode();
        this.errorMessage = userData.getErrorMessage();
        DataEntity dataEntity = userData.getData();
        this.uuid = dataEntity.getUid();
        this.nickname = dataEntity.getNickName();
        this.gender = dataEntity.getGender();
        this.location = dataEntity.getLocation();
        this.avatar = dataEntity.getFaceUrl();
        this.mobile = dataEntity.getMobile();
        this.email = dataEntity.getEmail();
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns this class's field, which the copying constructor or Gson fills, rather than any
     * value stored by UserData.
     */
    @Override
    public String getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    public String getGender() {
        return gender;
    }

    public String getLocation() {
        return location;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Error code and message are omitted, so a failed reply prints as a User whose fields are all
     * null.
     */
    @Override
    public String toString() {
        return "User{" +
                "avatar='" + avatar + '\'' +
                ", uuid='" + uuid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", gender='" + gender + '\'' +
                ", location='" + location + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                '}';
    }
}
