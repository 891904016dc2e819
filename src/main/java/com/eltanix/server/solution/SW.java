/*
 * Buffers incoming audio and feeds it to a native wake-word engine in fixed-size chunks, reporting
 * detections through two callbacks. create copies model assets, sizes the chunk buffer from the
 * sample rate and builds the engine. start resets the per-session state. appendAudioData then
 * slices cached bytes into chunks and routes them to scene recognition or to score-based
 * detection, depending on the wake type given to create. The engine handle, cache and cutoff are
 * static, so every instance shares them.
 */
package com.eltanix.server.solution;

import android.content.Context;
import android.util.Log;

import com.eltanix.jni.WakeupJni;
import com.eltanix.utils.FileUtils;

import java.io.FileOutputStream;
import java.io.IOException;

public class SW {
	private static final String TAG = "SW_HiSpeech_PASS_Eltanix";
	private static WakeupJni jni;
	/**
	 * Computed once at class load from the sample rate; create recomputes it, so this value
	 * matters only before create runs.
	 */
	private static int dataOfEveryTimeSendLen =SWSolution.sampleRate==16000?320:160;
	/**
	 * Holds bytes not yet sent; after each append it keeps at most one chunk of leftover bytes at
	 * its start.
	 */
	private static byte[] cacheData = new byte[10000 * 16];
	private static int cacheDataLen= 0;
	private static byte[] dataOfEveryTimeSend = new byte[dataOfEveryTimeSendLen];
	/**
	 * Score cutoff used by notice; being static, a setThreshold call on any instance changes it
	 * for all.
	 */
	private static float threshold = 0.15f;
	private static float  tempThreshold  ;
	private static boolean hasStarted ;
	private static FileOutputStream fos;
	private Listener listener;

	private SceneListener sceneListener;
	private int mCurrentWakeType = WakeupJni.WAKE_TYPE_FIXWORD;
	/**
	 * Latches after the first detection, so one start call yields at most one onSWWakeUp.
	 */
	private boolean isWakeuped = false;

	public SW(Listener listener) {
		this.listener = listener;
	}

	public void setSceneListener(SceneListener sceneListener) {
		this.sceneListener = sceneListener;
	}

	public int create(String resDir, Context context, int type) {
		// Stored as given; the remap of 0 further down only changes the value passed to the
		// engine.
		mCurrentWakeType = type;
		if (type == WakeupJni.WAKE_TYPE_SCENE) {
			if (FileUtils.verifySceneNeedUpdate(context)) {
				FileUtils.copyAssetsFolder(context, "scene", "/mnt/sdcard/eltanix/");
			}
		} else {
			FileUtils.copyAssetsFolder(context, "wake", "/mnt/sdcard/eltanix/");
		}
		// Chunk size in bytes is 320 at 16000 Hz and 160 at any other rate, or 800 when type is
		// 256; the send buffer is reallocated to match.
		dataOfEveryTimeSendLen=SWSolution.sampleRate==16000?320:160;
		if(type==256){
			dataOfEveryTimeSendLen=800;
		}
		Log.d(TAG, "tmpValue=" + dataOfEveryTimeSendLen);
		dataOfEveryTimeSend= new byte[dataOfEveryTimeSendLen];
		Log.d(TAG, "resDir=" + resDir + "type=" + type);
		String path = null;
		Log.d(TAG, " create resDir=" + resDir);
		jni = new WakeupJni();
		// With a null resDir the engine receives a null path; otherwise the subfolder follows the
		// wake type.
		if (resDir != null) {
			path = type == WakeupJni.WAKE_TYPE_SCENE ? resDir + "/scene/" : resDir + "/wake/";
		}
		Log.d(TAG, "createinst resDir=" + path + "   type=" + type);
		if(type==0){
			type=WakeupJni.WAKE_TYPE_FIXWORD;
		}
		long createInst = jni.createInst(path, SWSolution.sampleRate, type);
		Log.d(TAG, "[SW:create] createInst=" + createInst);
		// A zero handle from the engine means creation failed and maps to -1.
		return createInst == 0L ? -1 : 0;
	}

	public int setThreshold(int swScene, int swID, float threshold) {
		Log.d(TAG, "[SW:setThreshold]");
		this.threshold = threshold;
		return 0;
	}

