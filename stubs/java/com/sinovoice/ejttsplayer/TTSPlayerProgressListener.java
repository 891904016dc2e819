package com.sinovoice.ejttsplayer;

/**
 * Stand-in for the listener of the same name in the third-party TTS player SDK, which no registry
 * serves.
 */
public interface TTSPlayerProgressListener {
	void onProgressChange(int textIndex, int textLength);
}
