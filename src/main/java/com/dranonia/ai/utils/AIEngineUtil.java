/*
 * Records a learner reading a word or sentence, scores it with the SkEgn speech engine against
 * reference text, and hands the score to the WebView handler "onAIScore_Result". One worker thread
 * creates the engine and recorder, then runs each start and stop in order, so start calls made
 * after construction find both ready. The recorder callback opens an engine session, feeds it
 * audio and closes it, while the engine callback turns the reply into a word-shaped or
 * sentence-shaped result, or into placeholder data on failure. The isError flag and the coreType
 * and refText of the last start call are shared by every path, and stop() arms a 5-second timeout
 * that gives a failure result if no reply arrives.
 */
package com.dranonia.ai.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.stkouyu.AIConfig;
import com.stkouyu.AIEngineHelper;
import com.stkouyu.AIRecorder;
import com.stkouyu.SkEgn;
import com.stkouyu.bean.AiEngineParamBean;
import com.stkouyu.bean.AiEngineResultBean;
import com.stkouyu.bean.AiEngineSentResultBean;
import com.stkouyu.bean.AiEngineWordResultBean;
import com.dranonia.ai.activity.MainActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AIEngineUtil {

    private final String TAG = "AIEngineUtil";
    public Context context;
    /**
     * Null until the constructor's worker task runs; code queued on the same single thread
     * afterwards sees it set.
     */
    public AIRecorder recorder = null;
    /**
     * Native engine handle, 0 until skegn_new returns inside the constructor's worker task.
     */
    public long engine = 0;
    /**
     * One thread, so engine creation, recorder start and recorder stop run one at a time in the
     * order they were submitted.
     */
    private ExecutorService workerThread = Executors.newFixedThreadPool(1);
    /**
     * Timeout timer armed by stop() and cancelled by sucess(), so at most one result path reaches
     * the WebView per timeout.
     */
    private Timer timer;
    /**
     * Set when any skegn call returns -1; the engine callback or stop() reports a failure result
     * and clears it.
     */
    private boolean isError = false;
    private JSONObject cfg = null;
    private String coreType = "";//评测类型
    private String refText = "";//打分的内容
    public AIEngineUtil(Context context) {

        this.context = context;

        // Runs on the worker thread, so start calls queued later run only after the engine and
        // recorder exist.
        runOnWorkerThread(new Runnable() {

            @Override
            public void run() {
                String provision = AIEngineHelper.extractResourceOnce(AIEngineUtil.this.context, "skegn.provision", false);
                // Engine config JSON built by plain string formatting from the app key, secret
                // key, provision value and a cloud server setting.
                String cfg = String.format("{\"appKey\": \"%s\", \"secretKey\": \"%s\", \"provision\": \"%s\", \"cloud\": {\"server\": \"ws://api.17kouyu.com:8080\"}}",
                        AIConfig.AIENGINE_APPKEY, AIConfig.AIENGINE_ASECRETKEY, provision);

                engine = SkEgn.skegn_new(cfg, AIEngineUtil.this.context);
                recorder = new AIRecorder();
            }
        });

    }


    /**
     * Ties the recorder's lifecycle to the engine: onStarted opens a session, onData feeds each
     * audio chunk and onStopped closes it, and any -1 return only sets isError.
     */
    AIRecorder.Callback recorderCallback = new AIRecorder.Callback() {

        @Override
        public void onStarted(String coreType, String refText) {
            byte[] userdata = new byte[64];

            AiEngineParamBean bean = new AiEngineParamBean();
            AiEngineParamBean.RequestBean p;

            Log.e("coreType",coreType);

            // A word evaluation whose text contains both "{" and "}" uses the RequestBeanWord
            // subclass; all other cases use a plain RequestBean.
            if ((coreType.equals(AIConfig.AIENGINE_WORD)) && (refText.contains("{") && refText.contains("}"))) {
                p = new AiEngineParamBean.RequestBeanWord();

            } else {

                p = new AiEngineParamBean.RequestBean();
            }

            p.setCoreType(coreType);
            // Word evaluations drop all spaces, so "ice cream" is sent as "icecream"; sentence
            // text is sent unchanged.
            p.setRefText(coreType.equals(AIConfig.AIENGINE_WORD) ? refText.replaceAll(" ", "") : refText);
            bean.setRequest(p);
            String params = JSON.toJSONString(JSON.toJSON(bean));
            Log.e("录音文件对象", params);
            // The engine reports results through callback, and userdata is passed along with the
            // session.
            int ret = SkEgn.skegn_start(engine, params, userdata, callback, AIEngineUtil.this.context);
            if(ret == -1){
                isError = true;
            }
        }

        @Override
        public void onStopped() {
            int ret = SkEgn.skegn_stop(engine);
            if(ret == -1){

                isError = true;
            }
        }

        @Override
        public void onData(byte[] data, int length) {

            int ret = SkEgn.skegn_feed(engine, data, length);
            if(ret == -1){
                isError = true;
            }
        }
    };


    /**
     * Called by the engine with each message and always returns 0. An earlier error wins: it sends
     * the failure result and clears the flag without looking at the message. A JSON message stops
     * the recorder if it is still running, then gives a failure result when it contains "errId"
     * and a converted score otherwise; other message types give a failure result.
     */
    private SkEgn.skegn_callback callback =  (userData, msgType, data, size) -> {

     if(isError){
         sucess(getFailResult());
         isError = false;
         return 0;
     }


        if (msgType == SkEgn.SKEGN_MESSAGE_TYPE_JSON) {

            // Only the first size bytes are decoded, using the platform default charset.
            String str = new String(data, 0, size).trim();
            Log.v("AIEngineUtil", "打分结果" + str);
            //结束录音
            if(recorder.isRunning()){
                recorder.stop();
            }

            if(str.contains("errId")){
                sucess(getFailResult());


            }else{
                sucess(convertResult(str));
            }



        } else {
            sucess(getFailResult());

        }

        return 0;
    };

    /**
     * coreType is set before recording so later conversion and failure results take the word
     * shape. refText is stored lowercased for failure results, but the recorder receives it with
     * its original case.
     */
    public void startWord(String savePath, String refText) {
        this.coreType = AIConfig.AIENGINE_WORD;
        this.refText = refText.toLowerCase();
        Log.e("path",savePath);
        runOnWorkerThread(() -> recorder.start(savePath, recorderCallback, AIConfig.AIENGINE_WORD, refText));
    }

    public void startSent(String savePath, String refText) {
        this.coreType = AIConfig.AIENGINE_SENT;
        this.refText = refText.toLowerCase();
        runOnWorkerThread(() -> recorder.start(savePath, recorderCallback, AIConfig.AIENGINE_SENT, refText));
    }

    /**
     * recorder.stop() is queued on the worker thread, but the isError check runs at once on the
     * caller's thread, so it only sees errors raised before this call.
     */
    public void stop() {
     //结束录音
     runOnWorkerThread(() -> recorder.stop());
     if(isError){
         sucess(getFailResult());
         isError = false;
     }else{
         //开启计时，如果5秒中没有结果返回，调用打分函数返回假数据
         start_timer();
     }

    }

    /**
     * Cancels any pending timeout first, so only one is live. After 5000 ms it cancels the engine
     * session and sends a failure result; a real result sent through sucess() cancels it before
     * then.
     */
    private void start_timer() {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //取消引擎
                SkEgn.skegn_cancel(engine);
                sucess(getFailResult());

            }
        }, 5*1000);
    }

    public void runOnWorkerThread(Runnable runnable) {
        workerThread.execute(runnable);
    }

    /**
     * May run on the engine callback thread or the timer thread. It cancels any pending timeout,
     * parses the JSON string and passes the object to the WebView handler.
     */
    private void sucess(String result) {

        Log.e("打分成功", result);
        if(timer != null) timer.cancel();
        JSONObject jsonObject = JSON.parseObject(result);
        MainActivity.getmInstance().getmWebView().callHandler("onAIScore_Result", new Object[]{jsonObject});


    }

    /**
     *
     * @return
     * 获取打分失败返回一个假数据
     */
    private String getFailResult(){
        Log.e("error","打分失败");
        // Any coreType other than the word type, including the initial empty string, gives a
        // sentence-shaped result.
        if(coreType.equals(AIConfig.AIENGINE_WORD)){
          return  getFailWordResult();
        }else{
            return getFailSentResult();
        }
    }

    /**
     * Builds a word result with a single detail holding one phone per remaining character, each
     * with score applyScoreRule(0) = 0; for example "cat." gives phones c, a and t, each scored
     * "0".
     */
    private String getFailWordResult(){

        int score = applyScoreRule(0);
        AiEngineWordResultBean res = new AiEngineWordResultBean();
        //result
        AiEngineWordResultBean.ResultBean result = new AiEngineWordResultBean.ResultBean();
        result.setOverall(score);

        /**
         * details
         */
        ArrayList<AiEngineWordResultBean.ResultBean.DetailsBean> series = new ArrayList<>();

        // Removes ASCII and full-width comma, period, question mark, exclamation mark and
        // semicolon; spaces remain and each becomes a phone of its own.
        String temp = refText.replaceAll("[,.?!;，。？！；]","");

        char refTempArray[] = temp.toCharArray();

        Log.e("temp",temp);

        AiEngineWordResultBean.ResultBean.DetailsBean detailsBeans = new AiEngineWordResultBean.ResultBean.DetailsBean();
        ArrayList<AiEngineWordResultBean.ResultBean.DetailsBean.PhoneBean> data = new ArrayList<>();
        for(int i=0;i<refTempArray.length;i++){

            AiEngineWordResultBean.ResultBean.DetailsBean.PhoneBean d = new AiEngineWordResultBean.ResultBean.DetailsBean.PhoneBean();
            d.setCharY(refTempArray[i]+"");
            d.setScore(score+"");
            data.add(d);
        }

        detailsBeans.setPhone(data);
        series.add(detailsBeans);
        result.setDetails(series);

        res.setResult(result);

        return  JSON.toJSONString(res);
    }

    /**
     * Builds a sentence result with one detail per word, each scored 0, and an empty audio URL;
     * "hello, world." becomes "hello world" and then the words hello and world.
     */
    private String getFailSentResult(){

        int score = applyScoreRule(0);
        AiEngineSentResultBean res = new AiEngineSentResultBean();
        AiEngineSentResultBean.ResultBean result = new AiEngineSentResultBean.ResultBean();
        result.setOverall(score);
        result.setAudioUrl("");
        ArrayList<AiEngineSentResultBean.ResultBean.DetailsBean> series = new ArrayList<>();
        String temp = refText.replaceAll("[,.?!;，。？！；]","");

         // Splits on single spaces, so two spaces in a row produce an empty word entry.
         String tempData[] = temp.split(" ");

        Log.e("temp",temp);
        for(int i=0;i<tempData.length;i++){
            AiEngineSentResultBean.ResultBean.DetailsBean detailBean = new AiEngineSentResultBean.ResultBean.DetailsBean();
            detailBean.setCharX(tempData[i]);
            detailBean.setScore(score);
            series.add(detailBean);
        }

        result.setDetails(series);
        res.setResult(result);

        return  JSON.toJSONString(res);
    }

    private String convertResult(String result){
        if(coreType.equals(AIConfig.AIENGINE_WORD)){
            AiEngineWordResultBean data = new AiEngineWordResultBean();
            AiEngineResultBean aiEngineResultBean = JSON.parseObject(result,AiEngineResultBean.class);

            //服务端传入的评测分数
            int  overall = aiEngineResultBean.getResult().getOverall();

            String audioUrl = aiEngineResultBean.getAudioUrl();

            //应用评测评分规则后的分数
            data.getResult().setOverall(applyScoreRule(overall));
            //音频
            data.getResult().setAudioUrl("http://"+audioUrl+".mp3");
            /**
             * details
             */
            ArrayList<AiEngineWordResultBean.ResultBean.DetailsBean> details = (ArrayList<AiEngineWordResultBean.ResultBean.DetailsBean>) data.getResult().getDetails();
            // Only the first entry of the words list is read for a word evaluation.
            ArrayList<AiEngineResultBean.ResultBean.WordsBean.PhonemesBean> phonemesBeans = (ArrayList<AiEngineResultBean.ResultBean.WordsBean.PhonemesBean>) aiEngineResultBean.getResult().getWords().get(0).getPhonemes();

            AiEngineWordResultBean.ResultBean.DetailsBean details1 = new AiEngineWordResultBean.ResultBean.DetailsBean();
            ArrayList<AiEngineWordResultBean.ResultBean.DetailsBean.PhoneBean> phoneBeans = new ArrayList<>();
            details1.setCharX(aiEngineResultBean.getResult().getWords().get(0).getWord());
            for(AiEngineResultBean.ResultBean.WordsBean.PhonemesBean phonemesBean : phonemesBeans){

                AiEngineWordResultBean.ResultBean.DetailsBean.PhoneBean phoneBean1 = new AiEngineWordResultBean.ResultBean.DetailsBean.PhoneBean();
                phoneBean1.setCharY(phonemesBean.getPhoneme());
                phoneBean1.setScore(phonemesBean.getPronunciation()+"");
                phoneBeans.add(phoneBean1);
            }

            details1.setPhone(phoneBeans);

            details.add(details1);

            Log.e("result",JSON.toJSONString(data));

            return JSON.toJSONString(data);
        }else{
            AiEngineSentResultBean data = new AiEngineSentResultBean();
            AiEngineResultBean aiEngineResultBean = JSON.parseObject(result,AiEngineResultBean.class);
            Log.e("JSON",result);

            //服务端传入的评测分数
            int  overall = aiEngineResultBean.getResult().getOverall();

            String audioUrl = aiEngineResultBean.getAudioUrl();

            //应用评测评分规则后的分数
            data.getResult().setOverall(applyScoreRule(overall));
            //音频
            data.getResult().setAudioUrl("http://"+audioUrl+".mp3");
            /**
             * details
             */
            ArrayList<AiEngineSentResultBean.ResultBean.DetailsBean> details = (ArrayList<AiEngineSentResultBean.ResultBean.DetailsBean>) data.getResult().getDetails();

            // Per-word scores are copied as given and do not pass through applyScoreRule.
            for(AiEngineResultBean.ResultBean.WordsBean wordsBean : aiEngineResultBean.getResult().getWords()){

                AiEngineSentResultBean.ResultBean.DetailsBean details1 = new AiEngineSentResultBean.ResultBean.DetailsBean();
                details1.setCharX(wordsBean.getWord());
                details1.setScore(wordsBean.getScores().getOverall());
                details.add(details1);
            }
            Log.e("result",JSON.toJSONString(data));
            return JSON.toJSONString(data);
        }

    }

    /**
     * 判断分数是75-79
     *需要转成80
     */
    private int applyScoreRule(int score) {

        // For example 77 becomes 80, while 74 and 80 are returned unchanged.
        return score >= 75 && score <= 79 ? 80 : score;

    }

}
