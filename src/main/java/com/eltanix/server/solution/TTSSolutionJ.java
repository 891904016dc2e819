/*
 * Wraps a TTS player as a lazily created singleton and relays its callbacks to an ITtsListener.
 * init copies the speech assets and posts message 2 to a main-thread handler. That handler builds
 * the player from three library files, registers this object for completion, progress and error
 * events, and reports whether setup worked. Play, pause, resume and stop are queued on one
 * background thread so they run in call order. Until the handler has built the player, these
 * requests are dropped and still return 0.
 */
package com.eltanix.server.solution;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.eltanix.common.Constant;
import com.eltanix.tts.ITtsListener;
import com.eltanix.utils.FileUtils;
import com.sinovoice.ejttsplayer.TTSPlayer;
import com.sinovoice.ejttsplayer.TTSPlayerCompleteListener;
import com.sinovoice.ejttsplayer.TTSPlayerErrorListener;
import com.sinovoice.ejttsplayer.TTSPlayerProgressListener;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TTSSolutionJ implements TTSPlayerCompleteListener, TTSPlayerErrorListener, TTSPlayerProgressListener {

	private static final String TAG = "TTSSolutionJ_HiSpeech_Eltanix";
	private static Context context;
	private ITtsListener ttsListener;
	private int play_type = 3;
	/**
	 * One worker thread shared by all player commands, keeping them in submission order.
	 */
	private static ExecutorService threadPoolSingle = Executors.newSingleThreadExecutor();
	private static TTSSolutionJ instance;
	private static TTSPlayer jPlayer;

	public static TTSSolutionJ getInstance(Context c) {
		Log.d(TAG, "[TTSSolution:getInstance]");
		// The context is replaced on every call, even when the instance already exists; only the
		// first call runs init.
		context = c;
		if (instance == null) {
			Log.d(TAG, "[TTSSolution:getInstatnce to new a TTTSolution]");
			instance = new TTSSolutionJ();
			instance.init();
		}
		return instance;
	}

	/**
	 * Only the stream-type id is handled, and its value is passed to every later play call. Other
	 * ids are ignored and 0 is still returned.
	 */
	public int setParam(int id, int value, String paramString) {
		Log.d(TAG, "[TTSSolution:setParam]");
		switch (id) {
		case Constant.PARAM_TTS_STREAM_TYPE:
			play_type = value;
		}
		return 0;
	}

	public boolean isPaused() {
		// False until the main-thread handler has built the player.
		if (jPlayer == null) {
			return false;
		}
		// player status 3: paused
		return jPlayer.getStatus() == 3;
	}

	public boolean isSpecking() {
		if (jPlayer == null) {
			return false;
		}
		// player status 2: playing
		return jPlayer.getStatus() == 2;
	}

	public int startSpeak(final String text, String extra) {
		Log.d(TAG, "[TTSSolution:startSpeak] text=" + text);
		if (jPlayer != null) {
				threadPoolSingle.execute(new Runnable() {
					@Override
					public void run() {
						// play_type is read when the task runs, so a setParam made after queuing
						// but before running still applies.
						jPlayer.play(play_type, text);
					}
				});
		}
		return 0;
	}

	public int pauseSpeak(String extra) {
		Log.d(TAG, "[TTSSolution:pauseSpeak]");
		if (jPlayer != null) {
			threadPoolSingle.execute(new Runnable() {
				@Override
				public void run() {
					jPlayer.pause();
				}
			});
		}
		return 0;
	}

	public int resumeSpeak(String extra) {
		Log.d(TAG, "[TTSSolution:resumeSpeak]");
		if (jPlayer != null) {
			threadPoolSingle.execute(new Runnable() {
				@Override
				public void run() {
					jPlayer.resume();
				}
			});
		}
		return 0;
	}

	public int stopSpeak(String extra) {
		Log.d(TAG, "[TTSSolution:stopSpeak]");
		if (jPlayer != null) {
			threadPoolSingle.execute(new Runnable() {
				@Override
				public void run() {
					jPlayer.stop();
				}
			});
		}
		return 0;
	}

	public int sessionStop(String extra) {
		Log.d(TAG, "[TTSSolution:sessionStop]");
		if (jPlayer != null) {
			// Runs on the caller's thread rather than the queue, so it can take effect before
			// commands still waiting there.
			jPlayer.end();
		}
		return 0;
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			// Message 2 is the only one handled; init posts it.
			if (msg.what == 2) {
				// The handler runs on a later turn of the main loop, so a listener set in the same
				// main-thread task as getInstance is already in place for this report.
				if (jPlayer == null) {
					
					String cn = getAutoAdaptEltanixFloder() + "/tts/libZhangNan_CN.so";
					String en = getAutoAdaptEltanixFloder() + "/tts/libZhangNan_EN.so";
					String option = getAutoAdaptEltanixFloder() + "/tts/libZhangNan_DM.so";
					jPlayer = new TTSPlayer();
					int ret = jPlayer.init(cn, en, option);
					Log.d(TAG, "jPlayer init=" + ret);
					jPlayer.setCompleteListener(TTSSolutionJ.this);
					jPlayer.setProgressListener(TTSSolutionJ.this);
					jPlayer.setErrorListener(TTSSolutionJ.this);
					if (ttsListener != null) {
						if (ret == 0) {
							ttsListener.onTtsState(Constant.STATE_TTS_INIT_SUCCESS, "初始化成功");
						} else {
							ttsListener.onTtsState(Constant.STATE_TTS_INIT_FAILED, "初始化失败");
						}
					}
				} else if( jPlayer.getStatus() != 0) {
					Log.d(TAG, "[handler ttsPlayer!=null and tts has inited]");
					ttsListener.onTtsState(Constant.STATE_TTS_INIT_SUCCESS, "初始化成功");
				}
			}
		};
	};

	private void init() {
		FileUtils.copyAssetsFolder(context, "tts", "/mnt/sdcard/eltanix/");
		Message.obtain(handler, 2).sendToTarget();
	}

	public void setListener(ITtsListener l) {
		Log.d(TAG, "TTSSolution setListener l=" + l);
		this.ttsListener = l;
	}

	private String getAutoAdaptEltanixFloder() {
		// The vendor folder is used whenever it exists; otherwise the external storage folder is
		// used.
		String adaptFloder = "/system/vendor/eltanix";
		String floder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eltanix/";
		if (new File(adaptFloder).exists()) {
			return adaptFloder;
		} else {
			return floder;
		}

	}

	@Override
	public void onProgressChange(int textIndex, int textLength) {
		// Index 0 marks the start, so the first progress event produces both onPlayBegin and
		// onProgressReturn.
		if (textIndex == 0 && ttsListener != null) {
			Log.d(TAG, "[TTSSolution:onTTSBegin] " + "(ttsListener != null):" + (ttsListener != null));
			ttsListener.onPlayBegin();
		}
		if (ttsListener != null) {
			Log.v(TAG, "[TTSSolution:onTTSProgress] " + "(ttsListener != null):" + (ttsListener != null) + ", textIndex=" + textIndex + ", textlen="
					+ textLength);
			ttsListener.onProgressReturn(textIndex, textLength);
		}
	}

	@Override
	public void onError(int errorCode) {
		Log.d(TAG, "onError errorCode=" + errorCode);
		if (ttsListener != null) {
			// Codes 4 and 5 carry their own messages; every code, known or not, is forwarded as
			// the state value.
			if (errorCode == 4) {
				ttsListener.onTtsState(errorCode, "状态出错");
			} else if (errorCode == 5) {
				ttsListener.onTtsState(errorCode, "tts资源不存在");
			} else {
				ttsListener.onTtsState(errorCode, "ERROR");
			}
		}
	}

	@Override
	public void onComplete() {
		Log.d(TAG, "[TTSSolution:onTTSEnd] " + "(ttsListener != null):" + (ttsListener != null));
		if (ttsListener != null) {
			ttsListener.onPlayCompleted();
		}
	}

}
