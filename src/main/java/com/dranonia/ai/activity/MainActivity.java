package com.dranonia.ai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.dranonia.ai.R;
import com.dranonia.ai.agora.RTCUtils;
import com.dranonia.ai.application.MyApplication;
import com.dranonia.ai.brige.AndroidJs;
import com.dranonia.ai.brige.dsbridge.DWebView;
import com.dranonia.ai.localresource.LocalResourceInterceptor;
import com.dranonia.ai.utils.BaseHandler;
import com.dranonia.ai.utils.Constant;
import com.dranonia.ai.utils.PictureService;
import com.dranonia.ai.utils.SPUtils;
import com.dranonia.ai.utils.WebViewUtil;
import com.dranonia.ai.view.DragLayout;

public class MainActivity extends Activity {
    private static MainActivity mInstance;
    private DWebView mWebView;
    private BaseHandler mHandler;
    private LocalResourceInterceptor localResourceInterceptor;
    private View welcomeBg;
    private View lyHangUp;
    private ImageView ivMic;
    private boolean active = false;
    public PictureService pictureService;
    public LinearLayout llNetwork;
    public DragLayout mRemoteContainer;
    // 监控: 每隔getLazyTime秒截屏并拍照
    private final Runnable monitor = new Runnable() {
        @Override
        public void run() {
            if (MyApplication.getInstance().isMonitor()) {
                mHandler.sendEmptyMessage(Constant.HANDLER_SCREENSHOT);
                mHandler.sendEmptyMessage(Constant.HANDLER_CAMERA);
            }
            mHandler.postDelayed(this, MyApplication.getInstance().getDesktop().getLazyTime(MainActivity.this) * 1000L);
        }
    };

    public static MainActivity getmInstance() {
        return mInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = this;
        setContentView(R.layout.activity_main);
        welcomeBg = findViewById(R.id.welcome_bg);
        llNetwork = findViewById(R.id.ll_network);
        mRemoteContainer = findViewById(R.id.remote_container);
        lyHangUp = findViewById(R.id.ly_hang_up);
        ivMic = findViewById(R.id.iv_mic);
        // 点击通话窗口显示挂断布局,几秒后自动隐藏
        mRemoteContainer.setOnCustomClickListener(() -> {
            showLyHangUp(true);
            mHandler.removeMessages(Constant.HIDDEN_HANG_UP);
            mHandler.sendEmptyMessageDelayed(Constant.HIDDEN_HANG_UP, 3000);
        });
        findViewById(R.id.btn_hang_up).setOnClickListener(v -> RTCUtils.getInstance().stopVideoCall());

        pictureService = new PictureService();
        mHandler = new BaseHandler(this);
        localResourceInterceptor = new LocalResourceInterceptor();
        mWebView = WebViewUtil.init(this, new AndroidJs(mHandler), localResourceInterceptor);
        ((FrameLayout) findViewById(R.id.fl_web)).addView(mWebView);

        String url = (String) SPUtils.get(this, Constant.SP_TAKE_VUE_URL, "");
        mWebView.loadUrl(TextUtils.isEmpty(url) ? getString(R.string.page_url) : url);
        mHandler.postDelayed(monitor, MyApplication.getInstance().getDesktop().getLazyTime(this) * 1000L);
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(monitor);
        WebViewUtil.destroyWebView(mWebView);
        super.onDestroy();
    }

    public DWebView getmWebView() {
        return mWebView;
    }

    public BaseHandler getmHandler() {
        return mHandler;
    }

    public LocalResourceInterceptor getLocalResourceInterceptor() {
        return localResourceInterceptor;
    }

    public boolean isActive() {
        return active;
    }

    public void hideWelcomeBg() {
        runOnUiThread(() -> welcomeBg.setVisibility(View.GONE));
    }

    public void setMic(boolean on) {
        runOnUiThread(() -> ivMic.setImageResource(on ? R.drawable.mic_on : R.drawable.mic_off));
    }

    // 1: 学生开播,麦克风打开; 2: 观众,麦克风关闭
    public void setAgoraUI(int channelType) {
        setMic(channelType == 1);
    }

    public void showLyHangUp(boolean show) {
        runOnUiThread(() -> lyHangUp.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    public void screenshot() {
        MyApplication.getInstance().getDesktop().screenCapture();
    }

    public void startCamera() {
        pictureService.startCamera();
    }

    public void uploadScreenshot(String base64) {
        JSONObject info = new JSONObject();
        info.put("base64", base64);
        mWebView.callHandler("uploadScreenshot", new Object[]{info});
    }
}
