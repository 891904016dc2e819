/*
 * A thin voiceprint wrapper. Each method forwards to a VocalSWSolution built in the constructor
 * with the caller's listener, and registration and verification outcomes come back only through
 * that listener's callbacks.
 */
package com.eltanix.sw;

import android.content.Context;
import android.util.Log;

import com.eltanix.server.solution.VocalSWSolution;

public class VocalSwSession {
	private static final String TAG = "VocalSwSession_HiSpeech_PASS_Eltanix";

	private VocalSWSolution vocalSWSolution;

	public VocalSwSession(Context context, IVocalSwListener vocalSwListener) {
		Log.d(TAG, "VocalSwSession ");
		vocalSWSolution = new VocalSWSolution(context, vocalSwListener);
	}

	// 初始化
	public int init() {
		return vocalSWSolution.init();
	}

	// 开始注册声纹，number:为输入的注册声纹人的id
	public void startRegist(int number) {
		Log.d(TAG, "startRegist number=" + number);
		// The person id is passed on unchanged as the registration target.
		vocalSWSolution.startSw(number);
	}

	// 开始验证
	public void startVerify() {
		Log.d(TAG, "startVerify");
		vocalSWSolution.verify();
	}

	// 停止验证
	public void stopVerify() {
		Log.d(TAG, "stopVerify");
		vocalSWSolution.stopSw();
	}
}
