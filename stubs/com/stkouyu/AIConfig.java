/*
 * Stand-in for the speech-scoring SDK's settings (the SDK and its server can't be had here). No
 * key is shipped.
 */
package com.stkouyu;

public class AIConfig {
    public static final String AIENGINE_APPKEY = "";
    public static final String AIENGINE_ASECRETKEY = "";
    public static final String AIENGINE_WORD = "word.eval";
    public static final String AIENGINE_SENT = "sent.eval";
}
