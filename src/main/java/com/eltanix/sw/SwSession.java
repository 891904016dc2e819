/*
 * Holds one shared wakeup session per process. The first getInstance call builds it: an SWSolution
 * is created in fixed-word mode, initialised from the default resource directory, and the result
 * is reported through onSwStatus. Later getInstance calls only replace the stored listener, and
 * that listener reaches the solution at the next start(). start() and stop() track whether wakeup
 * is running, so stop() can refuse when nothing was started.
 */
package com.eltanix.sw;

import android.content.Context;
import android.util.Log;

import com.eltanix.common.Constant;
import com.eltanix.jni.WakeupJni;
import com.eltanix.server.solution.SWSolution;

import java.util.concurrent.locks.ReentrantLock;

public class SwSession {

    private static final String TAG = "SwSession_HiSpeech_PASS_Eltanix";

    private static final int STATE_NOT_STARTED = 0;
    private static final int STATE_STARTED = 1;

    private int mState = STATE_NOT_STARTED;

    private static SwSession instance;

    /**
     * Static, so getInstance can swap it on an existing session; it is handed to swSolution only
     * when start() runs.
     */
    private static ISwListener swListener = null;

    private SWSolution swSolution;

    private ReentrantLock swSessionLock = new ReentrantLock(true);

    /**
     * Public, so more sessions can be built beside the one getInstance keeps; each one overwrites
     * the static listener.
     */
    public SwSession(Context context, ISwListener listener, String resDir, int mode) {

        Log.d(TAG, "创建 SwSession ");

        Log.d(TAG, "[SwSession:SwSession()] resDir=" + resDir);

        SwSession.swListener = listener;

        // 始终使用默认资源路径
        resDir = "/mnt/sdcard/eltanix/";
        swSolution = SWSolution.newInstance(context, mode);

        int result = swSolution.initSw(resDir);
        Log.d(TAG, "[ServiceConnection:onServiceConnected] initSw success, ret=" + result);

        // A result of 0 is success; any other value is reported as code 107, and the raw value is
        // only logged.
        if (result == 0) {
            listener.onSwStatus(Constant.STATE_SW_INIT_SUCCESS, "初始化完成");
        } else {
            listener.onSwStatus(107, "初始化失败");
        }

    }

    /**
     * A null context or listener returns null and leaves an existing instance alone; on later
     * calls the context is ignored.
     */
    public static synchronized SwSession getInstance(Context context, ISwListener listener) {

        Log.d(TAG, "[SwSession:getInstance] ");

        if ((context == null) || (listener == null)) {
            Log.e(TAG, "[SwSession:getInstance]" + " because context == null || swListener == null");
            return null;
        }

        String resDir = "/mnt/sdcard/eltanix/";

        // Synchronized, so concurrent first calls build one session. The mode is always 200.
        if (instance == null) {

            instance = new SwSession(context, listener, resDir, WakeupJni.WAKE_TYPE_FIXWORD);

        } else {
            swListener = listener;
        }
        
        return instance;
    }

    public int setThreshold(float fThreshold) {

        swSessionLock.lock();

        Log.d(TAG, "[SwSession:setThreshold]");

        // Only fThreshold varies; the first two arguments are fixed at 0.
        int result = swSolution.setThreshold(0, 0, fThreshold);

        swSessionLock.unlock();

        return result;
    }

    /**
     * Unlike the other engine calls, this one runs without swSessionLock.
     */
    public void setSceneSwListener(ISceneSwListener sceneSwListener) {

        swSolution.setSceneListener(sceneSwListener);
    }

    public int start() {

        swSessionLock.lock();

        Log.d(TAG, "[SwSession:start] ");

        // A listener swapped in by getInstance takes effect here, not when it was passed.
        swSolution.setListener(swListener);

        int result = swSolution.startSw();

        // The state is set whatever startSw returned, so a later stop() will go on to call stopSw.
        mState = STATE_STARTED;
        swSessionLock.unlock();

        return result;
    }

    public int updateWord(String sWord) {

        swSessionLock.lock();

        Log.d(TAG, "[SwSession:updateWord]" + "  word=" + sWord);

        int result = swSolution.updateWord(sWord);
        swSessionLock.unlock();

        return result;
    }

    // 更新场景唤醒词
    public int updateSceneWakeupWord(String sWord) {

        swSessionLock.lock();

        Log.d(TAG, "updateSceneWakeupWord word=" + sWord);

        // This goes to updateWakeupWord, while updateWord above goes to the solution's updateWord.
        int result = swSolution.updateWakeupWord(sWord);

        swSessionLock.unlock();

        return result;
    }

    public int stop() {

        swSessionLock.lock();

        Log.d(TAG, "[SwSession:stop]");

        int result;
        // When not started, stop() returns -2 and skips stopSw; the unlock must come before this
        // early return.
        if (mState != STATE_STARTED) {
            Log.w(TAG, "[SwSession:stop] "+" not "+" started ");
            swSessionLock.unlock();

            return -2;
        }

        result = swSolution.stopSw();

        mState = STATE_NOT_STARTED;

        Log.d(TAG, "stop return " + result);

        swSessionLock.unlock();

        return result;
    }

}
