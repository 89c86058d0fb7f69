package com.galdeza.libs.user.model;

import java.util.List;

/**
 * Answer of readUsersByIds: one data entry per user found.
 */
public class MoreUserData extends ErrorMessage {
    private List<DataEntity> data;

    public List<DataEntity> getData() {
        return data;
    }
}
