/*
 * Stand-in for the speech-scoring SDK's request bean (the SDK can't be had here).
 */
package com.stkouyu.bean;

public class AiEngineParamBean {
    private RequestBean request;

    public RequestBean getRequest() {
        return request;
    }

    public void setRequest(RequestBean request) {
        this.request = request;
    }

    public static class RequestBean {
        private String coreType;
        private String refText;

        public String getCoreType() {
            return coreType;
        }

        public void setCoreType(String coreType) {
            this.coreType = coreType;
        }

        public String getRefText() {
            return refText;
        }

        public void setRefText(String refText) {
            this.refText = refText;
        }
    }

    /** A word request whose refText spells its phonemes in braces. */
    public static class RequestBeanWord extends RequestBean {
    }
}
