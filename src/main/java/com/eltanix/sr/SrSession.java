package com.eltanix.sr;

import android.content.Context;
import android.util.Log;

import com.eltanix.server.solution.SRSolution;
import com.eltanix.utils.Contact;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**   
 * @ClassName: SrSession
 * @Description: 语音识别会话类  onSrMsgProc：     
 */
public class SrSession {

    private static final String TAG = "SrSession_PASS_Eltanix";

    /**
     * One SrSession is shared process-wide; later getInstance calls reuse it and only swap the
     * listener.
     */
    private static SrSession instance = null;

    private ReentrantLock mSrSessionLock = new ReentrantLock(true);

    /**
     * Static so that getInstance can reach the engine to reset the listener without touching the
     * instance.
     */
    private static SRSolution srSolution;

    /**
     * 
     * 参数一:context
     * <p>
     * 参数二:listener 语音识别回调接口
     * <p>
     * 参数三:resourceDir 相关资源文件路径
     * */
    private SrSession(Context context, ISrListener listener ,String resDir) {

        Log.d(TAG, "[SrSession:SrSession()] resDir=" + resDir);

        // The create result is only logged, so a failed create still yields a usable-looking
        // instance; callers see failures only through later return codes.
        srSolution = SRSolution.getInstance(context);

        int result = srSolution.create(resDir, listener);
        Log.d(TAG, "srSolution create ret=" + result);

    }

    /**
     * @Title: getInstance
     * @Description: 初始化语音识别对象中的句柄资源，使用默认资源路径
     * @param: @param context
     * @param: @param listener 语音识别回调接口
     * @param: @return 语音识别对象
     * @return: SrSession
     */
    public static SrSession getInstance(Context context, ISrListener listener) {

        String resDir = "/mnt/sdcard/eltanix/";

        return getInstance(context, listener, resDir);
    }

    // resDir 为空时使用默认资源路径；context 或 listener 为空时返回 null
    public static SrSession getInstance(Context context, ISrListener listener, String resDir) {

        Log.d(TAG, "[SrSession:getInstance] resDir=" + resDir);

        // Null or empty resDir falls back to the default path before the null checks, so resDir
        // itself never causes a null return.
        if ((null == resDir) || (resDir.isEmpty())) {
            resDir = "/mnt/sdcard/eltanix/";
        }

        if ((context == null) || (listener == null)) {
            Log.e(TAG, "[SrSession:getInstance] because context == null || srListener == null || resDir == null so return null, resDir="
                            + resDir);
            return null;
        }

        // The first check runs unlocked; the second, inside the class lock, keeps two racing first
        // calls from building two sessions. The field is not volatile.
        if (instance == null) {

            synchronized (SrSession.class) {
                if (instance == null) {
                    Log.d(TAG, "[SrSession:getInstance] instance == null, so new a SrSession");
                    // Context and resDir are used only on first creation; later calls with a
                    // different resDir keep the original resources.
                    instance = new SrSession(context, listener, resDir);
                }
            }
        } else {
            // Reused session: only the listener changes, and the newest caller's listener receives
            // all callbacks.
            srSolution.resetListener(listener);
        }

        return instance;
    }

    /**
     * @Title: start
     * @Description: 开启语音识别
     * @param: @param scene 语音识别场景
     * @param: @param mode 识别模式
     * @param: @return 语音识别启动结果
     * @return: int
     */
    public int start(String scene, int mode) {

        Log.d(TAG, "[SrSession:start] scene=" + scene + ", mode=" + mode);

        // The lock is fair, so calls from different threads reach the engine in arrival order. No
        // try/finally: if the engine throws, the lock stays held and every later locked call
        // blocks.
        mSrSessionLock.lock();

        int result = srSolution.start(scene, mode);
        
        Log.v(TAG, "[SrSession:start] sessioStart execute over ret=" + result);

        mSrSessionLock.unlock();

        return result;
    }

    /**
     * @Title: cancel
     * @Description: 取消语音识别
     * @param: @return
     * @return: int
     */
    public int cancel() {

        Log.d(TAG, "[SrSession:cancel]");

        mSrSessionLock.lock();

        int result = srSolution.cancel();

        mSrSessionLock.unlock();

        return result;
    }

    /**
     * @Title: stop
     * @Description: 结束语音识别
     * @param: @return
     * @return: int
     */
    public int stop() {

        Log.d(TAG, "[SrSession:stop]");

        mSrSessionLock.lock();

        int result = srSolution.stop();

        mSrSessionLock.unlock();

        return result;
    }

    /**
     * @Title: setParam
     * @Description: 参数设置
     * @param: @param param 参数名称
     * @param: @param value 参数值
     * @param: @return
     * @return: int
     */
    public int setParam(String param, String value) {

        Log.d(TAG, "[SrSession:setParam] param=" + param + " value=" + value);

        mSrSessionLock.lock();

        int result = srSolution.setParam(param, value);

        mSrSessionLock.unlock();

        return result;
    }

    /**
     * 
     * @Title: writeAudio
     * @Description: 写入音频数据，用于语音识别
     * @param: @param buffer byte数组
     * @param: @param len
     * @return: int
     */
    public int writeAudio(byte[] buffer, int len) {

        // Runs under the same lock as start and stop, so audio cannot be appended while a start or
        // stop is in progress.
        mSrSessionLock.lock();

        int result = srSolution.appendAudioData(buffer, len);

        mSrSessionLock.unlock();

        return result;
    }

    /*
     * 功能简述： 上传词典
     * 参数： json数据结构的词条列表 返回值： 错误码
     */

    public int uploadDict(String wordList) {

        Log.d(TAG, "uploadDict wordList = " + wordList);

        mSrSessionLock.lock();

        int res = srSolution.uploadDict(wordList);

        mSrSessionLock.unlock();

        return res;
    }

    public void setConfidenceLevel(float fConfidenceLevel) {

        mSrSessionLock.lock();

        srSolution.setConfidenceLevel(fConfidenceLevel);

        mSrSessionLock.unlock();

    }

    /**
     * These calls skip the session lock and may run concurrently with start, stop or writeAudio.
     */
    public String testNlp(String sCommand, String scene) {

        return srSolution.testNlp(sCommand, scene);

    }

    public void setListener(ISrListener listener) {
    	// Guards against no session having been created yet, since srSolution is static.
    	if(null!=srSolution){
    		srSolution.setListener(listener);
    	}
    }

    /**
     * 
     * 功能简述：设置NLP所需的参数
     * 
     * 参数： @sNew:是否为新会话
     * 
     * @jsonSelections:NLP上下文选项
     */

    public void setNLPParams(String sNew, JSONObject jsonSelections) {

        srSolution.setNlpContext(sNew, jsonSelections);

    }

    public void setContacts(HashMap<String, Contact> contacts) {
        srSolution.setContacts(contacts);
    }
    
    /**
     * 设置是否新设备
     * @param isNew
     */
    public void setIsNew(String isNew) {
    	srSolution.setIsNew(isNew);
        
    }
    
    public boolean isRecording(){
    	
		return srSolution.isRecording();
    	
    }

}
