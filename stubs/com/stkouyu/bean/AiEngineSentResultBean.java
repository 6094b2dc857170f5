/*
 * Stand-in for the speech-scoring SDK's sentence result bean (the SDK can't be had here): what
 * the page gets for a sentence.
 */
package com.stkouyu.bean;

import com.alibaba.fastjson.annotation.JSONField;

public class AiEngineSentResultBean {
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
            public int score;

            public void setCharX(String charX) {
                this.charX = charX;
            }

            public void setScore(int score) {
                this.score = score;
            }
        }
    }
}