	/**
	 * Clears the leftover cache and the detection latch so audio from a previous session is not
	 * fed to the new one.
	 */
	public int start() {
		int ret = jni.apiStart();
		Log.d(TAG, "[SW:start] ret=" + ret);
		tempThreshold = 0;
		hasStarted = true;
		cacheDataLen=0;
		isWakeuped = false;
		return 0;
	}

	public synchronized int appendAudioData(byte[] data, int len) {
		// Appends the new bytes after the leftover from the previous call; the cache holds 160000
		// bytes in all.
		System.arraycopy(data, 0, cacheData, cacheDataLen, len);
		cacheDataLen += len;
		int i;
		// feed the cached audio to the engine in fixed-size chunks, keeping the remainder
		for (i = 0; (i + dataOfEveryTimeSendLen) < cacheDataLen; i += dataOfEveryTimeSendLen) {

			System.arraycopy(cacheData, i, dataOfEveryTimeSend, 0, dataOfEveryTimeSendLen);
			try {
				if (fos != null)
					fos.write(dataOfEveryTimeSend, 0, dataOfEveryTimeSendLen);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (mCurrentWakeType == WakeupJni.WAKE_TYPE_SCENE) {
				// A non-null string means something was recognised; it goes to the scene listener
				// unchanged.
				String result = jni.sceneProcessData(dataOfEveryTimeSend, dataOfEveryTimeSend.length, mCurrentWakeType);
				if (result != null) {
					sceneListener.onWakeup(result);
				}
			} else {
				float ret = jni.processData(dataOfEveryTimeSend, dataOfEveryTimeSend.length);
				notice(ret);
			}
		}
		// Example with 320-byte chunks and 700 cached bytes: chunks at 0 and 320 are sent, the
		// loop stops at i=640, and the 60 remaining bytes move to the front. Because the loop test
		// is strict, 640 cached bytes send one chunk and keep 320.
		cacheDataLen -= i;
		System.arraycopy(cacheData, i, cacheData, 0, cacheDataLen);

		return 0;
	}

	private void notice(float ret) {
		// Fires only on a score strictly above the cutoff and only while not yet latched.
		if (ret  > threshold && !isWakeuped) {
			Log.d(TAG + "wakeup132", "wakeuped ret=" + ret);
			isWakeuped = true;
			
			listener.onSWWakeUp(ret);
			
		}
	}

	public int stop() {
		Log.d(TAG, "[SW:stop]");
		try {
			if (null != fos) {
				fos.close();
				fos = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.w(TAG, "[SRSolution:endAudioData] close the voice file failed");
		}
		return 0;
	}

	public int destroy() {
		Log.d(TAG, "[SW:destroy]");
		return 0;
	}

	/**
	 * In scene mode, adds the word, prefixed with the fixed phrase, as an alias entry with a 0.1
	 * cutoff. It then saves the word list to the fixed scene folder and returns the engine's
	 * result; other modes return -1.
	 */
	public int updateWakeupWord(String word) {
		if (mCurrentWakeType == WakeupJni.WAKE_TYPE_SCENE) {
			int inst = jni.addSceneWord("你好" + word, 0.1f, WakeupJni.TYPE_SCENE_WORD_ALIAS_NAME);
			jni.saveSceneWords("/mnt/sdcard/eltanix/scene/");
			return inst;
		}
		return -1;
	}

	/**
	 * Builds a model for the word in the fixed wake folder, then asks the same engine object for a
	 * new instance at 8000 Hz with type 4; both results are only logged.
	 */
	public void updateWord(String word) {
		Log.d(TAG, "updateWord word=" + word);
		int ret = jni.apiGenerateModel(word, "/mnt/sdcard/eltanix/wake/");
		Log.d(TAG, "apiGenerateModel ret=" + ret);
		long inst = jni.createInst("/mnt/sdcard/eltanix/wake/", 8000, 4);
		Log.d(TAG, "creatreinst inst=" + inst);
	}

	public interface Listener {
		/**
		 * Called when the wake word is detected.
		 */
		void onSWWakeUp(float nCMScore);
	}

	public interface SceneListener {
		void onWakeup(String word);
	}
}
