package com.galdeza.libs.user.model;

/**
 * Answer of the login, register and read-user calls: the result code and the user's data.
 */
public class UserData extends ErrorMessage {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }
}
