/*
 * Stand-in for the speech-scoring SDK's word result bean (the SDK can't be had here): what the
 * page gets for a word.
 */
package com.stkouyu.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

public class AiEngineWordResultBean {
    public ResultBean result = new ResultBean();

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {
        public int overall;
        public String audioUrl;
        public List<DetailsBean> details = new ArrayList<>();

        public void setOverall(int overall) {
            this.overall = overall;
        }

        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        public List<DetailsBean> getDetails() {
            return details;
        }

        public void setDetails(List<DetailsBean> details) {
            this.details = details;
        }

        public static class DetailsBean {
            @JSONField(name = "char")
            public String charX;
            public List<PhoneBean> phone;

            public void setCharX(String charX) {
                this.charX = charX;
            }

            public void setPhone(List<PhoneBean> phone) {
                this.phone = phone;
            }

            public static class PhoneBean {
                @JSONField(name = "char")
                public String charY;
                public String score;

                public void setCharY(String charY) {
                    this.charY = charY;
                }

                public void setScore(String score) {
                    this.score = score;
                }
            }
        }
    }
}
