/*
 * Wires a recording thread, a voice-activity detector and the SW wake engine into one wake-word
 * session and relays results to the app's listeners. newInstance stores the wake type and context
 * in statics before building the object, because the constructor picks the sample rate from that
 * type and SW.create later reads the same rate. After initSw and startSw, recorded audio goes
 * straight to SW for type 256 and otherwise passes through the detector, whose speech segments
 * reach SW. A detection stops recording and is reported through ISwListener, while scene results
 * are split and routed by their word type.
 */
package com.eltanix.server.solution;

import android.content.Context;
import android.util.Log;

import com.eltanix.common.Constant;
import com.eltanix.jni.WakeupJni;
import com.eltanix.server.audioRecord.ClientAudioRecord;
import com.eltanix.server.audioRecord.RecordThread;
import com.eltanix.server.audioRecord.ServerAudioRecord;
import com.eltanix.server.vad.HawkVAD;
import com.eltanix.server.vad.VADListener;
import com.eltanix.sw.ISceneSwListener;
import com.eltanix.sw.ISwListener;
import com.eltanix.utils.ThreadPool;

import java.io.FileOutputStream;
import java.io.IOException;

public class SWSolution {
	private static final String TAG = "SWSolution_HiSpeech_PASS_Eltanix";
	private SW sw;
	private ISwListener iswListener;
	private RecordThread wakeupRecord;
	private static SWSolution instance;
	private HawkVAD vadInst;
	private static Context context;

	/**
	 * Read by SW and the recorder; set in the constructor to 16000 for the fixed-word type and
	 * 8000 for every other type.
	 */
	public static int sampleRate=16000;
	private static FileOutputStream fos;
	private ISceneSwListener sceneListener;
	private static int wtype = WakeupJni.WAKE_TYPE_FIXWORD;

	private SWSolution() {
		Log.d(TAG, "[SWSolution:SWSolution()]");
		if (wtype == WakeupJni.WAKE_TYPE_FIXWORD) {
			sampleRate = 16000;
		}else{
			sampleRate = 8000;
		}
		sw = new SW(new MyListener());
		sw.setSceneListener(new MySceneListener());
		vadInst = new HawkVAD(sampleRate, new VadListener());
		vadInst.setSilenceTimeout(0);
		if(ServerAudioRecord.isUserThisFunction){
			new ServerAudioRecord().startServer();
		}
	}

	/**
	 * Each call replaces the stored instance with a new one, so a previously returned object keeps
	 * its own SW and detector.
	 */
	public static SWSolution newInstance(Context c,int type) {
		Log.d(TAG, "[SWSolution:getInstance]");
		wtype = type;
		context = c;
		instance = new SWSolution();		
		return instance;
	}

	public void setSceneListener(ISceneSwListener l) {
		this.sceneListener = l;
	}

	private class MySceneListener implements SW.SceneListener {

		@Override
		public void onWakeup(String word) {
			Log.d(TAG, "onWakeup word=" + word);
			
			// Results come as text#number; for "abc#5", s[0] is "abc" and 5 is compared with the
			// two word-type constants. A result without '#' or with a non-numeric part throws
			// here.
			String[] s = word.split("#");
			
			// Fixed words and alias names count as a plain wakeup with a fixed score of 0.2; other
			// scene words go to the scene listener with only their text part.
			if (WakeupJni.TYPE_SCENE_WORD_FIX == Integer.parseInt(s[1])  || WakeupJni.TYPE_SCENE_WORD_ALIAS_NAME == Integer.parseInt(s[1])) {
				if (iswListener != null)
					iswListener.onSwWakeup(0.2f);
				return;
			}
			if (sceneListener != null) {
				Log.d(TAG, "jsonResult =" + word);
				sceneListener.onWakeup(s[0]);
			}
		}
	}

	public int setThreshold(int swScene, int swID, float threshold) {
		Log.d(TAG, "[SWSolution:setThreshold]");
		return sw.setThreshold(swScene, swID, threshold);
	}

	public void setListener(ISwListener listener) {
		this.iswListener = listener;
	}

	public int initSw(String resDir) {
		Log.d(TAG, "SWSolution initSw");
		// Uses the type given to newInstance; returns -1 when the engine could not be created.
		int ret = sw.create(resDir, context,wtype);
		Log.d(TAG, "[SWSolution:initSw] ret=" + ret);
		return ret;
	}

	private class MyListener implements SW.Listener {

		@Override
		public void onSWWakeUp(float nCMScore) {
			onSWWakeUpTo(nCMScore);
		}

	}

	public void onSWWakeUpTo(float nCMScore) {
		Log.d(TAG, "[SWSolution:onSWWakeUp] nCMScore=" + nCMScore);
		// Recording is stopped before the listener hears of the wakeup, so no more audio reaches
		// SW in this session.
		if (wakeupRecord != null) {
			wakeupRecord.stopRecord();

		}
		if (iswListener != null) {
			iswListener.onSwWakeup(nCMScore);
		}
	}

	public int startSw() {
		Log.d(TAG, "[SWSolution:startSw] scene = ");
		int ret = sw.start();
		if (ret != 0) {
			return ret;
		}
		if (vadInst != null)
			vadInst.startVAD();
		
		// A new recorder is made on every start at the current rate and run through
		// ThreadPool.runSingle; the field keeps only the latest one for stopSw and wakeup
		// handling.
		wakeupRecord = new RecordThread(context, new RecordListener(),sampleRate);
		ThreadPool.runSingle(wakeupRecord);
		return 0;
	}

