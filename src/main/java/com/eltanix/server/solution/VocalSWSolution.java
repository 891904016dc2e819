/*
 * Records audio at 8000 Hz, passes it through a HawkVAD, and caches the speech the VAD reports
 * while also writing it to a timestamped .pcm file. Each session begins with verify (session
 * number 0) or startSw (numbers 1 to 5), which stop any running recording, reset the cache and
 * start a new RecordThread. Recorded buffers reach the VAD through RecordListener and
 * appendAudioData, and the VAD's callbacks arrive in VadListener. When speech ends, the session
 * stops itself and hands the cache to WakeupJni for verification or registration. The session
 * number, the speech cache and the static output stream are shared by these paths.
 */
package com.eltanix.server.solution;

import android.content.Context;
import android.util.Log;

import com.eltanix.common.Constant;
import com.eltanix.jni.WakeupJni;
import com.eltanix.server.audioRecord.RecordThread;
import com.eltanix.server.vad.HawkVAD;
import com.eltanix.server.vad.VADListener;
import com.eltanix.sw.IVocalSwListener;
import com.eltanix.utils.ThreadPool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 负责主要业务逻辑的类，目前是唤醒方案
 * 说明：软件唤醒同时也需要VAD检测语音的有无
 */
public class VocalSWSolution {
	
	/**log info*/
	private static final String TAG = "VocalSWSolution_HiSpeech_PASS_Eltanix";
	/**
	 * Receives the volume, state, verification and registration callbacks.
	 */
	private IVocalSwListener listener;

	/**缓存注册用的语音数据*/
	private byte[] cacheVocalData = new byte[20*16000];
	/**
	 * Bytes of speech cached for the current session. At 8000 Hz and two bytes per sample, the
	 * 20*16000-byte cache holds 20 seconds of speech.
	 */
	private int cachevocalDataLen = 0;
	/**
	 * VAD算法实例，用于检测语音的起止
	 */
	private HawkVAD vadInst;
	
	/**
	 * Created in init; its createInst call happens there, and the speech-end handler passes the
	 * cache to this object.
	 */
	private WakeupJni wakeupJni = new WakeupJni();
	
    /**Context*/
	private static Context context;

	/**
	 * The current session's recorder, replaced by each startRecord after stopSw has stopped the
	 * previous one.
	 */
	private RecordThread wakeupRecord;	
	/**
	 * Static, so it is shared by all instances. It is opened in startRecord and closed and set to
	 * null in stopSw.
	 */
	private static FileOutputStream fos;
	
	private static VocalSWSolution instance;

	/**
	 * Used for the VAD, the recorder and the native wakeup instance alike.
	 */
	public static final int sampleRate = 8000;
	/**
	 * 构造函数 负责初始化VAD算法实例，注册监听器
	 */
	public VocalSWSolution(Context context, IVocalSwListener listener) {
		Log.d(TAG, "[SWSolution:SWSolution()]");

		vadInst = new HawkVAD(sampleRate,new VadListener());
		// HawkVAD only checks the timeout when it is greater than 0, so 0 lets a session wait for
		// speech with no time limit.
		vadInst.setSilenceTimeout(0);
		this.listener = listener;
		// Kept statically for building each session's RecordThread.
		VocalSWSolution.context = context;
	}


    public int init(){
    	wakeupJni.createInst("/mnt/sdcard/eltanix/wake/", sampleRate, 256);
    	return 0;
    }

	/**
	 * 供UI调用，开始录音
	 * @param number 注册序号，取值1到5
	 * @return errcode
	 */
	private int num;
    /**
     * Numbers outside 1 to 5 return -2 and leave any running recording untouched.
     */
    public synchronized int startSw(int number) {
    	Log.d(TAG, "[SWSolution:startSw] number = " + number);
    	if(number > 5 || 1>number){
    		return -2;
    	}
    	return startRecord(number);
    }

	/**
	 * 供UI调用，开始录音，语音结束时验证声纹
	 */
	public synchronized void verify() {
		Log.d(TAG, "[SWSolution:verify]");
		startRecord(0);
	}

