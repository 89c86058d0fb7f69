/*
 * Gson target describing one block of category types: its title, category id, picture type, a
 * change field, two extension fields, and the ClazzType entries read from programs.
 * ClazzTypeAllResponse nests two of these, and because it extends BaseResponse it can also be
 * parsed on its own.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.google.gson.annotations.SerializedName;
import com.sydarel.newsconference.bean.ClazzType;
import com.sydarel.newsconference.newhttp.bean.base.BaseResponse;

import java.util.List;

public class ClazzTypeResponse extends BaseResponse {

    /**
     * Fields without a SerializedName annotation are matched to JSON keys of the same name under
     * Gson's default field naming.
     */
    private String blockPicType;
    private String categoryId;
    private String changeProgram;
    /**
     * Uses the same ClazzType element type that ClazzItem wraps, but this one is read from the
     * programs key.
     */
    @SerializedName(value = "programs")
    private List<ClazzType> data;

    private String extField1;
    private String extField2;
    private String title;

    public String getBlockPicType() {
        return blockPicType;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getChangeProgram() {
        return changeProgram;
    }

    public List<ClazzType> getData() {
        return data;
    }

    public String getExtField1() {
        return extField1;
    }

    public String getExtField2() {
        return extField2;
    }

    public String getTitle() {
        return title;
    }

    public void setBlockPicType(String blockPicType) {
        this.blockPicType = blockPicType;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setChangeProgram(String changeProgram) {
        this.changeProgram = changeProgram;
    }

    public void setData(List<ClazzType> data) {
        this.data = data;
    }

    public void setExtField1(String extField1) {
        this.extField1 = extField1;
    }

    public void setExtField2(String extField2) {
        this.extField2 = extField2;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
