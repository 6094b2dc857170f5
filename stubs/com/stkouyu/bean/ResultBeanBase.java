/*
 * Stand-in for the speech-scoring SDK (the SDK can't be had here): what the word and the sentence
 * result beans share.
 */
package com.stkouyu.bean;

import java.util.ArrayList;
import java.util.List;

public class ResultBeanBase<D> {
    public int overall;
    public String audioUrl;
    public List<D> details = new ArrayList<>();

    public void setOverall(int overall) {
        this.overall = overall;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public List<D> getDetails() {
        return details;
    }

    public void setDetails(List<D> details) {
        this.details = details;
    }
}