	/**
	 * Also runs from RecordListener when the recorder reports that it has finished.
	 */
	public int stopSw() {
		Log.d(TAG, "[SWSolution:stopSw]");
		if (wakeupRecord != null)
			wakeupRecord.stopRecord();
		try {
			if (null != fos) {
				fos.close();
				fos = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.w(TAG, "[SRSolution:endAudioData] close the voice file failed");
		}
		return sw.stop();
	}

	public int releaseSw() {
		Log.d(TAG, "[SWSolution:releaseSw]");
		return sw.destroy();
	}

	public int verifyResource(String resDir) {

		return 0;
	}

	/**
	 * Only the message code, cast to int, and the text are forwarded; wParam is not passed on.
	 */
	public void onSRMsgProc(long uMsg, long wParam, String lParam) {
		if (iswListener != null)
			iswListener.onSwStatus((int) uMsg, lParam);
	}

	public int appendAudioData(byte[] audioBytes, int audioLength) {
		// Null data or zero length is rejected with an invalid-parameter code; a missing detector
		// returns 0 without processing the audio.
		if (null == audioBytes || 0 == audioLength) {
			Log.w(TAG, "[SWSolution:appendAudioData] audioBytes == null or audioLength == 0");
			return Constant.STATE_ERROR_INVALID_PARAM;
		}

		if (null == vadInst) {
			Log.d(TAG, "[SWSolution:appendAudioData] vadInst == null");
			return 0;
		}
		try {
			if (null != fos) {
				fos.write(audioBytes, 0, audioLength);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.w(TAG, "[SRSolution:appendAudioData] write to the voice file failed");
		}

		// On this path SW sees the audio only through VadListener.onSpeechData.
		vadInst.processData(audioBytes, audioLength);
		return 0;
	}

	private class VadListener implements VADListener {

		@Override
		public void onVolumeLevel(int level) {
			if (iswListener != null) {
				iswListener.onVolumeLevel(level);
			}
		}

		@Override
		public void onVadState(int state) {
			// Detector states go out through the same status callback as recorder states, with no
			// text.
			onSRMsgProc(state, 0, null);
		}

		@Override
		public void onSpeechData(byte[] audioBytes, int audioLength) {
			if (audioBytes != null && audioLength > 0) {
				sw.appendAudioData(audioBytes, audioLength);
			}
		}

	}

	private class RecordListener implements RecordThread.Listener {
		@Override
		public void onRecordData(byte[] audioBytes, int offsetInBytes, int sizeInBytes) {
			// Type 256 skips the detector: a volume level is computed from this buffer and the
			// bytes go straight to SW.
			if (wtype == 256) {
				if (audioBytes != null && sizeInBytes > 0) {
					if (iswListener != null)
						iswListener.onVolumeLevel(getLevel(audioBytes, offsetInBytes, sizeInBytes));
					try {
						if (null != fos) {
							fos.write(audioBytes, offsetInBytes, sizeInBytes);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					sw.appendAudioData(audioBytes, sizeInBytes);
				}
			}else{
				SWSolution.this.appendAudioData(audioBytes, sizeInBytes);
			}
		}

		@Override
		public void onStateChange(int state) {
			// A finished recording is reported first and then ends the session through stopSw.
			if (state == Constant.STATE_SPEECH_MSG_RECORD_FINISH) {
				Log.v(TAG, "[SWSolution:onStateChange] state =" + state);
				onSRMsgProc(Constant.STATE_SPEECH_MSG_RECORD_FINISH, 0, "录音完成");
				stopSw();
			} else if (state == Constant.STATE_SPEECH_MSG_RECORD_START) {
				onSRMsgProc(Constant.STATE_SPEECH_MSG_RECORD_START, 0, "录音开始");
			} else if (state == Constant.STATE_SPEECH_MSG_RECORD_FAILED) {
				onSRMsgProc(Constant.STATE_SPEECH_MSG_RECORD_FAILED, 0, "录音设备异常");
			}

		}

	}

	private class ClientRecordListener implements ClientAudioRecord.Listener {
		@Override
		public void onRecord(byte[] data, int offset, int length) {

		}

		@Override
		public void onState(int state, String s) {

		}
	}

	private int getLevel(byte[] data, int offset, int length) {
		int total = 0;
		for (int i = offset; i < offset + length; i += 2) {
			// Decodes a 16-bit little-endian sample: the high byte keeps its sign and the low byte
			// is masked to 0-255.
			int n = (data[i + 1] << 8) + (data[i] & 0xff);
			total += Math.abs(n);
		}
		// 2*total/length equals total divided by the sample count, the mean absolute amplitude.
		// For example, bytes 0x10,0x00,0xF0,0xFF give samples 16 and -16, total 32, and 2*32/4 =
		// 16. The caller passes only a positive length.
		return 2 * total / length;
	}

	public int updateWord(String word) {
		sw.updateWord(word);
		return 0;
	}

	public int updateWakeupWord(String word) {
		return sw.updateWakeupWord(word);
	}

}
