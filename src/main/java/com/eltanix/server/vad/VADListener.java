/*
 * Callbacks through which HawkVAD reports frame volume, detection state and speech bytes.
 */
package com.eltanix.server.vad;

/**
 * vad监听器
 */
public interface VADListener {
	void onVolumeLevel(int level);
	void onVadState(int state);
	void onSpeechData(byte[] data, int len);
}
