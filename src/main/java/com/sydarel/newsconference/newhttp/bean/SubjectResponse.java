/*
 * Gson target for a subject page. It holds a summary string from description, an image string from
 * titleImage, and NewsSubject entries from programs.
 */
package com.sydarel.newsconference.newhttp.bean;

import com.google.gson.annotations.SerializedName;
import com.sydarel.newsconference.bean.NewsSubject;
import com.sydarel.newsconference.newhttp.bean.base.BaseResponse;

import java.util.List;

public class SubjectResponse extends BaseResponse {

    @SerializedName(value = "description")
    private String summary;
    @SerializedName(value = "titleImage")
    private String image;
    /**
     * The element type is NewsSubject rather than News, so the same programs key yields a
     * different bean here than in ClazzResponse or HotResponse.
     */
    @SerializedName(value = "programs")
    private List<NewsSubject> datas;

    public List<NewsSubject> getDatas() {
        return datas;
    }

    public String getImage() {
        return image;
    }

    public String getSummary() {
        return summary;
    }

    public void setDatas(List<NewsSubject> datas) {
        this.datas = datas;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

}
