package com.galdeza.libs.user.model;

/**
 * Answer of getToken (data.token is the access_token) and of updateUserFaceById (data.faceUrl is
 * the new avatar).
 */
public class TokenEntity extends ErrorMessage {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }
}
