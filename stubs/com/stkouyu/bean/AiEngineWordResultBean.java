/*
 * Stand-in for the speech-scoring SDK's word result bean (the SDK can't be had here): what the
 * page gets for a word.
 */
package com.stkouyu.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class AiEngineWordResultBean {
    public ResultBean result = new ResultBean();

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean extends ResultBeanBase<ResultBean.DetailsBean> {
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
