/*
 * Holds the what codes that BaseHandler switches on and the key and file names used with SPUtils
 * and the external files directory. Each code must stay distinct, since each one selects exactly
 * one case.
 */
package com.dranonia.ai.utils;

public class Constant {

    // 拍照
    public static final int HANDLER_TAKE_PICTURE = 100;

    // 检查网络状态
    public static final int HANDLER_CHECK_NETWORK = 101;

    // 截屏
    public static final int HANDLER_SCREENSHOT = 104;

    // 开启语音打分
    public static final int HANDLER_START_AISCORE = 108;

    // 停止语音打分
    public static final int HANDLER_STOP_AISCORE = 109;

    // 下载音频
    public static final int HANDLER_DOWNLOAD_AUDIO = 112;
    // 打开相机
    public static final int HANDLER_CAMERA = 900;

    // 没有麦克风权限
    public static final int APPLY_MIC_FAIL = 113;

    /**
     * Tells BaseHandler to hide the hang-up layout.
     */
    public static final int HIDDEN_HANG_UP = 114;

    // 闪屏页图片
    public final static String LAUNCH_PAGE_IMG = "LAUNCH_PAGE_IMG";

    // 闪屏图片base64
    public final static String LAUNCH_BASE64 = "LAUNCH_BASE64.txt";

    /**
     * A preference key name kept with the launch image keys.
     */
    public final static String SP_TAKE_VUE_URL = "SP_TAKE_VUE_URL";


}
