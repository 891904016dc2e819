/*
 * Java side of a native speech decoder in the Decode library: the static block loads it when the
 * class initializes, the native methods create, configure, feed and free the decoder, and native
 * code reports status and result text through onResultCallback, which logs them and forwards them
 * to the Listener given at construction. The int status codes and scene strings are plain
 * constants declared alongside these calls.
 */
package com.eltanix.jni;

import android.util.Log;

public class AsynDecoder {

    private static final String TAG = "AsynDecoder_HybridSR_PASS_Eltanix";

    /**
     * Stage codes 1 to 9 do not overlap the speech codes 48 to 82, the network code 128 or 1281,
     * so each int identifies one status.
     */
    public static final int STATUS_SR_INIT_SUCCESS = 1;
    public static final int STATUS_SR_START_SUCCESS = 2;
    public static final int STATUS_SR_PROCESS_DATA_SUCCESS = 3;
    public static final int STATUS_SR_RESULT_SUCCESS = 4;
    public static final int STATUS_SR_INIT_FAILED = 5;
    public static final int STATUS_SR_REQUEST_DISCARD = 6;    //request discard
    public static final int STATUS_SR_START_FAILED = 7;
    public static final int STATUS_SR_PROCESS_DATA_FAILED = 8;
    public static final int STATUS_SR_RESULT_FAILED = 9;

    /**
     * 开始检测到录音输入
     */
    public static final int STATUS_SR_SPEECH_START = 48;
    /**
     * 语音检测结束
     */
    public static final int STATUS_SR_SPEECH_END = 49;
    /**
     * 语音超时
     */
    public static final int STATUS_SR_SPEECH_TIMEOUT = 80;
    /**
     * 无语音输入
     */
    public static final int STATUS_SR_SPEECH_NOINPUT = 81;
    /**
     * 获取语音识别结果超时
     */
    public static final int STATUS_SR_SPEECH_RESULT_TIMEOUT = 82;
    /**
     * 在线识别网络连接失败
     */
    public static final int STATUS_ONLINE_SR_NETWORK_ERR = 128;
    /**
     * 实时屏显
     */
    public static final int ONLINE_REAL_TIME_SCREEN = 1281;


    /**
     * SCENE_ALL and SCENE_POI hold the same text as Constant's PARAM_SR_SCENE_ALL and
     * PARAM_SR_SCENE_POI, so either constant yields an equal string.
     */
    public static final String SCENE_ALL = "all";
    public static final String SCENE_NAME = "name";
    public static final String SCENE_RBM = "rbm";
    public static final String SCENE_CMD = "cmd";
    public static final String SCENE_NUM = "num";
    public static final String SCENE_POI = "poi";

    static {
        // If the library is missing, UnsatisfiedLinkError is thrown when the class first
        // initializes, before any native method can run.
        System.loadLibrary("Decode");
    }

    private Listener listener;

    public AsynDecoder(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        public void onResultCallback(int status, String result);
    }

    /**
     * Called from native code when the recognition delivers a status or result.
     *
     * @param status recognition status
     * @param result recognition result
     */
    public void onResultCallback(int status, String result) {
        Log.d(TAG, "status=" + status + "__result=" + result);
        // The listener is used without a null check, so a decoder built with a null listener
        // throws NullPointerException on its first callback.
        listener.onResultCallback(status, result);
    }

    public native long createDecoder(String confPath);

    public native int addScene(String scene);

    public native int startDecoder(String scene, int maxTime);

    public native int processData(byte[] data, int size);

    public native int stopDecoder(int type);

    public native int setConfidenceLevel(float confidenceLevel);

    public native int setDeviceID(String deviceID);

    public native int freeDecoder();

    public native long createTagInst(String tag, float confidence);

    public native int addWord(String word, float confidence, int index);

    public native int updateDict();

    public static native int isEncryptFile(String path);

    public static native String processFile(String modelFile);

    public static native int initSignalHandler();
}
