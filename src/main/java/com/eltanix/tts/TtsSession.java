/*
 * Front end for speech synthesis. The constructor gets a TTSSolutionJ through getInstance and
 * attaches the caller's listener. After that, every speak, pause, resume, stop, parameter and
 * status call is forwarded along with ttsSessionId. Each forward runs under one fair lock, so
 * calls from different threads are served one at a time, in the order the threads began waiting.
 * Playback events come back through ITtsListener.
 */
package com.eltanix.tts;

import android.content.Context;
import android.util.Log;

import com.eltanix.common.Constant;
import com.eltanix.server.solution.TTSSolutionJ;

import java.util.concurrent.locks.ReentrantLock;

/**   
 * @ClassName: TtsSession
 * @Description: 语音合成会话
 */
public class TtsSession {

	private static final String TAG = "TtsSession_HiSpeech_PASS_Eltanix";

	private TTSSolutionJ ttsSolution;

	private String ttsSessionId;


	/**
	 * Fair mode gives the lock to the longest-waiting thread, so repeated status polls cannot keep
	 * a stop call waiting forever.
	 */
	private ReentrantLock ttsSessionLock = new ReentrantLock(true);

	public TtsSession(Context context, ITtsListener listener) {

		Log.d(TAG, "[TtsSession:TtsSession()] ");

		// A null context fails here, before getInstance is reached.
		if (context == null) {
			throw new NullPointerException("context == null");
		}

		ttsSolution = TTSSolutionJ.getInstance(context);

		ttsSolution.setListener(listener);
	}

	/**   
	 * @Title: startSpeak
	 * @Description: 开始语音合成      
	 */   
	public int startSpeak(String tts) {

		ttsSessionLock.lock();

		Log.d(TAG, "[TtsSession:startSpeak] text=" + tts);

		int ret;
		// Null or empty text returns STATE_ERROR_INVALID_PARAM without calling the solution; for
		// example, startSpeak("") returns that code at once.
		if ((tts == null) || tts.isEmpty()) {
			Log.w(TAG, "[TtsSession:startSpeak]" + " tts text is null or empty");
			ret = Constant.STATE_ERROR_INVALID_PARAM;
		} else {
			ret = ttsSolution.startSpeak(tts, ttsSessionId);
		}

		ttsSessionLock.unlock();
		return ret;
	}

	/**   
	 * @Title: pauseSpeak
	 * @Description: 暂停合成   
*/   
	public int pauseSpeak() {

		ttsSessionLock.lock();

		Log.d(TAG, "[TtsSession:pauseSpeak]");

		int ret = ttsSolution.pauseSpeak(ttsSessionId);

		ttsSessionLock.unlock();

		return ret;
	}

	/**   
	 * @Title: resumeSpeak
	 * @Description: 继续合成      
*/   
	public int resumeSpeak() {

		ttsSessionLock.lock();

		Log.d(TAG, "[TtsSession:resumeSpeak]");

		int ret = ttsSolution.resumeSpeak(ttsSessionId);

		ttsSessionLock.unlock();

		return ret;
	}

	/**   
	 * @Title: stopSpeak
	 * @Description:停止合成    
	 */   
	public int stopSpeak() {

		ttsSessionLock.lock();

		Log.d(TAG, "[TtsSession:stopSpeak]");

		int ret = ttsSolution.stopSpeak(ttsSessionId);

		ttsSessionLock.unlock();

		return ret;
	}

	/**   
	 * @Title: setParam
	 * @Description: 参数配置      
	 */   
	public int setParam(int nid, int value) {

		ttsSessionLock.lock();

		// nid picks the parameter and value is its setting; this class passes both through without
		// checking them.
		int ret = ttsSolution.setParam(nid, value, ttsSessionId);
		ttsSessionLock.unlock();
		return ret;
	}

	/**   
	 * @Title: isSpecking
	 * @Description: 是否正在合成当中 true：正在播放  false：文字播放完毕      
*/   
	public boolean isSpecking() {
		ttsSessionLock.lock();

		// This runs under the same lock, so it waits for a concurrent start, pause or stop call to
		// return before it reports.
		boolean ret = ttsSolution.isSpecking();
		ttsSessionLock.unlock();
		return ret;
	}

	/**   
	 * @Title: isPaused
	 * @Description: 语音暂停。 true：已经暂停；false：没有暂停。      
*/   
	public boolean isPaused() {
		ttsSessionLock.lock();

		boolean ret = ttsSolution.isPaused();
		ttsSessionLock.unlock();
		return ret;
	}
}