	/**
	 * number 0 records to verify, 1 to 5 to register
	 */
	private int startRecord(int number) {
		// a recording still running is stopped and its file closed first
		stopSw();
    	// Clears the cache so the speech-end handler sees only this session's speech. num also
    	// selects verify (0) or register (1 to 5) at speech end.
    	cachevocalDataLen = 0;
    	num = number;
		if(vadInst != null) {
			// Resets the VAD's cache, counters and stage for the new round.
			vadInst.startVAD();
		}
		try {
			File f = new File("/mnt/sdcard/eltanix/wake0/");
			f.mkdirs();
			 // If opening the file fails, fos stays null, because stopSw has just cleared it, and
			 // onSpeechData then skips writing.
			 fos = new FileOutputStream("/mnt/sdcard/eltanix/wake0/" + System.currentTimeMillis() + ".pcm");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		wakeupRecord =  new RecordThread(context, new RecordListener(),sampleRate);
		// Recording runs on the pool, and startRecord returns 0 without waiting for it.
		ThreadPool.runSingle(wakeupRecord);
		return 0;
	}

	/**
	 * 供UI调用，停止录音
	 * @return
	 */
	public synchronized int stopSw() {
		Log.d(TAG, "[SWSolution:stopSw]");
		//结束录音后，这里需要结束Recorder
    	if(wakeupRecord != null){
            wakeupRecord.stopRecord();
    	}
		try {
			if(fos != null){
				fos.close();
				// Nulling the stream makes later speech writes skip the file and keeps a second
				// stopSw from closing it again.
				fos = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.w(TAG, "[SRSolution:endAudioData] close the voice file failed");
		}
		return 0;
	}

	/**
	 * 功能：传入语音实时数据
	 * 参数：audioBytes为所要传入引擎的语音数据，audioLength指该语音数据有效的字节长度
	 * 返回值：ErrCode
	 * @param audioBytes
	 * @param audioLength
	 */
	private synchronized int appendAudioData(byte[] audioBytes, int audioLength) {
		if (audioBytes == null || audioLength == 0) {
			Log.w(TAG, "[SWSolution:appendAudioData] audioBytes == null or audioLength == 0");
			// Zero-length input is rejected before the VAD sees it.
			return Constant.STATE_ERROR_INVALID_PARAM;
		}
		if (vadInst == null) {
			Log.d(TAG, "[SWSolution:appendAudioData] vadInst == null");
			return 0;
		}
		
		//在这里由VAD算法检测语音
		vadInst.processData(audioBytes, audioLength);
		
		return 0;
	}
	
	/**
	 * All of these callbacks run inside vadInst.processData, which is called from the synchronized
	 * appendAudioData, so they already hold this object's lock.
	 */
	private class VadListener implements VADListener{
		
		@Override
		public void onVolumeLevel(int level) {
			if(listener != null) {
				listener.onVolumeLevel(level);
			}
			
		}

		@Override
		public void onVadState(int state) {
			if(state == Constant.STATE_SR_MSG_SpeechStart){
				Log.d(TAG, "SpeechStart num=" + num);
			}
			if(state == Constant.STATE_SR_MSG_SpeechEnd){
				// stopSw can be called here because Java locks are reentrant and this thread
				// already holds the lock through appendAudioData.
				Log.d(TAG, "SpeechEnd num=" + num);
				//自动停止录音
				stopSw();
				listener.onState(Constant.STATE_SR_MSG_SpeechEnd, "录音结束");
				if(num == 0){
					// 验证：把缓存的语音交给引擎，回调说话人的注册号
					listener.onVerify((int) wakeupJni.processData(cacheVocalData, cachevocalDataLen));
					return;
				}
				// ret starts at 0, so registration counts as successful unless apiUserData returns
				// -1. Numbers 4 and 5 never call the engine.
				int ret = 0;
				if(num<4 && num > 0){

					// The engine takes a zero-based index, so session 2 registers at index 1.
					Log.d(TAG, "apiUserData num=" + (num-1));
					ret = wakeupJni.apiUserData(cacheVocalData, cachevocalDataLen, num-1);
					Log.d(TAG, "piuserData ret=" + ret);
				}
				
				//回调注册结果
				listener.onRegist(ret != -1, num);
			}
		}

		@Override
		public void onSpeechData(byte[] speechData, int len) {
			// HawkVAD sends (null, 0) when silence starts, and that call is ignored here.
			if(speechData == null || len <= 0)
				return ;
			
			// Chunks are appended in order, starting with the lead-in frames HawkVAD sends at
			// speech start.
			System.arraycopy(speechData, 0, cacheVocalData, cachevocalDataLen, len);
			cachevocalDataLen += len;
			if(fos != null){
				try {
					fos.write(speechData, 0, len);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}
    
	private class RecordListener implements RecordThread.Listener {

		@Override
		public void onRecordData(byte[] data, int offset, int size) {
			// Each recorded buffer goes to the VAD through the synchronized appendAudioData.
			appendAudioData(data,size);
		}

		@Override
		public void onStateChange(int state) {
			if(state == Constant.STATE_SPEECH_MSG_RECORD_FINISH){
				Log.d(TAG, "RECORD FINISH");
			}
		}
		
	}
}
