/*
 * Stand-in for the speech-scoring SDK's result bean (the SDK can't be had here): the server's
 * answer as AIEngineUtil reads it.
 */
package com.stkouyu.bean;

import java.util.List;

public class AiEngineResultBean {
    public String audioUrl;
    public ResultBean result;

    public String getAudioUrl() {
        return audioUrl;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        public int overall;
        public List<WordsBean> words;

        public int getOverall() {
            return overall;
        }

        public List<WordsBean> getWords() {
            return words;
        }

        public static class WordsBean {
            public String word;
            public ScoresBean scores;
            public List<PhonemesBean> phonemes;

            public String getWord() {
                return word;
            }

            public ScoresBean getScores() {
                return scores;
            }

            public List<PhonemesBean> getPhonemes() {
                return phonemes;
            }

            public static class ScoresBean {
                public int overall;

                public int getOverall() {
                    return overall;
                }
            }

            public static class PhonemesBean {
                public String phoneme;
                public int pronunciation;

                public String getPhoneme() {
                    return phoneme;
                }

                public int getPronunciation() {
                    return pronunciation;
                }
            }
        }
    }
}
